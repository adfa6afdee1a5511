/*
 * Messenger target, kept only when its package is installed. It accepts every export type and uses
 * the square panoramic thumbnail for link shares.
 */
package com.melsatra.insta360.share.model.sharePlatform;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.share.R;

public class SharePlatform_Messenger extends SharePlatform {

    @Override
    public String getId() {
        return "messenger";
    }

    @Override
    public String getName() {
        return FrameworksStringUtils.getInstance().getString(R.string.messenger_title);
    }

    @Override
    public String getPackageName() {
        return SharePlatformPackageName.MESSENGER;
    }

    @Override
    public int getIconResId() {
        return R.drawable.messenger;
    }

    @Override
    public ShareLinkIcon getShareLinkIcon() {
        return ShareLinkIcon.PanoSquareThumb;
    }
}
