/*
 * Instagram target, kept only when its package is installed. It accepts only planar export types
 * and has no link icon.
 */
package com.melsatra.insta360.share.model.sharePlatform;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.model.ExportType;

public class SharePlatform_Instagram extends SharePlatform {

    @Override
    public String getId() {
        return "instagram";
    }

    @Override
    public String getName() {
        return FrameworksStringUtils.getInstance().getString(R.string.instagram_title);
    }

    @Override
    public String getPackageName() {
        return SharePlatformPackageName.INSTAGRAM;
    }

    @Override
    public int getIconResId() {
        return R.drawable.ic_ins;
    }

    @Override
    public ShareLinkIcon getShareLinkIcon() {
        return null;
    }

    @Override
    public boolean checkSupportResourceType(ExportType type) {
        // Delegates to ExportType.isPlanar, so panoramic exports fail and
        // filterUnsupportedPlatforms removes Instagram for them; a null type would throw here.
        return type.isPlanar();
    }
}
