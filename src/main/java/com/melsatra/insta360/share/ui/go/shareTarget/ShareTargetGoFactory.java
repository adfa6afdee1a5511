/*
 * Picks the share target for a platform: the More platform gets ShareTargetGoMore, and every other
 * platform, including null, which fails instanceof, gets ShareTargetGoDefault.
 */
package com.melsatra.insta360.share.ui.go.shareTarget;

import com.melsatra.insta360.share.model.sharePlatform.SharePlatform;
import com.melsatra.insta360.share.model.sharePlatform.SharePlatform_More;

public class ShareTargetGoFactory {

    public static ShareTargetGo createShareTarget(SharePlatform sharePlatform) {
        if (sharePlatform instanceof SharePlatform_More) {
            return new ShareTargetGoMore(sharePlatform);
        } else {
            return new ShareTargetGoDefault(sharePlatform);
        }
    }
}
