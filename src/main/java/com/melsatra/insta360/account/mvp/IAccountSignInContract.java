/*
 * Declares the view and presenter for password sign-in. The presenter holds the account set by the
 * caller, and doSignIn takes only the password.
 */
package com.melsatra.insta360.account.mvp;

import com.melsatra.insta360.frameworks.IBasePresenter;
import com.melsatra.insta360.frameworks.IBaseView;

public interface IAccountSignInContract {

    interface IView extends IBaseView<IPresenter> {
        void updateUI(boolean signIn);

        void onClickResetPwd();

        void onSignInSuccess();

        void finish();

        void hideKeyboard();

        void showToast(String message);

        void showToast(String message, int showTime);
    }

    interface IPresenter extends IBasePresenter {
        void setAccount(String account);

        String getAccount();

        void clickResetPwd();

        void doSignIn(String pwd);

        /**
         * Called back after the reset-password screen reports success.
         */
        void onActivityResetPwdSuccess();
    }
}
