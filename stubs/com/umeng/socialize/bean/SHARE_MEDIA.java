/* Stand-in for the Umeng share SDK's platform names (the two the app shares to). */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ,
    QZONE
}
