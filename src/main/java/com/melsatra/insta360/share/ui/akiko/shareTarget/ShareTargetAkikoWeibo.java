/*
 * Describes one share target where panoramic video is the special case. It is shared through the
 * system link API and uploaded to the community, while every other export type opens the app and
 * is not uploaded.
 */
package com.melsatra.insta360.share.ui.akiko.shareTarget;

import com.melsatra.insta360.share.model.ExportType;
import com.melsatra.insta360.share.model.ShareWay;
import com.melsatra.insta360.share.model.sharePlatform.SharePlatform;

public class ShareTargetAkikoWeibo implements ShareTargetAkiko {
    private SharePlatform mSharePlatform;

    ShareTargetAkikoWeibo(SharePlatform mSharePlatform) {
        this.mSharePlatform = mSharePlatform;
    }

    @Override
    public SharePlatform getSharePlatform() {
        return mSharePlatform;
    }

    /**
     * A null or any type other than PANO_VIDEO takes the OpenApp branch.
     */
    @Override
    public ShareWay getSingleShareWay(ExportType exportType) {
        if (exportType == ExportType.PANO_VIDEO) {
            return ShareWay.SystemApiLink;
        } else {
            return ShareWay.OpenApp;
        }
    }

    @Override
    public ShareWay getLinkShareWay(boolean packagePresent) {
        return ShareWay.SystemApiLink;
    }

    /**
     * This matches getSingleShareWay: only the type that is shared by system link is uploaded.
     */
    @Override
    public boolean needUploadToCommunity(ExportType type) {
        return type == ExportType.PANO_VIDEO;
    }
}
