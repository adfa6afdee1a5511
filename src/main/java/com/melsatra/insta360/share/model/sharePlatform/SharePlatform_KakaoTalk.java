/*
 * KakaoTalk target, kept only when its package is installed. It accepts every export type and uses
 * the circular panoramic thumbnail when sharing a link.
 */
package com.melsatra.insta360.share.model.sharePlatform;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.share.R;

public class SharePlatform_KakaoTalk extends SharePlatform {

    @Override
    public String getId() {
        return "kakaotalk";
    }

    @Override
    public String getName() {
        return FrameworksStringUtils.getInstance().getString(R.string.kakaotalk_title);
    }

    @Override
    public String getPackageName() {
        return SharePlatformPackageName.KAKAOTALK;
    }

    @Override
    public int getIconResId() {
        return R.drawable.kakaotalk;
    }

    @Override
    public ShareLinkIcon getShareLinkIcon() {
        return ShareLinkIcon.PanoCircleThumb;
    }
}
