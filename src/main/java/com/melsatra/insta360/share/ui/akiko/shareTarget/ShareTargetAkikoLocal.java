/*
 * Policy for the local id: both ShareWay getters return null, so shareResource logs an error and
 * returns without showing anything. No export type needs a community upload.
 */
package com.melsatra.insta360.share.ui.akiko.shareTarget;

import com.melsatra.insta360.share.model.ExportType;
import com.melsatra.insta360.share.model.ShareWay;
import com.melsatra.insta360.share.model.sharePlatform.SharePlatform;

public class ShareTargetAkikoLocal implements ShareTargetAkiko {

    private SharePlatform mSharePlatform;

    ShareTargetAkikoLocal(SharePlatform sharePlatform) {
        mSharePlatform = sharePlatform;
    }

    @Override
    public SharePlatform getSharePlatform() {
        return mSharePlatform;
    }

    @Override
    public ShareWay getSingleShareWay(ExportType exportType) {
        return null;
    }

    @Override
    public ShareWay getLinkShareWay(boolean hasACommunityAccessToken) {
        return null;
    }

    @Override
    public boolean needUploadToCommunity(ExportType exportType) {
        return false;
    }

}
