/*
 * Android application package names of third-party apps, available as values a share target can
 * return from getPackageName.
 */
package com.melsatra.insta360.share.model.target;

/**
 * Fields declared in an interface are implicitly public static final, so each name is a
 * compile-time constant that can be referenced without an instance.
 */
public interface ShareTargetPackageName {

    String WECHAT = "com.tencent.mm";
    String WHATSAPP = "com.whatsapp";
    String FACEBOOK = "com.facebook.katana";
    String TWITTER = "com.twitter.android";
    String SINA = "com.sina.weibo";
    String TIK_TOK = "com.ss.android.ugc.aweme";
    String SNAPCHAT = "com.snapchat.android";
    String VEER = "com.velotech.veer";
    String GOOGLE_STREET_VIEW = "com.google.android.street";
    String LINE = "jp.naver.line.android";
    String KAKAOTALK = "com.kakao.talk";
    String KAKAOSTORY = "com.kakao.story";
    String QQ = "com.tencent.mobileqq";
    String QZONE = "com.qzone";
    String YOUTUBE = "com.google.android.youtube";
    String MESSENGER = "com.facebook.orca";
    String INSTAGRAM = "com.instagram.android";
    String VIMEO = "com.vimeo.android.videoapp";
    String NEOSHARE = "cn.nubia.neoshare";
}
