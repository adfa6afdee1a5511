/*
 * Pairs a share platform with the way a single exported resource is handed to it, which may depend
 * on the export type.
 */
package com.melsatra.insta360.share.ui.go.shareTarget;

import com.melsatra.insta360.share.model.ExportType;
import com.melsatra.insta360.share.model.ShareWay;
import com.melsatra.insta360.share.model.sharePlatform.SharePlatform;

public interface ShareTargetGo {

    SharePlatform getSharePlatform();

    /**
     * A null result makes shareResource log and skip the share.
     */
    ShareWay getSingleShareWay(ExportType exportType);
}
