/*
 * Walks the user through camera activation in a dialog anchored to the bottom of the screen that
 * back presses and outside touches do not close. A button press asks the supplied activation check
 * to run. The result arrives later on the EventBus, and the handler turns it into a success,
 * failure or region-error state and redraws the views. show() must supply the check and register
 * the subscriber before the fragment is added, because the click handler and both event handlers
 * read that check. dismiss() and onDestroy() clear the check, unregister and reset the shared
 * DialogUtils flag. A destroyed dialog whose check still reports a non-zero error code is handed
 * back to ConnectManager to be shown again.
 */
package com.melsatra.insta360go.camera.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.camera.check.ICameraCheck;
import com.melsatra.insta360.frameworks.event.CameraStatusChangedEvent;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.manager.LanguageManager;
import com.melsatra.insta360.frameworks.util.AnimationUtils;
import com.melsatra.insta360go.R;
import com.melsatra.insta360go.app.WebviewActivity;
import com.melsatra.insta360go.camera.check.GoCameraCheckActivation;
import com.melsatra.insta360go.camera.connect.ConnectManager;
import com.melsatra.insta360go.camera.event.CameraCheckResultEvent;
import com.melsatra.insta360go.utils.DialogUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment manager owns this dialog's lifecycle: onCreateDialog builds the window,
 * onCreateView fills it and onStart places it.
 */
public class GoCameraCheckActivationDialog extends DialogFragment {

    private static Logger sLogger = Logger.getLogger(GoCameraCheckActivationDialog.class);

    /**
     * Root of the inflated layout; views are looked up inside it, and the slide-up and slide-down
     * animations move it.
     */
    private LinearLayout mDialogContent;
    private ImageView mImageViewIcon;
    private TextView mTextViewTitle;
    private TextView mTextViewDescription;
    private TextView mTextViewDescriptionExplain;
    private ProgressBar mProgressBar;
    private TextView mProgressBarDesc;
    private Button mButtonConfirm;
    private TextView mTvLink;

    /**
     * Shows the looping-once GIF, visible only in the UNACTIVATED and ACTIVATING states.
     */
    private ImageView mImageViewGoAnimation;

    /**
     * The check this dialog displays. show() sets it, and dismiss() or onDestroy() set it back to
     * null. Its error codes fill the failure texts, and event handlers compare incoming checks and
     * cameras against it by reference.
     */
    private GoCameraCheckActivation mCameraCheckActivation;
    /**
     * Drives updateUI. Only the confirm button and the check-result handler change it, and each
     * calls updateUI afterwards.
     */
    private Status mStatus;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All view lookups must finish before updateUI runs at the end of this method, since every
        // state touches every view.
        mDialogContent = (LinearLayout) inflater.inflate(R.layout.dialog_camera_check_activation, container,
                true);
        mImageViewIcon = mDialogContent.findViewById(R.id.dialog_camera_check_activation_icon);
        mImageViewGoAnimation = mDialogContent.findViewById(R.id.dialog_camera_check_activation_go_animation);
        mTextViewTitle = mDialogContent.findViewById(R.id.dialog_camera_check_activation_title);
        mTextViewDescription = mDialogContent.findViewById(R.id.dialog_camera_check_activation_description);
        mTextViewDescriptionExplain = mDialogContent.findViewById(R.id.dialog_camera_check_activation_description_explain);
        mProgressBar = mDialogContent.findViewById(R.id.dialog_camera_check_activation_progress);
        mProgressBarDesc = mDialogContent.findViewById(R.id.dialog_camera_check_activation_pb_desc);
        mButtonConfirm = mDialogContent.findViewById(R.id.dialog_camera_check_activation_confirm);
        mTvLink = mDialogContent.findViewById(R.id.dialog_camera_check_activation_link);

