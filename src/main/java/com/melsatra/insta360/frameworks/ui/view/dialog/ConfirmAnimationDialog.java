/*
 * Shows a confirmation dialog at the bottom of the screen by default, with an optional icon,
 * title, description, link, checkbox, progress bar, custom view and two or three buttons, and
 * slides it in and out with animation helpers. Callers chain setters that only store values in
 * fields, then show the fragment. onCreateView inflates the layout, picks the two- or three-button
 * row, looks up the views and calls updateUI, which copies every stored field onto the views. Each
 * button click notifies its listener first, then optionally slides the dialog down and dismisses
 * it when the animation ends. Both dismiss and cancel stop any running title dot animation and
 * notify the dismiss listener.
 */
package com.melsatra.insta360.frameworks.ui.view.dialog;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.fragment.app.DialogFragment;

import com.melsatra.insta360.frameworks.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.AnimationUtils;

/**
 * Every setter returns this so calls can be chained. Setter values reach the screen only through
 * updateUI, which onCreateView calls and which callers can call again after the view exists.
 */
public class ConfirmAnimationDialog extends DialogFragment implements IConfirmDialog {

    private static final Logger sLogger = Logger.getLogger(IConfirmDialog.class);

    private TextView mTextViewTitle;
    private TextView mTextViewLink;
    private TextView mTextViewDescription;
    private AppCompatTextView mBtnPrimary;
    private AppCompatTextView mBtnSecondary;
    private AppCompatTextView mBtnCancel;
    private CheckBox mCheckbox;
    private ImageView mImageViewIcon;
    private ProgressBar mProgressBar;
    private LinearLayout mLlContainer;

    private ConfirmDialogButtonClickListener mConfirmDialogButtonClickListener;
    private ConfirmDialogCancelButtonClickListener mConfirmDialogCancelButtonClickListener;
    private ConfirmDialogBackCancelClickListener mConfirmDialogBackCancelClickListener;
    private ConfirmDialogLinkClickListener mConfirmDialogLinkClickListener;

    /**
     * A null id hides the icon view in updateUI. Any non-null id shows it with that resource.
     */
    private Integer mIconResId = null;
    private String mTitleText = "";

    private boolean mIsTitleVisible = true;
    private boolean mIsDescriptionVisible = true;
    private boolean mIsCheckBoxChecked = true;

    private String mDescriptionText = "";
    private String mLinkText = "";
    /**
     * These default texts are resolved from the FrameworksStringUtils singleton when the fragment
     * is constructed, so the matching setters simply overwrite them.
     */
    private String mCheckBoxText = FrameworksStringUtils.getInstance().getString(R.string.not_show_tip);
    private boolean mIsCheckBoxVisible = false;

    private String mBtnPrimaryText = FrameworksStringUtils.getInstance().getString(R.string.sure);
    private String mBtnCancelText = FrameworksStringUtils.getInstance().getString(R.string.cancel);
    private String mButtonSecondaryText = FrameworksStringUtils.getInstance().getString(R.string.cancel);
    private boolean mIsPrimaryBtnVisible = true;
    /**
     * This flag also chooses between the three-button and two-button layouts, and that choice is
     * made only once, in onCreateView.
     */
    private boolean mIsCancelBtnVisible = false;
    private boolean mIsSecondaryBtnVisible = true;


    private boolean mIsProgressBarVisible = false;

    private boolean mIsDescriptionCenter = false;
    private boolean mIsButtonConfirmEnabled = true;

    private int mProgress = 0;
    /**
     * Each of these flags decides whether clicking its button also slides the dialog down and
     * dismisses it after the listener has run.
     */
    private boolean mIsClickPrimaryBtnDismissDialog = true;
    private boolean mIsClickSecondaryBtnDismissDialog = true;
    private boolean mIsClickCancelBtnDismissDialog = true;
    private boolean mIsPrimaryBtnEnable = true;
    private boolean mIsSecondaryBtnEnable = true;
    private boolean mIsCancelBtnEnable = true;

    private boolean mIsUseTitleDotAnimation = false;

    private BtnBgStyle mBtnPrimaryBgStyle;
    private BtnBgStyle mBtnCancelBgStyle;
    private BtnBgStyle mBtnSecondaryBgStyle;

    private boolean mCanceledOnTouchOutside = false;
    /**
     * This field is non-null only while a dot animation started by updateUI is running. Every
     * place that stops the animation resets it to null, so a later updateUI can start a fresh one.
     */
    private ValueAnimator mTitleDotAnimation;

