/*
 * Policy for the qzone id, where PANO_VIDEO is the only special case: it selects SystemApiLink as
 * the single ShareWay and is the only type that reports needing a community upload. Every other
 * type opens the app directly; for example, PANO_PHOTO gives OpenApp with needUploadToCommunity
 * false.
 */
package com.melsatra.insta360.share.ui.akiko.shareTarget;

import com.melsatra.insta360.share.model.ExportType;
import com.melsatra.insta360.share.model.ShareWay;
import com.melsatra.insta360.share.model.sharePlatform.SharePlatform;

public class ShareTargetAkikoQZone implements ShareTargetAkiko {

    private SharePlatform mSharePlatform;

    ShareTargetAkikoQZone(SharePlatform sharePlatform) {
        mSharePlatform = sharePlatform;
    }

    @Override
    public SharePlatform getSharePlatform() {
        return mSharePlatform;
    }

    @Override
    public ShareWay getSingleShareWay(ExportType exportType) {
        if (exportType == ExportType.PANO_VIDEO) {
            return ShareWay.SystemApiLink;
        } else {
            return ShareWay.OpenApp;
        }
    }

    @Override
    public ShareWay getLinkShareWay(boolean hasACommunityAccessToken) {
        return ShareWay.SystemApiLink;
    }

    @Override
    public boolean needUploadToCommunity(ExportType exportType) {
        return exportType == ExportType.PANO_VIDEO;
    }

}
