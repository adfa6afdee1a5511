/*
 * Policy for the neoshare id: single shares open the platform's app and links use SystemApiLink.
 * No export type needs a community upload, so shareResource shows the supported-app dialog and
 * leaves the clipboard untouched.
 */
package com.melsatra.insta360.share.ui.akiko.shareTarget;

import com.melsatra.insta360.share.model.ExportType;
import com.melsatra.insta360.share.model.ShareWay;
import com.melsatra.insta360.share.model.sharePlatform.SharePlatform;

public class ShareTargetAkikoNeoShare implements ShareTargetAkiko {

    private SharePlatform mSharePlatform;

    ShareTargetAkikoNeoShare(SharePlatform sharePlatform) {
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
        return false;
    }

}
