/*
 * Describes a share target with a fixed id, icon, localized title and app package, and uses the
 * circular panorama thumbnail as its link icon style.
 */
package com.melsatra.insta360.share.model.sharePlatform;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.share.R;

public class SharePlatform_Wechat extends SharePlatform {

    @Override
    public String getId() {
        return "wechat";
    }

    @Override
    public int getIconResId() {
        return R.drawable.wechat;
    }

    @Override
    public String getName() {
        // The title is looked up from the weixin_title resource through the shared string utility
        // on every call.
        return FrameworksStringUtils.getInstance().getString(R.string.weixin_title);
    }

    @Override
    public String getPackageName() {
        return "com.tencent.mm";
    }

    @Override
    public ShareLinkIcon getShareLinkIcon() {
        return ShareLinkIcon.PanoCircleThumb;
    }

}
