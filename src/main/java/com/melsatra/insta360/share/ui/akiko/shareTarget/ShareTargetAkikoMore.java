/*
 * Policy for the more id: single shares use OpenSystemSharePanel and links use SystemApiLink, with
 * no community upload. shareResource has no case for OpenSystemSharePanel, so for this target it
 * reaches the default branch and only logs.
 */
package com.melsatra.insta360.share.ui.akiko.shareTarget;

import com.melsatra.insta360.share.model.ExportType;
import com.melsatra.insta360.share.model.ShareWay;
import com.melsatra.insta360.share.model.sharePlatform.SharePlatform;

public class ShareTargetAkikoMore implements ShareTargetAkiko {

    private SharePlatform mSharePlatform;

    ShareTargetAkikoMore(SharePlatform sharePlatform) {
        mSharePlatform = sharePlatform;
    }

    @Override
    public SharePlatform getSharePlatform() {
        return mSharePlatform;
    }

    @Override
    public ShareWay getSingleShareWay(ExportType exportType) {
        return ShareWay.OpenSystemSharePanel;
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
