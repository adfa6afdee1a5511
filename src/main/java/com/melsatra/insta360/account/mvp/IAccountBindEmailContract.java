/*
 * Declares the view and presenter sides of the email-binding screen used after a third-party
 * login. The presenter receives the token, avatar, platform and bind name through its setters, and
 * doBind takes the entered email. The view can report success, show a titled dialog, or open the
 * password step with the account values.
 */
package com.melsatra.insta360.account.mvp;

import com.melsatra.insta360.account.login.ThirdPartyLoginManager;
import com.melsatra.insta360.frameworks.IBasePresenter;
import com.melsatra.insta360.frameworks.IBaseView;

public interface IAccountBindEmailContract {

    interface IView extends IBaseView<IPresenter> {
        void updateUI(boolean next);

        void onDoBindSuccess();

        /**
         * Passes the same values the presenter was given, plus the account, to the next screen.
         */
        void launchAccountBindEmailWithPwdActivity(String token, String avatar, String bindName, String account, ThirdPartyLoginManager.LoginPlatform platform);

        void hideKeyboard();

        void showToast(String message);

        void showToast(String message, int showTime);

        void showBindedDialog(String title, String body);
    }

    interface IPresenter extends IBasePresenter {
        void setToken(String token);

        void setAvatar(String avatar);

        void setPlatform(ThirdPartyLoginManager.LoginPlatform platform);

        void setBindName(String bindName);

        void doBind(String email);

        void clickBindedConfirm();
    }
}
