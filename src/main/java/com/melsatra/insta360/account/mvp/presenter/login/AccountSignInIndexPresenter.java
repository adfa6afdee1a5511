/*
 * Drives the first sign-in screen: it checks a typed email and asks AccountController what kind of
 * account it is, or starts a Facebook or WeChat authorisation, then reacts to the results, which
 * arrive as EventBus events. Each request is tagged with a fresh event id kept in mEventId, and
 * each handler ignores events carrying another id, so only the latest request's answer is acted
 * on. A successful third-party profile reply chains into a bind-sign-in request under a new id.
 * The view gets updateUI(false) when a request starts and updateUI(true) when an outcome keeps the
 * user on this screen; start must run before any result can be received.
 */
package com.melsatra.insta360.account.mvp.presenter.login;

import android.app.Activity;
import android.content.Context;

import com.melsatra.insta360.account.Account;
import com.melsatra.insta360.account.IAccountDependency;
import com.melsatra.insta360.account.R;
import com.melsatra.insta360.account.analytics.AccountUmengAnalytics;
import com.melsatra.insta360.account.event.AccountBindSignInEvent;
import com.melsatra.insta360.account.event.AccountCheckTypeEvent;
import com.melsatra.insta360.account.event.AirThirdPartyLoginGetProfileEvent;
import com.melsatra.insta360.account.event.AirUserLoginStatusChangedEvent;
import com.melsatra.insta360.account.event.EdittextChangeEvent;
import com.melsatra.insta360.account.login.ThirdPartyLoginManager;
import com.melsatra.insta360.account.model.LoginUser;
import com.melsatra.insta360.account.mvp.IAccountSignInIndexContract;
import com.melsatra.insta360.account.request.AccountController;
import com.melsatra.insta360.account.util.ErrorCodeUtils;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.event.SettingUpdateEvent;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccountSignInIndexPresenter implements IAccountSignInIndexContract.IPresenter {

    /**
     * Platform of the current third-party authorisation, set by clickFb or clickWechat and later
     * sent by name to bindSignIn and passed to the bind-email screen.
     */
    private ThirdPartyLoginManager.LoginPlatform mPlatform;
    /**
     * Id of the latest outstanding request; each new request overwrites it, which makes the
     * handlers drop replies to earlier ones.
     */
    private int mEventId;
    /**
     * Starts empty so getAccount does not return null before start; start replaces it with the
     * stored account and doSignIn with the typed one.
     */
    private String mAccount = "";
    private final IAccountSignInIndexContract.IView mView;

    public AccountSignInIndexPresenter(IAccountSignInIndexContract.IView view) {
        mView = view;
        mView.setPresenter(this);
    }

    @Override
    public void start() {
        // The handlers below receive events only after this call; calling start a second time
        // without destroy makes EventBus reject the repeated registration.
        EventBus.getDefault().register(this);
        mAccount = SharedPreferenceUtils.getString("app_login_user_account", "");
    }

    @Override
    public void destroy() {
        // The check lets destroy run harmlessly when start never ran or destroy is called twice.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void clickFb() {
        // 检查网络环境
        if (disconnectCameraWifi()) {
            // disconnectCameraWifi has already shown its toast, so the click ends here without
            // starting authorisation.
            return;
        }
        Context context = FrameworksApplication.getInstance();
        // Authorisation is attempted only when the Facebook app package is installed; otherwise a
        // toast built from the install tip and the app title is shown.
        if (!FrameworksSystemUtils.isPackageAvailable(context, "com.facebook.katana")) {
            // 提示用户安装
            mView.showToast(FrameworksStringUtils.getInstance().getString(R.string.install_apk_tip,
                    FrameworksStringUtils.getInstance().getString(R.string.facebook_title)));
        } else {
            mPlatform = ThirdPartyLoginManager.LoginPlatform.facebook;
            mEventId = FrameworksApplication.getInstance().getEventId();
            // The view is cast to Activity, so it must be one; the reply comes back as an
            // AirThirdPartyLoginGetProfileEvent tagged with mEventId.
            ThirdPartyLoginManager.getInstance().setPlatform(mPlatform).auth((Activity) mView, mEventId);
            mView.updateUI(false);
        }
    }

    @Override
    public void clickWechat() {
        Context context = FrameworksApplication.getInstance();
        if (!FrameworksSystemUtils.isPackageAvailable(context, "com.tencent.mm")) {
            // 提示用户安装
            mView.showToast(FrameworksStringUtils.getInstance().getString(R.string.install_apk_tip,
                    FrameworksStringUtils.getInstance().getString(R.string.weixin_app)));
        } else {
            mPlatform = ThirdPartyLoginManager.LoginPlatform.wechat;
            mEventId = FrameworksApplication.getInstance().getEventId();
            ThirdPartyLoginManager.getInstance().setPlatform(mPlatform).auth((Activity) mView, mEventId);
            mView.updateUI(false);
            // The matching profile reply hides this again before its error code is examined.
            mView.showLoading();
        }
    }

    @Override
    public void signup() {
        mView.onSignup();
    }

    @Override
    public void clickForgetPwd() {
        mView.onClickForgetPwd();
    }

    @Override
    public void doSignIn(String account) {
        // Stored before validation, so getAccount returns the typed text even when it is rejected;
        // account must not be null.
        mAccount = account;
        mView.hideKeyboard();
        if (!mAccount.isEmpty() && mAccount.matches("\\w[-\\w.+]*@([A-Za-z0-9][-A-Za-z0-9]+\\.)+[A-Za-z]{2,14}")) {
            mEventId = FrameworksApplication.getInstance().getEventId();
            // The reply arrives as AccountCheckTypeEvent.
            AccountController.getInstance().checkType(mEventId, mAccount);
            mView.updateUI(false);
        } else {
            mView.showToast(FrameworksStringUtils.getInstance().getString(R.string.email_error));
            // No request is sent; the rejection is counted with a fixed reason.
            AccountUmengAnalytics.countLoginFail("EmailFormatError");
        }
    }

    @Override
    public String getAccount() {
        return mAccount;
    }

    @Override
    public void clickConfirmBinded() {
        // Returns the view to the updateUI(true) state that failed requests also restore.
        mView.updateUI(true);
    }

    @Override
    public void onActivitySignInSuccess() {
        // This and the similar activity callbacks below simply close the screen.
        mView.finish();
    }

    @Override
    public void onActivityBindEmailSuccess() {
        mView.finish();
    }

    @Override
    public void onActivityResetPwdSuccess() {
        mView.finish();
    }

    /*
     * signup
     **/
    @Override
    public void onSignupAccountExist(String account) {
        mView.updateSignupAccountExistUI(account);
    }

    @Override
    public void onActivitySignupSuccess() {
        mView.finish();
    }

    @Override
    public void onActivitySignupThirdPlatformSignin() {
        mView.finish();
    }

    /**
     * Returns true, after showing a toast, only when a Wi-Fi network is available and the account
     * dependency reports the WIFI_AP connect method; every other case returns false and shows
     * nothing.
     */
    private boolean disconnectCameraWifi() {
        if (FrameworksSystemUtils.isWifiNetWorkAvailable()) {
            IAccountDependency.ConnectMethod connectMethod = Account.getInstance().getAccountDependency().getConnectMethod();
            if (connectMethod == IAccountDependency.ConnectMethod.WIFI_AP) {
                mView.showToast(FrameworksStringUtils.getInstance().getString(R.string.account_disconnect_camera_wifi_first));
                return true;
            }
        }
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditTextChangeEvent(EdittextChangeEvent event) {
        mView.updateUI(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onThirdPartyLoginOverallGetPlatformInfoEvent(AirThirdPartyLoginGetProfileEvent event) {
        // Events with any other id are ignored.
        if (mEventId == event.getEventId()) {
            mView.hideLoading();
            switch (event.getErrorCode()) {
                case 0:
                    // A new id is taken before bindSignIn so onAccountBindSignInEvent matches the
                    // bind reply, not this profile reply.
                    mEventId = FrameworksApplication.getInstance().getEventId();
                    AccountController.getInstance().bindSignIn(mEventId, mPlatform.name(), event.mToken, event.mBindName, event.mAvatar, event.mUserData);
                    break;
                // This code gets the cancel-authorization message; every other nonzero code is
                // shown as a network error with the code attached.
                case -18000:
                    mView.showToast(FrameworksStringUtils.getInstance().getString(R.string.cancel_authorization), -18000);
                    mView.updateUI(true);
                    break;
                default:
                    mView.showToast(FrameworksStringUtils.getInstance().getString(R.string.network_error), event.getErrorCode());
                    mView.updateUI(true);
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccountCheckTypeEvent(AccountCheckTypeEvent event) {
        if (mEventId == event.getEventId()) {
            switch (event.getErrorCode()) {
                case 0:
                    // With a zero code, type signup opens the password screen for mAccount, type
                    // bind opens the dialog naming the platform and bound name, and any other type
                    // leaves the view as doSignIn set it.
                    if (event.mType.equals("signup")) {
                        // 如果已注册过，跳转登录
                        mView.launchSignInActivity(mAccount);
                        mView.updateUI(true);
                    } else if (event.mType.equals("bind")) {
                        // 如果是三方登录过的
                        mView.showBindedDialog(event.mPlatform, event.mBindName);
                        mView.updateUI(true);
                    }
                    break;
                case -9998:
                    // Only this code is counted for analytics here; other codes are turned into a
                    // message through ErrorCodeUtils.
                    AccountUmengAnalytics.countSignupWithEmailFail("NetworkError");
                    mView.showToast(FrameworksStringUtils.getInstance().getString(R.string.network_error), -9998);
                    mView.updateUI(true);
                    break;
                default:
                    mView.showToast(FrameworksStringUtils.getInstance().getString(ErrorCodeUtils.getMsgId(event.getErrorCode())), event.getErrorCode());
                    mView.updateUI(true);
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccountBindSignInEvent(AccountBindSignInEvent event) {
        if (mEventId == event.getEventId()) {
            switch (event.getErrorCode()) {
                case 0:
                    // The user is built from the event's account and fields, not from mAccount,
                    // before the settings and login-status events are posted and the screen
                    // closes.
                    LoginUser.build(event.mAccount, event.mToken, event.mUid, event.mPasswordTag, event.mAvatar);
                    EventBus.getDefault().post(new SettingUpdateEvent(-107));
                    EventBus.getDefault().post(new AirUserLoginStatusChangedEvent(-121));
                    mView.finish();
                    break;
                case 1001:
                    // Code 1001 hands the token, bound name, platform and avatar to the bind-email
                    // screen instead of finishing.
                    mView.launchAccountBindEmailActivity(event.mToken, event.mBindName, mPlatform, event.mAvatar);
                    mView.updateUI(true);
                    break;
                case -9998:
                    mView.showToast(FrameworksStringUtils.getInstance().getString(R.string.network_error), -9998);
                    mView.updateUI(true);
                    break;
                default:
                    // Unlike the other error toasts in this class, this one passes no error code
                    // to the view.
                    mView.showToast(FrameworksStringUtils.getInstance().getString(ErrorCodeUtils.getMsgId(event.getErrorCode())));
                    mView.updateUI(true);
                    break;
            }
        }
    }
}
