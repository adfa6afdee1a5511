/*
 * Shows a dialog that asks a two-way question about a shell stitch setting and reports the answer
 * through a listener. Type decides the question: with SELECTED_SHELL_TYPE the two confirm buttons
 * choose waterproof or submersible, and with SELECTED_SUBMERSIBLE_TYPE they choose out of water or
 * in water. onCreateDialog builds a wrap-content immersive window, onCreateView inflates and wires
 * the buttons, and updateUI relabels the buttons for the current type. setType may run before or
 * after the view exists, because updateUI waits for isCreate. The type survives recreation through
 * the saved state bundle, but the listener is not saved, so clicks do nothing until it is set
 * again.
 */
package com.melsatra.insta360.editor.single.player;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.melsatra.insta360.editor.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;

public class PlayerShellStitchConfirmDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Type selects both the labels shown and the listener callback that each confirm button fires.
     */
    public enum Type {
        SELECTED_SHELL_TYPE,       // 选择潜水壳类型（防水壳或潜水壳）
        SELECTED_SUBMERSIBLE_TYPE  // 选择是否入水
    }

    private TextView mTitle;
    private TextView mCancelItem;
    private TextView mPrimaryConfirmItem;
    private TextView mSecondaryConfirmItem;

    /**
     * Bundle key under which mType is saved and read back.
     */
    private static final String KEY_TYPE = "type";

    private Type mType;

    /**
     * Becomes true once onCreateView has found the views; before that, updateUI returns early, so
     * setType only stores the type.
     */
    private boolean isCreate = false;

    private IShellStitchConfirmListener mListener;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle saveInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.WaterproofConfirmDialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Hides the navigation bar with immersive sticky mode and adds the fullscreen flag, so
        // showing the dialog keeps the system bars hidden.
        layoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // Wrap-content size lets the dialog take the size of the inflated layout.
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_player_waterproof_confirm, container, false);
        mTitle = view.findViewById(R.id.player_shell_stitch_title);
        TextView cancel = view.findViewById(R.id.player_shell_stitch_cancel);
        TextView primaryConfirm = view.findViewById(R.id.player_shell_stitch_primary_confirm);
        TextView secondaryConfirm = view.findViewById(R.id.player_shell_stitch_secondary_confirm);
        // These default labels match the SELECTED_SHELL_TYPE case; updateUI below replaces them to
        // suit the current type.
        cancel.setText(FrameworksStringUtils.getInstance().getString(R.string.cancel));
        primaryConfirm.setText(FrameworksStringUtils.getInstance().getString(R.string.player_shell_stitch_waterproof));
        secondaryConfirm.setText(FrameworksStringUtils.getInstance().getString(R.string.player_shell_stitch_submersible));
        mCancelItem = view.findViewById(R.id.player_shell_stitch_cancel);
        mPrimaryConfirmItem = view.findViewById(R.id.player_shell_stitch_primary_confirm);
        mSecondaryConfirmItem = view.findViewById(R.id.player_shell_stitch_secondary_confirm);
        mCancelItem.setOnClickListener(this);
        mPrimaryConfirmItem.setOnClickListener(this);
        mSecondaryConfirmItem.setOnClickListener(this);
        isCreate = true;
        // A type passed through setType wins over the saved one; saved state is read only when no
        // type was set, as after the fragment is recreated.
        if (mType == null && savedInstanceState != null) {
            mType = (Type) savedInstanceState.getSerializable(KEY_TYPE);
        }
        // Applies a type set through setType before the view existed. setType must have been
        // called by now, or the type restored from saved state, because switching on a null mType
        // throws.
        updateUI();
        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Java enums are Serializable, so the type fits in the bundle; it is null here if setType
        // was never called.
        outState.putSerializable(KEY_TYPE, mType);
    }

    @Override
    public void onClick(View view) {
        // With no listener every button does nothing. onClick itself never dismisses the dialog,
        // so closing it is left to the listener or to a cancel by touch outside or back.
        if (mListener == null) {
            return;
        }
        int id = view.getId();
        // The same button means a different answer for each type: primary is waterproof or out of
        // water, and secondary is submersible or in water.
        if (id == R.id.player_shell_stitch_primary_confirm) {
            switch (mType) {
                case SELECTED_SHELL_TYPE:
                    mListener.onWaterproofConfirmClick();
                    break;
                case SELECTED_SUBMERSIBLE_TYPE:
                    mListener.onSubmersibleOutOfWaterConfirmClick();
                    break;
                default:
                    break;
            }
        } else if (id == R.id.player_shell_stitch_secondary_confirm) {
            switch (mType) {
                case SELECTED_SHELL_TYPE:
                    mListener.onSubmersibleConfirmClick();
                    break;
                case SELECTED_SUBMERSIBLE_TYPE:
                    mListener.onSubmersibleInWaterConfirmClick();
                    break;
                default:
                    break;
            }
        } else if (id == R.id.player_shell_stitch_cancel) {
            mListener.onCancelClick();
        }
    }

    private void updateUI() {
        if (!isCreate) {
            return;
        }
        // Sets the title and both confirm labels together, so the text on each button matches the
        // callback that onClick fires for the same type.
        switch (mType) {
            case SELECTED_SHELL_TYPE: {
                mTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.player_shell_stitch_is_waterproof_or_submersible));
                mPrimaryConfirmItem.setText(FrameworksStringUtils.getInstance().getString(R.string.player_shell_stitch_waterproof));
                mSecondaryConfirmItem.setText(FrameworksStringUtils.getInstance().getString(R.string.player_shell_stitch_submersible));
                break;
            }
            case SELECTED_SUBMERSIBLE_TYPE: {
                mTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.player_shell_stitch_is_in_or_out_of_water));
                mPrimaryConfirmItem.setText(FrameworksStringUtils.getInstance().getString(R.string.player_setting_submersible_out_of_water));
                mSecondaryConfirmItem.setText(FrameworksStringUtils.getInstance().getString(R.string.player_setting_submersible_in_water));
                break;
            }
            default:
                break;
        }
    }

    /**
     * Called before the view exists, it only stores the type for onCreateView to apply; called
     * after, it relabels the visible views at once.
     */
    public void setType(Type type) {
        mType = type;
        updateUI();
    }

    public void setShellStitchConfirmListener(IShellStitchConfirmListener listener) {
        mListener = listener;
    }

    /**
     * Callbacks fired from onClick: one for each pairing of confirm button and type, plus one for
     * cancel.
     */
    public interface IShellStitchConfirmListener {
        void onWaterproofConfirmClick();

        void onSubmersibleConfirmClick();

        void onSubmersibleOutOfWaterConfirmClick();

        void onSubmersibleInWaterConfirmClick();

        void onCancelClick();
    }
}
