/*
 * Declares the view and presenter for the first sign-in screen. From here the user can sign up,
 * sign in with an account, reset a password, or use Facebook or WeChat. Third-party results can
 * open email binding with the token, avatar, platform and bind name. The presenter's onActivity
 * methods receive results from the screens this view launches.
 */
package com.melsatra.insta360.account.mvp;

import com.melsatra.insta360.account.login.ThirdPartyLoginManager;
import com.melsatra.insta360.frameworks.IBasePresenter;
import com.melsatra.insta360.frameworks.IBaseView;

public interface IAccountSignInIndexContract {

    interface IView extends IBaseView<IPresenter> {
        void updateUI(boolean next);

        void updateSignupAccountExistUI(String account);

        void onSignup();

        void hideKeyboard();

        void showToast(String message);

        void showToast(String message, int showTime);

        void onClickForgetPwd();

        /**
         * Same value set as the bind-email presenter's setters, but here the platform comes before
         * the bind name.
         */
        void launchAccountBindEmailActivity(String token, String avatar, ThirdPartyLoginManager.LoginPlatform platform, String bindName);

        void showBindedDialog(String title, String body);

        /**
         * Loading indicator shown around the third-party flows.
         */
        void showLoading();

        void hideLoading();

        void launchSignInActivity(String account);

        void finish();
    }

    interface IPresenter extends IBasePresenter {
        void signup();

        void doSignIn(String account);

        void onSignupAccountExist(String account);

        String getAccount();

        void clickForgetPwd();

        void clickFb();

        void clickWechat();

        void onActivitySignInSuccess();

        void onActivitySignupSuccess();

        void clickConfirmBinded();

        void onActivityBindEmailSuccess();

        void onActivityResetPwdSuccess();

        /**
         * Called back when a sign-up screen ends with a third-party sign-in instead.
         */
        void onActivitySignupThirdPlatformSignin();
    }
}
