package com.melsatra.insta360.account;

import android.app.Activity;

import com.melsatra.insta360.account.model.ApiAccount;
import com.melsatra.insta360.frameworks.StartedTestApplication;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;

/** The application the account screen tests run in: started, with a host that asks for a camera serial at sign-up. */
public class AccountTestApplication extends StartedTestApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        // Account is one per process and registers itself on the bus: set it up once
        if (Account.getInstance().getAccountDependency() == null) {
            Account.getInstance().init(new IAccountDependency() {
                public void communityAddUserInfoToDB(int uid, ApiAccount apiAccount) { }
                public void getProfileInfo(AccountPlatform platform, IGetProfileResultListener listener) { }
                public boolean isPlatformLogin(AccountPlatform platform) { return false; }
                public void getAccountName(AccountPlatform platform, IGetAccountNameResultListener listener) { }
                public void login(Activity activity, AccountPlatform platform, ILoginListener listener) { }
                public void loginOut(Activity activity, AccountPlatform platform, ILogoutListener listener) { }
                public boolean isNeedSerialAsSignup() { return true; }
                public String getSerialTutorialUrl() { return ""; }
                public void openWebLink(FrameworksActivity activity, String title, String url, boolean needToken) { }
                public ConnectMethod getConnectMethod() { return ConnectMethod.NONE; }
                public String getCameraLastConnectedSerial() { return ""; }
            });
        }
    }
}
