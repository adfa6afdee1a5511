/* Stand-in for the Weibo SDK's OAuth2 token: a value holder kept in a Bundle (uid, access_token, refresh_token, expires_in). */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {

    private final Bundle mBundle;

    public Oauth2AccessToken(Bundle bundle) {
        mBundle = bundle == null ? new Bundle() : bundle;
    }

    /** Valid when there is a token and its expiry time lies in the future. */
    public boolean isSessionValid() {
        return !TextUtils.isEmpty(getToken()) && getExpiresTime() > System.currentTimeMillis();
    }

    public Bundle getBundle() {
        return mBundle;
    }

    public String getUid() {
        return mBundle.getString("uid", "");
    }

    public String getToken() {
        return mBundle.getString("access_token", "");
    }

    public String getRefreshToken() {
        return mBundle.getString("refresh_token", "");
    }

    /** Absolute expiry time in ms since the epoch; 0 when unknown. */
    public long getExpiresTime() {
        return mBundle.getLong("expires_time", 0L);
    }
}