    private View mCustomView;
    private FrameLayout mCustomViewContainer;
    private boolean mIsCheckBoxCenter = false;
    private FrameLayout mDialogContent;

    /**
     * -1 is a sentinel meaning "not set", and onStart turns it into Gravity.BOTTOM.
     */
    private int mGravity = -1;
    private DynamicAnimation.OnAnimationEndListener mSpringAnimationEndCallback;

    private FrameLayout mButtonContainer;

    private static final int CONTAINER_WIDTH_MARGIN_OF_SCREEN_SIZE_DP = 32;

    @Override
    public void onCancel(DialogInterface dialog) {
        // Runs when the dialog is cancelled rather than closed by a button. It tells the
        // back/cancel listener first, then does the same cleanup as dismiss.
        super.onCancel(dialog);
        if (mConfirmDialogBackCancelClickListener != null) {
            mConfirmDialogBackCancelClickListener.onBackCancelClicked();
        }
        stopTitleDotAnimationAndNotifyDismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        // The outside-touch setting is applied once, when the Dialog is built, so
        // setCanceledOnTouchOutside must be called before the fragment is shown.
        dialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
        return dialog;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // This path is used by slideDown once the slide-out animation ends, and it runs the shared
        // cleanup after the fragment's own dismissal.
        stopTitleDotAnimationAndNotifyDismiss();
    }

