/*
 * Per-platform share policy: the ShareWay for a single resource or a link, and whether an export
 * type needs a community upload first.
 */
package com.melsatra.insta360.share.ui.akiko.shareTarget;

import com.melsatra.insta360.share.model.ExportType;
import com.melsatra.insta360.share.model.ShareWay;
import com.melsatra.insta360.share.model.sharePlatform.SharePlatform;

public interface ShareTargetAkiko {

    SharePlatform getSharePlatform();

    ShareWay getSingleShareWay(ExportType exportType);

    ShareWay getLinkShareWay(boolean hasACommunityAccessToken);

    boolean needUploadToCommunity(ExportType exportType);
}
