package com.melsatra.insta360.account;

import android.app.Activity;

import com.melsatra.insta360.account.model.ApiAccount;
import com.melsatra.insta360.account.model.InstaAccountBindProfile;
import com.melsatra.insta360.frameworks.StartedTestApplication;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The application the account screen tests run in: started, with a host that asks for a camera serial at sign-up
 * and whose third-party platforms sign in at once (no platform app here).
 */
public class AccountTestApplication extends StartedTestApplication {

    /** The host's third-party sign-ins: platform -> the user's name there. A login adds one, a logout drops it. */
    public static final Map<IAccountDependency.AccountPlatform, String> sPlatformNames = new ConcurrentHashMap<>();

    /** The name the next third-party login signs in as; the platform's token is made from it. */
    public static volatile String sNextLoginName = "Frank";

    @Override
    public void onCreate() {
        super.onCreate();
        // Account is one per process and registers itself on the bus: set it up once
        if (Account.getInstance().getAccountDependency() == null) {
            Account.getInstance().init(new IAccountDependency() {
                public void communityAddUserInfoToDB(int uid, ApiAccount apiAccount) { }
                public void getProfileInfo(AccountPlatform platform, IGetProfileResultListener listener) {
                    String name = sPlatformNames.get(platform);
                    if (name == null) {
                        listener.onError(-1);
                        return;
                    }
                    InstaAccountBindProfile profile = new InstaAccountBindProfile();
                    profile.mName = name;
                    profile.mToken = "token-" + name;
                    profile.mAvatarUrl = "";
                    profile.mUserData = "{}";
                    listener.onSuccess(profile);
                }
                public boolean isPlatformLogin(AccountPlatform platform) { return sPlatformNames.containsKey(platform); }
                public void getAccountName(AccountPlatform platform, IGetAccountNameResultListener listener) {
                    String name = sPlatformNames.get(platform);
                    if (name == null) {
                        listener.onError(-1);
                    } else {
                        listener.onSuccess(name);
                    }
                }
                public void login(Activity activity, AccountPlatform platform, ILoginListener listener) {
                    sPlatformNames.put(platform, sNextLoginName);
                    listener.onSuccess();
                }
                public void loginOut(Activity activity, AccountPlatform platform, ILogoutListener listener) {
                    sPlatformNames.remove(platform);
                    listener.onSuccess();
                }
                public boolean isNeedSerialAsSignup() { return true; }
                public String getSerialTutorialUrl() { return ""; }
                public void openWebLink(FrameworksActivity activity, String title, String url, boolean needToken) { }
                public ConnectMethod getConnectMethod() { return ConnectMethod.NONE; }
                public String getCameraLastConnectedSerial() { return ""; }
            });
        }
    }
}