        // The button's meaning depends on the state. Unactivated or failed starts (or restarts)
        // the check. Success leaves for the tutorial. ACTIVATING and ACTIVATE_ERROR_REGION hide
        // the button, so the default branch only logs.
        mButtonConfirm.setOnClickListener(v -> {
            switch (mStatus) {
                case UNACTIVATED:
                case ACTIVATE_FAIL:
                    // The state is set before startCheck so that a result delivered on the main
                    // thread during the call is not overwritten back to ACTIVATING afterwards.
                    mStatus = Status.ACTIVATING;
                    mCameraCheckActivation.startCheck(true);
                    updateUI();
                    break;
                case ACTIVATE_SUCCESS:
                    // The tutorial opens only after the slide-down animation has ended and the
                    // dialog has been dismissed.
                    slideDownWithRunnable(() -> GoCaptureTutorialActivity.launch(getActivity()));
                    break;
                default:
                    sLogger.d("No match status!");
                    break;
            }
        });

        mTvLink.setText(FrameworksStringUtils.getInstance().getString(R.string.active_success_link_text));
        mTvLink.setOnClickListener(v -> {
            // Every language except Japanese keeps this default support page.
            String url = "https://www.camera-maker.example/support/CareService?locale=en-us";
            switch (LanguageManager.getInstance().getCurrentLanguage()) {
                case JAPANESE:
                    url = "https://www.camera-maker.example/support/CareService?locale=ja-jp";
                    break;
            }
            WebviewActivity.launch(getActivity(), url);
            // The web page is launched first; the dialog then animates out and dismisses itself
            // when the animation ends.
            slideDown();
        });

        // Every dialog starts unactivated whatever the check's current state. setCancelable(false)
        // stops the back key from closing it.
        mStatus = Status.UNACTIVATED;
        setCancelable(false);
        updateUI();
        slideUp();

