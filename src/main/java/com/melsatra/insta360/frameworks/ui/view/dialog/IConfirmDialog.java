/*
 * Declares a confirmation dialog that is configured through setters and then shown with a
 * FragmentManager and a tag. Most setters return IConfirmDialog, so the whole configuration can be
 * written as one chain before show. updateTitle, updateUI and dismiss act on a dialog that is
 * already in use. Button presses, link taps, back-cancel and dismissal are reported through the
 * nested single-method listener interfaces. Button backgrounds are chosen with the BtnBgStyle
 * enum, which the default getBtnBgResourceId maps to drawables.
 */
package com.melsatra.insta360.frameworks.ui.view.dialog;

import android.view.View;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.fragment.app.FragmentManager;

import com.melsatra.insta360.frameworks.R;

public interface IConfirmDialog {

    void show(FragmentManager fragmentManager, String tag);

    void updateTitle(String title);

    void dismiss();

    IConfirmDialog setDescription(String description);

    IConfirmDialog setDescription(int resId);

    IConfirmDialog setTitle(Integer resId);

    IConfirmDialog setTitle(String title);

    IConfirmDialog setIcon(Integer resId);

    IConfirmDialog setCustomView(View view);

    IConfirmDialog setButtonSecondary(String buttonLeft);

    IConfirmDialog setButtonSecondary(int resId);

    IConfirmDialog setProgress(int progress);

    /**
     * 是否设置点击外部区域自动关闭弹窗
     */
    IConfirmDialog setCanceledOnTouchOutside(boolean canceledOnTouchOutside);

    IConfirmDialog setConfirmDialogDismissListener(IConfirmDialogDismissListener listener);

    /**
     * Primary and secondary presses share this one listener, while cancel, back-cancel and link
     * taps each have their own listener set by the neighbouring setters.
     */
    IConfirmDialog setConfirmDialogButtonClickListener(ConfirmDialogButtonClickListener listener);

    IConfirmDialog setConfirmDialogCancelButtonClickListener(ConfirmDialogCancelButtonClickListener listener);

    IConfirmDialog setConfirmDialogBackCancelClickListener(ConfirmDialogBackCancelClickListener listener);

    IConfirmDialog setConfirmDialogLinkClickListener(ConfirmDialogLinkClickListener listener);

    IConfirmDialog setGravity(int gravity);

    IConfirmDialog setButtonConfirmEnabled(boolean enable);

    IConfirmDialog setCancelBtnVisible(boolean visible);

    IConfirmDialog setSecondaryBtnVisible(boolean visible);

    IConfirmDialog setPrimaryBtnVisible(boolean visible);

    IConfirmDialog setCancelBtnEnable(boolean enable);

    IConfirmDialog setSecondaryBtnEnable(boolean enable);

    IConfirmDialog setPrimaryBtnEnable(boolean enable);

    IConfirmDialog setBtnSecondaryBg(BtnBgStyle style);

    IConfirmDialog setBtnCancelBg(BtnBgStyle style);

    IConfirmDialog setBtnPrimaryBg(BtnBgStyle style);

    IConfirmDialog setCheckBoxVisible(boolean visible);

    IConfirmDialog setCheckBoxText(int textId);

    IConfirmDialog setCheckBoxChecked(boolean checked);

    IConfirmDialog setCheckBoxCenter(boolean center);

    IConfirmDialog setUseTitleDotAnimation(boolean useDotAnimation);

    IConfirmDialog setSlideUpEndAnimationCallback(DynamicAnimation.OnAnimationEndListener onAnimationEndListener);

    IConfirmDialog setDescriptionCenter(boolean descriptionCenter);

    IConfirmDialog setDescriptionVisible(boolean visible);

    IConfirmDialog setProgressBarVisible(boolean visible);

    /**
     * Each of the three buttons has its own dismiss-on-click flag, set separately from that
     * button's listener, visibility and enabled state.
     */
    IConfirmDialog setClickSecondaryBtnDismissDialog(boolean dismiss);

    IConfirmDialog setClickCancelBtnDismissDialog(boolean dismiss);

    IConfirmDialog setClickPrimaryBtnDismisDialog(boolean dismiss);

    IConfirmDialog setBtnCancelText(int resId);

    IConfirmDialog setBtnCancelText(String text);

    IConfirmDialog setBtnPrimaryText(int resId);

    IConfirmDialog setBtnPrimaryText(String text);

    IConfirmDialog setLink(int resId);

    IConfirmDialog setLink(String link);

    boolean isCheckBoxChecked();

    IConfirmDialog setTitleVisible(boolean visible);

    boolean isAdded();

    void updateUI();

    /**
     * Picks the drawable by switching on the style, so a null style throws NullPointerException,
     * as any switch on a null enum reference does.
     */
    default int getBtnBgResourceId(BtnBgStyle style) {
        switch (style) {
            case GradientYellow:
                return R.drawable.dialog_animation_confirm_button_gradient_yellow_bg;

            case GradientRed:
                return R.drawable.dialog_animation_confirm_button_gradient_red_bg;

            case Gray:
                return R.drawable.dialog_animation_confirm_button_gray_bg;
        }
        // Reached for Light and for any constant without a case; 0 is Android's null resource id.
        return 0;
    }

    interface IConfirmDialogDismissListener {
        void onDismiss();
    }

    enum BtnBgStyle {
        GradientYellow, GradientRed, Gray, Light
    }

    interface ConfirmDialogLinkClickListener {

        void onLinkClicked();
    }

    /**
     * An implementer must provide both callbacks, because the primary and secondary buttons report
     * through the same interface.
     */
    interface ConfirmDialogButtonClickListener {

        void onBtnPrimaryClicked();

        void onBtnSecondaryClicked();
    }

    interface ConfirmDialogCancelButtonClickListener {

        void onBtnCancelClicked();
    }

    interface ConfirmDialogBackCancelClickListener {

        void onBackCancelClicked();
    }
}
