/*
 * Android package names that platform subclasses return from getPackageName.
 * SharePlatform.isInstalled checks them to decide whether a target app is on the device.
 */
package com.melsatra.insta360.share.model.sharePlatform;

public interface SharePlatformPackageName {

    String FACEBOOK = "com.facebook.katana";
    String MESSENGER = "com.facebook.orca";
    String YOUTUBE = "com.google.android.youtube";

    String WHATSAPP = "com.whatsapp";
    String LINE = "jp.naver.line.android";
    String KAKAOTALK = "com.kakao.talk";
    String KAKAOSTORY = "com.kakao.story";
    String TWITTER = "com.twitter.android";
    String VIMEO = "com.vimeo.android.videoapp";
    String TIK_TOK = "com.ss.android.ugc.aweme";

    /**
     * Returned by both the WeChat and the Moments platforms, so both are kept or dropped together
     * when install filtering runs.
     */
    String WECHAT = "com.tencent.mm";
    String QQ = "com.tencent.mobileqq";
    String QZONE = "com.qzone";
    String SINA = "com.sina.weibo";
    String NEOSHARE = "cn.nubia.neoshare";

    String INSTAGRAM = "com.instagram.android";
    String SNAPCHAT = "com.snapchat.android";
    String VEER = "com.velotech.veer";

    String GOOGLE_STREET_VIEW = "com.google.android.street";
}
