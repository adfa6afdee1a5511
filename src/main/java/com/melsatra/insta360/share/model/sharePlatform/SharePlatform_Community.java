/*
 * Community share target. It has no package name, and isInstalled is forced to true so install
 * filtering never drops it. It accepts every export type and has no link icon.
 */
package com.melsatra.insta360.share.model.sharePlatform;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.share.R;

public class SharePlatform_Community extends SharePlatform {

    @Override
    public String getId() {
        return "community";
    }

    @Override
    public boolean isInstalled() {
        return true;
    }

    @Override
    public String getName() {
        return FrameworksStringUtils.getInstance().getString(R.string.insta_community_title);
    }

    @Override
    public String getPackageName() {
        return null;
    }

    @Override
    public int getIconResId() {
        return R.drawable.share_ic_community;
    }

    @Override
    public ShareLinkIcon getShareLinkIcon() {
        return null;
    }
}
