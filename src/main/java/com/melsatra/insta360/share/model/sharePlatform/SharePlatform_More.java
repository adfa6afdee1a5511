/*
 * More target. isInstalled is forced to true, while its name and package are null.
 */
package com.melsatra.insta360.share.model.sharePlatform;

import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.model.ExportType;

public class SharePlatform_More extends SharePlatform {

    @Override
    public String getId() {
        return "more";
    }

    @Override
    public boolean isInstalled() {
        return true;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public String getPackageName() {
        return null;
    }

    @Override
    public int getIconResId() {
        return R.drawable.share_ic_more;
    }

    @Override
    public ShareLinkIcon getShareLinkIcon() {
        return null;
    }

    @Override
    public boolean checkSupportResourceType(ExportType type) {
        // Rejects every export type, so filterUnsupportedPlatforms always removes this platform.
        return false;
    }
}
