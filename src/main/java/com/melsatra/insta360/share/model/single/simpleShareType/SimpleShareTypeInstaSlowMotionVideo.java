/*
 * Export settings for a slow-motion video, written as an MP4 to the DCIM folder. Sizes and ratio
 * are fixed at 16:9, so no view mode is consulted: the export is 1600 by 900 and the cover 1280 by
 * 720. The frame rate is 25 and the bitrate is the shared constant. Duration is estimated from the
 * video params, and audio follows the work.
 */
package com.melsatra.insta360.share.model.single.simpleShareType;

import com.melsatra.insta360.frameworks.export.ExportUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.player.IMediaParams;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;
import com.melsatra.insta360.share.Share;
import com.melsatra.insta360.share.util.SharePathUtils;

public class SimpleShareTypeInstaSlowMotionVideo extends SimpleShareType {

    private static Logger sLogger = Logger.getLogger(SimpleShareTypeInstaSlowMotionVideo.class);

    public SimpleShareTypeInstaSlowMotionVideo(IWork work, IMediaParams mediaParams) {
        super(work, mediaParams);
    }

    @Override
    public String getExportTargetPath() {
        return SharePathUtils.getDCIMFolder() + getFileNameDateFormat() + ".mp4";
    }

    @Override
    public int getExportWidth() {
        int[] size = getSize();
        return size != null ? size[0] : 0;
    }

    @Override
    public int getExportHeight() {
        int[] size = getSize();
        return size != null ? size[1] : 0;
    }

    @Override
    public int getExportBitrate() {
        return BITRATE_FOR_EXPORT_VIDEO;
    }

    @Override
    public int getExportFps() {
        // Uses 25 regardless of the source frame rate, unlike the general video type.
        return FPS_FOR_EXPORT_VIDEO_25;
    }

    @Override
    public long getExportDuration() {
        // The params passed in must be video params, or this cast throws ClassCastException.
        return ExportUtils.getEstimatedVideoDuration((IVideoParams) mMediaParams);
    }

    @Override
    public boolean isExportHasAudio() {
        return mWork.hasAudio();
    }

    @Override
    public String getExportModel() {
        return Share.getInstance().getShareDependency().getModelPrefix() + ".slowMo";
    }

    @Override
    public int getCoverExportWidth() {
        int[] coverSize = getCoverSize();
        return coverSize != null ? coverSize[0] : 0;
    }

    @Override
    public int getCoverExportHeight() {
        int[] coverSize = getCoverSize();
        return coverSize != null ? coverSize[1] : 0;
    }

    @Override
    public int[] getCoverRatio() {
        return new int[]{16, 9};
    }

    private int[] getSize() {
        // 1600 by 900 is exactly 16:9, matching getCoverRatio.
        return new int[]{1600, 900};
    }

    private int[] getCoverSize() {
        // 1280 by 720 also matches 16:9, and is what the 720-height formula of the other types
        // gives for that ratio.
        return new int[]{1280, 720};
    }
}
