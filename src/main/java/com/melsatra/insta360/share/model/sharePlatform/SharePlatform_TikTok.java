/*
 * Describes a share target by its id, icon and app package, with no link icon style.
 */
package com.melsatra.insta360.share.model.sharePlatform;

import com.melsatra.insta360.share.R;

public class SharePlatform_TikTok extends SharePlatform {

    @Override
    public int getIconResId() {
        return R.drawable.tiktok;
    }

    @Override
    public String getId() {
        return "tik_tok";
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public String getPackageName() {
        return "com.ss.android.ugc.aweme";
    }

    @Override
    public ShareLinkIcon getShareLinkIcon() {
        // Null means this target requests no link-thumbnail style.
        return null;
    }


}
