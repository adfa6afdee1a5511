/*
 * Line target, kept only when its package is installed. It accepts every export type and uses the
 * circular panoramic thumbnail for link shares.
 */
package com.melsatra.insta360.share.model.sharePlatform;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.share.R;

public class SharePlatform_Line extends SharePlatform {

    @Override
    public String getId() {
        return "line";
    }

    @Override
    public String getName() {
        return FrameworksStringUtils.getInstance().getString(R.string.line_title);
    }

    @Override
    public String getPackageName() {
        return SharePlatformPackageName.LINE;
    }

    @Override
    public int getIconResId() {
        return R.drawable.line;
    }

    @Override
    public ShareLinkIcon getShareLinkIcon() {
        return ShareLinkIcon.PanoCircleThumb;
    }
}
