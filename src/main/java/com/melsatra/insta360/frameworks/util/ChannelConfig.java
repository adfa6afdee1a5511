/*
 * Reports the distribution channel read from the "Channel" meta-data entry of the application's
 * manifest, with the AppChannel constants as the known values; isDebugMode returns false
 * unconditionally.
 */
package com.melsatra.insta360.frameworks.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;

public class ChannelConfig {
    public interface AppChannel {
        String Official     = "Official";
        String GooglePlay   = "GooglePlay";
        String UmengDebug   = "UmengDebug";
    }

    public static boolean isDebugMode() {
        return false;
    }

    public static boolean isUmengDebugMode() {
        return getChannel().equals(ChannelConfig.AppChannel.UmengDebug);
    }

    public static String getChannel() {
        String channel = "";
        try {
            // An unknown package is swallowed here, and a missing key also yields the empty
            // string, which matches none of the AppChannel constants.
            ApplicationInfo appInfo = FrameworksApplication.getInstance().getPackageManager().getApplicationInfo(FrameworksApplication.getInstance().getPackageName(), PackageManager.GET_META_DATA);
            channel = appInfo.metaData.getString("Channel", "");
        } catch (PackageManager.NameNotFoundException e) {

        }
        return channel;
    }

}
