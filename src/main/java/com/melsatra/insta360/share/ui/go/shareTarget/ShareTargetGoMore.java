/*
 * Share target for the More platform, which sends a single resource to the system share panel for
 * any export type, so shareResource reports its progress and result through EventBus events.
 */
package com.melsatra.insta360.share.ui.go.shareTarget;

import com.melsatra.insta360.share.model.ExportType;
import com.melsatra.insta360.share.model.ShareWay;
import com.melsatra.insta360.share.model.sharePlatform.SharePlatform;

public class ShareTargetGoMore implements ShareTargetGo {

    private SharePlatform mSharePlatform;

    public ShareTargetGoMore(SharePlatform sharePlatform) {
        mSharePlatform = sharePlatform;
    }

    @Override
    public SharePlatform getSharePlatform() {
        return mSharePlatform;
    }

    @Override
    public ShareWay getSingleShareWay(ExportType exportType) {
        return ShareWay.OpenSystemSharePanel;
    }
}
