/*
 * Facebook target, kept only when the Facebook package is installed. It accepts every export type
 * through the base default and uses the square panoramic thumbnail for link shares.
 */
package com.melsatra.insta360.share.model.sharePlatform;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.share.R;

public class SharePlatform_Facebook extends SharePlatform {

    private static Logger sLogger = Logger.getLogger(SharePlatform_Facebook.class);

    @Override
    public String getId() {
        return "facebook";
    }

    @Override
    public String getName() {
        return FrameworksStringUtils.getInstance().getString(R.string.facebook_title);
    }

    @Override
    public String getPackageName() {
        return SharePlatformPackageName.FACEBOOK;
    }

    @Override
    public int getIconResId() {
        return R.drawable.facebook;
    }

    @Override
    public ShareLinkIcon getShareLinkIcon() {
        return ShareLinkIcon.PanoSquareThumb;
    }
}
