/*
 * Copy-link target with no package name and no link icon. It keeps the base isInstalled, so
 * whether install filtering keeps it depends on the package lookup made with a null package name.
 */
package com.melsatra.insta360.share.model.sharePlatform;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.share.R;

public class SharePlatform_CopyLink extends SharePlatform {

    @Override
    public String getId() {
        return "copy_link";
    }

    @Override
    public String getName() {
        return FrameworksStringUtils.getInstance().getString(R.string.copy_link_title);
    }

    @Override
    public String getPackageName() {
        return null;
    }

    @Override
    public int getIconResId() {
        return R.drawable.ic_copy_link;
    }

    @Override
    public ShareLinkIcon getShareLinkIcon() {
        return null;
    }
}
