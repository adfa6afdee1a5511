/*
 * Builds single key/value pairs that callers can attach to an analytics event: login state,
 * reporting area, Wi-Fi availability, whether a post belongs to the current user, and the post's
 * type name. Each method reads the current state at call time, either from the Community
 * singleton's dependency or from framework helpers. It returns a new AbstractMap.SimpleEntry whose
 * value is a string.
 */
package com.melsatra.insta360.community.analytics;

import com.melsatra.insta360.community.Community;
import com.melsatra.insta360.community.util.CommunityUtils;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

import java.util.AbstractMap;
import java.util.Map;

public class CommunityUmengUtils {
    private static final String KEY_IS_LOGIN = "isLogin";
    private static final String KEY_LOCAL = "local";
    private static final String KEY_WIFI_AVAILABLE = "wifiAvailable";
    private static final String KEY_USER_MODE = "userMode";
    private static final String KEY_POST_TYPE = "postType";
    static public Map.Entry<String, String> getIsLogin() {
        // The value is true when the dependency reports a non-null login user, and false
        // otherwise.
        return new AbstractMap.SimpleEntry<>(KEY_IS_LOGIN, !Community.getInstance().getCommunityDependency().isLoginUserNull()? "true" : "false");
    }

    static public Map.Entry<String, String> getLocal() {
        String area = Community.getInstance().getCommunityDependency().getAnalyticsLocal();
        // A null area is reported as Unknown, so this entry never carries a null value.
        if(area != null){
            return new AbstractMap.SimpleEntry<>(KEY_LOCAL, area);
        }else{
            return new AbstractMap.SimpleEntry<>(KEY_LOCAL, "Unknown");
        }
    }

    static public Map.Entry<String, String> getWifiState() {
        return new AbstractMap.SimpleEntry<>(KEY_WIFI_AVAILABLE, FrameworksSystemUtils.isWifiNetWorkAvailable() ? "true" : "false");
    }

    static Map.Entry<String, String> getUserMode(int postUserId) {
        return new AbstractMap.SimpleEntry<>(KEY_USER_MODE, CommunityUtils.isMySelf(postUserId) ? "Self" : "Custom");
    }

    static Map.Entry<String, String> getPostType(int postType) {
        String type;
        // Maps numeric post types to names; for example, 2 becomes PanoVideo. Any value outside 1
        // to 5, such as 0 or 6, becomes UnKnown, spelled with a capital K.
        switch (postType) {
            case 5:
                type = "Album";
                break;
            case 4:
                type = "NormalVideo";
                break;
            case 3:
                type = "NormalPhoto";
                break;
            case 2:
                type = "PanoVideo";
                break;
            case 1:
                type = "PanoPhoto";
                break;
            default:
                type = "UnKnown";
        }
        return new AbstractMap.SimpleEntry<>(KEY_POST_TYPE, type);
    }
}
