/*
 * Describes a share target with a fixed id, icon, localized title and app package. It has no link
 * icon style, and it supports only planar export types.
 */
package com.melsatra.insta360.share.model.sharePlatform;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.model.ExportType;

public class SharePlatform_SnapChat extends SharePlatform {

    @Override
    public String getId() {
        return "snapchat";
    }

    @Override
    public int getIconResId() {
        return R.drawable.snapchat_big;
    }

    @Override
    public String getName() {
        return FrameworksStringUtils.getInstance().getString(R.string.snapchat_title);
    }

    @Override
    public String getPackageName() {
        return "com.snapchat.android";
    }

    @Override
    public ShareLinkIcon getShareLinkIcon() {
        return null;
    }

    @Override
    public boolean checkSupportResourceType(ExportType exportType) {
        // Any export type whose isPlanar() is false is filtered out; exportType must be non-null
        // since it is dereferenced.
        return exportType.isPlanar();
    }

}
