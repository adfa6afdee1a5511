/*
 * Describes one share target. Single exports always open the app, links use the platform's own API
 * only when its package is present, and panoramic photos and videos are uploaded to the community
 * first.
 */
package com.melsatra.insta360.share.ui.akiko.shareTarget;

import com.melsatra.insta360.share.model.ExportType;
import com.melsatra.insta360.share.model.ShareWay;
import com.melsatra.insta360.share.model.sharePlatform.SharePlatform;

public class ShareTargetAkikoWeChat implements ShareTargetAkiko {
    private SharePlatform mSharePlatform;

    ShareTargetAkikoWeChat(SharePlatform mSharePlatform) {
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

    /**
     * For example, true gives ThirdPlatformApiLink and false falls back to SystemApiLink.
     */
    @Override
    public ShareWay getLinkShareWay(boolean packagePresent) {
        return packagePresent? ShareWay.ThirdPlatformApiLink : ShareWay.SystemApiLink;
    }

    /**
     * PANO_PHOTO and PANO_VIDEO give true. PLANAR_PHOTO gives false, and so does any other type or
     * null, through the final return.
     */
    @Override
    public boolean needUploadToCommunity(ExportType type) {
        if (type == ExportType.PANO_PHOTO) {
            return true;
        } else if (type == ExportType.PLANAR_PHOTO) {
            return false;
        } else if (type == ExportType.PANO_VIDEO) {
            return true;
        }
        return false;
    }
}
