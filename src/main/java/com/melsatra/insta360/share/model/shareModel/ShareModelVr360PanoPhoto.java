/*
 * Share target for VR360 still images. It exports the original with render model 10 and
 * watermarking forced off, ignoring the preference the planar models read. It also adds a
 * 720-pixel-high cover taken with render model 1 at timestamp 0.
 */
package com.melsatra.insta360.share.model.shareModel;

import androidx.annotation.NonNull;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.model.FileType;
import com.melsatra.insta360.frameworks.ui.player.IMediaParams;
import com.melsatra.insta360.frameworks.ui.player.image.IImageParams;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.model.ExportType;
import com.melsatra.insta360.share.model.shareExportItem.ExportItem;

import java.util.ArrayList;
import java.util.List;

public class ShareModelVr360PanoPhoto extends ShareModel {

    public ShareModelVr360PanoPhoto(IMediaParams mediaParams) {
        super(mediaParams);
    }

    @Override
    public boolean checkSupport() {
        // The exact complement of ShareModelPlanarPhoto's check, so each image matches exactly one
        // of the two photo models.
        return mMediaParams instanceof IImageParams
                && ((IImageParams) mMediaParams).getFileType() == FileType.VR360;
    }

    @Override
    public String getTitle() {
        return FrameworksStringUtils.getInstance().getString(R.string.share_pano_photo);
    }

    @Override
    public ExportType getExportType() {
        return ExportType.PANO_PHOTO;
    }

    @Override
    public ExportItem buildShareItemOrigin(String originSavePath, int width, int height, int fps, int bitrate, String make, String model) {
        // fps and bitrate are accepted for the shared signature but not used for a still.
        return ShareModelUtils.getOriginalImageItem(mMediaParams, originSavePath,
                width, height,
                10,
                make, model,false);
    }

    @Override
    public List<ExportItem> buildShareItemList(String originSavePath, int width, int height,
                                               int fps, int bitrate, String make, String model) {
        List<ExportItem> list = new ArrayList<>();
        list.add(buildShareItemOrigin(originSavePath, width, height, fps, bitrate, make, model));
        // Assumes checkSupport has passed. The ratio drives the cover width, so {2, 1} gives 1440
        // x 720.
        int[] ratio = ((IImageParams) mMediaParams).getScreenRatio();
        list.add(ShareModelUtils.getCoverItem(mMediaParams, ShareModelUtils.getCoverExportSize(ratio),
                0,
                1));
        return list;
    }

    @NonNull
    @Override
    public String getKeyString() {
        // Always the pano key, while the planar models choose between the project key and the
        // non-project key.
        return EXPORT_PANO;
    }

    @Override
    public String getName() {
        return null;
    }
}
