/*
 * Declares the view and presenter for the sign-up entry screen. This screen offers Facebook and
 * WeChat login, a serial and firmware check, tutorials, and email sign-up. It also handles the
 * account-exists and platform-binded dialogs. The presenter's success methods are called back from
 * the screens it launches.
 */
package com.melsatra.insta360.account.mvp;

import com.melsatra.insta360.account.login.ThirdPartyLoginManager;
import com.melsatra.insta360.frameworks.IBasePresenter;
import com.melsatra.insta360.frameworks.IBaseView;

public interface IAccountSignUpIndexContract {
    interface IView extends IBaseView<IPresenter> {
        /**
         * Two flags set the screen's state; their meaning is defined by the view implementation.
         */
        void updateUI(boolean base, boolean signup);

        void onAccountExistConfirm();

        void showAccountExistDialog();

        void launchAccountEmailBindActivity(String token, String avatar, ThirdPartyLoginManager.LoginPlatform platform, String bindName);

        void onBindEmailSuccess();

        void onSignUpSuccess();

        void hideKeyboard();

        void launchAccountSignUpActivity();

        void onPlatformBindedConfirm();

        void onThirdPlatformSignInSuccess();

        void showToast(String message);

        void showToast(String message, int showTime);

        void showBindedDialog(String title, String body);
    }

    interface IPresenter extends IBasePresenter {
        void openTutorial(String type);

        void clickFb();

        void clickWechat();

        /**
         * Takes the serial and firmware strings for the server check.
         */
        void checkSerial(String serial, String firmware);

        void clickAccountExistConfirm();

        void signUpSuccess();

        void bindEmailSuccess();

        void clickPlatformBindedConfirm();
    }
}
