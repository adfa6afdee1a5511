/*
 * Export settings for a video whose framing comes from the player's ViewMode, written as an MP4 to
 * the DCIM folder. Export and cover sizes are derived from the view mode's screen ratio on each
 * call. A null view mode or an unlisted ratio is logged and gives a width and height of 0, while
 * the cover ratio then falls back to 1:1. Frame rate, duration and audio come from the video
 * params, which must be video params or the casts throw ClassCastException.
 */
package com.melsatra.insta360.share.model.single.simpleShareType;

import com.melsatra.insta360.frameworks.export.ExportUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.player.IMediaParams;
import com.melsatra.insta360.frameworks.ui.player.params.ViewMode;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;
import com.melsatra.insta360.share.Share;
import com.melsatra.insta360.share.util.SharePathUtils;

public class SimpleShareTypeInstaVideo extends SimpleShareType {

    private static Logger sLogger = Logger.getLogger(SimpleShareTypeInstaVideo.class);

    public SimpleShareTypeInstaVideo(IWork work, IMediaParams mediaParams) {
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
        // The source rate is compared exactly as a double: 100 or 25 gives 25, and anything else,
        // such as 50 or 29.97, gives 30.
        double fps = ((IVideoParams) mMediaParams).getFps();
        if (fps == 100 || fps == 25) {
            return FPS_FOR_EXPORT_VIDEO_25;
        } else {
            return FPS_FOR_EXPORT_VIDEO_30;
        }
    }

    @Override
    public long getExportDuration() {
        return ExportUtils.getEstimatedVideoDuration((IVideoParams) mMediaParams);
    }

    @Override
    public boolean isExportHasAudio() {
        // Audio follows the params rather than the work, unlike the slow-motion type.
        return ((IVideoParams) mMediaParams).hasAudio();
    }

    @Override
    public String getExportModel() {
        // Checks run in order: time-lapse, then HDR, then static time-lapse, so a work with more
        // than one flag gets the first match.
        if (mWork.isTimeLapse()) {
            return Share.getInstance().getShareDependency().getModelPrefix() + ".VIDEO_TIMELAPSE";
        } else if (mWork.isHDRVideo()) {
            return Share.getInstance().getShareDependency().getModelPrefix() + ".VIDEO_HDR";
        } else if (mWork.isStaticTimeLapse()) {
            return Share.getInstance().getShareDependency().getModelPrefix() + ".VIDEO_STATIC_TIMELAPSE";
        } else {
            return Share.getInstance().getShareDependency().getModelPrefix() + ".VIDEO_NORMAL";
        }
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
        ViewMode viewMode = ((IVideoParams) mMediaParams).getViewMode();
        // A null view mode gives a square ratio instead of the null that getSize returns.
        return viewMode == null ? new int[]{1, 1} : viewMode.getScreenRatio();
    }

    private int[] getSize() {
        IVideoParams videoParams = (IVideoParams) mMediaParams;
        if (videoParams.getViewMode() == null) {
            sLogger.e("ViewMode is null!");
            return null;
        }
        int ratioWidth = videoParams.getViewMode().getScreenRatio()[0];
        int ratioHeight = videoParams.getViewMode().getScreenRatio()[1];

        // Only 9:16, 1:1 and 16:9 have fixed sizes; square video exports at 1088 by 1088.
        if (ratioWidth == 9 && ratioHeight == 16) {
            return new int[]{1088, 1920};
        } else if (ratioWidth == 1 && ratioHeight == 1) {
            return new int[]{1088, 1088};
        } else if (ratioWidth == 16 && ratioHeight == 9) {
            return new int[]{1920, 1080};
        } else {
            sLogger.e("Not match define ratio!");
            return null;
        }
    }

    private int[] getCoverSize() {
        IVideoParams videoParams = (IVideoParams) mMediaParams;
        if (videoParams.getViewMode() == null) {
            sLogger.e("ViewMode is null!");
            return null;
        } else {
            int coverExportHeight = 720;
            // At a 720 height, 1:1 gives 720 by 720 and 16:9 gives 720*16/9 = 1280; multiplying
            // first avoids truncating the ratio.
            int coverExportWidth = coverExportHeight * videoParams.getViewMode().getScreenRatio()[0] / videoParams.getViewMode().getScreenRatio()[1];
            return new int[]{coverExportWidth, coverExportHeight};
        }
    }

}
