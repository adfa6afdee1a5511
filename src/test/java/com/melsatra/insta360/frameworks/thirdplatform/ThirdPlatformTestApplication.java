/*
 * The application the third-platform tests run in. It extends StartedTestApplication and builds
 * its FrameworksConfig from an anonymous TestConfig, which returns fixed test ids, secrets, a
 * redirect URL and a scope for Facebook, Google, QQ, WeChat and Weibo, so each platform's SDK
 * setup receives non-empty values.
 */
package com.melsatra.insta360.frameworks.thirdplatform;

import com.melsatra.insta360.frameworks.StartedTestApplication;
import com.melsatra.insta360.frameworks.app.FrameworksConfig;

/** The frameworks application the third-platform tests run in: started, with test platform keys. */
public class ThirdPlatformTestApplication extends StartedTestApplication {

    @Override
    public FrameworksConfig getFrameworksConfig() {
        // Builds a new config object on every call. Any getter not overridden here keeps the
        // TestConfig answer.
        return new TestConfig() {
            public String getFacebookAppId() { return "fb-app"; }
            public String getGoogleApiKey() { return "google-key"; }
            public String getQQAndQzoneAppId() { return "qq-app"; }
            public String getQQAndQzoneAppSecret() { return "qq-secret"; }
            public String getWechatAppId() { return "wx-app"; }
            public String getWechatAppSecret() { return "wx-secret"; }
            public String getWeiboAppId() { return "wb-app"; }
            public String getWeiboRedirectUrl() { return "https://wb.example/redirect"; }
            public String getWeiboScope() { return "all"; }
        };
    }
}