    /**
     * The animation is stopped before the dismiss listener is called. The dismiss listener is
     * notified even when no animation was running.
     */
    private void stopTitleDotAnimationAndNotifyDismiss() {
        if (mTitleDotAnimation != null) {
            AnimationUtils.stopDotAnimation(mTitleDotAnimation);
            mTitleDotAnimation = null;
        }
        if (mConfirmDialogDismissListener != null) {
            mConfirmDialogDismissListener.onDismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The window feature has to be requested before any content is attached to the dialog.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        mDialogContent = (FrameLayout) inflater.inflate(R.layout.dialog_animation, container, true);
        mButtonContainer = mDialogContent.findViewById(R.id.dialog_confirm_btn_container);
        // With the cancel button visible, the three-button row is inflated, otherwise the
        // two-button row. Changing mIsCancelBtnVisible afterwards does not swap the layout.
        View buttonContainer = mIsCancelBtnVisible ? LayoutInflater.from(getActivity()).inflate(R.layout.dialog_animation_confirm_three_button, mButtonContainer, false) : LayoutInflater.from(getActivity()).inflate(R.layout.dialog_animation_confrim_two_button, mButtonContainer, false);
        mButtonContainer.addView(buttonContainer);
        mLlContainer = mDialogContent.findViewById(R.id.dialog_confirm_ll_container);
        mImageViewIcon = mDialogContent.findViewById(R.id.dialog_confirm_iv_icon);
        mTextViewTitle = mDialogContent.findViewById(R.id.dialog_confirm_tv_title);
        mTextViewDescription = mDialogContent.findViewById(R.id.dialog_confirm_tv_description);
        mTextViewLink = mDialogContent.findViewById(R.id.dialog_air_confirm_tv_link);
        mCheckbox = mDialogContent.findViewById(R.id.dialog_confirm_checkbox);


        // The buttons are looked up in the button row, not the whole dialog. mBtnCancel stays null
        // in the two-button layout, which is why updateUI checks it for null.
        mBtnPrimary = mButtonContainer.findViewById(R.id.dialog_confirm_btn_primary);
        mBtnSecondary = mButtonContainer.findViewById(R.id.dialog_confirm_btn_secondary);
        if (mIsCancelBtnVisible) {
            mBtnCancel = mButtonContainer.findViewById(R.id.dialog_confirm_btn_cancel);
        }
        mProgressBar = mDialogContent.findViewById(R.id.dialog_confirm_progress_bar);
        mCustomViewContainer = mDialogContent.findViewById(R.id.dialog_confirm_custom_view_container);
        // updateUI must run after every view field above is assigned, because it dereferences them
        // without further checks.
        updateUI();
        // The same flag drives both outside-touch and general cancelability. With its default of
        // false, neither the back key nor an outside touch cancels the dialog, so onCancel is not
        // reached that way.
        setCancelable(mCanceledOnTouchOutside);
        // The slide-up starts as the view is returned, passing along any callback stored by
        // setSlideUpEndAnimationCallback.
        slideUp();
        return mDialogContent;
    }

    @Override
    public void onStart() {
        super.onStart();
        //set dialog gravity to bottom
        Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams windowParams = window.getAttributes();
        // Example: with mGravity left at -1 the window sits at Gravity.BOTTOM. After
        // setGravity(Gravity.TOP) it sits at the top.
        windowParams.gravity = mGravity == -1 ? Gravity.BOTTOM : mGravity;

        // Full width and content height, with the decor view's padding removed and a transparent
        // background. Only the inflated layout's own background is drawn, edge to edge.
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(windowParams);
        View dialogContainer = window.getDecorView();
        dialogContainer.setPadding(0, 0, 0, 0);
        dialogContainer.setBackground(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void updateUI() {
        // Before onCreateView, mDialogContent is null and the view fields are unset. The call is
        // logged and ignored, and the stored values are applied later by onCreateView.
        if (mDialogContent == null) {
            sLogger.e("updateUi must be called after view created");
            return;
        }

        mBtnPrimary.setVisibility(mIsPrimaryBtnVisible ? View.VISIBLE : View.GONE);
        mBtnSecondary.setVisibility(mIsSecondaryBtnVisible ? View.VISIBLE : View.GONE);
        // The margin is cleared only when both the secondary and cancel buttons are hidden. In the
        // three-button layout the primary button keeps its left margin even if the secondary
        // button is hidden.
        if (!mIsSecondaryBtnVisible && !mIsCancelBtnVisible) { // Primary button alone: change margin left to zero
            LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) mBtnPrimary.getLayoutParams();
            linearLayoutParams.leftMargin = 0;
            mBtnPrimary.setLayoutParams(linearLayoutParams);
        }

        mBtnPrimary.setEnabled(mIsButtonConfirmEnabled);
        mProgressBar.setVisibility(mIsProgressBarVisible ? View.VISIBLE : View.GONE);
        // Icon visibility follows only from whether an id was set. There is no separate visibility
        // flag.
        if (mIconResId != null) {
            mImageViewIcon.setVisibility(View.VISIBLE);
            mImageViewIcon.setImageResource(mIconResId);
        } else {
            mImageViewIcon.setVisibility(View.GONE);
        }
        mTextViewTitle.setVisibility(mIsTitleVisible ? View.VISIBLE : View.GONE);
        mTextViewDescription.setText(mDescriptionText);
        mTextViewDescription.setVisibility(mIsDescriptionVisible ? View.VISIBLE : View.GONE);

        // Makes a long description scroll inside its TextView instead of growing the dialog
        // without limit.
        mTextViewDescription.setMovementMethod(ScrollingMovementMethod.getInstance());
        // TextUtils.isEmpty treats both null and "" as empty, so either hides the link.
        if (TextUtils.isEmpty(mLinkText)) {
            mTextViewLink.setVisibility(View.GONE);
        } else {
            mTextViewLink.setVisibility(View.VISIBLE);
            mTextViewLink.setText(mLinkText);
        }
        // The click handler is attached even when the link is hidden. It does nothing if no link
        // listener is set.
        mTextViewLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mConfirmDialogLinkClickListener != null) {
                    mConfirmDialogLinkClickListener.onLinkClicked();
                }
            }
        });
        mCheckbox.setText(mCheckBoxText);
        mCheckbox.setChecked(mIsCheckBoxChecked);
        mCheckbox.setVisibility(mIsCheckBoxVisible ? View.VISIBLE : View.GONE);

        mBtnPrimary.setText(mBtnPrimaryText);

        if (mIsCancelBtnVisible && mBtnCancel != null) {
            mBtnCancel.setText(mBtnCancelText);
            // The listener is told first. The dismissal happens only after the slide-down
            // animation finishes, in slideDown's onAnimationEnd.
            mBtnCancel.setOnClickListener(v -> {
                if (mConfirmDialogCancelButtonClickListener != null) {
                    mConfirmDialogCancelButtonClickListener.onBtnCancelClicked();
                }
                if (mIsClickCancelBtnDismissDialog) {
                    slideDown();
                }
            });
            mBtnCancel.setEnabled(mIsCancelBtnEnable);
        }
        mBtnSecondary.setText(mButtonSecondaryText);

        // Both the primary and secondary buttons report to the same
        // ConfirmDialogButtonClickListener, through different methods.
        mBtnPrimary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mConfirmDialogButtonClickListener != null) {
                    mConfirmDialogButtonClickListener.onBtnPrimaryClicked();
                }
                if (mIsClickPrimaryBtnDismissDialog) {
                    slideDown();
                }
            }
        });

        mBtnSecondary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mConfirmDialogButtonClickListener != null) {
                    mConfirmDialogButtonClickListener.onBtnSecondaryClicked();
                }
                if (mIsClickSecondaryBtnDismissDialog) {
                    slideDown();
                }
            }
        });

        // The cast assumes the checkbox sits directly inside a LinearLayout. The null check covers
        // a checkbox without layout params yet.
        LinearLayout.LayoutParams checkBoxLp = (LinearLayout.LayoutParams) mCheckbox.getLayoutParams();
        if (checkBoxLp != null) {
            checkBoxLp.gravity = mIsCheckBoxCenter ? Gravity.CENTER : Gravity.START;
            mCheckbox.setLayoutParams(checkBoxLp);
        }

        mTextViewDescription.setGravity(mIsDescriptionCenter ? Gravity.CENTER : Gravity.START);

        // ProgressBar.setProgress clamps the value to the bar's range, so out-of-range values are
        // shown at the nearest end.
        mProgressBar.setProgress(mProgress);

        // A null style leaves the background defined in the layout. A style replaces it with the
        // resource that getBtnBgResourceId maps it to.
        if (mBtnPrimaryBgStyle != null) {
            mBtnPrimary.setBackgroundResource(getBtnBgResourceId(mBtnPrimaryBgStyle));
        }
        if (mBtnSecondaryBgStyle != null) {
            mBtnSecondary.setBackgroundResource(getBtnBgResourceId(mBtnSecondaryBgStyle));
        }
        // the cancel button only exists in the three-button layout
        if (mBtnCancelBgStyle != null && mBtnCancel != null) {
            mBtnCancel.setBackgroundResource(getBtnBgResourceId(mBtnCancelBgStyle));
        }
        // The primary button is enabled only when both mIsPrimaryBtnEnable and
        // mIsButtonConfirmEnabled are true. Both default to true.
        mBtnPrimary.setEnabled(mIsPrimaryBtnEnable && mIsButtonConfirmEnabled);
        // Unlike the primary button, the secondary button's enabled state depends only on its own
        // flag.
        mBtnSecondary.setEnabled(mIsSecondaryBtnEnable);

        // The animation is started only when none is running, so repeated updateUI calls do not
        // stack animators on the title.
        if (mIsUseTitleDotAnimation) {
            mTextViewTitle.setText(mTitleText);
            if (mTitleDotAnimation == null) {
                mTitleDotAnimation = AnimationUtils.startDotAnimation(mTitleText, mTextViewTitle);
            }
        } else {
            // Turning the flag off stops and forgets a running animation before the plain title
            // text is set.
            if (mTitleDotAnimation != null) {
                AnimationUtils.stopDotAnimation(mTitleDotAnimation);
                mTitleDotAnimation = null;
            }
            mTextViewTitle.setText(mTitleText);
        }
        if (mCustomView != null) {
            // The custom view is added only into an empty container, so repeated updateUI calls do
            // not add it twice.
            if (mCustomViewContainer.getChildCount() == 0) {
                // A View can have only one parent, and adding one that already has a parent
                // throws. It is therefore detached from any earlier parent first.
                if (mCustomView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) mCustomView.getParent()).removeView(mCustomView);
                }
                mCustomViewContainer.addView(mCustomView);
            }
            mCustomViewContainer.setVisibility(View.VISIBLE);
        } else {
            // Clearing the custom view removes whatever the container held and collapses it.
            mCustomViewContainer.removeAllViews();
            mCustomViewContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateTitle(String title) {
        // A null or empty title keeps the previous title. The text is stored even before the view
        // exists, and applied then only if mTextViewTitle is set.
        if (!TextUtils.isEmpty(title)) {
            mTitleText = title;
        }
        if (mTextViewTitle != null) {
            mTextViewTitle.setText(mTitleText);
        }
    }

    @Override
    public IConfirmDialog setIcon(Integer idRes) {
        mIconResId = idRes;
        return this;
    }

    @Override
    public IConfirmDialog setTitle(Integer strId) {
        // The string id is resolved right away, so the stored value is plain text.
        mTitleText = FrameworksStringUtils.getInstance().getString(strId);
        return this;
    }

    @Override
    public IConfirmDialog setTitle(String title) {
        mTitleText = title;
        return this;
    }


    @Override
    public IConfirmDialog setTitleVisible(boolean titleVisible) {
        mIsTitleVisible = titleVisible;
        return this;
    }

    @Override
    public IConfirmDialog setDescription(int description) {
        mDescriptionText = FrameworksStringUtils.getInstance().getString(description);
        return this;
    }

    @Override
    public IConfirmDialog setDescription(String description) {
        mDescriptionText = description;
        return this;
    }

    @Override
    public IConfirmDialog setDescriptionVisible(boolean descriptionVisible) {
        mIsDescriptionVisible = descriptionVisible;
        return this;
    }

    @Override
    public IConfirmDialog setLink(int linkStrResId) {
        mLinkText = FrameworksStringUtils.getInstance().getString(linkStrResId);
        return this;
    }

    @Override
    public IConfirmDialog setLink(String linkText) {
        mLinkText = linkText;
        return this;
    }

    @Override
    public IConfirmDialog setCheckBoxText(int checkBoxTextId) {
        mCheckBoxText = FrameworksStringUtils.getInstance().getString(checkBoxTextId);
        return this;
    }

    @Override
    public IConfirmDialog setCheckBoxChecked(boolean isChecked) {
        mIsCheckBoxChecked = isChecked;
        return this;
    }

    @Override
    public IConfirmDialog setCheckBoxVisible(boolean checkBoxVisible) {
        mIsCheckBoxVisible = checkBoxVisible;
        return this;
    }

    @Override
    public IConfirmDialog setDescriptionCenter(boolean descriptionCenter) {
        mIsDescriptionCenter = descriptionCenter;
        return this;
    }

    @Override
    public IConfirmDialog setBtnPrimaryText(int btnPrimaryTextId) {
        mBtnPrimaryText = FrameworksStringUtils.getInstance().getString(btnPrimaryTextId);
        return this;
    }

    @Override
    public IConfirmDialog setBtnPrimaryText(String primaryText) {
        mBtnPrimaryText = primaryText;
        return this;
    }

    @Override
    public IConfirmDialog setBtnPrimaryBg(BtnBgStyle btnBgStyle) {
        mBtnPrimaryBgStyle = btnBgStyle;
        return this;
    }

    @Override
    public IConfirmDialog setBtnCancelText(int btnCancelTextId) {
        mBtnCancelText = FrameworksStringUtils.getInstance().getString(btnCancelTextId);
        return this;
    }

    @Override
    public IConfirmDialog setBtnCancelText(String cancelText) {
        mBtnCancelText = cancelText;
        return this;
    }

    @Override
    public IConfirmDialog setBtnCancelBg(BtnBgStyle btnBgStyle) {
        mBtnCancelBgStyle = btnBgStyle;
        return this;
    }

    @Override
    public IConfirmDialog setButtonSecondary(int btnTextId) {
        mButtonSecondaryText = FrameworksStringUtils.getInstance().getString(btnTextId);
        return this;
    }

    @Override
    public IConfirmDialog setButtonSecondary(String secondaryText) {
        mButtonSecondaryText = secondaryText;
        return this;
    }

    @Override
    public IConfirmDialog setBtnSecondaryBg(BtnBgStyle btnBgStyle) {
        mBtnSecondaryBgStyle = btnBgStyle;
        return this;
    }

    @Override
    public IConfirmDialog setButtonConfirmEnabled(boolean isEnabled) {
        mIsButtonConfirmEnabled = isEnabled;
        return this;
    }

    @Override
    public IConfirmDialog setConfirmDialogLinkClickListener(ConfirmDialogLinkClickListener confirmDialogLinkClickListener) {
        mConfirmDialogLinkClickListener = confirmDialogLinkClickListener;
        return this;
    }

    @Override
    public IConfirmDialog setConfirmDialogButtonClickListener(ConfirmDialogButtonClickListener confirmDialogButtonClickListener) {
        mConfirmDialogButtonClickListener = confirmDialogButtonClickListener;
        return this;
    }

    @Override
    public IConfirmDialog setConfirmDialogCancelButtonClickListener(ConfirmDialogCancelButtonClickListener confirmDialogCancelButtonClickListener) {
        mConfirmDialogCancelButtonClickListener = confirmDialogCancelButtonClickListener;
        return this;
    }

    @Override
    public IConfirmDialog setConfirmDialogBackCancelClickListener(ConfirmDialogBackCancelClickListener confirmDialogBackCancelClickListener) {
        mConfirmDialogBackCancelClickListener = confirmDialogBackCancelClickListener;
        return this;
    }


    @Override
    public IConfirmDialog setPrimaryBtnVisible(boolean visible) {
        mIsPrimaryBtnVisible = visible;
        return this;
    }

    @Override
    public IConfirmDialog setCancelBtnVisible(boolean visible) {
        // Takes effect only when set before onCreateView, because the button row layout is chosen
        // there. After that, updateUI neither adds nor hides the cancel button based on this flag.
        mIsCancelBtnVisible = visible;
        return this;
    }

    @Override
    public IConfirmDialog setSecondaryBtnVisible(boolean visible) {
        mIsSecondaryBtnVisible = visible;
        return this;
    }


    @Override
    public IConfirmDialog setProgressBarVisible(boolean visible) {
        mIsProgressBarVisible = visible;
        return this;
    }

    @Override
    public IConfirmDialog setProgress(int progress) {
        // Stored without checks. updateUI passes it to ProgressBar.setProgress, which does the
        // clamping.
        mProgress = progress;
        return this;
    }

    @Override
    public IConfirmDialog setCustomView(View customView) {
        // The view is attached by updateUI, which first detaches it from any earlier parent.
        mCustomView = customView;
        return this;
    }

    @Override
    public boolean isCheckBoxChecked() {
        // Reads the live checkbox rather than mIsCheckBoxChecked, which holds only the initial
        // state. It therefore needs onCreateView to have run, so that mCheckbox is assigned.
        return mCheckbox.isChecked();
    }

    private void slideUp() {
        // Runs from onCreateView, so the end callback must be stored before the dialog is shown.
        AnimationUtils.slideUpDialog(mDialogContent, mSpringAnimationEndCallback);
    }

    private void slideDown() {
        // The dialog is dismissed only in onAnimationEnd. Until the slide-down finishes, the
        // fragment stays shown and its buttons still receive clicks.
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

    @Override
    public IConfirmDialog setClickPrimaryBtnDismisDialog(boolean clickDismisDialog) {
        mIsClickPrimaryBtnDismissDialog = clickDismisDialog;
        return this;
    }

    @Override
    public IConfirmDialog setClickSecondaryBtnDismissDialog(boolean clickDismissDialog) {
        mIsClickSecondaryBtnDismissDialog = clickDismissDialog;
        return this;
    }

    @Override
    public IConfirmDialog setClickCancelBtnDismissDialog(boolean clickDismissDialog) {
        mIsClickCancelBtnDismissDialog = clickDismissDialog;
        return this;
    }

    /**
     * Notified from both dismiss and onCancel, through stopTitleDotAnimationAndNotifyDismiss.
     */
    private IConfirmDialogDismissListener mConfirmDialogDismissListener;

    @Override
    public IConfirmDialog setConfirmDialogDismissListener(IConfirmDialogDismissListener confirmDialogDismissListener) {
        mConfirmDialogDismissListener = confirmDialogDismissListener;
        return this;
    }

    @Override
    public IConfirmDialog setPrimaryBtnEnable(boolean enable) {
        // The primary button ends up enabled only if this flag and mIsButtonConfirmEnabled are
        // both true. For example, (true, false) leaves it disabled.
        mIsPrimaryBtnEnable = enable;
        return this;
    }

    @Override
    public IConfirmDialog setSecondaryBtnEnable(boolean enable) {
        mIsSecondaryBtnEnable = enable;
        return this;
    }

    @Override
    public IConfirmDialog setCancelBtnEnable(boolean enable) {
        mIsCancelBtnEnable = enable;
        return this;
    }

    @Override
    public IConfirmDialog setUseTitleDotAnimation(boolean use) {
        // Read by updateUI, which starts the animation on the title text or stops a running one.
        mIsUseTitleDotAnimation = use;
        return this;
    }

    @Override
    public IConfirmDialog setGravity(int gravity) {
        // Read only in onStart, so it applies the next time the fragment starts. Pass -1 to fall
        // back to the bottom.
        mGravity = gravity;
        return this;
    }

    @Override
    public IConfirmDialog setSlideUpEndAnimationCallback(DynamicAnimation.OnAnimationEndListener springAnimationEndCallback) {
        mSpringAnimationEndCallback = springAnimationEndCallback;
        return this;
    }

    @Override
    public IConfirmDialog setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        // Read in onCreateDialog for outside touches and in onCreateView for setCancelable, so it
        // must be set before showing.
        mCanceledOnTouchOutside = canceledOnTouchOutside;
        return this;
    }

    @Override
    public IConfirmDialog setCheckBoxCenter(boolean center) {
        // Applied by updateUI through the checkbox's LinearLayout gravity: CENTER when true, START
        // otherwise.
        mIsCheckBoxCenter = center;
        return this;
    }

}
