package com.melsatra.insta360.frameworks.thirdplatform.base.account.model;

/**
 * The signed-in user as the platform reports it. mToken is the id the web server binds the
 * account with; mUserData is the platform's whole answer as JSON text.
 */
public class ThirdPlatformAuthProfile {
    public String mId;
    public String mName;
    public String mToken;
    public String mAvatarUrl;
    public String mUserData;
}
