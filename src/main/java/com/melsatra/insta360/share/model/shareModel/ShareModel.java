/*
 * Base for one share target. Subclasses report whether the held media suits them, supply a title,
 * export type and key, and turn an output path and encoding settings into the export items to run.
 * The media can be swapped through setMediaParams, and each build reads the current value.
 */
package com.melsatra.insta360.share.model.shareModel;

import androidx.annotation.NonNull;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.player.IMediaParams;
import com.melsatra.insta360.share.model.ExportType;
import com.melsatra.insta360.share.model.shareExportItem.ExportItem;

import java.util.List;

public abstract class ShareModel {

    protected static final String EXPORT_PLAT = "Export Plat";
    protected static final String EXPORT_PLAT_PROJECT = "Export Plat Project";
    protected static final String EXPORT_PANO = "Export Pano";

    private static Logger sLogger = Logger.getLogger(ShareModel.class);

    protected IMediaParams mMediaParams;

    public ShareModel(IMediaParams mediaParams) {
        mMediaParams = mediaParams;
    }

    public IMediaParams getMediaParams() {
        return mMediaParams;
    }

    public void setMediaParams(IMediaParams mediaParams) {
        mMediaParams = mediaParams;
    }

    public abstract boolean checkSupport();

    public abstract @NonNull
    String getKeyString();

    public abstract String getTitle();

    public abstract ExportType getExportType();

    /**
     * The subclasses shown put the Original item first and a Cover item after it;
     * buildShareItemOrigin builds just that first item.
     */
    public abstract List<ExportItem> buildShareItemList(String originSavePath, int width, int height,
                                                        int fps, int bitrate, String make, String model);

    public abstract ExportItem buildShareItemOrigin(String originSavePath, int width, int height,
                                                    int fps, int bitrate, String make, String model);

    public abstract String getName();

}
