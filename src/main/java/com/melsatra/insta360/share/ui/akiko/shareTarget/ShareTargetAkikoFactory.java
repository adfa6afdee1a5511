/*
 * Chooses a ShareTargetAkiko policy from a SharePlatform's string id and builds a new target
 * wrapping the given platform on every call. The twelve listed ids are matched exactly, including
 * case; any other id falls back to ShareTargetAkikoDefault.
 */
package com.melsatra.insta360.share.ui.akiko.shareTarget;

import com.melsatra.insta360.share.model.sharePlatform.SharePlatform;

public class ShareTargetAkikoFactory {

    public static ShareTargetAkiko createShareTarget(SharePlatform sharePlatform) {
        // A switch on a String throws NullPointerException when getId() returns null, so platforms
        // passed here need a non-null id.
        switch (sharePlatform.getId()) {
            case "facebook":
                return new ShareTargetAkikoFacebook(sharePlatform);
            case "google_street_view":
                return new ShareTargetAkikoGoogleStreetView(sharePlatform);
            case "more":
                return new ShareTargetAkikoMore(sharePlatform);
            case "qzone":
                return new ShareTargetAkikoQZone(sharePlatform);
            case "veer":
                return new ShareTargetAkikoVeeR(sharePlatform);
            case "weibo":
                return new ShareTargetAkikoWeibo(sharePlatform);
            case "youtube":
                return new ShareTargetAkikoYoutube(sharePlatform);
            case "neoshare":
                return new ShareTargetAkikoNeoShare(sharePlatform);
            case "community":
                return new ShareTargetAkikoCommunity(sharePlatform);
            case "link":
                return new ShareTargetAkikoLink(sharePlatform);
            case "local":
                return new ShareTargetAkikoLocal(sharePlatform);
            case "wechat":
                return new ShareTargetAkikoWeChat(sharePlatform);
            default:
                return new ShareTargetAkikoDefault(sharePlatform);
        }
    }

}
