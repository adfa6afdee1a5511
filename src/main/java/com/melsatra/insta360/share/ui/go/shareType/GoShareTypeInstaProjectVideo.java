/*
 * Export settings for a project video, written as .mp4 in the DCIM folder at 30 fps with the
 * shared video bitrate and a model ending in .project. getSize picks the pixel size from the
 * project's screen ratio, and the 1:1 case is 1440x1440 rather than 1088. Ratios that match no
 * case return null, and the width and height getters then report 0. The cover is 720 tall, with
 * its width scaled by the same ratio, which is taken from the project parameters without any
 * fallback.
 */
package com.melsatra.insta360.share.ui.go.shareType;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.player.IMediaParams;
import com.melsatra.insta360.frameworks.ui.player.project.IProjectParams;
import com.melsatra.insta360.share.Share;
import com.melsatra.insta360.share.util.SharePathUtils;

public class GoShareTypeInstaProjectVideo extends GoShareType {
    private static Logger sLogger = Logger.getLogger(GoShareTypeInstaProjectVideo.class);

    /**
     * The work argument is not stored; only the media parameters are kept.
     */
    public GoShareTypeInstaProjectVideo(IWork work, IMediaParams mediaParams) {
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
        return FPS_FOR_EXPORT_VIDEO_30;
    }

    @Override
    public int getExportBitrate() {
        return BITRATE_FOR_EXPORT_VIDEO;
    }

    @Override
    public String getExportModel() {
        return Share.getInstance().getShareDependency().getModelPrefix() + ".project";
    }

    @Override
    public int getCoverExportWidth() {
        return getCoverSize()[0];
    }

    @Override
    public int getCoverExportHeight() {
        return getCoverSize()[1];
    }

    @Override
    public int[] getCoverRatio() {
        // The cover ratio is returned exactly as the project reports it, with no substitute value.
        return ((IProjectParams) mMediaParams).getScreenRatio();
    }

    private int[] getSize() {
        IProjectParams imageParams = (IProjectParams) mMediaParams;
        int ratioWidth = imageParams.getScreenRatio()[0];
        int ratioHeight = imageParams.getScreenRatio()[1];

        if (ratioWidth == 9 && ratioHeight == 16) {
            return new int[]{1088, 1920};
        } else if (ratioWidth == 1 && ratioHeight == 1) {
            // The square size is larger here than the 1088x1088 used by the image and video types.
            return new int[]{1440, 1440};
        } else if (ratioWidth == 16 && ratioHeight == 9) {
            return new int[]{1920, 1080};
        } else {
            sLogger.e("Not match define ratio!");
        }
        return null;
    }

    private int[] getCoverSize() {
        IProjectParams imageParams = (IProjectParams) mMediaParams;
        // Worked examples: 16:9 gives 720*16/9 = 1280, so {1280, 720}; 9:16 gives {405, 720}; 1:1
        // gives {720, 720}.
        return new int[]{720 * imageParams.getScreenRatio()[0] / imageParams.getScreenRatio()[1], 720};
    }
}
