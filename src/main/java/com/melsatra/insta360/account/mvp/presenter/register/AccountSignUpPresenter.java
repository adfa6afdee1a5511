/*
 * Handles the password step of email sign-up for an account set earlier with setAccount. doSignup
 * checks the password format, takes a fresh event id and calls AccountController.signup.
 * onAccountSignupEvent accepts only the reply carrying that id. On success it builds the
 * LoginUser, posts settings and login-status events and opens the success screen; on failure it
 * shows a message and re-enables the UI. Analytics counters record each attempt and its outcome.
 */
package com.melsatra.insta360.account.mvp.presenter.register;

import com.melsatra.insta360.account.R;
import com.melsatra.insta360.account.analytics.AccountUmengAnalytics;
import com.melsatra.insta360.account.event.AccountSignupEvent;
import com.melsatra.insta360.account.event.AirUserLoginStatusChangedEvent;
import com.melsatra.insta360.account.event.EdittextChangeEvent;
import com.melsatra.insta360.account.login.ThirdPartyLoginManager;
import com.melsatra.insta360.account.model.LoginUser;
import com.melsatra.insta360.account.mvp.IAccountSignUpContract;
import com.melsatra.insta360.account.request.AccountController;
import com.melsatra.insta360.account.util.ErrorCodeUtils;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.event.SettingUpdateEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccountSignUpPresenter implements IAccountSignUpContract.IPresenter {

    private IAccountSignUpContract.IView mView;
    /**
     * Must be set through setAccount before doSignup, because both the signup request and
     * LoginUser.build use it.
     */
    private String mAccount;
    /**
     * Replaced on every valid doSignup call, so a reply to an earlier attempt fails the id check
     * and is ignored.
     */
    private int mEventId;

    public AccountSignUpPresenter(IAccountSignUpContract.IView view) {
        mView = view;
        mView.setPresenter(this);
    }

    @Override
    public void start() {
        //register
        EventBus.getDefault().register(this);
    }

    @Override
    public void destroy() {
        //unregister
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public String getAccount() {
        return mAccount;
    }

    @Override
    public void setAccount(String account) {
        mAccount = account;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditTextChangeEvent(EdittextChangeEvent event) {
        //EdittextChangeEvent不受eventId影响
        mView.updateUI(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccountSignupEvent(AccountSignupEvent event) {
        // Drops sign-up replies whose id is not the one from the latest doSignup.
        if (mEventId == event.getEventId()) {
            switch (event.getErrorCode()) {
                case -9998://网络错误
                    mView.showToast(FrameworksStringUtils.getInstance().getString(R.string.network_error), -9998);
                    mView.updateUI(true);
                    // 埋点
                    AccountUmengAnalytics.countSignupWithEmailFail("NetworkError");
                    break;
                case 0: {// 成功
                    AccountUmengAnalytics.countSignupWithEmailSuccess();
                    AccountUmengAnalytics.countSignupSuccessWay(ThirdPartyLoginManager.LoginPlatform.email);
                    // The account comes from mAccount, not from the reply. The settings and
                    // login-status events are posted after the user is built.
                    LoginUser.build(mAccount, event.mToken, event.mUid, event.mPasswordTag, event.mAvatar);
                    //更新配置信息
                    EventBus.getDefault().post(new SettingUpdateEvent(-107));
                    //发送登录状态变更的消息
                    EventBus.getDefault().post(new AirUserLoginStatusChangedEvent(-121));
                    mView.launchAccountSignUpSuccessActivity();
                    break;
                }
                default://其他错误
                    // The toast text comes from ErrorCodeUtils, while the failure analytics record
                    // the reply's own error message.
                    mView.showToast(FrameworksStringUtils.getInstance().getString(ErrorCodeUtils.getMsgId(event.getErrorCode())), event.getErrorCode());
                    mView.updateUI(true);
                    // 埋点
                    AccountUmengAnalytics.countSignupWithEmailFail(event.mErrorMsg);
                    break;
            }
        }
    }

    /**
     * The attempt counter runs before validation, so a rejected password is still counted as an
     * attempt.
     */
    @Override
    public void doSignup(String password) {
        // 埋点
        AccountUmengAnalytics.countSignupWithEmail();

        mView.hideKeyboard();
        // Requires 8 to 20 characters drawn from letters, digits and the listed ASCII punctuation,
        // with no spaces. A 7-character or 21-character password is rejected, and so is one with a
        // space. The password must not be null.
        if (!password.isEmpty() && password.matches("^[a-zA-Z0-9\\~\\!\\@\\#\\$\\%\\^\\&\\*\\(\\)\\_\\+\\`\\-\\=\\[\\]{\\}\\'\\\"\\:\\;\\<\\>\\?\\/\\\\,\\.\\|\\?]{8,20}$")) {
            mEventId = FrameworksApplication.getInstance().getEventId();
            AccountController.getInstance().signup(mEventId, mAccount, password);
            // The UI is disabled until onAccountSignupEvent calls updateUI(true).
            mView.updateUI(false);
        } else {
            mView.showToast(FrameworksStringUtils.getInstance().getString(R.string.pwd_error));
            // 埋点
            AccountUmengAnalytics.countSignupWithEmailFail("PasswordFormatError");
        }
    }
}
