/*
 * Builds a configurable confirmation dialog fragment. Callers chain setters that only record text,
 * visibility, enabled, style and listener choices in fields, then show the fragment. When the view
 * is created, a two-button or three-button row is inflated and updateUI copies the stored fields
 * onto the views and installs the click handlers. Setter changes made after that take effect only
 * on another updateUI call, except updateTitle, which writes the title directly. Button clicks
 * notify a listener and then dismiss unless that button's flag says otherwise.
 */
package com.melsatra.insta360.frameworks.ui.view.dialog;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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

public class ConfirmSimpleDialog extends DialogFragment implements IConfirmDialog {

    private static final Logger sLogger = Logger.getLogger(IConfirmDialog.class);

    private static final int CONTAINER_WIDTH_MARGIN_OF_SCREEN_SIZE_DP = 32;

    private LinearLayout mLlContainer;

    // 图标
    private Integer mIconResId = null;

    // 标题
    private ImageView mImageViewIcon;
    private TextView mTextViewTitle;
    private String mTitleText = "";
    private boolean mIsTitleVisible = true;

    // 描述
    private TextView mTextViewDescription;
    private String mDescriptionText = "";
    private boolean mIsDescriptionVisible = true;

    // 描述中的链接
    private TextView mTextViewLink;
    private String mLinkText = "";

    // 复选框,默认勾选并隐藏
    private CheckBox mCheckbox;
    /**
     * Resolved through FrameworksStringUtils when the instance is constructed; each int-id setter
     * below likewise resolves its string at call time rather than when the dialog is displayed.
     */
    private String mCheckBoxText = FrameworksStringUtils.getInstance().getString(R.string.not_show_tip);
    private boolean mIsCheckBoxChecked = true;
    private boolean mIsCheckBoxVisible = false;

    // 按钮
    private FrameLayout mButtonContainer;
    private AppCompatTextView mBtnCancel;
    private AppCompatTextView mButtonSecondary;

    // 主按钮
    private AppCompatTextView mBtnPrimary;
    private String mBtnPrimaryText = FrameworksStringUtils.getInstance().getString(R.string.sure);

    private String mBtnCancelText = FrameworksStringUtils.getInstance().getString(R.string.cancel);

    /**
     * The secondary button defaults to the same cancel string as the third button, so a two-button
     * dialog shows confirm and cancel without further setup.
     */
    private String mButtonSecondaryText = FrameworksStringUtils.getInstance().getString(R.string.cancel);

    // 按钮是否可见
    private boolean mIsPrimaryBtnVisible = true;
    /**
     * Read in onCreateView to choose between the three-button and two-button layouts, so it must
     * be set before the dialog is shown; toggling it afterwards does not add or remove the cancel
     * view.
     */
    private boolean mIsCancelBtnVisible = false;
    private boolean mIsSecondaryBtnVisible = true;

    // 进度条相关
    private FrameLayout mDialogContent;
    private ProgressBar mProgressBar;
    private boolean mIsProgressBarVisible = false;

    private IConfirmDialog.ConfirmDialogLinkClickListener mConfirmDialogLinkClickListener;
    private IConfirmDialog.ConfirmDialogButtonClickListener mConfirmDialogButtonClickListener;
    private IConfirmDialog.ConfirmDialogCancelButtonClickListener mConfirmDialogCancelButtonClickListener;
    private IConfirmDialog.ConfirmDialogBackCancelClickListener mConfirmDialogBackCancelClickListener;

    private boolean mIsDescriptionCenter = false; // 文本描述是否居中
    private boolean mIsButtonConfirmEnabled = true; // 确定按钮是否可点击
    private int mProgress = 0; // 当前进度
    /**
     * A null style leaves the layout's own background, because updateUI replaces a background only
     * for a non-null style.
     */
    private IConfirmDialog.BtnBgStyle mBtnPrimaryBgStyle;
    private IConfirmDialog.BtnBgStyle mBtnSecondaryBgStyle;
    private IConfirmDialog.BtnBgStyle mBtnCancelBgStyle;
    /**
     * Per-button flags checked in each click handler after that button's listener has run; false
     * keeps the dialog open after the listener returns.
     */
    private boolean mIsClickPrimaryBtnDismissDialog = true;
    private boolean mIsClickSecondaryBtnDismissDialog = true;
    private boolean mIsClickCancelBtnDismissDialog = true;
    private IConfirmDialogDismissListener mConfirmDialogDismissListener;
    private boolean mIsPrimaryBtnEnable = true;
    private boolean mIsSecondaryBtnEnable = true;
    private boolean mIsCancelBtnEnable = true;
    private boolean mIsUseTitleDotAnimation = false;
    /**
     * Non-null only while a title animation has been started; updateUI uses this to avoid starting
     * a second one, and dismiss uses it to know there is one to stop.
     */
    private ValueAnimator mTitleDotAnimation;

