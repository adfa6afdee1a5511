/*
 * Shows a bottom-anchored warning dialog built from string resources, with an icon, a title, a
 * description, a tappable link line that opens an in-app web page, and a confirm button. While the
 * dialog is up it is subscribed to the default EventBus: show registers it, and dismiss or cancel
 * unregister it. A camera-status event with id -1000 closes the dialog when the primary active
 * camera is connected over BLE.
 */
package com.melsatra.insta360go.camera.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.camera.BaseCamera;
import com.melsatra.insta360.frameworks.camera.CameraManager;
import com.melsatra.insta360.frameworks.event.CameraStatusChangedEvent;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360go.R;
import com.melsatra.insta360go.app.WebviewActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GoConnectFailDialog extends DialogFragment {
    
    public static final Logger sLogger = Logger.getLogger(GoConnectFailDialog.class);

    private LinearLayout mDialogContent;
    private ImageView mImageViewIcon;
    private TextView mTextViewTitle;
    private TextView mTextViewDescription;
    private TextView mTextViewLink;
    private TextView mButtonConfirm;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDialogContent = (LinearLayout) inflater.inflate(R.layout.dialog_connect_fail, container, true);
        mImageViewIcon = (ImageView) mDialogContent.findViewById(R.id.dialog_connect_fail_icon);
        mTextViewTitle = (TextView) mDialogContent.findViewById(R.id.dialog_connect_fail_title);
        mTextViewDescription = (TextView) mDialogContent.findViewById(R.id.dialog_connect_fail_description);
        mTextViewLink = (TextView) mDialogContent.findViewById(R.id.dialog_connect_fail_link);
        mButtonConfirm = (TextView) mDialogContent.findViewById(R.id.dialog_connect_fail_confirm);

        mButtonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mButtonConfirm.setText(FrameworksStringUtils.getInstance().getString(R.string.confirm));

        mImageViewIcon.setImageResource(R.drawable.ic_activation_active_warn);
        mTextViewTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.camera_has_connected_other_phone_title));
        mTextViewDescription.setText(FrameworksStringUtils.getInstance().getString(R.string.camera_has_connected_other_phone_description));
        SpannableString spannableString = new SpannableString(FrameworksStringUtils.getInstance().getString(R.string.camera_has_connected_other_phone_link));
        // The clickable span covers the whole link text, so a tap anywhere on it opens the page.
        // LinkMovementMethod, set just below, is what delivers those taps to the span.
        spannableString.setSpan(new RestoreCameraClickableSpan(), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mTextViewLink.setText(spannableString);
        mTextViewLink.setMovementMethod(LinkMovementMethod.getInstance());

        return mDialogContent;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.dialog_confirm);
        // Back still cancels the dialog, and onCancel then unregisters it, but touches outside the
        // window do nothing.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window attributes are set after super.onStart so they apply to the dialog's window once
        // it is created. The dialog is full width, wraps its content in height and is pinned to
        // the bottom, with the decor padding and background cleared so only the layout's own
        // drawing shows.
        Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.getDecorView().setBackground(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void show(FragmentManager manager, String tag) {

        // Registers before the fragment is added so events that arrive while it comes up are
        // received. The check prevents a second show from registering twice, which EventBus
        // rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Commits synchronously and is allowed after state save, so the dialog is added by the
        // time show returns, even if the host has saved its state.
        manager.beginTransaction()
                .add(this, tag)
                .commitNowAllowingStateLoss();
    }

    @Override
    public void dismiss() {
        // Both the confirm button and the BLE event close the dialog through this method, so both
        // paths unregister from the bus.
        super.dismissAllowingStateLoss();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling with the back key closes the dialog without calling dismiss, so this path
        // unregisters as well.
        super.onCancel(dialog);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Runs on the main thread because it may dismiss the fragment. Any other event id is ignored,
     * and a null primary camera or any connection type other than BLE leaves the dialog open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraStatusChangedEvent(CameraStatusChangedEvent event) {
        if (event.getEventId() != -1000) {
            return;
        }

        BaseCamera primaryCamera = CameraManager.getInstance().getPrimaryActiveCamera(true);
        if (primaryCamera != null) {
            if (primaryCamera.getConnectType() == BaseCamera.ConnectType.BLE) {
                GoConnectFailDialog.this.dismiss();
            }
        }
    }

    /**
     * Colors the link text with a fixed value. Because super is not called, the default link color
     * and underline are not applied.
     */
    private class RestoreCameraClickableSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#FF4795E9"));
        }

        @Override
        public void onClick(View widget) {
            // Opens the support page inside the app's web view activity using the fragment's
            // context.
            WebviewActivity.launch(getContext(), "https://www.vendor.example/support/supportcourse?post_id=12769");
        }
    }
}
