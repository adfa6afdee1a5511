/*
 * Policy for the link id: single and link shares both use CopyLink, so shareResource copies the
 * URL when present and shows a dialog that only closes the screen. Every export type reports
 * needing a community upload.
 */
package com.melsatra.insta360.share.ui.akiko.shareTarget;

import com.melsatra.insta360.share.model.ExportType;
import com.melsatra.insta360.share.model.ShareWay;
import com.melsatra.insta360.share.model.sharePlatform.SharePlatform;

public class ShareTargetAkikoLink implements ShareTargetAkiko {

    private SharePlatform mSharePlatform;

    ShareTargetAkikoLink(SharePlatform sharePlatform) {
        mSharePlatform = sharePlatform;
    }

    @Override
    public SharePlatform getSharePlatform() {
        return mSharePlatform;
    }

    @Override
    public ShareWay getSingleShareWay(ExportType exportType) {
        return ShareWay.CopyLink;
    }

    @Override
    public ShareWay getLinkShareWay(boolean hasACommunityAccessToken) {
        return ShareWay.CopyLink;
    }

    @Override
    public boolean needUploadToCommunity(ExportType exportType) {
        return true;
    }

}
