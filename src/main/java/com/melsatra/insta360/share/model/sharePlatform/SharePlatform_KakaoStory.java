/*
 * KakaoStory target, kept only when its package is installed. It accepts every export type and has
 * no link icon.
 */
package com.melsatra.insta360.share.model.sharePlatform;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.share.R;

public class SharePlatform_KakaoStory extends SharePlatform {

    @Override
    public String getId() {
        return "kakaostory";
    }

    @Override
    public String getName() {
        return FrameworksStringUtils.getInstance().getString(R.string.kakaostory_title);
    }

    @Override
    public String getPackageName() {
        return SharePlatformPackageName.KAKAOSTORY;
    }

    @Override
    public int getIconResId() {
        return R.drawable.kakaostory;
    }

    @Override
    public ShareLinkIcon getShareLinkIcon() {
        return null;
    }
}
