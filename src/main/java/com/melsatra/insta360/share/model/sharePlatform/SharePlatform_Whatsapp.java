/*
 * Describes a share target with a fixed id, icon, localized title and app package, and uses the
 * circular panorama thumbnail as its link icon style.
 */
package com.melsatra.insta360.share.model.sharePlatform;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.share.R;

public class SharePlatform_Whatsapp extends SharePlatform {

    @Override
    public String getId() {
        return "whatsapp";
    }

    @Override
    public int getIconResId() {
        return R.drawable.whatsapp;
    }

    @Override
    public String getName() {
        // The title is resolved from resources on each call, so it follows the current locale.
        return FrameworksStringUtils.getInstance().getString(R.string.whatsapp_title);
    }

    @Override
    public String getPackageName() {
        return "com.whatsapp";
    }

    @Override
    public ShareLinkIcon getShareLinkIcon() {
        return ShareLinkIcon.PanoCircleThumb;
    }

}
