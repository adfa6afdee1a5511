/*
 * Describes, for one shared work, what an export should produce: target path, pixel size, make and
 * model tags, and for video the bitrate, frame rate, duration and audio flag, plus the same for a
 * JPEG cover image. Subclasses supply the sizes, path, model and cover ratio. The defaults here
 * return zero or false for the video-only values and build the cover path and tags from the share
 * dependency.
 */
package com.melsatra.insta360.share.model.single.simpleShareType;

import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.player.IMediaParams;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.share.Share;
import com.melsatra.insta360.share.util.SharePathUtils;

public abstract class SimpleShareType {

    /**
     * 31,457,280; shared by the video subclasses in this package.
     */
    static final int BITRATE_FOR_EXPORT_VIDEO = 30 * 1024 * 1024;
    static final int FPS_FOR_EXPORT_VIDEO_30 = 30;
    static final int FPS_FOR_EXPORT_VIDEO_25 = 25;

    /**
     * Subclasses read flags and dimensions from the work, and cast mMediaParams to the params type
     * they expect.
     */
    protected IWork mWork;
    IMediaParams mMediaParams;

    public SimpleShareType(IWork work, IMediaParams mediaParams) {
        mWork = work;
        mMediaParams = mediaParams;
    }

    public abstract int getExportWidth();

    public abstract int getExportHeight();

    public abstract String getExportTargetPath();

    public abstract String getExportModel();

    public String getExportMake() {
        return Share.getInstance().getShareDependency().getMake();
    }

    public long getExportDuration() {
        return 0;
    }

    public int getExportBitrate() {
        return 0;
    }

    public int getExportFps() {
        return 0;
    }

    public boolean isExportHasAudio() {
        return false;
    }

    public abstract int[] getCoverRatio();

    public abstract int getCoverExportWidth();

    public abstract int getCoverExportHeight();

    public String getCoverExportTargetPath() {
        return SharePathUtils.getSimpleExportSingleCoverCachePath() + getFileNameDateFormat() + ".jpg";
    }

    public String getCoverExportMake() {
        return Share.getInstance().getShareDependency().getMake();
    }

    public String getCoverExportModel() {
        return Share.getInstance().getShareDependency().getModelPrefix() + ".cover";
    }

    String getFileNameDateFormat() {
        return FrameworksSystemUtils.getFileNameDateFormat();
    }

    /**
     * Scales to a 720 pixel height keeping the work's aspect ratio, multiplying before dividing; a
     * 1920 by 1080 work gives {1280, 720}.
     */
    int[] getNormalResourceCoverSize() {
        return new int[]{720 * mWork.getWidth() / mWork.getHeight(), 720};
    }
}
