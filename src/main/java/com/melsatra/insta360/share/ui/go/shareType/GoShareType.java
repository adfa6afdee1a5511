/*
 * Describes, for each kind of shared media, how an export and its cover image are produced: the
 * target path, pixel size, frame rate, bitrate, and the make and model strings written with them.
 * Each subclass wraps one media-parameters object, held in mMediaParams, and casts it to the
 * image, video or project interface it expects. The make, model prefix and cover folder come from
 * Share.getInstance().getShareDependency() and SharePathUtils, which are read again on every call.
 */
package com.melsatra.insta360.share.ui.go.shareType;

import com.melsatra.insta360.frameworks.ui.player.IMediaParams;
import com.melsatra.insta360.frameworks.ui.player.image.IImageParams;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.share.Share;
import com.melsatra.insta360.share.util.SharePathUtils;

public abstract class GoShareType {
    /**
     * 30 * 1024 * 1024 = 31457280, returned unchanged by each video subclass's getExportBitrate.
     */
    protected static final int BITRATE_FOR_EXPORT_VIDEO = 30 * 1024 * 1024;
    protected static final int FPS_FOR_EXPORT_VIDEO_30 = 30;
    protected static final int FPS_FOR_EXPORT_VIDEO_25 = 25;

    protected IMediaParams mMediaParams;

    public GoShareType(IMediaParams mediaParams) {
        this.mMediaParams = mediaParams;
    }

    public abstract String getExportTargetPath();

    public abstract int getExportWidth();

    public abstract int getExportHeight();

    /**
     * 视频帧率
     */
    public int getExportFps() {
        // 0 stays in effect for subclasses that do not override this, such as the image and
        // normal-resource types.
        return 0;
    }

    /**
     * 视频码率
     */
    public int getExportBitrate() {
        return 0;
    }

    public String getExportMake() {
        return Share.getInstance().getShareDependency().getMake();
    }

    public abstract String getExportModel();

    public String getCoverExportTargetPath() {
        // Every subclass shown keeps this default, so covers always go to the single-cover cache
        // folder as .jpg.
        return SharePathUtils.getSimpleExportSingleCoverCachePath() + getFileNameDateFormat() + ".jpg";
    }

    public abstract int getCoverExportWidth();

    public abstract int getCoverExportHeight();

    public abstract int[] getCoverRatio();

    public String getCoverExportMake() {
        return Share.getInstance().getShareDependency().getMake();
    }

    public String getCoverExportModel() {
        return Share.getInstance().getShareDependency().getModelPrefix() + ".cover";
    }

    protected String getFileNameDateFormat() {
        return FrameworksSystemUtils.getFileNameDateFormat();
    }

    /**
     * Scales to a height of 720 with integer division: a 1920x1080 source gives 720*1920/1080 =
     * 1280, so {1280, 720}. Anything that is not IVideoParams is cast to IImageParams.
     */
    protected int[] getNormalResourceCoverSize() {
        if (mMediaParams instanceof IVideoParams) {
            return new int[]{720 * ((IVideoParams) mMediaParams).getWidth() / ((IVideoParams) mMediaParams).getHeight(), 720};
        } else {
            return new int[]{720 * ((IImageParams) mMediaParams).getWidth() / ((IImageParams) mMediaParams).getHeight(), 720};
        }
    }

}
