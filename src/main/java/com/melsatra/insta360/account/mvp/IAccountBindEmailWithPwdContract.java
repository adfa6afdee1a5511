/*
 * Declares the view and presenter for binding an email with a password. The presenter is filled
 * through its setters with the platform, user name, token, avatar, bind name and password, and
 * clickOk submits the email. The view toggles its UI state and reports the outcome.
 */
package com.melsatra.insta360.account.mvp;

import com.melsatra.insta360.account.login.ThirdPartyLoginManager;
import com.melsatra.insta360.frameworks.IBasePresenter;
import com.melsatra.insta360.frameworks.IBaseView;

public interface IAccountBindEmailWithPwdContract {

    interface IView extends IBaseView<IPresenter> {
        void updateUI(boolean next);

        void onDoBindSuccess();

        void hideKeyboard();

        void showToast(String message);

        void showToast(String message, int showTime);
    }

    interface IPresenter extends IBasePresenter {
        void setPlatform(ThirdPartyLoginManager.LoginPlatform platform);

        void setUserName(String userName);

        void setToken(String token);

        void setAvatar(String avatar);

        void setBindName(String bindName);

        void setPwd(String pwd);

        /**
         * Takes the email as an argument, while the other inputs arrive earlier through the
         * setters.
         */
        void clickOk(String email);
    }
}
