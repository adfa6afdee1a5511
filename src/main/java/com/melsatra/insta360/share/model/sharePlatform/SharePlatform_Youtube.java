/*
 * Describes a share target with a fixed id, icon, localized title and app package. It has no link
 * icon style and accepts only video export types.
 */
package com.melsatra.insta360.share.model.sharePlatform;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.model.ExportType;

public class SharePlatform_Youtube extends SharePlatform {

    @Override
    public String getId() {
        return "youtube";
    }

    @Override
    public int getIconResId() {
        return R.drawable.youtube;
    }

    @Override
    public String getName() {
        return FrameworksStringUtils.getInstance().getString(R.string.youtube_title);
    }

    @Override
    public String getPackageName() {
        return "com.google.android.youtube";
    }

    @Override
    public ShareLinkIcon getShareLinkIcon() {
        return null;
    }

    @Override
    public boolean checkSupportResourceType(ExportType exportType) {
        // Any type whose isVideo() is false is rejected; exportType must be non-null since it is
        // dereferenced.
        return exportType.isVideo();
    }

}
