/* Stand-in for the Umeng share SDK's platform keys: keeps the QQ/Qzone app id and secret. */
package com.umeng.socialize;

public class PlatformConfig {

    private static String sQQZoneAppId;
    private static String sQQZoneAppSecret;

    public static void setQQZone(String appId, String appSecret) {
        sQQZoneAppId = appId;
        sQQZoneAppSecret = appSecret;
    }
}
