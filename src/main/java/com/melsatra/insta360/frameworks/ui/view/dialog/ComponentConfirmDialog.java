/*
 * Shows a modal dialog built from one inflated layout, with a title, an optional description and
 * two text buttons. The constructor inflates the layout, sets default button labels, wires both
 * buttons and sizes the content. The chained setters only record values in fields. showDialog
 * copies the non-empty or non-default values onto the views and then calls show, so setters take
 * effect only if called before it. Each button click dismisses the dialog first, then reports
 * onConfirm or onCancel to the single registered listener, if there is one.
 */
package com.melsatra.insta360.frameworks.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.melsatra.insta360.frameworks.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

public class ComponentConfirmDialog extends Dialog {

    private final TextView mTvTitle;

    private final TextView mTvDesc;

    private final TextView mTvConfirm;

    private final TextView mTvCancel;

    private OnComponentConfirmDialogListener mOnComponentConfirmDialogListener;

    private String mTitle;

    private String mDesc;

    private String mConfirmText;

    private String mCancelText;

    /**
     * -1 means not set: showDialog recolours the confirm button only when this differs from -1,
     * otherwise the layout's colour stays.
     */
    private int mConfirmTextColor = -1;

    /**
     * Same -1 rule as the confirm colour, applied to the cancel button.
     */
    private int mConcelTextColor = -1;

    /**
     * Defaults to visible, and unlike the other options showDialog always applies it, so the
     * cancel button's visibility is reset on every show.
     */
    private boolean mCancelVisible = true;

    public ComponentConfirmDialog(@NonNull Context context) {
        // Default labels come from FrameworksStringUtils here; showDialog replaces them only with
        // non-empty setConfirmText or setCancelText values.
        super(context, R.style.air_component_confirm_dialog);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_component, null);
        TextView btnConfirm = contentView.findViewById(R.id.dialog_air_component_confirm_tv_confirm);
        btnConfirm.setText(FrameworksStringUtils.getInstance().getString(R.string.sure));
        TextView btnCancel = contentView.findViewById(R.id.dialog_air_component_confirm_tv_cancel);
        btnCancel.setText(FrameworksStringUtils.getInstance().getString(R.string.cancel));

        mTvTitle = contentView.findViewById(R.id.dialog_air_component_confirm_tv_title);
        mTvDesc = contentView.findViewById(R.id.dialog_air_component_confirm_tv_desc);
        mTvConfirm = contentView.findViewById(R.id.dialog_air_component_confirm_tv_confirm);
        mTvCancel = contentView.findViewById(R.id.dialog_air_component_confirm_tv_cancel);
        // Dismisses before notifying, so the listener runs with the dialog already closed; with no
        // listener a click just closes it.
        mTvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                if (mOnComponentConfirmDialogListener != null) {
                    mOnComponentConfirmDialogListener.onConfirm();
                }
            }
        });
        // Mirrors the confirm handler but reports onCancel.
        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                if (mOnComponentConfirmDialogListener != null) {
                    mOnComponentConfirmDialogListener.onCancel();
                }
            }
        });
        // Minimum content width is the first entry of getScreenSize less dp2px(80); e.g. if
        // dp2px(80) returns 240 on a 1080-pixel-wide screen, the minimum is 840.
        contentView.setMinimumWidth(FrameworksSystemUtils.getScreenSize()[0] - FrameworksSystemUtils.dp2px(80.0F));
        // Touches outside are ignored; any dismissal that bypasses the two buttons never reaches
        // the listener.
        setCanceledOnTouchOutside(false);
        setContentView(contentView);
    }

    /**
     * Only one listener is held: a later call replaces it, and null turns notifications off.
     */
    public ComponentConfirmDialog setOnComponentConfirmDialogListener(OnComponentConfirmDialogListener mOnComponentConfirmDialogListener) {
        this.mOnComponentConfirmDialogListener = mOnComponentConfirmDialogListener;
        return this;
    }

    public ComponentConfirmDialog setTitle(String mTitle) {
        this.mTitle = mTitle;
        return this;
    }

    public ComponentConfirmDialog setDescription(String mDesc) {
        this.mDesc = mDesc;
        return this;
    }

    public ComponentConfirmDialog setConfirmTextColor(int textColor) {
        mConfirmTextColor = textColor;
        return this;
    }

    public ComponentConfirmDialog setCancelTextColor(int textColor) {
        mConcelTextColor = textColor;
        return this;
    }

    public ComponentConfirmDialog setConfirmText(String confirm) {
        mConfirmText = confirm;
        return this;
    }

    public ComponentConfirmDialog setCancelText(String cancel) {
        mCancelText = cancel;
        return this;
    }

    public ComponentConfirmDialog setCancelVisible(boolean visible) {
        mCancelVisible = visible;
        return this;
    }

    /**
     * Both callbacks fire only after the matching button has dismissed the dialog.
     */
    public interface OnComponentConfirmDialogListener {

        void onConfirm();

        void onCancel();
    }

    public ComponentConfirmDialog showDialog() {
        // A null or empty title leaves whatever text the layout already shows.
        if (mTitle != null && !mTitle.equals("")) {
            mTvTitle.setText(mTitle);
        }
        // The description is only ever made visible here, never hidden, so a later showDialog with
        // an empty description keeps the earlier text showing.
        if (mDesc != null && !mDesc.equals("")) {
            mTvDesc.setText(mDesc);
            mTvDesc.setVisibility(View.VISIBLE);
        }

        if (mConfirmTextColor != -1) {
            mTvConfirm.setTextColor(mConfirmTextColor);
        }

        if (mConcelTextColor != -1) {
            mTvCancel.setTextColor(mConcelTextColor);
        }

        if (mCancelText != null && !mCancelText.equals("")) {
            mTvCancel.setText(mCancelText);
        }
        mTvCancel.setVisibility(mCancelVisible ? View.VISIBLE : View.GONE);

        if (mConfirmText != null && !mConfirmText.equals("")) {
            mTvConfirm.setText(mConfirmText);
        }
        show();
        return this;
    }

    /**
     * Used by both click handlers; it does nothing beyond dismiss.
     */
    public void dismissDialog() {
        dismiss();
    }

}
