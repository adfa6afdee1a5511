/*
 * Lists the ways a share can be carried out: by link, by resource, by opening an app or by the
 * system panel.
 */
package com.melsatra.insta360.share.model;

public enum ShareWay {

    InstaLink,
    SystemApiLink,
    ThirdPlatformApiLink,
    CopyLink,
    OpenLink,
    ThirdPlatformApiResource,   // 第三方分享接口+资源
    SystemApiResource,
    OpenApp,
    OpenSystemSharePanel
}
