/*
 * Completes an email sign-in with a password: the account arrives through setAccount, doSignIn
 * sends it with the password to AccountController under a fresh event id, and onAccountSignInEvent
 * acts only on the reply carrying that id. start registers with EventBus so replies and
 * text-change events reach the handlers on the main thread, and destroy unregisters. On success
 * the user is stored and two change events are posted; failures show a toast, call updateUI(true)
 * and record a failure reason.
 */
package com.melsatra.insta360.account.mvp.presenter.login;

import com.melsatra.insta360.account.R;
import com.melsatra.insta360.account.analytics.AccountUmengAnalytics;
import com.melsatra.insta360.account.event.AccountSignInEvent;
import com.melsatra.insta360.account.event.AirUserLoginStatusChangedEvent;
import com.melsatra.insta360.account.event.EdittextChangeEvent;
import com.melsatra.insta360.account.model.LoginUser;
import com.melsatra.insta360.account.mvp.IAccountSignInContract;
import com.melsatra.insta360.account.request.AccountController;
import com.melsatra.insta360.account.util.ErrorCodeUtils;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.event.SettingUpdateEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccountSignInPresenter implements IAccountSignInContract.IPresenter {

    /**
     * Id of the latest sign-in request; a newer doSignIn replaces it, so stale replies are
     * ignored.
     */
    private int mEventId;
    /**
     * Null until setAccount runs; doSignIn and the success handler both use it as given.
     */
    private String mAccount;
    private final IAccountSignInContract.IView mView;

    public AccountSignInPresenter(IAccountSignInContract.IView view) {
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
    public void clickResetPwd() {
        mView.onClickResetPwd();
    }

    @Override
    public void doSignIn(String pwd) {
        mView.hideKeyboard();
        // pwd must not be null; an empty password shows a toast and sends nothing, leaving the UI
        // state unchanged.
        if (pwd.isEmpty()) {
            mView.showToast(FrameworksStringUtils.getInstance().getString(R.string.pwd_null));
        } else {
            mEventId = FrameworksApplication.getInstance().getEventId();
            // The result comes back as AccountSignInEvent on the main thread.
            AccountController.getInstance().signIn(mEventId, mAccount, pwd);
            mView.updateUI(false);
        }
    }

    @Override
    public void setAccount(String account) {
        mAccount = account;
    }

    @Override
    public String getAccount() {
        return mAccount;
    }

    @Override
    public void onActivityResetPwdSuccess() {
        mView.finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditTextChangeEvent(EdittextChangeEvent event) {
        mView.updateUI(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccountSignInEvent(AccountSignInEvent event) {
        if (mEventId == event.getEventId()) {
            switch (event.getErrorCode()) {
                case 0:
                    // The user is built from mAccount rather than from the event, so setAccount
                    // must come before doSignIn.
                    LoginUser.build(mAccount, event.mToken, event.mUid, event.mPasswordTag, event.mAvatar);
                    EventBus.getDefault().post(new SettingUpdateEvent(-107));
                    EventBus.getDefault().post(new AirUserLoginStatusChangedEvent(-121));
                    this.mView.onSignInSuccess();
                    AccountUmengAnalytics.countLoginSuccess();
                    break;
                case -9998:
                    mView.showToast(FrameworksStringUtils.getInstance().getString(R.string.network_error), -9998);
                    mView.updateUI(true);
                    // Network failures are recorded with a fixed reason; other codes record the
                    // event's own error message.
                    AccountUmengAnalytics.countLoginFail("Network error");
                    break;
                default:
                    mView.showToast(FrameworksStringUtils.getInstance().getString(ErrorCodeUtils.getMsgId(event.getErrorCode())), event.getErrorCode());
                    mView.updateUI(true);
                    AccountUmengAnalytics.countLoginFail(event.mErrorMsg);
                    break;
            }
        }
    }
}
