/*
 * A FrameworksApplication for tests whose config comes from the inner TestConfig: fixed app names,
 * directories under the app's files folder, a local id, and empty strings or zero for the user,
 * the camera and every platform key. TestConfig is a non-static inner class, so getFilesDir
 * resolves against this application. StartedTestApplication extends it.
 */
package com.melsatra.insta360.frameworks;

import android.app.Activity;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksConfig;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;

import java.util.Collections;
import java.util.Map;

/** The frameworks application the frameworks tests run in; its gallery is in the app's files folder. */
public class FrameworksTestApplication extends FrameworksApplication {

    @Override
    public FrameworksConfig getFrameworksConfig() {
        // A new TestConfig is made on each call; it holds no state of its own.
        return new TestConfig();
    }

    /** The config of the tests: no user, no camera, no platform keys. */
    protected class TestConfig extends FrameworksConfig {
        public String getAppName() { return "test"; }
        public String getAppNameForRequest() { return "test"; }
        /**
         * Both directories end in "/" so callers can append file names; the download tests expect
         * camera downloads under files/gallery/Camera01.
         */
        public String getAppDirectory() { return getFilesDir() + "/"; }
        public String getAppGalleryDirectory() { return getFilesDir() + "/gallery/"; }
        public String getAppLocalId() { return "local"; }
        /**
         * An empty token and account 0: no user is signed in.
         */
        public String getUserToken() { return ""; }
        public long getUserAccount() { return 0; }
        public String getCameraLastConnectSerial() { return ""; }
        public String getCameraLastConnectedFirmwareVersion() { return ""; }
        public Map<String, String> getCustomizedHttpRequestHeader() { return Collections.emptyMap(); }
        public DialogTheme getDialogTheme() { return DialogTheme.SimpleDialog; }
        /**
         * Whichever HeaderTheme is declared first.
         */
        public HeaderBar.HeaderTheme getHeaderTheme() { return HeaderBar.HeaderTheme.values()[0]; }
        public String getFacebookAppId() { return ""; }
        public String getGoogleApiKey() { return ""; }
        public String getQQAndQzoneAppId() { return ""; }
        public String getQQAndQzoneAppSecret() { return ""; }
        public String getWechatAppId() { return ""; }
        public String getWechatAppSecret() { return ""; }
        public String getWeiboAppId() { return ""; }
        public String getWeiboRedirectUrl() { return ""; }
        public String getWeiboScope() { return ""; }
        /**
         * Nothing happens when the last activity is destroyed.
         */
        public void onAllActivityDestroyed(Activity activity) { }
    }
}
