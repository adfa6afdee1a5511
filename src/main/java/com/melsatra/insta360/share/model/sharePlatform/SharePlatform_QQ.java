/*
 * Describes a share target with a fixed id, icon, localized title and app package, and returns the
 * circular panorama thumbnail as its link icon style.
 */
package com.melsatra.insta360.share.model.sharePlatform;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.share.R;

public class SharePlatform_QQ extends SharePlatform {

    @Override
    public String getId() {
        return "qq";
    }

    @Override
    public int getIconResId() {
        return R.drawable.qq;
    }

    @Override
    public String getName() {
        return FrameworksStringUtils.getInstance().getString(R.string.qq_title);
    }

    @Override
    public String getPackageName() {
        // The QZone entry returns this same package name.
        return "com.tencent.mobileqq";
    }

    @Override
    public ShareLinkIcon getShareLinkIcon() {
        return ShareLinkIcon.PanoCircleThumb;
    }

}
