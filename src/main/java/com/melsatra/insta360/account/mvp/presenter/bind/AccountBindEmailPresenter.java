/*
 * Presenter that binds a third-party login to an email address. The view passes in platform,
 * token, name and avatar through the setters, then doBind checks the address and sends the bind
 * request through AccountController. The result arrives later as an AccountDoBindEvent on
 * EventBus, so start must run before doBind for the reply to be received, and destroy unregisters.
 * Depending on the reply's error code the presenter logs the user in, forwards to the password
 * step, shows an already-bound dialog or a toast, and updates the UI.
 */
package com.melsatra.insta360.account.mvp.presenter.bind;

import com.melsatra.insta360.account.R;
import com.melsatra.insta360.account.analytics.AccountUmengAnalytics;
import com.melsatra.insta360.account.event.AccountDoBindEvent;
import com.melsatra.insta360.account.event.AirUserLoginStatusChangedEvent;
import com.melsatra.insta360.account.event.EdittextChangeEvent;
import com.melsatra.insta360.account.login.ThirdPartyLoginManager;
import com.melsatra.insta360.account.model.LoginUser;
import com.melsatra.insta360.account.mvp.IAccountBindEmailContract;
import com.melsatra.insta360.account.request.AccountController;
import com.melsatra.insta360.account.util.ErrorCodeUtils;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.event.SettingUpdateEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccountBindEmailPresenter implements IAccountBindEmailContract.IPresenter {

    private final IAccountBindEmailContract.IView mView;
    /**
     * Id of the latest bind request; only events carrying this id are handled, and a new doBind
     * replaces it.
     */
    private int mEventId;
    private String mToken;
    private ThirdPartyLoginManager.LoginPlatform mPlatform;
    private String mBindName;
    private String mAvatar;
    private String mAccount;


    public AccountBindEmailPresenter(IAccountBindEmailContract.IView view) {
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
    public void doBind(String account) {
        mView.hideKeyboard();
        // 判断是否为正确的邮箱格式
        if (!account.isEmpty() && account.matches("\\w[-\\w.+]*@([A-Za-z0-9][-A-Za-z0-9]+\\.)+[A-Za-z]{2,14}")) {
            mEventId = FrameworksApplication.getInstance().getEventId();
            mAccount = account;
            // The password argument is null in this step. mPlatform must already be set or name()
            // throws.
            AccountController.getInstance().doBind(mEventId, mPlatform.name(), mToken, mBindName, mAccount, null, mAvatar);
            // The UI gets false while the request is pending; every reply branch except success
            // passes true again.
            mView.updateUI(false);
        } else {
            // 提示邮箱错误
            mView.showToast(FrameworksStringUtils.getInstance().getString(R.string.email_error));
        }
    }

    @Override
    public void setToken(String token) {
        mToken = token;
    }

    @Override
    public void setBindName(String bindName) {
        mBindName = bindName;
    }

    @Override
    public void setAvatar(String avatar) {
        mAvatar = avatar;
    }

    @Override
    public void setPlatform(ThirdPartyLoginManager.LoginPlatform platform) {
        mPlatform = platform;
    }


    @Override
    public void clickBindedConfirm() {
        mView.updateUI(true);
    }

    /**
     * 用户输入时，提交按钮状态变化
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditTextChangeEvent(EdittextChangeEvent event) {
        mView.updateUI(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccountDoBindEvent(AccountDoBindEvent event) {
        // Replies to other requests, or to an earlier doBind, are dropped here.
        if (mEventId != event.getEventId()) {
            return;
        }

        switch (event.getErrorCode()) {
            case -9998:
                mView.showToast(FrameworksStringUtils.getInstance().getString(R.string.network_error), -9998);
                mView.updateUI(true);
                break;
            case 0:
                AccountUmengAnalytics.countSignupSuccessWay(mPlatform);
                // LoginUser is built from the event's fields, not from the values stored on this
                // presenter.
                LoginUser.build(event.mAccount, event.mToken, event.mUid, event.mPasswordTag, event.mAvatar);

                EventBus.getDefault().post(new SettingUpdateEvent(-107));
                EventBus.getDefault().post(new AirUserLoginStatusChangedEvent(-121));

                mView.onDoBindSuccess();
                break;
            case 1002:
                // The stored token, address, avatar, name and platform go to the password screen,
                // whose presenter sends them again together with a password.
                mView.launchAccountBindEmailWithPwdActivity(mToken, mAccount, mAvatar,mBindName,mPlatform);
                mView.updateUI(true);
                break;
            case 1009:
                // Platform and bind name for the dialog come from the event, not from this
                // presenter.
                mView.showBindedDialog(event.mPlatform, event.mBindName);
                mView.updateUI(true);
                break;
            default:
                // Any other code is mapped to a message id by ErrorCodeUtils and shown along with
                // the raw code.
                mView.showToast(FrameworksStringUtils.getInstance().getString(ErrorCodeUtils.getMsgId(event.getErrorCode())), event.getErrorCode());
                mView.updateUI(true);
                break;
        }
    }
}
