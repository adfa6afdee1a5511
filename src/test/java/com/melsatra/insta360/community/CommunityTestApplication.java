package com.melsatra.insta360.community;

import com.melsatra.insta360.frameworks.StartedTestApplication;
import com.melsatra.insta360.frameworks.app.FrameworksConfig;

/** The started test application whose user token a test sets (a session of the web-server stand-in; "" = nobody). */
public class CommunityTestApplication extends StartedTestApplication {

    public static String sToken = "";

    @Override
    public FrameworksConfig getFrameworksConfig() {
        return new TestConfig() {
            @Override
            public String getUserToken() {
                return sToken;
            }
        };
    }
}
