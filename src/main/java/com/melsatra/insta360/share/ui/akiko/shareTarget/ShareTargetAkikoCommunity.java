/*
 * Share policy for the community platform: single and link shares both use InstaLink, and every
 * export type reports needing a community upload, so shareResource shows the dialog that opens the
 * user home screen.
 */
package com.melsatra.insta360.share.ui.akiko.shareTarget;

import com.melsatra.insta360.share.model.ExportType;
import com.melsatra.insta360.share.model.ShareWay;
import com.melsatra.insta360.share.model.sharePlatform.SharePlatform;

public class ShareTargetAkikoCommunity implements ShareTargetAkiko {

    private SharePlatform mSharePlatform;

    ShareTargetAkikoCommunity(SharePlatform sharePlatform) {
        mSharePlatform = sharePlatform;
    }

    @Override
    public SharePlatform getSharePlatform() {
        return mSharePlatform;
    }

    @Override
    public ShareWay getSingleShareWay(ExportType exportType) {
        return ShareWay.InstaLink;
    }

    @Override
    public ShareWay getLinkShareWay(boolean hasACommunityAccessToken) {
        return ShareWay.InstaLink;
    }

    @Override
    public boolean needUploadToCommunity(ExportType exportType) {
        return true;
    }

}
