/*
 * Share target for flat photo export of any image that is not VR360, the exact opposite of the
 * check in ShareModelVr360PanoPhoto. It emits an original image at the requested size and a
 * 720-pixel-high cover. Both use render model 10 only for UNPANORAMA files and 1 otherwise.
 */
package com.melsatra.insta360.share.model.shareModel;

import androidx.annotation.NonNull;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.model.FileType;
import com.melsatra.insta360.frameworks.ui.player.IMediaParams;
import com.melsatra.insta360.frameworks.ui.player.image.IImageParams;
import com.melsatra.insta360.frameworks.ui.player.project.IProjectParams;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.model.ExportType;
import com.melsatra.insta360.share.model.shareExportItem.ExportItem;

import java.util.ArrayList;
import java.util.List;

public class ShareModelPlanarPhoto extends ShareModel {

    public ShareModelPlanarPhoto(IMediaParams mediaParams) {
        super(mediaParams);
    }

    @Override
    public boolean checkSupport() {
        return mMediaParams instanceof IImageParams
                && ((IImageParams) mMediaParams).getFileType() != FileType.VR360;
    }

    @Override
    public String getTitle() {
        return FrameworksStringUtils.getInstance().getString(R.string.share_planar_photo);
    }

    @Override
    public ExportType getExportType() {
        return ExportType.PLANAR_PHOTO;
    }

    @Override
    public List<ExportItem> buildShareItemList(String originSavePath, int width, int height,
                                               int fps, int bitrate, String make, String model) {
        List<ExportItem> list = new ArrayList<>();
        // fps and bitrate pass through, but the image builder does not take them.
        list.add(buildShareItemOrigin(originSavePath, width, height, fps, bitrate, make, model));
        // The cast assumes checkSupport has returned true, since other media would throw
        // ClassCastException here. The cover width follows this ratio, so {4, 3} gives 960 x 720.
        int[] ratio = ((IImageParams) mMediaParams).getScreenRatio();
        // Timestamp 0 takes the cover from the start, and getCoverItem turns watermarking off for
        // it.
        list.add(ShareModelUtils.getCoverItem(mMediaParams, ShareModelUtils.getCoverExportSize(ratio),
                0,
                ((IImageParams) mMediaParams).getFileType() != FileType.UNPANORAMA ? 1
                        : 10));
        return list;
    }

    @Override
    public ExportItem buildShareItemOrigin(String originSavePath, int width, int height, int fps, int bitrate, String make, String model) {
        // The watermark follows the setting_export_watermark preference, on when unset; make and
        // model go into EXIF.
        return ShareModelUtils.getOriginalImageItem(mMediaParams, originSavePath,
                width, height,
                ((IImageParams) mMediaParams).getFileType() != FileType.UNPANORAMA ? 1
                        : 10,
                make, model,SharedPreferenceUtils.getBoolean("setting_export_watermark",true));
    }

    @NonNull
    @Override
    public String getKeyString(){
        // Uses the same key logic as ShareModelPlanarVideo, so flat photo and flat video exports
        // share the EXPORT_PLAT keys.
        return mMediaParams instanceof  IProjectParams ? EXPORT_PLAT_PROJECT : EXPORT_PLAT;
    }

    @Override
    public String getName() {
        return  "ShareTypePlanarPhoto";
    }
}
