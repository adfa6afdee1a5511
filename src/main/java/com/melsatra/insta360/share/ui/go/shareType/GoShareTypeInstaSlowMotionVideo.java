/*
 * Export settings for slow-motion video, built from fixed values that never read the media
 * parameters. The output is an .mp4 in the DCIM folder at 1600x900, 25 fps and the shared video
 * bitrate, with a model ending in .slowMo and a 1280x720 cover at a 16:9 ratio.
 */
package com.melsatra.insta360.share.ui.go.shareType;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.player.IMediaParams;
import com.melsatra.insta360.share.Share;
import com.melsatra.insta360.share.util.SharePathUtils;

public class GoShareTypeInstaSlowMotionVideo extends GoShareType {

    private static Logger sLogger = Logger.getLogger(GoShareTypeInstaSlowMotionVideo.class);

    public GoShareTypeInstaSlowMotionVideo(IMediaParams mediaParams) {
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
        return FPS_FOR_EXPORT_VIDEO_25;
    }

    @Override
    public int getExportBitrate() {
        return BITRATE_FOR_EXPORT_VIDEO;
    }

    @Override
    public String getExportModel() {
        return Share.getInstance().getShareDependency().getModelPrefix() + ".slowMo";
    }

    @Override
    public int getCoverExportWidth() {
        int[] size = getCoverSize();
        // getCoverSize always returns an array here, so the null branch is never taken.
        return size != null ? size[0] : 0;
    }

    @Override
    public int getCoverExportHeight() {
        int[] size = getCoverSize();
        return size == null ? 0 : size[1];
    }

    @Override
    public int[] getCoverRatio() {
        return new int[]{16, 9};
    }

    private int[] getSize() {
        // 1600x900 keeps the same 16:9 proportion as getCoverRatio and the 1280x720 cover.
        return new int[]{1600, 900};
    }

    private int[] getCoverSize() {
        return new int[]{1280, 720};
    }
}
