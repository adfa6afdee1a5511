/*
 * Settings for sharing an ordinary video as it is. The export target is the video's own parse URL,
 * the export size is 0x0 and the model is empty, with no frame rate or bitrate beyond the base
 * default of 0. The cover is scaled from the video's dimensions to 720 tall.
 */
package com.melsatra.insta360.share.ui.go.shareType;

import com.melsatra.insta360.frameworks.ui.player.IMediaParams;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;
import com.melsatra.insta360.share.model.ShareUtils;

public class GoShareTypeNormalVideo extends GoShareType {

    public GoShareTypeNormalVideo(IMediaParams mediaParams) {
        super(mediaParams);
    }

    @Override
    public String getExportTargetPath() {
        return ((IVideoParams) mMediaParams).getUrlForParse();
    }

    @Override
    public int getExportWidth() {
        return 0;
    }

    @Override
    public int getExportHeight() {
        return 0;
    }

    @Override
    public String getExportModel() {
        return "";
    }

    @Override
    public int getCoverExportWidth() {
        // For a 1080x1920 portrait video the cover width is 720*1080/1920 = 405, so the cover is
        // 405x720.
        return getNormalResourceCoverSize()[0];
    }

    @Override
    public int getCoverExportHeight() {
        return getNormalResourceCoverSize()[1];
    }

    @Override
    public int[] getCoverRatio() {
        return ShareUtils.getCoverRatio(mMediaParams);
    }
}
