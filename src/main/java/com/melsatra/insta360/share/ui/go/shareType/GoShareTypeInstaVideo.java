/*
 * Export settings for a video that is rendered to a new .mp4 in the DCIM folder. Its size comes
 * from the screen ratio, its frame rate from the source fps, its bitrate is the shared video
 * value, and its model is chosen by recording mode. getSize maps 9:16, 1:1 and 16:9 to fixed sizes
 * and returns null for any other or missing ratio, which gives a width and height of 0. The cover
 * is 720 tall, with its width taken from getCoverRatio, which uses 1:1 in place of a missing or
 * {-1, -1} ratio.
 */
package com.melsatra.insta360.share.ui.go.shareType;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.player.IMediaParams;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;
import com.melsatra.insta360.share.Share;
import com.melsatra.insta360.share.util.SharePathUtils;

import java.util.Arrays;

public class GoShareTypeInstaVideo extends GoShareType {

    private static Logger sLogger = Logger.getLogger(GoShareTypeInstaVideo.class);

    public GoShareTypeInstaVideo(IMediaParams mediaParams) {
        super(mediaParams);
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
        return size == null ? 0 : size[1];
    }

    @Override
    public int getExportFps() {
        // Sources at 100 or 25 fps export at 25; every other rate, for example 30 or 60, exports
        // at 30.
        if (((IVideoParams) mMediaParams).getFps() == 100 || ((IVideoParams) mMediaParams).getFps() == 25) {
            return FPS_FOR_EXPORT_VIDEO_25;
        }
        return FPS_FOR_EXPORT_VIDEO_30;
    }

    @Override
    public int getExportBitrate() {
        return BITRATE_FOR_EXPORT_VIDEO;
    }

    @Override
    public String getExportModel() {
        // The checks run in order, so time-lapse wins over HDR, and HDR wins over static
        // time-lapse, when flags overlap.
        if (((IVideoParams) mMediaParams).isTimeLapse()) {
            return Share.getInstance().getShareDependency().getModelPrefix() + ".VIDEO_TIMELAPSE";
        } else if (((IVideoParams) mMediaParams).isHDRVideo()) {
            return Share.getInstance().getShareDependency().getModelPrefix() + ".VIDEO_HDR";
        } else if (((IVideoParams) mMediaParams).isStaticTimeLapse()) {
            return Share.getInstance().getShareDependency().getModelPrefix() + ".VIDEO_STATIC_TIMELAPSE";
        } else {
            return Share.getInstance().getShareDependency().getModelPrefix() + ".VIDEO_NORMAL";
        }
    }

    @Override
    public int getCoverExportWidth() {
        int[] size = getCoverSize();
        return size != null ? size[0] : 0;
    }

    @Override
    public int getCoverExportHeight() {
        int[] size = getCoverSize();
        return size == null ? 0 : size[1];
    }

    @Override
    public int[] getCoverRatio() {
        int[] imageRatio = ((IVideoParams) mMediaParams).getScreenRatio();
        // Uses the same fallback as the image type: null or {-1, -1} produces a square 720x720
        // cover.
        return imageRatio == null || Arrays.equals(imageRatio, new int[]{-1, -1}) ? new int[]{1, 1} : imageRatio;
    }

    private int[] getSize() {
        IVideoParams videoParams = (IVideoParams) mMediaParams;
        int[] screenRatio = videoParams.getScreenRatio();
        // A null ratio becomes 0:0, which falls through to the error log and a null result.
        int ratioWidth = screenRatio != null ? screenRatio[0] : 0;
        int ratioHeight = screenRatio != null ? screenRatio[1] : 0;

        if (ratioWidth == 9 && ratioHeight == 16) {
            return new int[]{1088, 1920};
        } else if (ratioWidth == 1 && ratioHeight == 1) {
            // The square output is 1088x1088; the other two sizes put 1088 or 1080 on their short
            // side.
            return new int[]{1088, 1088};
        } else if (ratioWidth == 16 && ratioHeight == 9) {
            return new int[]{1920, 1080};
        } else {
            sLogger.e("Not match define ratio!");
        }
        return null;
    }

    private int[] getCoverSize() {
        int[] coverRatio = getCoverRatio();
        // Example: 9:16 gives 720*9/16 = 405, so the result is {405, 720}.
        return new int[]{720 * coverRatio[0] / coverRatio[1], 720};
    }
}
