/* Stand-in for the Weibo SDK's token store: keeps the token in SharedPreferences; refreshing needs the Weibo service, so it fails through the listener. */
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class AccessTokenKeeper {

    private static final String PREFS = "weibo_access_token";

    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        if (context == null || token == null) {
            return;
        }
        prefs(context).edit()
                .putString("uid", token.getUid())
                .putString("access_token", token.getToken())
                .putString("refresh_token", token.getRefreshToken())
                .putLong("expires_time", token.getExpiresTime())
                .apply();
    }

    /** Never null: an empty token (expiry 0) when nothing is stored. */
    public static Oauth2AccessToken readAccessToken(Context context) {
        Bundle bundle = new Bundle();
        if (context != null) {
            SharedPreferences p = prefs(context);
            bundle.putString("uid", p.getString("uid", ""));
            bundle.putString("access_token", p.getString("access_token", ""));
            bundle.putString("refresh_token", p.getString("refresh_token", ""));
            bundle.putLong("expires_time", p.getLong("expires_time", 0L));
        }
        return new Oauth2AccessToken(bundle);
    }

    public static void clear(Context context) {
        if (context != null) {
            prefs(context).edit().clear().apply();
        }
    }

    /**
     * The listener hears the failure before this returns and the stored token is left as it is;
     * the Weibo SDK instead asks its OAuth service for a new token.
     */
    public static void refreshToken(String appKey, Context context, RequestListener listener) {
        if (listener != null) {
            listener.onWeiboException(new WeiboException("Weibo service not available"));
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
