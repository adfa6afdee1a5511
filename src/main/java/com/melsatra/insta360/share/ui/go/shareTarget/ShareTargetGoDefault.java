/*
 * Share target used for every platform except the More entry; it keeps the given platform and
 * always opens that platform's app, whatever export type is asked for.
 */
package com.melsatra.insta360.share.ui.go.shareTarget;

import com.melsatra.insta360.share.model.ExportType;
import com.melsatra.insta360.share.model.ShareWay;
import com.melsatra.insta360.share.model.sharePlatform.SharePlatform;

public class ShareTargetGoDefault implements ShareTargetGo {

    private SharePlatform mSharePlatform;

    public ShareTargetGoDefault(SharePlatform sharePlatform) {
        mSharePlatform = sharePlatform;
    }

    @Override
    public SharePlatform getSharePlatform() {
        return mSharePlatform;
    }

    @Override
    public ShareWay getSingleShareWay(ExportType exportType) {
        return ShareWay.OpenApp;
    }
}
