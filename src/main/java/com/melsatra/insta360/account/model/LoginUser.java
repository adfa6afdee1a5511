package com.melsatra.insta360.account.model;

import android.text.TextUtils;

import com.melsatra.insta360.account.event.AirUserLoginStatusChangedEvent;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * The signed-in user's session. getInstance() is null while nobody is signed in. The session is
 * kept in the shared preferences, so resume() brings it back after a restart.
 */
public class LoginUser {

    /**
     * Kept after sign out: the sign-in screen offers the last account again.
     */
    private static final String KEY_ACCOUNT = "app_login_user_account";
    private static final String KEY_TOKEN = "app_login_user_token";
    private static final String KEY_UID = "app_login_user_uid";
    private static final String KEY_PASSWORD_TAG = "app_login_user_password_tag";
    private static final String KEY_AVATAR = "app_login_user_avatar";

    private static LoginUser sInstance;

    private final String mAccount;
    private final String mUserToken;
    private final int mUid;
    private final String mPasswordTag;
    private String mAvatarUrl;

    private LoginUser(String account, String token, int uid, String passwordTag, String avatarUrl) {
        mAccount = account;
        mUserToken = token;
        mUid = uid;
        mPasswordTag = passwordTag;
        mAvatarUrl = avatarUrl;
    }

    public static LoginUser getInstance() {
        return sInstance;
    }

    /**
     * Starts the session of a user the server has just signed in, and stores it.
     */
    public static synchronized void build(String account, String token, int uid, String passwordTag, String avatar) {
        sInstance = new LoginUser(account, token, uid, passwordTag, avatar);
        SharedPreferenceUtils.setString(KEY_ACCOUNT, account == null ? "" : account);
        SharedPreferenceUtils.setString(KEY_TOKEN, token == null ? "" : token);
        SharedPreferenceUtils.setInt(KEY_UID, uid);
        SharedPreferenceUtils.setString(KEY_PASSWORD_TAG, passwordTag == null ? "" : passwordTag);
        SharedPreferenceUtils.setString(KEY_AVATAR, avatar == null ? "" : avatar);
    }

    /**
     * Brings back the stored session; without a stored token nobody is signed in.
     */
    public static synchronized void resume() {
        String token = SharedPreferenceUtils.getString(KEY_TOKEN, "");
        if (TextUtils.isEmpty(token)) {
            sInstance = null;
            return;
        }
        sInstance = new LoginUser(SharedPreferenceUtils.getString(KEY_ACCOUNT, ""), token,
                SharedPreferenceUtils.getInt(KEY_UID, 0), SharedPreferenceUtils.getString(KEY_PASSWORD_TAG, ""),
                SharedPreferenceUtils.getString(KEY_AVATAR, ""));
    }

    /**
     * Ends the session (sign out) and tells the login-status listeners.
     */
    public static synchronized void clean() {
        boolean wasLoggedIn = sInstance != null;
        sInstance = null;
        SharedPreferenceUtils.remove(KEY_TOKEN);
        SharedPreferenceUtils.remove(KEY_UID);
        SharedPreferenceUtils.remove(KEY_PASSWORD_TAG);
        SharedPreferenceUtils.remove(KEY_AVATAR);
        if (wasLoggedIn) {
            EventBus.getDefault().post(new AirUserLoginStatusChangedEvent(-121));
        }
    }

    public String getAccount() {
        return mAccount;
    }

    public String getUserToken() {
        return mUserToken;
    }

    public int getUid() {
        return mUid;
    }

    public String getAvatarUrl() {
        return mAvatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        mAvatarUrl = avatarUrl;
        SharedPreferenceUtils.setString(KEY_AVATAR, avatarUrl == null ? "" : avatarUrl);
    }
}
