/*
 * Share target for flat video export of either a single clip or a multi-clip project. It builds
 * the original video item with its width rounded down to a multiple of 16. It then adds a
 * 720-pixel-high cover taken at the clip's trim start, or at the first project clip's trim start.
 * Render model 10 is used only for UNPANORAMA clips, and a project's original always uses 1.
 */
package com.melsatra.insta360.share.model.shareModel;

import androidx.annotation.NonNull;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.model.FileType;
import com.melsatra.insta360.frameworks.ui.player.IMediaParams;
import com.melsatra.insta360.frameworks.ui.player.project.IProjectParams;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.model.ExportType;
import com.melsatra.insta360.share.model.shareExportItem.ExportItem;

import java.util.ArrayList;
import java.util.List;

public class ShareModelPlanarVideo extends ShareModel {

    public ShareModelPlanarVideo(IMediaParams mediaParams) {
        super(mediaParams);
    }

    @Override
    public boolean checkSupport() {
        return mMediaParams instanceof IVideoParams || mMediaParams instanceof IProjectParams;
    }

    @Override
    public String getTitle() {
        return FrameworksStringUtils.getInstance().getString(R.string.share_planar_video);
    }

    @Override
    public ExportType getExportType() {
        return ExportType.PLANAR_VIDEO;
    }

    @Override
    public ExportItem buildShareItemOrigin(String originSavePath, int width, int height, int fps, int bitrate, String make, String model) {
        // Shrink the width when it is not a multiple of 16
        if (width % 16 != 0) {
            // Drops the remainder rather than padding, so 1918 becomes 1918 - 14 = 1904; the
            // height is left as passed.
            int gap = width % 16;
            width -= gap;
        }
        if (mMediaParams instanceof IVideoParams) {
            // The watermark follows the setting_export_watermark preference, on by default.
            return ShareModelUtils.getOriginalVideoItem(mMediaParams, originSavePath,
                    width, height, fps, bitrate,
                    ((IVideoParams) mMediaParams).getFileType() != FileType.UNPANORAMA ? 1
                            : 10,
                    make, model,
                    SharedPreferenceUtils.getBoolean("setting_export_watermark",true));
        }
        // Reached for IProjectParams; the render model is fixed at 1 whatever the file types of
        // the clips.
        return ShareModelUtils.getOriginalVideoItem(mMediaParams, originSavePath,
                width, height, fps, bitrate,
                1,
                make, model,
                SharedPreferenceUtils.getBoolean("setting_export_watermark",true));
    }

    @Override
    public List<ExportItem> buildShareItemList(String originSavePath, int width, int height,
                                               int fps, int bitrate, String make, String model) {
        List<ExportItem> list = new ArrayList<>();
        // Passes the raw width; the 16-pixel alignment happens inside buildShareItemOrigin.
        list.add(buildShareItemOrigin(originSavePath, width, height, fps, bitrate, make, model));
        if (mMediaParams instanceof IVideoParams) {
            int[] ratio = ((IVideoParams) mMediaParams).getScreenRatio();
            list.add(ShareModelUtils.getCoverItem(mMediaParams, ShareModelUtils.getCoverExportSize(ratio),
                    ((IVideoParams) mMediaParams).getTrimStart(),
                    ((IVideoParams) mMediaParams).getFileType() != FileType.UNPANORAMA ? 1
                            : 10));
        } else {
            // Reached for projects, since checkSupport admits only these two kinds of media.
            int[] ratio = ((IProjectParams) mMediaParams).getScreenRatio();
            list.add(ShareModelUtils.getCoverItem(mMediaParams, ShareModelUtils.getCoverExportSize(ratio),
                    ((IProjectParams) mMediaParams).getVideoParamsList().get(0).getTrimStart(),
                    ((IProjectParams) mMediaParams).getVideoParamsList().get(0).getFileType() != FileType.UNPANORAMA ? 1
                            : 10));
        }
        return list;
    }

    @NonNull
    @Override
    public String getKeyString(){
        return mMediaParams instanceof  IProjectParams ? EXPORT_PLAT_PROJECT : EXPORT_PLAT;
    }
    @Override
    public String getName() {
        return  "ShareTypePlanarVideo";
    }
}
