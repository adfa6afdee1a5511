/*
 * Gives callers one chainable confirm-dialog API whose look depends on the app-wide dialog theme.
 * The constructor reads the theme once from FrameworksApplication's config and creates either a
 * ConfirmSimpleDialog or a ConfirmAnimationDialog behind the IConfirmDialog interface. Every other
 * method forwards its arguments unchanged to that single delegate. Setters return this, so a
 * dialog can be configured and shown in one expression, while isCheckBoxChecked and isAdded return
 * the delegate's answer. Because the theme is read only at construction, changing the config later
 * affects new instances, not existing ones.
 */
package com.melsatra.insta360.frameworks.ui.view.dialog;

import android.view.View;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.fragment.app.FragmentManager;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksConfig;

public class ConfirmDialog {

    /**
     * The only state this class holds: the delegate keeps all dialog content, listeners, flags and
     * visibility, and nothing is stored here.
     */
    private IConfirmDialog mConfirmDialog;

    public ConfirmDialog() {
        // FrameworksApplication.getInstance() must already be set up, since the theme is fetched
        // through it before any delegate exists.
        FrameworksConfig.DialogTheme currentTheme = FrameworksApplication.getInstance().getFrameworksConfig().getDialogTheme();
        // Only the two listed themes produce a delegate, and each maps to exactly one
        // implementation.
        switch (currentTheme) {
            case SimpleDialog:
                mConfirmDialog = new ConfirmSimpleDialog();
                break;
            case AnimationDialog:
                mConfirmDialog = new ConfirmAnimationDialog();
                break;
        }
    }

    /**
     * Forwards with no arguments; updateTitle below is the variant that passes new text.
     */
    public ConfirmDialog updateUI() {
        mConfirmDialog.updateUI();
        return this;
    }

    public ConfirmDialog updateTitle(String text) {
        mConfirmDialog.updateTitle(text);
        return this;
    }

    /**
     * Takes a boxed Integer resource id, which is forwarded as is.
     */
    public ConfirmDialog setIcon(Integer iconresId) {
        mConfirmDialog.setIcon(iconresId);
        return this;
    }

    /**
     * Because setTitle is overloaded for Integer and String, setTitle(null) is ambiguous and does
     * not compile without a cast. setDescription(null) instead resolves to the String overload,
     * since its int overload cannot take null.
     */
    public ConfirmDialog setTitle(Integer titleres) {
        mConfirmDialog.setTitle(titleres);
        return this;
    }

    public ConfirmDialog setTitle(String title) {
        mConfirmDialog.setTitle(title);
        return this;
    }

    public ConfirmDialog setTitleVisible(boolean visible) {
        mConfirmDialog.setTitleVisible(visible);
        return this;
    }

    public ConfirmDialog setDescription(int desc) {
        mConfirmDialog.setDescription(desc);
        return this;
    }

    public ConfirmDialog setDescription(String desc) {
        mConfirmDialog.setDescription(desc);
        return this;
    }

    public ConfirmDialog setDescriptionVisible(boolean visible) {
        mConfirmDialog.setDescriptionVisible(visible);
        return this;
    }

    public ConfirmDialog setLink(int res) {
        mConfirmDialog.setLink(res);
        return this;
    }

    public ConfirmDialog setLink(String link) {
        mConfirmDialog.setLink(link);
        return this;
    }

    public ConfirmDialog setCheckBoxText(int res) {
        mConfirmDialog.setCheckBoxText(res);
        return this;
    }

    public ConfirmDialog setCheckBoxChecked(boolean checked) {
        mConfirmDialog.setCheckBoxChecked(checked);
        return this;
    }

    public ConfirmDialog setCheckBoxVisible(boolean visible) {
        mConfirmDialog.setCheckBoxVisible(visible);
        return this;
    }

    public ConfirmDialog setDescriptionCenter(boolean isCenter) {
        mConfirmDialog.setDescriptionCenter(isCenter);
        return this;
    }

    public ConfirmDialog setCheckBoxCenter(boolean isCenter) {
        mConfirmDialog.setCheckBoxCenter(isCenter);
        return this;
    }

    public ConfirmDialog setBtnPrimaryText(int resId) {
        mConfirmDialog.setBtnPrimaryText(resId);
        return this;
    }

    public ConfirmDialog setBtnPrimaryText(String text){
        mConfirmDialog.setBtnPrimaryText(text);
        return this;
    }

    public ConfirmDialog setBtnCancelText(int resId) {
        mConfirmDialog.setBtnCancelText(resId);
        return this;
    }

    public ConfirmDialog setBtnCancelText(String text){
        mConfirmDialog.setBtnCancelText(text);
        return this;
    }

    /**
     * BtnBgStyle comes from IConfirmDialog and is shared by the cancel, secondary and primary
     * background setters.
     */
    public ConfirmDialog setBtnCancelBg(IConfirmDialog.BtnBgStyle bgStyle) {
        mConfirmDialog.setBtnCancelBg(bgStyle);
        return this;
    }

    public ConfirmDialog setButtonSecondary(int resId) {
        mConfirmDialog.setButtonSecondary(resId);
        return this;
    }

    public ConfirmDialog setButtonSecondary(String text){
        mConfirmDialog.setButtonSecondary(text);
        return this;
    }

    public ConfirmDialog setBtnSecondaryBg(IConfirmDialog.BtnBgStyle bgStyle) {
        mConfirmDialog.setBtnSecondaryBg(bgStyle);
        return this;
    }

    public ConfirmDialog setButtonConfirmEnabled(boolean enabled) {
        mConfirmDialog.setButtonConfirmEnabled(enabled);
        return this;
    }

