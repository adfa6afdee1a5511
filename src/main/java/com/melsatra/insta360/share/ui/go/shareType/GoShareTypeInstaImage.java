/*
 * Export settings for an image that is rendered to a new .jpg in the DCIM folder, with a model
 * string chosen by shooting mode. getSize maps the three supported screen ratios to fixed pixel
 * sizes and returns null for any other ratio, which the width and height getters turn into 0. The
 * cover is always 720 pixels tall, and its width comes from getCoverRatio, which falls back to
 * 1:1.
 */
package com.melsatra.insta360.share.ui.go.shareType;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.player.IMediaParams;
import com.melsatra.insta360.frameworks.ui.player.image.IImageParams;
import com.melsatra.insta360.share.Share;
import com.melsatra.insta360.share.util.SharePathUtils;

import java.util.Arrays;

public class GoShareTypeInstaImage extends GoShareType {
    private static Logger sLogger = Logger.getLogger(GoShareTypeInstaImage.class);

    public GoShareTypeInstaImage(IMediaParams mediaParams) {
        super(mediaParams);
    }

    @Override
    public String getExportTargetPath() {
        return SharePathUtils.getDCIMFolder() + getFileNameDateFormat() + ".jpg";
    }

    @Override
    public int getExportWidth() {
        int[] size = getSize();
        // A null size means the ratio was not 9:16, 1:1 or 16:9, so 0 is returned.
        return size != null ? size[0] : 0;
    }

    @Override
    public int getExportHeight() {
        int[] size = getSize();
        return size == null ? 0 : size[1];
    }

    @Override
    public String getExportModel() {
        // Interval shooting is tested first, so an image flagged as both interval and HDR gets the
        // interval model.
        if (((IImageParams) mMediaParams).isIntervalShooting()) {
            return Share.getInstance().getShareDependency().getModelPrefix() + ".PHOTO_INTERVALSHOOTING";
        } else if (((IImageParams) mMediaParams).isHDRPhoto()) {
            return Share.getInstance().getShareDependency().getModelPrefix() + ".PHOTO_HDR";
        } else {
            return Share.getInstance().getShareDependency().getModelPrefix() + ".PHOTO_NORMAL";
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
        int[] imageRatio = ((IImageParams) mMediaParams).getScreenRatio();
        // A null ratio or {-1, -1} becomes {1, 1}, which makes the cover a square 720x720.
        return imageRatio == null || Arrays.equals(imageRatio, new int[]{-1, -1}) ? new int[]{1, 1} : imageRatio;
    }

    private int[] getSize() {
        IImageParams imageParams = (IImageParams) mMediaParams;
        int[] screenRatio = imageParams.getScreenRatio();
        // A null ratio is read as 0:0, which matches no case, so an error is logged and null is
        // returned.
        int ratioWidth = screenRatio != null ? screenRatio[0] : 0;
        int ratioHeight = screenRatio != null ? screenRatio[1] : 0;

        if (ratioWidth == 9 && ratioHeight == 16) {
            return new int[]{1088, 1920};
        } else if (ratioWidth == 1 && ratioHeight == 1) {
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
        // Width follows the ratio with integer division: 9:16 gives 720*9/16 = 405, 16:9 gives
        // 1280, and the 1:1 fallback gives 720.
        return new int[]{720 * coverRatio[0] / coverRatio[1], 720};
    }
}
