/*
 * Describes one share target with a fixed id, icon, localized title and target app package, and
 * sets no link-thumbnail style.
 */
package com.melsatra.insta360.share.model.sharePlatform;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.share.R;

public class SharePlatform_NeoShare extends SharePlatform {

    @Override
    public String getId() {
        return "neoshare";
    }

    @Override
    public int getIconResId() {
        return R.drawable.ic_share_shijie;
    }

    @Override
    public String getName() {
        return FrameworksStringUtils.getInstance().getString(R.string.neoshare_title);
    }

    @Override
    public String getPackageName() {
        return "cn.nubia.neoshare";
    }

    @Override
    public ShareLinkIcon getShareLinkIcon() {
        // Null means this target asks for no link-thumbnail style.
        return null;
    }

}
