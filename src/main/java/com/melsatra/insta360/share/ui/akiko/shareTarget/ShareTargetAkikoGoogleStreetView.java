/*
 * Policy for the google_street_view id: a single share uses ThirdPlatformApiResource, so
 * shareResource passes the Original export file to the platform's own API and reports the outcome
 * through EventBus events. Links use SystemApiLink, and no community upload is needed.
 */
package com.melsatra.insta360.share.ui.akiko.shareTarget;

import com.melsatra.insta360.share.model.ExportType;
import com.melsatra.insta360.share.model.ShareWay;
import com.melsatra.insta360.share.model.sharePlatform.SharePlatform;

public class ShareTargetAkikoGoogleStreetView implements ShareTargetAkiko {

    private SharePlatform mSharePlatform;

    ShareTargetAkikoGoogleStreetView(SharePlatform sharePlatform) {
        mSharePlatform = sharePlatform;
    }

    @Override
    public SharePlatform getSharePlatform() {
        return mSharePlatform;
    }

    @Override
    public ShareWay getSingleShareWay(ExportType exportType) {
        return ShareWay.ThirdPlatformApiResource;
    }

    @Override
    public ShareWay getLinkShareWay(boolean hasACommunityAccessToken) {
        return ShareWay.SystemApiLink;
    }

    @Override
    public boolean needUploadToCommunity(ExportType exportType) {
        return false;
    }

}
