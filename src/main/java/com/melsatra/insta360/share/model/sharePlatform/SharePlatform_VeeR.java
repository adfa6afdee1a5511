/*
 * Describes a share target with a fixed id, icon, localized title and app package. It has no link
 * icon style and supports no export type.
 */
package com.melsatra.insta360.share.model.sharePlatform;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.model.ExportType;

public class SharePlatform_VeeR extends SharePlatform {

    @Override
    public String getId() {
        return "veer";
    }

    @Override
    public int getIconResId() {
        return R.drawable.share_ic_veer;
    }

    @Override
    public String getName() {
        return FrameworksStringUtils.getInstance().getString(R.string.veer_title);
    }

    @Override
    public String getPackageName() {
        return "com.velotech.veer";
    }

    @Override
    public ShareLinkIcon getShareLinkIcon() {
        return null;
    }

    @Override
    public boolean checkSupportResourceType(ExportType exportType) {
        // Returns false for any input, so this target passes this check for no export type at all.
        return false;
    }
}
