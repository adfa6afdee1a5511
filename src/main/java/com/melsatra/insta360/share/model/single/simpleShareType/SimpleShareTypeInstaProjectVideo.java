/*
 * Export settings for a project, rendered as an MP4 in the DCIM folder with audio, the shared
 * bitrate and 30 fps. The duration comes from an estimate over the project params. The size and
 * cover size come from the params' screen ratio, so the params must be project params or the casts
 * throw ClassCastException. An unlisted ratio makes the export width and height 0.
 */
package com.melsatra.insta360.share.model.single.simpleShareType;

import com.melsatra.insta360.frameworks.export.ExportUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.player.IMediaParams;
import com.melsatra.insta360.frameworks.ui.player.project.IProjectParams;
import com.melsatra.insta360.share.Share;
import com.melsatra.insta360.share.util.SharePathUtils;

public class SimpleShareTypeInstaProjectVideo extends SimpleShareType {

    private static Logger sLogger = Logger.getLogger(SimpleShareTypeInstaProjectVideo.class);

    public SimpleShareTypeInstaProjectVideo(IWork work, IMediaParams mediaParams) {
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
        return FPS_FOR_EXPORT_VIDEO_30;
    }

    @Override
    public long getExportDuration() {
        return ExportUtils.getEstimatedProjectDuration((IProjectParams) mMediaParams);
    }

    @Override
    public boolean isExportHasAudio() {
        // Always reports audio, whatever the work contains.
        return true;
    }

    @Override
    public String getExportModel() {
        return Share.getInstance().getShareDependency().getModelPrefix() + ".project";
    }

    @Override
    public int getCoverExportWidth() {
        // getCoverSize never returns null, so the result is indexed directly.
        return getCoverSize()[0];
    }

    @Override
    public int getCoverExportHeight() {
        return getCoverSize()[1];
    }

    @Override
    public int[] getCoverRatio() {
        return ((IProjectParams) mMediaParams).getScreenRatio();
    }

    private int[] getSize() {
        // Reads the ratio array twice; index 0 is the width part and index 1 the height part.
        IProjectParams mediaParams = (IProjectParams) mMediaParams;
        int ratioWidth = mediaParams.getScreenRatio()[0];
        int ratioHeight = mediaParams.getScreenRatio()[1];

        if (ratioWidth == 9 && ratioHeight == 16) {
            return new int[]{1088, 1920};
        } else if (ratioWidth == 1 && ratioHeight == 1) {
            // Square projects export at 1440 by 1440, larger than the 1088 square used for images
            // and videos.
            return new int[]{1440, 1440};
        } else if (ratioWidth == 16 && ratioHeight == 9) {
            return new int[]{1920, 1080};
        } else {
            sLogger.e("Not match define ratio!");
            return null;
        }
    }

    private int[] getCoverSize() {
        IProjectParams mediaParams = (IProjectParams) mMediaParams;
        int coverExportHeight = 720;
        // Multiplying before dividing keeps precision: a 16:9 project gives 720*16/9 = 1280, so
        // the cover is 1280 by 720.
        int coverExportWidth = coverExportHeight * mediaParams.getScreenRatio()[0] / mediaParams.getScreenRatio()[1];
        return new int[]{coverExportWidth, coverExportHeight};
    }
}
