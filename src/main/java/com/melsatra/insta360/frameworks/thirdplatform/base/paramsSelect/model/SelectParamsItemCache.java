/*
 * Persists one chosen sharing parameter item for each platform and share type in shared
 * preferences as JSON, and rebuilds it on load. Loading returns null for any platform other than
 * FACEBOOK or WEIBO. It falls back to a default "everyone" item when nothing is stored or the
 * stored JSON fails to parse, and otherwise hands the parsed object to that platform's item class.
 * Saving writes the item's toJson output under the same key the loader reads, so the two key
 * expressions must stay identical.
 */
package com.melsatra.insta360.frameworks.thirdplatform.base.paramsSelect.model;

import com.melsatra.insta360.frameworks.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi;
import com.melsatra.insta360.frameworks.thirdplatform.platform.facebook.FbParamsItemItem;
import com.melsatra.insta360.frameworks.thirdplatform.platform.weibo.WbParamsItemItem;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectParamsItemCache {

    public static ISelectParamsItem loadSelectParamsItemCache(IThirdPlatformApi.Platform platform, IThirdPlatformApi.Type type) {
        // Only these two platforms have item classes, so any other platform gets null without
        // reading preferences.
        if (!(platform == IThirdPlatformApi.Platform.FACEBOOK || platform == IThirdPlatformApi.Platform.WEIBO)) {
            return null;
        }
        // The key is platform name, underscore, type name, then a fixed suffix; for example WEIBO
        // with a type named T gives "WEIBO_T_third_platform_params_cache".
        String cacheJsonStr = SharedPreferenceUtils.getString(platform.name() + "_" + type.name() + "_third_platform_params_cache", null);
        if (cacheJsonStr == null) {
            return getDefaultGetPermissionsParams(platform);
        } else {
            return createGetPermissionsParams(platform, cacheJsonStr);
        }
    }

    public static ISelectParamsItem createGetPermissionsParams(IThirdPlatformApi.Platform platform, String cacheJsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(cacheJsonStr);
            switch (platform) {
                case WEIBO:
                    return new WbParamsItemItem(jsonObject);
                case FACEBOOK:
                    return new FbParamsItemItem(jsonObject);
                default:
                    return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return getDefaultGetPermissionsParams(platform);
        }
    }

    /**
     * Both defaults use the id "everyone" with the localized privacy_world label; the FACEBOOK
     * item also names the TimeLine group and passes null as its last argument.
     */
    private static ISelectParamsItem getDefaultGetPermissionsParams(IThirdPlatformApi.Platform platform) {
        switch (platform) {
            case WEIBO:
                return new WbParamsItemItem("everyone", FrameworksStringUtils.getInstance().getString(R.string.privacy_world));
            case FACEBOOK:
                return new FbParamsItemItem(FbParamsItemItem.GroupKey.TimeLine, "everyone", FrameworksStringUtils.getInstance().getString(R.string.privacy_world), null);
            default:
                return null;
        }
    }

    public static void saveSelectParamsItemCache(IThirdPlatformApi.Platform platform, IThirdPlatformApi.Type type, ISelectParamsItem iGetPermissionsParamsItem) {
        // The item must be non-null; its toJson output is what createGetPermissionsParams parses
        // back on the next load.
        SharedPreferenceUtils.setString(platform.name() + "_" + type.name() + "_third_platform_params_cache", iGetPermissionsParamsItem.toJson().toString());
    }

}