    private boolean mCanceledOnTouchOutside = false; // 是否点击外部消失
    private boolean mIsCheckBoxCenter = false; // CheckBox和文本是否居中
    private int mGravity = -1; // 设置dialog位置，默认使用系统风格

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (mConfirmDialogBackCancelClickListener != null) {
            mConfirmDialogBackCancelClickListener.onBackCancelClicked();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The touch-outside flag is read only here, when the dialog is created, so
        // setCanceledOnTouchOutside must be called before the fragment is shown.
        Dialog dialog = new Dialog(getActivity(), R.style.dialog_confirm);
        dialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mDialogContent doubles as the marker that updateUI checks to know the views exist.
        mDialogContent = (FrameLayout) inflater.inflate(R.layout.dialog, container, true);

        mButtonContainer = mDialogContent.findViewById(R.id.dialog_confirm_btn_container);
        // The button row is fixed at inflate time. Example: setCancelBtnVisible(true) before show
        // gives the three-button layout with primary, secondary and cancel; otherwise the
        // two-button layout, which has no cancel view.
        View buttonView = mIsCancelBtnVisible ? LayoutInflater.from(getActivity()).inflate(R.layout.dialog_confirm_three_button, mButtonContainer, false) :
                LayoutInflater.from(getActivity()).inflate(R.layout.dialog_confrim_two_button, mButtonContainer, false);
        mButtonContainer.addView(buttonView);

        mLlContainer = mDialogContent.findViewById(R.id.dialog_confirm_ll_container);

        mImageViewIcon = mDialogContent.findViewById(R.id.dialog_confirm_iv_icon);

        mTextViewTitle = mDialogContent.findViewById(R.id.dialog_confirm_tv_title);

        mTextViewDescription = mDialogContent.findViewById(R.id.dialog_confirm_tv_description);

        mTextViewLink = mDialogContent.findViewById(R.id.dialog_air_confirm_tv_link);

        mCheckbox = mDialogContent.findViewById(R.id.dialog_confirm_checkbox);

        mBtnPrimary = mButtonContainer.findViewById(R.id.dialog_confirm_btn_primary);
        mButtonSecondary = mButtonContainer.findViewById(R.id.dialog_confirm_btn_secondary);
        // Only the three-button layout contains the cancel view, so mBtnCancel stays null
        // otherwise and updateUI guards on that.
        if (mIsCancelBtnVisible) {
            mBtnCancel = mButtonContainer.findViewById(R.id.dialog_confirm_btn_cancel);
        }

        mProgressBar = mDialogContent.findViewById(R.id.dialog_confirm_progress_bar);

        // Applies every value the setters recorded before show; setter calls made later need
        // another updateUI.
        updateUI();

        // Marks the fragment non-cancelable; DialogFragment copies this flag to its Dialog when it
        // sets the dialog up.
        setCancelable(false);

        return mDialogContent;
    }

    @Override
    public void onStart() {
        super.onStart();
        // -1 means no gravity was requested, so the theme's window placement is kept.
        if (mGravity == -1) {
            return;
        }
        // The window exists once the dialog has started, so gravity is written to its attributes
        // here; it is reapplied on each onStart.
        Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = mGravity;
        window.setAttributes(layoutParams);
    }

    @Override
    public void updateUI() {
        // Guards calls made before onCreateView: mDialogContent is assigned there, and every view
        // field used below depends on it.
        if (mDialogContent == null) {
            sLogger.e("updateUi must be called after view created");
            return;
        }

        // GONE removes a button from the row's layout, so the remaining buttons take its space.
        mBtnPrimary.setVisibility(mIsPrimaryBtnVisible ? View.VISIBLE : View.GONE);
        mButtonSecondary.setVisibility(mIsSecondaryBtnVisible ? View.VISIBLE : View.GONE);
        // When the primary button is alone in the row, its left margin is cleared so that it is
        // not offset; the cast assumes the row is a LinearLayout.
        if (!mIsSecondaryBtnVisible && !mIsCancelBtnVisible) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mBtnPrimary.getLayoutParams();
            layoutParams.leftMargin = 0;
            mBtnPrimary.setLayoutParams(layoutParams);
        }
        mBtnPrimary.setEnabled(mIsButtonConfirmEnabled);

