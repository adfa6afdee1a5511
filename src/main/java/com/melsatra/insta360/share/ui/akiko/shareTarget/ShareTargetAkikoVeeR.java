/*
 * Describes one share target whose answers are fixed. Single exports always open the app, link
 * shares always go through the system link API whether or not the package is present, and nothing
 * is uploaded to the community.
 */
package com.melsatra.insta360.share.ui.akiko.shareTarget;

import com.melsatra.insta360.share.model.ExportType;
import com.melsatra.insta360.share.model.ShareWay;
import com.melsatra.insta360.share.model.sharePlatform.SharePlatform;

public class ShareTargetAkikoVeeR implements ShareTargetAkiko {
    private SharePlatform mSharePlatform;

    ShareTargetAkikoVeeR(SharePlatform mSharePlatform) {
        this.mSharePlatform = mSharePlatform;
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
    public ShareWay getLinkShareWay(boolean packagePresent) {
        return ShareWay.SystemApiLink;
    }

    @Override
    public boolean needUploadToCommunity(ExportType type) {
        return false;
    }
}
