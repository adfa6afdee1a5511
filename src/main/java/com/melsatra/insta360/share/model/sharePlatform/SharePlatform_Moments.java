/*
 * Moments target. It reports the WeChat package, so it is kept exactly when WeChat is installed.
 * It accepts every export type and uses the circular panoramic thumbnail.
 */
package com.melsatra.insta360.share.model.sharePlatform;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.share.R;

public class SharePlatform_Moments extends SharePlatform {

    @Override
    public String getId() {
        return "moments";
    }

    @Override
    public String getName() {
        return FrameworksStringUtils.getInstance().getString(R.string.circle_title);
    }

    @Override
    public String getPackageName() {
        return SharePlatformPackageName.WECHAT;
    }

    @Override
    public int getIconResId() {
        return R.drawable.moments;
    }

    @Override
    public ShareLinkIcon getShareLinkIcon() {
        return ShareLinkIcon.PanoCircleThumb;
    }
}