        // 进度条控制
        mProgressBar.setVisibility(mIsProgressBarVisible ? View.VISIBLE : View.INVISIBLE);

        // 设置Icon
        if (mIconResId != null) {
            // A null icon hides the image view; any non-null resource id is set and shown.
            mImageViewIcon.setImageResource(mIconResId);
            mImageViewIcon.setVisibility(View.VISIBLE);
        } else {
            mImageViewIcon.setVisibility(View.GONE);
        }

        // 设置标题
        mTextViewTitle.setText(mTitleText);
        mTextViewTitle.setVisibility(mIsTitleVisible ? View.VISIBLE : View.GONE);

        // 设置描述文本
        mTextViewDescription.setText(mDescriptionText);
        mTextViewDescription.setVisibility(mIsDescriptionVisible ? View.VISIBLE : View.GONE);
        // Lets the description scroll when its text exceeds the height the layout gives the view.
        mTextViewDescription.setMovementMethod(ScrollingMovementMethod.getInstance());

        // 设置描述最后的跳转链接
        if (TextUtils.isEmpty(mLinkText)) {
            // TextUtils.isEmpty treats null and "" alike, so either one hides the link; the text
            // is set only when the link is shown.
            mTextViewLink.setVisibility(View.GONE);
        } else {
            mTextViewLink.setVisibility(View.VISIBLE);
            mTextViewLink.setText(mLinkText);
        }
        // Handlers are recreated on every updateUI call and replace the previous ones. They read
        // the listener fields at click time, so a listener set after updateUI still receives
        // clicks.
        mTextViewLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mConfirmDialogLinkClickListener != null) {
                    mConfirmDialogLinkClickListener.onLinkClicked();
                }
            }
        });

        // 设置Checkbox
        mCheckbox.setText(mCheckBoxText);
        mCheckbox.setChecked(mIsCheckBoxChecked);
        mCheckbox.setVisibility(mIsCheckBoxVisible ? View.VISIBLE : View.GONE);

        // 设置按钮
        mBtnPrimary.setText(mBtnPrimaryText);
        // Both checks are needed: the flag may have been switched on after a two-button layout was
        // inflated, in which case mBtnCancel is still null.
        if (mIsCancelBtnVisible && mBtnCancel != null) {
            mBtnCancel.setText(mBtnCancelText);
            // The cancel listener runs before the optional dismiss, so it is called while the
            // dialog is still showing.
            mBtnCancel.setOnClickListener(v -> {
                if (mConfirmDialogCancelButtonClickListener != null) {
                    mConfirmDialogCancelButtonClickListener.onBtnCancelClicked();
                }
                if (mIsClickCancelBtnDismissDialog) {
                    dismiss();
                }
            });
            // The cancel enable flag only has an effect when the cancel view exists.
            mBtnCancel.setEnabled(mIsCancelBtnEnable);
        }
        mButtonSecondary.setText(mButtonSecondaryText);

        // Primary and secondary both report to the same ConfirmDialogButtonClickListener through
        // different callbacks, and each then dismisses only if its own flag allows.
        mBtnPrimary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mConfirmDialogButtonClickListener != null) {
                    mConfirmDialogButtonClickListener.onBtnPrimaryClicked();
                }
                if (mIsClickPrimaryBtnDismissDialog) {
                    dismiss();
                }
            }
        });
        mButtonSecondary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mConfirmDialogButtonClickListener != null) {
                    mConfirmDialogButtonClickListener.onBtnSecondaryClicked();
                }
                if (mIsClickSecondaryBtnDismissDialog) {
                    dismiss();
                }
            }
        });

        // 复选框和文本对齐方式
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mCheckbox.getLayoutParams();
        // The cast assumes the checkbox sits in a LinearLayout; the null check skips the alignment
        // if the view has no layout params yet.
        if (layoutParams != null) {
            layoutParams.gravity = mIsCheckBoxCenter ? Gravity.CENTER : Gravity.START;
            mCheckbox.setLayoutParams(layoutParams);
        }

        // 设置描述文本是否居中
        mTextViewDescription.setGravity(mIsDescriptionCenter ? Gravity.CENTER : Gravity.START);

        // 进度相关控制
        mProgressBar.setProgress(mProgress);

        // 主按钮样式
        if (mBtnPrimaryBgStyle != null) {
            // The background changes only when a style was set; otherwise the layout's default
            // stays.
            mBtnPrimary.setBackgroundResource(getBtnBgResourceId(mBtnPrimaryBgStyle));
        }
        // 次按钮样式
        if (mBtnSecondaryBgStyle != null) {
            mButtonSecondary.setBackgroundResource(getBtnBgResourceId(mBtnSecondaryBgStyle));
        }
        // 第三按钮样式，取消按钮只在可见时才被创建
        if (mBtnCancelBgStyle != null && mBtnCancel != null) {
            mBtnCancel.setBackgroundResource(getBtnBgResourceId(mBtnCancelBgStyle));
        }

        // This runs after the setEnabled call above, so the primary button's final enabled state
        // needs both mIsPrimaryBtnEnable and mIsButtonConfirmEnabled.
        mBtnPrimary.setEnabled(mIsPrimaryBtnEnable && mIsButtonConfirmEnabled);
        mButtonSecondary.setEnabled(mIsSecondaryBtnEnable);

        if (mIsUseTitleDotAnimation) {
            if (mTitleDotAnimation == null) {
                // Started once, using mTitleText as it is at this moment; later updateUI calls
                // skip this while the animation is running, so a title change does not restart it.
                mTitleDotAnimation = AnimationUtils.startDotAnimation(mTitleText, mTextViewTitle);
            }
        } else {
            // Turning the flag off stops and clears the animation, so turning it on again starts a
            // fresh one.
            if (mTitleDotAnimation != null) {
                AnimationUtils.stopDotAnimation(mTitleDotAnimation);
                mTitleDotAnimation = null;
            }
        }
    }

    @Override
    public void dismiss() {
        // super.dismiss() runs first, then any title animation is stopped and its reference
        // cleared, and only then is the dismiss listener told. That listener is invoked only from
        // this method.
        super.dismiss();
        if (mTitleDotAnimation != null) {
            AnimationUtils.stopDotAnimation(mTitleDotAnimation);
            mTitleDotAnimation = null;
        }
        if (mConfirmDialogDismissListener != null) {
            mConfirmDialogDismissListener.onDismiss();
        }
    }

    @Override
    public void updateTitle(String title) {
        // A null or empty title is ignored and the previous text is kept: updateTitle("") after
        // setTitle("Saving") still shows "Saving". The view is written directly without updateUI,
        // and only once it exists; before that, the value waits for onCreateView.
        if (!TextUtils.isEmpty(title)) {
            mTitleText = title;
        }
        if (mTextViewTitle != null) {
            mTextViewTitle.setText(mTitleText);
        }
    }

    @Override
    public IConfirmDialog setCheckBoxCenter(boolean isCheckBoxCenter) {
        // Like the other setters, this only records the value and returns this for chaining; it
        // reaches the view on the next updateUI.
        mIsCheckBoxCenter = isCheckBoxCenter;
        return this;
    }

    @Override
    public IConfirmDialog setCustomView(View customView) {
        return this;
    }

    @Override
    public IConfirmDialog setSlideUpEndAnimationCallback(DynamicAnimation.OnAnimationEndListener callback) {
        return this;
    }

    /**
     * 设置图标
     *
     * @param iconResId
     * @return
     */
    @Override
    public IConfirmDialog setIcon(Integer iconResId) {
        // Null clears the icon, which updateUI turns into a hidden image view.
        mIconResId = iconResId;
        return this;
    }

    /**
     * 设置标题
     *
     * @param titleId
     * @return
     */
    @Override
    public IConfirmDialog setTitle(Integer titleId) {
        // The id is resolved to a string immediately, so the title text is fixed at call time.
        mTitleText = FrameworksStringUtils.getInstance().getString(titleId);
        return this;
    }

    @Override
    public IConfirmDialog setTitle(String title) {
        // Unlike updateTitle, this stores an empty or null title as given.
        mTitleText = title;
        return this;
    }

    /**
     * 设置标题显示与否
     *
     * @param visible
     * @return
     */
    @Override
    public IConfirmDialog setTitleVisible(boolean visible) {
        mIsTitleVisible = visible;
        return this;
    }

    /**
     * 设置描述
     *
     * @param descriptionId
     * @return
     */
    @Override
    public IConfirmDialog setDescription(int descriptionId) {
        mDescriptionText = FrameworksStringUtils.getInstance().getString(descriptionId);
        return this;
    }

    @Override
    public IConfirmDialog setDescription(String description) {
        mDescriptionText = description;
        return this;
    }

    /**
     * 设置描述显示与否
     *
     * @param visible
     * @return
     */
    @Override
    public IConfirmDialog setDescriptionVisible(boolean visible) {
        mIsDescriptionVisible = visible;
        return this;
    }

    /**
     * 设置描述链接
     *
     * @param linkId
     * @return
     */
    @Override
    public IConfirmDialog setLink(int linkId) {
        mLinkText = FrameworksStringUtils.getInstance().getString(linkId);
        return this;
    }

    @Override
    public IConfirmDialog setLink(String link) {
        // A null or empty link hides the link view in updateUI; any other text shows it.
        mLinkText = link;
        return this;
    }

    /**
     * 设置复选框文本
     *
     * @param checkBoxId
     * @return
     */
    @Override
    public IConfirmDialog setCheckBoxText(int checkBoxId) {
        mCheckBoxText = FrameworksStringUtils.getInstance().getString(checkBoxId);
        return this;
    }

    /**
     * 设置复选框默认是否选中
     *
     * @param isChecked
     * @return
     */
    @Override
    public IConfirmDialog setCheckBoxChecked(boolean isChecked) {
        // Sets the initial checked state that updateUI applies; later toggling by the user is read
        // back through isCheckBoxChecked and is not stored here.
        mIsCheckBoxChecked = isChecked;
        return this;
    }

    @Override
    public IConfirmDialog setCheckBoxVisible(boolean isVisible) {
        mIsCheckBoxVisible = isVisible;
        return this;
    }

    /**
     * 设置描述文本中的内容是否居中显示
     *
     * @param isCenter
     * @return
     */
    @Override
    public IConfirmDialog setDescriptionCenter(boolean isCenter) {
        mIsDescriptionCenter = isCenter;
        return this;
    }

    /**
     * 设置主按钮文本
     *
     * @param btnPrimaryTextId
     * @return
     */
    @Override
    public IConfirmDialog setBtnPrimaryText(int btnPrimaryTextId) {
        mBtnPrimaryText = FrameworksStringUtils.getInstance().getString(btnPrimaryTextId);
        return this;
    }

    @Override
    public IConfirmDialog setBtnPrimaryText(String btnPrimaryText) {
        mBtnPrimaryText = btnPrimaryText;
        return this;
    }

    @Override
    public IConfirmDialog setBtnCancelText(int btnCancelTextId) {
        mBtnCancelText = FrameworksStringUtils.getInstance().getString(btnCancelTextId);
        return this;
    }

    @Override
    public IConfirmDialog setBtnCancelText(String btnCancelText) {
        mBtnCancelText = btnCancelText;
        return this;
    }

    @Override
    public IConfirmDialog setBtnCancelBg(IConfirmDialog.BtnBgStyle btnBgStyle) {
        mBtnCancelBgStyle = btnBgStyle;
        return this;
    }

    /**
     * 设置次按钮文本
     *
     * @param buttonSecondaryId
     * @return
     */
    @Override
    public IConfirmDialog setButtonSecondary(int buttonSecondaryId) {
        mButtonSecondaryText = FrameworksStringUtils.getInstance().getString(buttonSecondaryId);
        return this;
    }

    @Override
    public IConfirmDialog setButtonSecondary(String buttonSecondaryText) {
        mButtonSecondaryText = buttonSecondaryText;
        return this;
    }

    @Override
    public IConfirmDialog setBtnSecondaryBg(IConfirmDialog.BtnBgStyle btnBgStyle) {
        mBtnSecondaryBgStyle = btnBgStyle;
        return this;
    }

    @Override
    public IConfirmDialog setButtonConfirmEnabled(boolean enabled) {
        // Combined with setPrimaryBtnEnable in updateUI: the primary button ends up enabled only
        // if both flags are true.
        mIsButtonConfirmEnabled = enabled;
        return this;
    }

    @Override
    public IConfirmDialog setConfirmDialogLinkClickListener(IConfirmDialog.ConfirmDialogLinkClickListener linkClickListener) {
        mConfirmDialogLinkClickListener = linkClickListener;
        return this;
    }

    @Override
    public IConfirmDialog setConfirmDialogButtonClickListener(IConfirmDialog.ConfirmDialogButtonClickListener buttonClickListener) {
        mConfirmDialogButtonClickListener = buttonClickListener;
        return this;
    }

    @Override
    public IConfirmDialog setConfirmDialogCancelButtonClickListener(IConfirmDialog.ConfirmDialogCancelButtonClickListener cancelButtonListener) {
        mConfirmDialogCancelButtonClickListener = cancelButtonListener;
        return this;
    }

    @Override
    public IConfirmDialog setConfirmDialogBackCancelClickListener(IConfirmDialog.ConfirmDialogBackCancelClickListener backCancelClickListener) {
        mConfirmDialogBackCancelClickListener = backCancelClickListener;
        return this;
    }

    @Override
    public IConfirmDialog setPrimaryBtnVisible(boolean isVisible) {
        mIsPrimaryBtnVisible = isVisible;
        return this;
    }

    @Override
    public IConfirmDialog setCancelBtnVisible(boolean isVisible) {
        // Must be called before the dialog is shown, because whether the cancel button exists is
        // fixed when the view is inflated.
        mIsCancelBtnVisible = isVisible;
        return this;
    }

    @Override
    public IConfirmDialog setSecondaryBtnVisible(boolean isVisible) {
        mIsSecondaryBtnVisible = isVisible;
        return this;
    }

    @Override
    public IConfirmDialog setProgressBarVisible(boolean isVisible) {
        // A hidden progress bar is set INVISIBLE rather than GONE, so it keeps its space in the
        // layout.
        mIsProgressBarVisible = isVisible;
        return this;
    }

    @Override
    public IConfirmDialog setProgress(int progress) {
        // Stored as given and passed to ProgressBar.setProgress in updateUI, which clamps it to
        // the bar's range.
        mProgress = progress;
        return this;
    }

    @Override
    public boolean isCheckBoxChecked() {
        // Reads the live view rather than mIsCheckBoxChecked, so it reports the user's current
        // choice. mCheckbox is only assigned in onCreateView, so this needs the view to exist.
        return mCheckbox.isChecked();
    }

    @Override
    public IConfirmDialog setBtnPrimaryBg(IConfirmDialog.BtnBgStyle btnBgStyle) {
        mBtnPrimaryBgStyle = btnBgStyle;
        return this;
    }

    @Override
    public IConfirmDialog setClickPrimaryBtnDismisDialog(boolean dialogDismiss) {
        // false keeps the dialog open after the primary listener returns; the caller then closes
        // it with dismiss().
        mIsClickPrimaryBtnDismissDialog = dialogDismiss;
        return this;
    }

    @Override
    public IConfirmDialog setClickSecondaryBtnDismissDialog(boolean dialogDismiss) {
        mIsClickSecondaryBtnDismissDialog = dialogDismiss;
        return this;
    }

    @Override
    public IConfirmDialog setClickCancelBtnDismissDialog(boolean dialogDismiss) {
        mIsClickCancelBtnDismissDialog = dialogDismiss;
        return this;
    }

    @Override
    public IConfirmDialog setConfirmDialogDismissListener(IConfirmDialogDismissListener listener) {
        mConfirmDialogDismissListener = listener;
        return this;
    }

    @Override
    public IConfirmDialog setPrimaryBtnEnable(boolean enable) {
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
        // Takes effect on the next updateUI; setting false while the animation runs stops it
        // there, and dismiss stops it in any case.
        mIsUseTitleDotAnimation = use;
        return this;
    }

    @Override
    public IConfirmDialog setGravity(int gravity) {
        // Takes a Gravity value, and -1 keeps the theme placement. It is applied in onStart, so a
        // change made after the dialog has started waits for the next onStart.
        mGravity = gravity;
        return this;
    }

    @Override
    public IConfirmDialog setCanceledOnTouchOutside(boolean canceled) {
        mCanceledOnTouchOutside = canceled;
        return this;
    }
}
