/*
 * Shows a full-screen bottom sheet with one switch for options sync and a cancel button. The
 * content panel springs up when the view is created and slides down before the dialog is
 * dismissed. The host pushes state in through setOptionsSyncChecked, before or after the view
 * exists, and hears only user toggles through IListener, because changes made from code are
 * screened out by mIsCheckChangeProtect. The back key, the cancel button and taps outside the
 * panel all end in slideDown, which dismisses only once its animation ends.
 */
package com.melsatra.insta360go.camera.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;
import androidx.fragment.app.DialogFragment;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360go.R;

public class GoCaptureOptionsSyncDialog extends DialogFragment {

    private Switch mOptionsSyncSwitch;
    private TextView mCancelBtn;

    /**
     * Last requested switch state, kept so that a value set before onViewCreated can be applied
     * when the switch is created.
     */
    private boolean mIsOptionsSyncChecked;
    /**
     * True only while setOptionsSyncChecked itself changes the switch, so the change listener can
     * tell code-driven changes from user taps.
     */
    private boolean mIsCheckChangeProtect;

    private View mDialogContent;
    private IListener mListener;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The window fills the screen so the root view can catch taps outside the content panel.
        // Outside-touch cancel is off so those taps go through the root's click listener and the
        // slide-down animation instead of closing the dialog at once.
        Dialog dialog = new Dialog(getActivity(), R.style.dialog_capture_options_sync);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_capture_options_sync, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mDialogContent = view.findViewById(R.id.capture_options_sync_view_container);
        mCancelBtn = view.findViewById(R.id.capture_options_sync_cancel);
        mOptionsSyncSwitch = view.findViewById(R.id.capture_options_sync_switch);

        ((TextView) view.findViewById(R.id.capture_options_sync_tv)).setText(FrameworksStringUtils.getInstance().getString(R.string.capture_options_sync));
        ((TextView) view.findViewById(R.id.capture_options_sync_description)).setText(FrameworksStringUtils.getInstance().getString(R.string.capture_options_sync_description));
        mCancelBtn.setText(FrameworksStringUtils.getInstance().getString(R.string.cancel));

        // The root must hold focus in touch mode to receive key events, so the back key is routed
        // to the animated close rather than the dialog's default cancel.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    onBackPress();
                    return true;
                }
            }
            return false;
        });
        // A focused child such as the switch or the cancel button would get the back key instead
        // of the root. The same back handler is therefore moved onto each view that gains focus
        // and removed from the view that loses it.
        view.getViewTreeObserver().addOnGlobalFocusChangeListener((oldFocus, newFocus) -> {
            if (newFocus != null) {
                newFocus.setOnKeyListener((v, keyCode, event) -> {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            onBackPress();
                            return true;
                        }
                    }
                    return false;
                });
            }
            if (oldFocus != null) {
                oldFocus.setOnKeyListener(null);
            }
        });
        mCancelBtn.setOnClickListener(v -> slideDown());
        view.setOnClickListener(v -> onBackPress());
        // This empty listener consumes clicks on the panel so they do not fall through to the
        // root's click listener and close the dialog.
        mDialogContent.setOnClickListener(v -> {
        });
        // Applies any state set before the view existed. The change listener is attached after
        // this, so the initial value is not reported.
        mOptionsSyncSwitch.setChecked(mIsOptionsSyncChecked);
        mOptionsSyncSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (mIsCheckChangeProtect) {
                // 是 setChecked 触发，屏蔽掉
                return;
            }
            if (mListener != null) {
                mListener.onOptionsSyncCheckChange(isChecked);
            }
        });

        slideUp();
    }

    private void onBackPress() {
        slideDown();
    }

    public void setListener(IListener listener) {
        mListener = listener;
    }

    /**
     * Before the view exists the value is only stored and is applied in onViewCreated. Once the
     * switch exists, the flag is raised around setChecked so the resulting callback returns early.
     */
    public void setOptionsSyncChecked(boolean isChecked) {
        mIsOptionsSyncChecked = isChecked;
        if (mOptionsSyncSwitch != null) {
            mIsCheckChangeProtect = true;
            mOptionsSyncSwitch.setChecked(mIsOptionsSyncChecked);
            mIsCheckChangeProtect = false;
        }
    }

    private void slideUp() {
        // The spring rests at translationY 0, the panel's laid-out position. Starting 700 pixels
        // lower, a low-stiffness, low-bouncy spring carries the panel up with a slight overshoot.
        SpringForce mSpringForce = new SpringForce(0.0f);
        mSpringForce.setDampingRatio(SpringForce.DAMPING_RATIO_LOW_BOUNCY);
        mSpringForce.setStiffness(SpringForce.STIFFNESS_LOW);
        SpringAnimation mSpringAnimation = new SpringAnimation(mDialogContent,
                SpringAnimation.TRANSLATION_Y)
                .setSpring(mSpringForce);
        mSpringAnimation.cancel();
        mSpringAnimation.setStartValue(700f);
        mSpringAnimation.start();

    }

    private void slideDown() {
        // Moves the panel down by its own height, from 0 to 1 times its height, over 200 ms.
        // Fill-after keeps it off-screen at the end so it does not jump back before the dismiss.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1);
        animation.setDuration(200);
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        mDialogContent.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Dismissal waits for the animation to end, and allowing state loss avoids an
                // exception if the host has already saved its state by then.
                GoCaptureOptionsSyncDialog.super.dismissAllowingStateLoss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }


    public interface IListener {
        void onOptionsSyncCheckChange(boolean isChecked);
    }

}
