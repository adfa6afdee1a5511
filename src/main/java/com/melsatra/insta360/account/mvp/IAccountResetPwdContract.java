/*
 * Declares the view and presenter for a password reset. The presenter sends a captcha, runs a
 * countdown shown through setCountDownValue and ended with resetSendButton, and validates the
 * email, code and new password. The view switches between the four State values.
 */
package com.melsatra.insta360.account.mvp;

import com.melsatra.insta360.frameworks.IBasePresenter;
import com.melsatra.insta360.frameworks.IBaseView;

public interface IAccountResetPwdContract {

    interface IView extends IBaseView<IPresenter> {
        void updateUI(State state);

        void onEditTextChange();

        void onResetPwdSuccess();

        void launchAccountSuccessActivity();

        void hideKeyboard();

        void setCountDownValue(int second);

        void resetSendButton();

        void showToast(String message);

        void showToast(String message, int showTime);

        void showBindedDialog(String title, String body);

        /**
         * Enabled and disabled variants of the first step (Reset) and the validation step
         * (Validate).
         */
        enum State{
            ResetEnable,
            ResetDisable,
            ValidateEnable,
            ValidateDisable
        }
    }

    interface IPresenter extends IBasePresenter {
        void sendCaptcha();

        /**
         * Pairs with stopCountDown; the view's setCountDownValue receives each remaining second.
         */
        void startCountDown();

        void stopCountDown();

        int getValidateProgress();

        void clickNext(String email);

        void clickValidateConfirm(String email, String validateCode, String pwd);

        void clickBindedConfirm();

        void resetPwdSuccess();
    }
}
