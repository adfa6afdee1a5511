package com.melsatra.insta360.frameworks.thirdplatform;

import android.app.Activity;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksConfig;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;

import java.util.Collections;
import java.util.Map;

/** The frameworks application the third-platform tests run in: started, with test platform keys. */
public class ThirdPlatformTestApplication extends FrameworksApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        mIsAppProcessLaunchedSuccessfully = true;
    }

    @Override
    public FrameworksConfig getFrameworksConfig() {
        return new FrameworksConfig() {
            public String getAppName() { return "test"; }
            public String getAppNameForRequest() { return "test"; }
            public String getAppDirectory() { return getFilesDir() + "/"; }
            public String getAppGalleryDirectory() { return getFilesDir() + "/gallery/"; }
            public String getAppLocalId() { return "local"; }
            public String getUserToken() { return ""; }
            public long getUserAccount() { return 0; }
            public String getCameraLastConnectSerial() { return ""; }
            public String getCameraLastConnectedFirmwareVersion() { return ""; }
            public Map<String, String> getCustomizedHttpRequestHeader() { return Collections.emptyMap(); }
            public DialogTheme getDialogTheme() { return DialogTheme.SimpleDialog; }
            public HeaderBar.HeaderTheme getHeaderTheme() { return HeaderBar.HeaderTheme.values()[0]; }
            public String getFacebookAppId() { return "fb-app"; }
            public String getGoogleApiKey() { return "google-key"; }
            public String getQQAndQzoneAppId() { return "qq-app"; }
            public String getQQAndQzoneAppSecret() { return "qq-secret"; }
            public String getWechatAppId() { return "wx-app"; }
            public String getWechatAppSecret() { return "wx-secret"; }
            public String getWeiboAppId() { return "wb-app"; }
            public String getWeiboRedirectUrl() { return "https://wb.example/redirect"; }
            public String getWeiboScope() { return "all"; }
            public void onAllActivityDestroyed(Activity activity) { }
        };
    }
}
