/*
 * Wraps one export job: the source media, one set of export settings (video or image) and a role
 * tag for the output. Each constructor stores its inputs and at once fills a cached size estimate
 * through getEstimateSize, which picks a formula from the kind of settings and media present. The
 * path, width and height getters read the video settings when present and otherwise the image
 * settings, so the constructor used decides which one is read.
 */
package com.melsatra.insta360.share.model.shareExportItem;

import com.melsatra.insta360.frameworks.export.ExportUtils;
import com.melsatra.insta360.frameworks.export.task.single.params.image.IExportImageParams;
import com.melsatra.insta360.frameworks.export.task.single.params.video.IExportVideoParams;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.player.IMediaParams;
import com.melsatra.insta360.frameworks.ui.player.image.IImageParams;
import com.melsatra.insta360.frameworks.ui.player.project.IProjectParams;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;

public class ExportItem {

    /**
     * Frame rate assumed when an image sequence is estimated as a video; 95 images give 95 / 30 =
     * 3 seconds after integer division.
     */
    private static final int INTERVALSHOOTING_FPS = 30;
    private static final int INTERVALSHOOTING_BITRATE = 50 * 1024 * 1024;

    public enum Type {
        Original,
        Cover,
        PanoSquareThumb,
        PanoCircleThumb,
        PlanarSquareThumb,
        VideoFrame
    }

    private static Logger sLogger = Logger.getLogger(ExportItem.class);

    /**
     * Public and mutable, yet the size estimate is cached at construction, so replacing either
     * settings object later leaves getEstimateSize unchanged.
     */
    public IExportVideoParams mIExportVideoParams;
    public IExportImageParams mIExportImageParams;
    private IMediaParams mIMediaParams;
    private Type mType;

    private Long mEstimateSize;

    public ExportItem(Type type, IMediaParams mediaParams, IExportVideoParams videoParams) {
        mType = type;
        mIMediaParams = mediaParams;
        mIExportVideoParams = videoParams;
        mEstimateSize = getEstimateSize();
    }

    public ExportItem(Type type, IMediaParams mediaParams, IExportImageParams imageParams) {
        mType = type;
        mIMediaParams = mediaParams;
        mIExportImageParams = imageParams;
        mEstimateSize = getEstimateSize();
    }

    public IMediaParams getMediaParams() {
        return mIMediaParams;
    }

    public Type getType() {
        return mType;
    }

    /**
     * Computes once and then returns the cache. With video settings, a video uses its trimmed span
     * and audio flag, and a project uses ExportUtils' estimated project duration and whether it
     * has background music data. Any other media is cast to IImageParams and sized as an
     * interval-shooting sequence. With image settings, only width and height feed the estimate.
     */
    public Long getEstimateSize() {
        if (mIExportVideoParams != null) {
            if (mEstimateSize == null) {
                if (mIMediaParams instanceof IVideoParams) {
                    mEstimateSize = ExportUtils.getEstimatedVideoSize(((IVideoParams) mIMediaParams).getTrimEnd() - ((IVideoParams) mIMediaParams).getTrimStart(),
                            mIExportVideoParams.getBitrate(),
                            ((IVideoParams) mIMediaParams).hasAudio());
                } else if (mIMediaParams instanceof IProjectParams) {
                    mEstimateSize = ExportUtils.getEstimatedVideoSize(ExportUtils.getEstimatedProjectDuration((IProjectParams) mIMediaParams),
                            mIExportVideoParams.getBitrate(),
                            ((IProjectParams) mIMediaParams).containsBgmData());
                } else {
                    mEstimateSize = getEstimatedIntervalShootingSize((IImageParams) mIMediaParams);
                }
            }
        } else {
            if (mEstimateSize == null) {
                mEstimateSize = ExportUtils.getEstimatedImageSize(mIExportImageParams.getWidth(),
                        mIExportImageParams.getHeight());
            }
        }
        return mEstimateSize;
    }

    /**
     * Estimates with no audio at the fixed 50 * 1024 * 1024 = 52,428,800 bitrate; fewer than 30
     * images give a duration of 0.
     */
    private long getEstimatedIntervalShootingSize(IImageParams imageParams) {
        return ExportUtils.getEstimatedVideoSize(imageParams.getCount() / INTERVALSHOOTING_FPS, INTERVALSHOOTING_BITRATE, false);
    }

    public String getTargetPath() {
        // Video settings take precedence here and in getWidth and getHeight.
        if (mIExportVideoParams != null) {
            return mIExportVideoParams.getPath();
        }
        return mIExportImageParams.getPath();
    }

    public int getWidth() {
        if (mIExportVideoParams != null) {
            return mIExportVideoParams.getWidth();
        }
        return mIExportImageParams.getWidth();
    }

    public int getHeight() {
        if (mIExportVideoParams != null) {
            return mIExportVideoParams.getHeight();
        }
        return mIExportImageParams.getHeight();
    }

}
