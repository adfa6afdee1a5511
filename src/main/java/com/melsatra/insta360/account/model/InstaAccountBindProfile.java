package com.melsatra.insta360.account.model;

/**
 * A third-party platform's profile of the signed-in user, as the host hands it to the account
 * module: avatar URL, name on the platform, the platform's token and its raw user data (JSON text).
 */
public class InstaAccountBindProfile {

    public String mAvatarUrl;
    public String mName;
    public String mToken;
    public String mUserData;
}
