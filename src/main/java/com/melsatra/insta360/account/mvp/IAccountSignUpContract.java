/*
 * Declares the view and presenter for the email sign-up step. The presenter holds the account set
 * by the caller, and doSignup takes the password.
 */
package com.melsatra.insta360.account.mvp;

import com.melsatra.insta360.frameworks.IBasePresenter;
import com.melsatra.insta360.frameworks.IBaseView;

public interface IAccountSignUpContract {

    interface IView extends IBaseView<IPresenter> {

        void updateUI(boolean signUp);

        /**
         * Opened once doSignup succeeds.
         */
        void launchAccountSignUpSuccessActivity();

        void hideKeyboard();

        void showToast(String message);

        void showToast(String message, int showTime);

    }

    interface IPresenter extends IBasePresenter {
        void setAccount(String account);

        void doSignup(String pwd);

        String getAccount();

    }
}
