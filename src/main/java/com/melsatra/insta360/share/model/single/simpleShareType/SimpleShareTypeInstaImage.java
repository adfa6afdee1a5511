/*
 * Export settings for a still image whose framing comes from the player's ViewMode. Both the
 * export size and the cover size are derived from the view mode's screen ratio, and each getter
 * recomputes them on every call. A missing view mode or an unlisted ratio is logged and turns the
 * width and height into 0, while the cover ratio falls back to 1:1. The image is written as a JPEG
 * into the DCIM folder.
 */
package com.melsatra.insta360.share.model.single.simpleShareType;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.player.IMediaParams;
import com.melsatra.insta360.frameworks.ui.player.image.IImageParams;
import com.melsatra.insta360.frameworks.ui.player.params.ViewMode;
import com.melsatra.insta360.share.Share;
import com.melsatra.insta360.share.util.SharePathUtils;

public class SimpleShareTypeInstaImage extends SimpleShareType {

    private static Logger sLogger = Logger.getLogger(SimpleShareTypeInstaImage.class);

    public SimpleShareTypeInstaImage(IWork work, IMediaParams mediaParams) {
        super(work, mediaParams);
    }

    @Override
    public String getExportTargetPath() {
        return SharePathUtils.getDCIMFolder() + getFileNameDateFormat() + ".jpg";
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
    public String getExportModel() {
        // Interval shooting is checked before HDR, so a work with both flags gets the
        // interval-shooting model.
        if (mWork.isIntervalShooting()) {
            return Share.getInstance().getShareDependency().getModelPrefix() + ".PHOTO_INTERVALSHOOTING";
        } else if (mWork.isHDRPhoto()) {
            return Share.getInstance().getShareDependency().getModelPrefix() + ".PHOTO_HDR";
        } else {
            return Share.getInstance().getShareDependency().getModelPrefix() + ".PHOTO_NORMAL";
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
        // Unlike getSize, a null view mode is not an error here; it yields a square ratio.
        ViewMode viewMode = ((IImageParams) mMediaParams).getViewMode();
        return viewMode == null ? new int[]{1, 1} : viewMode.getScreenRatio();
    }

    private int[] getSize() {
        // Throws ClassCastException if the params passed to the constructor are not image params.
        IImageParams imageParam = (IImageParams) mMediaParams;
        if (imageParam.getViewMode() == null) {
            sLogger.e("ViewMode is null!");
            return null;
        }
        int ratioWidth = imageParam.getViewMode().getScreenRatio()[0];
        int ratioHeight = imageParam.getViewMode().getScreenRatio()[1];

        // Only the three ratios 9:16, 1:1 and 16:9 map to fixed sizes; 4:3, for example, returns
        // null and is logged.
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
        IImageParams imageParam = (IImageParams) mMediaParams;
        if (imageParam.getViewMode() == null) {
            sLogger.e("ViewMode is null!");
            return null;
        } else {
            int coverExportHeight = 720;
            // Width follows the ratio at a 720 height, multiplying first: 9:16 gives 720*9/16 =
            // 405, so the cover is 405 by 720.
            int coverExportWidth = coverExportHeight * imageParam.getViewMode().getScreenRatio()[0] / imageParam.getViewMode().getScreenRatio()[1];
            return new int[]{coverExportWidth, coverExportHeight};
        }
    }
}
