/*
 * Builds key/value pairs to attach to analytics events from the share dependency's state. Login
 * state becomes "true" or "false" under "isLogin". A null local value falls back to "Unknown".
 * getModel returns null for any item.
 */
package com.melsatra.insta360.share.analytics.umeng;

import com.melsatra.insta360.share.Share;
import com.melsatra.insta360.share.model.shareUploadItem.CommunityUploadItem;

import java.util.AbstractMap;
import java.util.Map;

public class ShareUmengUtils {
    private static final String KEY_IS_LOGIN = "isLogin";
    private static final String KEY_LOCAL = "local";

    public static Map.Entry<String, String> getIsLoginEntry() {
        // The value is "false" when the dependency reports a null login user, otherwise "true".
        return new AbstractMap.SimpleEntry<>(KEY_IS_LOGIN,
                Share.getInstance().getShareDependency().isLoginUserNull() ? "false" : "true");
    }

    public static Map.Entry<String, String> getLocal() {
        String local = Share.getInstance().getShareDependency().getAnalyticsLocal();
        if (local != null) {
            return new AbstractMap.SimpleEntry<>(KEY_LOCAL, local);
        }
        return new AbstractMap.SimpleEntry<>(KEY_LOCAL, "Unknown");
    }

    public static String getModel(CommunityUploadItem communityUploadItem) {
        return null;
    }

}
