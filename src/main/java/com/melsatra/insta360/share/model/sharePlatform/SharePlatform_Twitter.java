/*
 * Describes a share target with a fixed id, icon, localized title and app package, and picks the
 * square panorama thumbnail as its link icon style.
 */
package com.melsatra.insta360.share.model.sharePlatform;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.share.R;

public class SharePlatform_Twitter extends SharePlatform {

    @Override
    public String getId() {
        return "twitter";
    }

    @Override
    public int getIconResId() {
        return R.drawable.twitter;
    }

    @Override
    public String getName() {
        return FrameworksStringUtils.getInstance().getString(R.string.twitter_title);
    }

    @Override
    public String getPackageName() {
        return "com.twitter.android";
    }

    @Override
    public ShareLinkIcon getShareLinkIcon() {
        // The other entries here return PanoCircleThumb or null instead.
        return ShareLinkIcon.PanoSquareThumb;
    }

}
