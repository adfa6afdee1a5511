/*
 * Presenter for the second bind step, which sends an email address and a password together to bind
 * the third-party login. The view supplies platform, token, bind name, user name and avatar
 * through the setters. clickOk checks only that the password is not empty, sends the request
 * through AccountController and waits for the AccountDoBindEvent with the same id. start must
 * register on EventBus before clickOk, and destroy unregisters. Success logs the user in and posts
 * settings and login-status events; every failure shows a toast and updates the UI.
 */
package com.melsatra.insta360.account.mvp.presenter.bind;

import com.melsatra.insta360.account.R;
import com.melsatra.insta360.account.analytics.AccountUmengAnalytics;
import com.melsatra.insta360.account.event.AccountDoBindEvent;
import com.melsatra.insta360.account.event.AirUserLoginStatusChangedEvent;
import com.melsatra.insta360.account.event.EdittextChangeEvent;
import com.melsatra.insta360.account.login.ThirdPartyLoginManager;
import com.melsatra.insta360.account.model.LoginUser;
import com.melsatra.insta360.account.mvp.IAccountBindEmailWithPwdContract;
import com.melsatra.insta360.account.request.AccountController;
import com.melsatra.insta360.account.util.ErrorCodeUtils;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.event.SettingUpdateEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccountBindEmailWithPwdPresenter implements IAccountBindEmailWithPwdContract.IPresenter {

    private final IAccountBindEmailWithPwdContract.IView mView;
    /**
     * Id of the latest submit; replies with any other id are ignored.
     */
    private int mEventId;
    private ThirdPartyLoginManager.LoginPlatform mPlatform;
    private String mBindName;
    private String mToken;
    private String mUserName;
    private String mPwd;
    private String mAvatar;

    public AccountBindEmailWithPwdPresenter(IAccountBindEmailWithPwdContract.IView view) {
        mView = view;
        mView.setPresenter(this);
    }

    @Override
    public void start() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void destroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void setPlatform(ThirdPartyLoginManager.LoginPlatform platform) {
        mPlatform = platform;
    }

    @Override
    public void setBindName(String bindName) {
        mBindName = bindName;
    }

    @Override
    public void setToken(String token) {
        mToken = token;
    }

    @Override
    public void setUserName(String userName) {
        mUserName = userName;
    }

    @Override
    public void setPwd(String pwd) {
        mPwd = pwd;
    }

    @Override
    public void setAvatar(String avatar) {
        mAvatar = avatar;
    }

    @Override
    public void clickOk(String pwd) {
        mView.hideKeyboard();
        // Only emptiness is checked here; a null pwd would throw.
        if (pwd.isEmpty()) {
            mView.showToast(FrameworksStringUtils.getInstance().getString(R.string.pwd_null));
        } else {
            // A fresh id on each submit means replies to an earlier submit are discarded.
            mEventId = FrameworksApplication.getInstance().getEventId();
            // No view calls setPwd: the typed password is the one sent.
            mPwd = pwd;
            // mUserName carries the address from the first step, and the password is sent where
            // the first step passed null.
            AccountController.getInstance().doBind(mEventId, mPlatform.name(), mToken, mBindName, mUserName, mPwd, mAvatar);
            mView.updateUI(false);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditTextChangeEvent(EdittextChangeEvent event) {
        // Any text change sets the UI back with true, which matches the value used after a failed
        // reply.
        mView.updateUI(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccountDoBindEvent(AccountDoBindEvent event) {
        if (mEventId != event.getEventId()) {
            return;
        }

        // There are no cases for 1002 or 1009 here, so those codes fall through to the default
        // toast.
        switch (event.getErrorCode()) {
            case -9998:
                mView.showToast(FrameworksStringUtils.getInstance().getString(R.string.network_error), -9998);
                mView.updateUI(true);
                break;
            case 0:
                AccountUmengAnalytics.countSignupSuccessWay(mPlatform);

                LoginUser.build(event.mAccount, event.mToken, event.mUid, event.mPasswordTag, event.mAvatar);

                // Both events are posted only after LoginUser.build has run.
                EventBus.getDefault().post(new SettingUpdateEvent(-107));
                EventBus.getDefault().post(new AirUserLoginStatusChangedEvent(-121));

                mView.onDoBindSuccess();
                break;
            default:
                mView.showToast(FrameworksStringUtils.getInstance().getString(ErrorCodeUtils.getMsgId(event.getErrorCode())), event.getErrorCode());
                mView.updateUI(true);
                break;
        }
    }
}
