/*
 * Fallback policy the factory uses for any platform id it does not list. Single shares open the
 * platform's app and link shares use SystemApiLink. needUploadToCommunity is true only for
 * PANO_PHOTO and PANO_VIDEO, which makes shareResource copy the URL and show the unsupported-app
 * dialog before opening the app.
 */
package com.melsatra.insta360.share.ui.akiko.shareTarget;

import com.melsatra.insta360.share.model.ExportType;
import com.melsatra.insta360.share.model.ShareWay;
import com.melsatra.insta360.share.model.sharePlatform.SharePlatform;

public class ShareTargetAkikoDefault implements ShareTargetAkiko {

    private SharePlatform mSharePlatform;

    ShareTargetAkikoDefault(SharePlatform sharePlatform) {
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

    @Override
    public ShareWay getLinkShareWay(boolean hasACommunityAccessToken) {
        return ShareWay.SystemApiLink;
    }

    @Override
    public boolean needUploadToCommunity(ExportType exportType) {
        if (exportType == ExportType.PANO_PHOTO) {
            return true;
        } else if (exportType == ExportType.PLANAR_PHOTO) {
            return false;
        } else if (exportType == ExportType.PANO_VIDEO) {
            return true;
        }
        return false;
    }

}