    public ConfirmDialog setConfirmDialogLinkClickListener(IConfirmDialog.ConfirmDialogLinkClickListener onLinkClickListener) {
        mConfirmDialog.setConfirmDialogLinkClickListener(onLinkClickListener);
        return this;
    }

    /**
     * Each listener kind (link, main button, cancel button, back cancel, dismiss) has its own
     * setter and type, and all of them are stored by the delegate.
     */
    public ConfirmDialog setConfirmDialogButtonClickListener(IConfirmDialog.ConfirmDialogButtonClickListener onConfirmListener) {
        mConfirmDialog.setConfirmDialogButtonClickListener(onConfirmListener);
        return this;
    }

    public ConfirmDialog setConfirmDialogCancelButtonClickListener(IConfirmDialog.ConfirmDialogCancelButtonClickListener onCancelListener) {
        mConfirmDialog.setConfirmDialogCancelButtonClickListener(onCancelListener);
        return this;
    }

    public ConfirmDialog setConfirmDialogBackCancelClickListener(IConfirmDialog.ConfirmDialogBackCancelClickListener onBackCancelListener) {
        mConfirmDialog.setConfirmDialogBackCancelClickListener(onBackCancelListener);
        return this;
    }

    public ConfirmDialog setPrimaryBtnVisible(boolean isVisible) {
        mConfirmDialog.setPrimaryBtnVisible(isVisible);
        return this;
    }

    public ConfirmDialog setCancelBtnVisible(boolean isVisible) {
        mConfirmDialog.setCancelBtnVisible(isVisible);
        return this;
    }

    public ConfirmDialog setSecondaryBtnVisible(boolean isVisible) {
        mConfirmDialog.setSecondaryBtnVisible(isVisible);
        return this;
    }

    public ConfirmDialog setProgressBarVisible(boolean isVisible) {
        mConfirmDialog.setProgressBarVisible(isVisible);
        return this;
    }

    public ConfirmDialog setProgress(int progress) {
        mConfirmDialog.setProgress(progress);
        return this;
    }

    public ConfirmDialog setCustomView(View customView) {
        mConfirmDialog.setCustomView(customView);
        return this;
    }

    /**
     * Reads back from the same delegate that setCheckBoxChecked wrote to, not from a copy kept
     * here.
     */
    public boolean isCheckBoxChecked() {
        return mConfirmDialog.isCheckBoxChecked();
    }

    public ConfirmDialog setBtnPrimaryBg(IConfirmDialog.BtnBgStyle bgStyle) {
        mConfirmDialog.setBtnPrimaryBg(bgStyle);
        return this;
    }

    /**
     * The three dismiss flags are set per button and forwarded separately; their names are spelled
     * differently (Dismis vs Dismiss) and must be called as written.
     */
    public ConfirmDialog setClickPrimaryBtnDismisDialog(boolean clickPrimaryBtnDismisDialog) {
        this.mConfirmDialog.setClickPrimaryBtnDismisDialog(clickPrimaryBtnDismisDialog);
        return this;
    }

    public ConfirmDialog setClickSecondaryBtnDismissDialog(boolean clickSecondaryBtnDismissDialog) {
        this.mConfirmDialog.setClickSecondaryBtnDismissDialog(clickSecondaryBtnDismissDialog);
        return this;
    }

    public ConfirmDialog setClickCancelBtnDismissDialog(boolean clickCancelBtnDismisDialog) {
        this.mConfirmDialog.setClickCancelBtnDismissDialog(clickCancelBtnDismisDialog);
        return this;
    }

    public ConfirmDialog setConfirmDialogDismissListener(IConfirmDialog.IConfirmDialogDismissListener listener) {
        this.mConfirmDialog.setConfirmDialogDismissListener(listener);
        return this;
    }

    /**
     * Per-button enable setters; setButtonConfirmEnabled above is a separate forwarded call.
     */
    public ConfirmDialog setPrimaryBtnEnable(boolean enable) {
        this.mConfirmDialog.setPrimaryBtnEnable(enable);
        return this;
    }

    public ConfirmDialog setSecondaryBtnEnable(boolean enable) {
        this.mConfirmDialog.setSecondaryBtnEnable(enable);
        return this;
    }

    public ConfirmDialog setCancelBtnEnable(boolean enable) {
        this.mConfirmDialog.setCancelBtnEnable(enable);
        return this;
    }

    public ConfirmDialog setUseTitleDotAnimation(boolean isUseTitleDotAnimation) {
        this.mConfirmDialog.setUseTitleDotAnimation(isUseTitleDotAnimation);
        return this;
    }

    /**
     * Manager and tag reach the delegate unchanged; returning this lets callers keep the wrapper
     * for later dismiss or isAdded calls.
     */
    public ConfirmDialog show(FragmentManager manager, String tag) {
        this.mConfirmDialog.show(manager, tag);
        return this;
    }

    public ConfirmDialog setGravity(int gravity) {
        this.mConfirmDialog.setGravity(gravity);
        return this;
    }

    public ConfirmDialog setCanceledOnTouchOutside(boolean cancel) {
        this.mConfirmDialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * The callback type comes from androidx DynamicAnimation and is forwarded whichever theme's
     * delegate is active.
     */
    public ConfirmDialog setSlideUpEndAnimationCallback(DynamicAnimation.OnAnimationEndListener callback) {
        this.mConfirmDialog.setSlideUpEndAnimationCallback(callback);
        return this;
    }

    /**
     * Returns nothing, so it ends a call chain.
     */
    public void dismiss() {
        this.mConfirmDialog.dismiss();
    }

    /**
     * Reports the delegate's isAdded result, which lets callers check its state before calling
     * show or dismiss again.
     */
    public boolean isAdded() {
        return this.mConfirmDialog.isAdded();
    }

}
