/*
 * Export settings for an ordinary video, matching the ordinary image type: the target is the
 * work's parse URL, and width, height and model are 0, 0 and empty. The inherited defaults leave
 * bitrate, fps and duration at 0 with no audio.
 */
package com.melsatra.insta360.share.model.single.simpleShareType;

import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.player.IMediaParams;
import com.melsatra.insta360.share.util.ShareUtils;

public class SimpleShareTypeNormalVideo extends SimpleShareType {

    public SimpleShareTypeNormalVideo(IWork work, IMediaParams mediaParams) {
        super(work, mediaParams);
    }

    @Override
    public String getExportTargetPath() {
        return mWork.getUrlForParse();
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
        // The cover is scaled to a 720 height from the work's width and height; 1920 by 1080 gives
        // 1280 by 720.
        return getNormalResourceCoverSize()[0];
    }

    @Override
    public int getCoverExportHeight() {
        return getNormalResourceCoverSize()[1];
    }

    @Override
    public int[] getCoverRatio() {
        return ShareUtils.getUnpanoResourceRatio(mWork);
    }

}
