/*
 * Lists what the account module needs from the host app: third-party platform sign-in and
 * sign-out, profile and account-name lookup, saving community user data, camera connection
 * details, the serial-signup setting and tutorial URL, and opening web pages. Platform operations
 * report back asynchronously through the listener interfaces declared here rather than through
 * return values. Account forwards its platform calls straight to this dependency, so an
 * implementation must be supplied through Account.init before those calls are made.
 */
package com.melsatra.insta360.account;

import android.app.Activity;

import com.melsatra.insta360.account.model.ApiAccount;
import com.melsatra.insta360.account.model.InstaAccountBindProfile;
import com.melsatra.insta360.frameworks.IDependency;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;

public interface IAccountDependency extends IDependency {

    /**
     * Display names are read from string resources when the enum class first loads.
     * FrameworksStringUtils must therefore be ready before any AccountPlatform is touched, and a
     * later language change is not reflected in the stored names.
     */
    enum AccountPlatform {
        Facebook(FrameworksStringUtils.getInstance().getString(R.string.facebook_title)),
        Weibo(FrameworksStringUtils.getInstance().getString(R.string.weibo_title)),
        Wechat(FrameworksStringUtils.getInstance().getString(R.string.weixin_title));

        String name;

        AccountPlatform(String platform) {
            this.name = platform;
        }
    }

    /**
     * Value type of getConnectMethod; NONE is one of the four constants, next to Wi-Fi AP, adapter
     * and BLE.
     */
    enum ConnectMethod {
        NONE,
        WIFI_AP,
        ADAPTER,
        BLE
    }

    void communityAddUserInfoToDB(int uid, ApiAccount apiAccount);

    void getProfileInfo(AccountPlatform platform, IGetProfileResultListener getProfileResultListener);

    boolean isPlatformLogin(AccountPlatform platform);

    void getAccountName(AccountPlatform platform, IGetAccountNameResultListener getAccountNameResultListener);

    void login(Activity activity, AccountPlatform platform, ILoginListener loginListener);

    void loginOut(Activity activity, AccountPlatform platform, ILogoutListener logoutListener);

    interface IGetProfileResultListener {

        void onSuccess(InstaAccountBindProfile instaAccountBindProfile);

        void onError(int errorCode);

    }

    interface IGetAccountNameResultListener {

        void onSuccess(String accountName);

        void onError(int errorCode);

    }

    /**
     * Login and logout listeners also have onCancel, and only a login error carries a message in
     * addition to its code.
     */
    interface ILoginListener {

        void onSuccess();

        void onError(int errorCode, String msg);

        void onCancel();

    }

    interface ILogoutListener {

        void onSuccess();

        void onError(int errorCode);

        void onCancel();

    }

    boolean isNeedSerialAsSignup();

    String getSerialTutorialUrl();

    void openWebLink(FrameworksActivity activity, String title, String url, boolean needToken);

    ConnectMethod getConnectMethod();

    String getCameraLastConnectedSerial();

}
