/*
 * Describes an open-link entry that is tied to no app. It has no package name, reports itself
 * installed so that it stays available, and supports no export type.
 */
package com.melsatra.insta360.share.model.sharePlatform;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.model.ExportType;

public class SharePlatform_OpenLink extends SharePlatform {

    @Override
    public String getId() {
        return "open_link";
    }

    @Override
    public int getIconResId() {
        return R.drawable.ic_open_link;
    }

    @Override
    public String getName() {
        return FrameworksStringUtils.getInstance().getString(R.string.open_link_title);
    }

    @Override
    public String getPackageName() {
        // Null, since this entry names no app package; isInstalled below returns true without
        // using it.
        return null;
    }

    @Override
    public ShareLinkIcon getShareLinkIcon() {
        return null;
    }

    @Override
    public boolean isInstalled() {
        return true;
    }

    @Override
    public boolean checkSupportResourceType(ExportType exportType) {
        // Returns false whatever export type is passed in.
        return false;
    }

}