        return mDialogContent;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Together with setCancelable(false), this leaves the buttons, an idle camera or
        // destruction of the host as the only ways to close the dialog.
        Dialog dialog = new Dialog(getActivity(), R.style.dialog_confirm);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window attributes are applied here because the dialog window exists by onStart. With no
        // window the layout keeps its defaults.
        Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams windowParams = window.getAttributes();
        // Full width at the bottom, with the decor padding removed and a transparent background,
        // so only the inflated layout is visible as it slides.
        windowParams.gravity = Gravity.BOTTOM;
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(windowParams);
        View decorView = window.getDecorView();
        decorView.setPadding(0, 0, 0, 0);
        decorView.setBackground(new ColorDrawable(Color.TRANSPARENT));
    }

    public void show(GoCameraCheckActivation cameraCheckActivation, FragmentManager fragmentManager, String tag) {
        mCameraCheckActivation = cameraCheckActivation;
        // onCreateView refreshes views, show status 'unactivated' by default
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The transaction runs immediately and still succeeds after the activity state has been
        // saved.
        fragmentManager
                .beginTransaction()
                .add(this, tag)
                .commitNowAllowingStateLoss();
    }

    @Override
    public void dismiss() {
        // Clearing the check before the fragment is destroyed makes onDestroy see null, so an
        // explicit dismissal never re-queues the check.
        mCameraCheckActivation = null;
        DialogUtils.isShowingActivationDialog = false;
        super.dismissAllowingStateLoss();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * The dialog also goes when the screen under it closes (a connect screen closes once the
     * camera is READY, the splash hands over to the main screen), without dismiss(): the same
     * clean-up, and a check not passed yet is shown again over the screen in front.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The check is copied before it is cleared so that it can still be handed back below.
        GoCameraCheckActivation check = mCameraCheckActivation;
        mCameraCheckActivation = null;
        DialogUtils.isShowingActivationDialog = false;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // An error code of 0 means the check passed, matching the success branch in the event
        // handler. Any other value shows the check again.
        if (check != null && check.getErrorCode() != 0) {
            ConnectManager.getInstance().showCameraCheck(check);
        }
    }

    /**
     * Every case sets the visibility of all nine views, so nothing shown in one state carries over
     * into the next.
     */
    private void updateUI() {
        switch (mStatus) {
            case UNACTIVATED:
                mTextViewTitle.setVisibility(View.VISIBLE);
                mTextViewTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.active_active_title));
                mTextViewDescription.setVisibility(View.GONE);
                mTextViewDescriptionExplain.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.GONE);
                mProgressBarDesc.setVisibility(View.GONE);
                mButtonConfirm.setVisibility(View.VISIBLE);
                mButtonConfirm.setText(FrameworksStringUtils.getInstance().getString(R.string.active_text));
                mImageViewIcon.setVisibility(View.GONE);
                mTvLink.setVisibility(View.GONE);
                mImageViewGoAnimation.setVisibility(View.VISIBLE);
                loadGif();
                break;
            case ACTIVATE_FAIL:
                mTextViewTitle.setVisibility(View.GONE);
                mTextViewDescription.setVisibility(View.VISIBLE);
                // The failure text embeds the codes as "error(sub)". For example, error code 5
                // with sub code 12 gives "5(12)".
                mTextViewDescription.setText(FrameworksStringUtils.getInstance().getString(R.string.active_faile_title,
                        mCameraCheckActivation.getErrorCode() + "(" + mCameraCheckActivation.getSubErrorCode() + ")"));
                mTextViewDescriptionExplain.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.GONE);
                mProgressBarDesc.setVisibility(View.GONE);
                mButtonConfirm.setVisibility(View.VISIBLE);
                mButtonConfirm.setText(FrameworksStringUtils.getInstance().getString(R.string.retry));
                mImageViewIcon.setVisibility(View.VISIBLE);
                mImageViewIcon.setImageResource(R.drawable.ic_activation_active_fail);
                mTvLink.setVisibility(View.GONE);
                mImageViewGoAnimation.setVisibility(View.GONE);
                break;
            case ACTIVATE_SUCCESS:
                mTextViewTitle.setVisibility(View.GONE);
                mTextViewDescription.setVisibility(View.VISIBLE);
                mTextViewDescription.setText(FrameworksStringUtils.getInstance().getString(R.string.active_sucess));
                mTextViewDescriptionExplain.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.GONE);
                mProgressBarDesc.setVisibility(View.GONE);
                mButtonConfirm.setVisibility(View.VISIBLE);
                mButtonConfirm.setText(FrameworksStringUtils.getInstance().getString(R.string.active_success_get_standard));
                mImageViewIcon.setVisibility(View.VISIBLE);
                mImageViewGoAnimation.setVisibility(View.GONE);
                mTvLink.setVisibility(View.VISIBLE);
                mImageViewIcon.setImageResource(R.drawable.ic_activation_active_success);
                break;
            case ACTIVATING:
                mTextViewTitle.setVisibility(View.VISIBLE);
                mTextViewTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.active_active_title));
                mTextViewDescription.setVisibility(View.GONE);
                mTextViewDescriptionExplain.setVisibility(View.VISIBLE);
                mTextViewDescriptionExplain.setText(FrameworksStringUtils.getInstance().getString(R.string.active_activing_desc));
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressBarDesc.setVisibility(View.VISIBLE);
                mProgressBarDesc.setText(FrameworksStringUtils.getInstance().getString(R.string.active_pb_desc));
                mButtonConfirm.setVisibility(View.GONE);
                mImageViewIcon.setVisibility(View.GONE);
                mTvLink.setVisibility(View.GONE);
                mImageViewGoAnimation.setVisibility(View.VISIBLE);
                loadGif();
                break;
            // No confirm button or link is shown here, so only an idle camera or destruction of
            // the host closes the dialog in this state.
            case ACTIVATE_ERROR_REGION:
                mTextViewTitle.setVisibility(View.GONE);
                mTextViewDescription.setVisibility(View.VISIBLE);
                mTextViewDescription.setText(FrameworksStringUtils.getInstance().getString(R.string.active_faile_title,
                        mCameraCheckActivation.getErrorCode() + "(" + mCameraCheckActivation.getSubErrorCode() + ")"));
                mTextViewDescriptionExplain.setVisibility(View.VISIBLE);
                // The explanation line repeats the region message followed by a space and the same
                // "error(sub)" pair.
                mTextViewDescriptionExplain.setText(FrameworksStringUtils.getInstance().getString(R.string.active_region_error)
                        + " " + mCameraCheckActivation.getErrorCode() + "(" + mCameraCheckActivation.getSubErrorCode() + ")");
                mProgressBar.setVisibility(View.GONE);
                mProgressBarDesc.setVisibility(View.GONE);
                mButtonConfirm.setVisibility(View.GONE);
                mImageViewIcon.setVisibility(View.VISIBLE);
                mImageViewIcon.setImageResource(R.drawable.ic_activation_active_fail);
                mTvLink.setVisibility(View.GONE);
                mImageViewGoAnimation.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Glide needs an attached activity, so nothing loads after detachment. Both UNACTIVATED and
     * ACTIVATING call this, so entering ACTIVATING replays the one-shot animation.
     */
    private void loadGif(){
        FragmentActivity activity = getActivity();
        if (activity == null)
            return;
        Glide.with(activity)
                .asGif()
                .load(R.drawable.ic_activate_go)
                .listener(new RequestListener<GifDrawable>() {
                    @Override
                    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                        // 设置循环次数为 1
                        resource.setLoopCount(1);
                        // 若返回false，将会调用resource.start(), 若返回true, 则需要自己手动调用start()来启动gif
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                        // Returning false lets Glide handle the failure itself; the dialog's state
                        // does not depend on the GIF.
                        return false;
                    }
                })
                .into(mImageViewGoAnimation);
    }

    private void slideUp() {
        // A null listener is passed because nothing has to happen after the slide-in.
        AnimationUtils.slideUpDialog(mDialogContent, null);
    }

    private void slideDown() {
        // Dismissal waits until the animation ends so that the content is seen sliding away.
        AnimationUtils.slideDownDialog(mDialogContent, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void slideDownWithRunnable(Runnable runnable) {
        AnimationUtils.slideDownDialog(mDialogContent, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The runnable runs after dismiss(), so any screen it opens is not covered by this
                // dialog. A null runnable just closes the dialog.
                dismiss();
                if (runnable != null) {
                    runnable.run();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraCheckResultEvent(CameraCheckResultEvent cameraCheckResultEvent) {
        // -101: camera check result
        if (cameraCheckResultEvent.getEventId() == -101) {
            ICameraCheck cameraCheck = cameraCheckResultEvent.getCameraCheck();
            // The comparison is by reference, so results from other checks posted on the bus are
            // ignored.
            if (cameraCheck == mCameraCheckActivation) {
                int errorCode = mCameraCheckActivation.getErrorCode();
                int subErrorCode = mCameraCheckActivation.getSubErrorCode();
                // An error code of 0 means success. Any other code fails, except sub error code
                // 3003, which selects the region state without a retry button.
                if (errorCode == 0) {
                    mStatus = Status.ACTIVATE_SUCCESS;
                    updateUI();
                } else {
                    if (subErrorCode != 3003) {
                        mStatus = Status.ACTIVATE_FAIL;
                        updateUI();
                    } else {
                        mStatus = Status.ACTIVATE_ERROR_REGION;
                        updateUI();
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraStatusChangedEvent(CameraStatusChangedEvent cameraStatusChangedEvent) {
        // -1000: camera status changed
        if (cameraStatusChangedEvent.getEventId() == -1000) {
            // The dialog closes with the slide-down animation once the camera behind this check
            // reports idle. Events for other cameras are ignored.
            if (cameraStatusChangedEvent.getBaseCamera() == mCameraCheckActivation.getBaseCamera()) {
                if (cameraStatusChangedEvent.getBaseCamera().isIdle()) {
                    slideDown();
                }
            }
        }
    }

    /**
     * Screens of the activation flow. ACTIVATING is entered only from the confirm button, and the
     * other outcomes only from the check-result event.
     */
    private enum Status {
        UNACTIVATED,
        ACTIVATING,
        ACTIVATE_SUCCESS,
        ACTIVATE_FAIL,
        ACTIVATE_ERROR_REGION
    }

}
