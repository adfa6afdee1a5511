/*
 * Handles the sign-up start screen, which offers two paths: email with a serial number, and
 * Facebook or WeChat login. The email path validates the address, asks AccountController to check
 * the serial, and on success checks the account type. The type result shows an "account exists" or
 * "already bound" dialog, or opens the sign-up screen. The social path runs
 * ThirdPartyLoginManager.auth and passes the returned profile to bindSignIn. The result either
 * logs the user in or opens email binding. Every request takes a fresh id in mEventId, and each
 * EventBus handler ignores replies carrying another id, so only the newest request's reply changes
 * the screen.
 */
package com.melsatra.insta360.account.mvp.presenter.register;

import android.app.Activity;
import android.content.Context;

import com.melsatra.insta360.account.Account;
import com.melsatra.insta360.account.IAccountDependency;
import com.melsatra.insta360.account.R;
import com.melsatra.insta360.account.analytics.AccountUmengAnalytics;
import com.melsatra.insta360.account.event.AccountBindSignInEvent;
import com.melsatra.insta360.account.event.AccountCheckSerialEvent;
import com.melsatra.insta360.account.event.AccountCheckTypeEvent;
import com.melsatra.insta360.account.event.AirThirdPartyLoginGetProfileEvent;
import com.melsatra.insta360.account.event.AirUserLoginStatusChangedEvent;
import com.melsatra.insta360.account.event.EdittextChangeEvent;
import com.melsatra.insta360.account.login.ThirdPartyLoginManager;
import com.melsatra.insta360.account.model.LoginUser;
import com.melsatra.insta360.account.mvp.IAccountSignUpIndexContract;
import com.melsatra.insta360.account.request.AccountController;
import com.melsatra.insta360.account.util.ErrorCodeUtils;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.event.SettingUpdateEvent;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccountSignUpIndexPresenter implements IAccountSignUpIndexContract.IPresenter {

    private static Logger sLogger = Logger.getLogger(AccountSignUpIndexPresenter.class);

    /**
     * The view is cast to Activity, Context and FrameworksActivity below, so it must be an
     * instance of those classes or a ClassCastException follows.
     */
    IAccountSignUpIndexContract.IView mView;
    private String mAccount;//用户填写的账号
    /**
     * Holds the id of the newest request. Every request method overwrites it, so once a new
     * request starts, a reply to an older one no longer matches and is dropped.
     */
    private int mEventId;
    /**
     * Set only when a social login starts. Its name is sent to bindSignIn, and it is handed to the
     * email-bind screen when the account has no bound email.
     */
    private ThirdPartyLoginManager.LoginPlatform mPlatform;

    /**
     * Registers itself with the view so that view actions reach these methods. Events arrive only
     * after start().
     */
    public AccountSignUpIndexPresenter(IAccountSignUpIndexContract.IView view) {
        mView = view;
        mView.setPresenter(this);
    }

    @Override
    public void start() {
        //register
        EventBus.getDefault().register(this);
    }

    /**
     * Unregisters only if currently registered, so calling destroy without a prior start, or
     * twice, does not reach unregister.
     */
    @Override
    public void destroy() {
        //unregister
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void clickFb() {
        // disconnectCameraWifi has already shown its toast, so login is simply skipped here.
        if (disconnectCameraWifi()) {
            return;
        }
        // Social login needs the Facebook app installed. Without it, a toast names the missing app
        // and no request or id change happens.
        if (!FrameworksSystemUtils.isPackageAvailable(FrameworksApplication.getInstance(), "com.facebook.katana")) {
            mView.showToast(FrameworksStringUtils.getInstance().getString(
                    R.string.install_apk_tip,
                    FrameworksStringUtils.getInstance().getString(R.string.facebook_title)));
        } else {
            mPlatform = ThirdPartyLoginManager.LoginPlatform.facebook;
            // A fresh id is taken before auth so that the AirThirdPartyLoginGetProfileEvent for
            // this attempt is the one accepted.
            mEventId = FrameworksApplication.getInstance().getEventId();
            ThirdPartyLoginManager.getInstance().setPlatform(mPlatform).auth((Activity) mView, mEventId);
            // The screen is set to its waiting state until a handler below calls updateUI(true,
            // ...).
            mView.updateUI(false, false);
        }
    }

    @Override
    public void clickWechat() {
        if (disconnectCameraWifi()) {
            return;
        }
        // Same install check as clickFb, but for the WeChat app.
        if (!FrameworksSystemUtils.isPackageAvailable(FrameworksApplication.getInstance(), "com.tencent.mm")) {
            mView.showToast(FrameworksStringUtils.getInstance().getString(
                    R.string.install_apk_tip,
                    FrameworksStringUtils.getInstance().getString(R.string.weixin_app)));
        } else {
            mPlatform = ThirdPartyLoginManager.LoginPlatform.wechat;
            mEventId = FrameworksApplication.getInstance().getEventId();
            ThirdPartyLoginManager.getInstance().setPlatform(mPlatform).auth((Activity) mView, mEventId);
            mView.updateUI(false, false);
        }
    }

    @Override
    public void signUpSuccess() {
        mView.onSignUpSuccess();
    }

    @Override
    public void bindEmailSuccess() {
        mView.onBindEmailSuccess();
    }

    @Override
    public void clickPlatformBindedConfirm() {
        mView.onPlatformBindedConfirm();
    }

    @Override
    public void clickAccountExistConfirm() {
        mView.onAccountExistConfirm();
    }

    @Override
    public void checkSerial(String account, String serial) {
        mView.hideKeyboard();
        // Accepts a local part that starts with a word character, followed by word characters,
        // hyphens, dots or plus signs. Then comes "@", one or more domain labels of at least two
        // letters, digits or hyphens that start with a letter or digit, each ending in a dot, and
        // a 2–14 letter ending. The account must not be null.
        if (!account.isEmpty() && account.matches("\\w[-\\w.+]*@([A-Za-z0-9][-A-Za-z0-9]+\\.)+[A-Za-z]{2,14}")) {
            // Saved because the serial reply handler later calls doSignup with this value, not
            // with the text field.
            mAccount = account;
            mEventId = FrameworksApplication.getInstance().getEventId();
            // The outcome comes back as AccountCheckSerialEvent, handled in
            // onCAccountCheckSerialEvent.
            AccountController.getInstance().checkSerial(mEventId, serial);
            mView.updateUI(false, false);
        } else {
            mView.showToast(FrameworksStringUtils.getInstance().getString(R.string.email_error));
            // 友盟埋点
            AccountUmengAnalytics.countSignupWithEmailFail("EmailFormatError");
        }
    }

    @Override
    public void openTutorial(String serial) {
        if (!isNetWorkAvailable()) {
            return;
        }
        Account accountAccount = Account.getInstance();
        // Opens the dependency's serial tutorial URL, passing the serial, with the view as the
        // hosting activity.
        accountAccount.getAccountDependency().openWebLink((FrameworksActivity) mView, serial, Account.getInstance().getAccountDependency().getSerialTutorialUrl(), true);
    }

    /**
     * Shows the network-error toast and returns false when there is no connection, so callers just
     * return.
     */
    private boolean isNetWorkAvailable() {
        if (!FrameworksSystemUtils.isNetWorkAvailable((Context) mView)) {
            mView.showToast(FrameworksStringUtils.getInstance().getString(R.string.network_error));
            return false;
        }
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditTextChangeEvent(EdittextChangeEvent event) {
        //EdittextChangeEvent不受eventId影响
        mView.updateUI(true, true);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onThirdPartyLoginOverallGetPlatformInfoEvent(AirThirdPartyLoginGetProfileEvent event) {
        // Profile replies for other requests, or for an earlier click, are ignored.
        if (mEventId == event.getEventId()) {
            switch (event.getErrorCode()) {
                case 0:
                    // A new id replaces the auth id, so the bind reply arrives as
                    // AccountBindSignInEvent matching this id.
                    mEventId = FrameworksApplication.getInstance().getEventId();
                    AccountController.getInstance().bindSignIn(mEventId,
                            mPlatform.name(),
                            event.mToken,
                            event.mBindName,
                            event.mAvatar,
                            event.mUserData);
                    break;
                // This code gets the cancel-authorization message instead of the generic network
                // message. Both paths restore the screen with updateUI(true, false).
                case -18000:
                    mView.showToast(FrameworksStringUtils.getInstance().getString(R.string.cancel_authorization), -18000);
                    mView.updateUI(true, false);
                    break;
                default:
                    mView.showToast(FrameworksStringUtils.getInstance().getString(R.string.network_error), event.getErrorCode());
                    mView.updateUI(true, false);
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccountCheckTypeEvent(AccountCheckTypeEvent event) {
        if (mEventId == event.getEventId()) {
            switch (event.getErrorCode()) {
                case -9998://网络错误
                    sLogger.d("packInsta data network error");
                    mView.showToast(FrameworksStringUtils.getInstance().getString(R.string.network_error), -9998);
                    mView.updateUI(true, false);
                    // 埋点
                    AccountUmengAnalytics.countSignupWithEmailFail("NetworkError");
                    break;
                case 0:
                    sLogger.d("packInsta data ok");
                    // Type "signup" means the email already has an account. Type "bind" shows
                    // which platform and name it is bound to. Any other type produces no dialog
                    // and no updateUI call.
                    if (event.mType.equals("signup")) {
                        mView.showAccountExistDialog();
                        mView.updateUI(true, false);
                    } else if (event.mType.equals("bind")) {
                        mView.showBindedDialog(event.mPlatform, event.mBindName);
                        mView.updateUI(true, false);
                    }
                    break;
                default:
                    sLogger.d("packInsta data error code: " + event.getErrorCode());
                    // Code 1001 moves on to the sign-up screen rather than showing an error. Other
                    // codes are turned into a message through ErrorCodeUtils.getMsgId.
                    if (event.getErrorCode() == 1001) {
                        mView.launchAccountSignUpActivity();
                    } else {
                        mView.showToast(FrameworksStringUtils.getInstance().getString(ErrorCodeUtils.getMsgId(event.getErrorCode())));
                    }
                    mView.updateUI(true, false);
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccountBindSignInEvent(AccountBindSignInEvent event) {
        if (mEventId == event.getEventId()) {
            switch (event.getErrorCode()) {
                case -9998://网络错误
                    mView.showToast(FrameworksStringUtils.getInstance().getString(R.string.network_error));
                    mView.updateUI(true, false);
                    break;
                case 0: {// 成功
                    // Builds the logged-in user from the reply before posting the settings-update
                    // and login-status events and telling the view that sign-in succeeded.
                    LoginUser.build(event.mAccount, event.mToken, event.mUid, event.mPasswordTag, event.mAvatar);
                    //更新配置信息
                    EventBus.getDefault().post(new SettingUpdateEvent(-107));
                    //发送登录状态变更的消息
                    EventBus.getDefault().post(new AirUserLoginStatusChangedEvent(-121));
                    mView.onThirdPlatformSignInSuccess();
                    break;
                }
                case 1001: {//未绑定邮箱
                    // Passes along the token, bind name and avatar from the reply, plus the
                    // platform saved at click time, so the bind screen can finish the social
                    // account.
                    mView.launchAccountEmailBindActivity(event.mToken, event.mBindName, mPlatform, event.mAvatar);
                    mView.updateUI(true, false);
                    break;
                }
                default://其他错误
                    mView.showToast(FrameworksStringUtils.getInstance().getString(ErrorCodeUtils.getMsgId(event.getErrorCode())));
                    mView.updateUI(true, false);
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCAccountCheckSerialEvent(AccountCheckSerialEvent event) {
        if (mEventId == event.getEventId()) {
            switch (event.getErrorCode()) {
                case -9998://网络错误
                    mView.showToast(FrameworksStringUtils.getInstance().getString(R.string.network_error));
                    mView.updateUI(true, false);
                    break;
                case 0://序列号验证成功
                    // Continues with the address saved by checkSerial. doSignup takes a new id, so
                    // this serial reply is not handled again.
                    doSignup(mAccount);
                    break;
                default://序列号验证失败
                    mView.showToast(FrameworksStringUtils.getInstance().getString(R.string.account_check_serial_fail), event.getErrorCode());
                    mView.updateUI(true, false);
                    break;
            }
        }
    }

    /**
     * Asks the server what kind of account the address is. The reply is AccountCheckTypeEvent,
     * handled in onAccountCheckTypeEvent.
     */
    private void doSignup(String account) {
        mEventId = FrameworksApplication.getInstance().getEventId();
        AccountController.getInstance().checkType(mEventId, account);
        mView.updateUI(false, false);
    }

    /**
     * Returns true, after showing a toast, when Wi-Fi is up and the dependency reports a WIFI_AP
     * connection method. Social login is blocked in that state.
     */
    private boolean disconnectCameraWifi() {
        if (FrameworksSystemUtils.isWifiNetWorkAvailable() && Account.getInstance().getAccountDependency().getConnectMethod() == IAccountDependency.ConnectMethod.WIFI_AP) {
            mView.showToast(FrameworksStringUtils.getInstance().getString(R.string.account_disconnect_camera_wifi_first));
            return true;
        }
        return false;
    }
}
