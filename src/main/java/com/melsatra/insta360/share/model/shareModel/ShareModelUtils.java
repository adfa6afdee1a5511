/*
 * Factory helpers that fill image or video export settings and wrap them in ExportItem objects
 * tagged by role. Originals take a caller-supplied path, size and metadata. Covers, video frames
 * and thumbnails get cache paths named from the current date format plus .jpg. Covers use a fixed
 * 720-pixel height with a width taken from the aspect ratio, and pano thumbnails add a camera
 * Transform built from the ThumbTypeParams presets. Share models call getCoverExportSize and then
 * getCoverItem to build their cover entries.
 */
package com.melsatra.insta360.share.model.shareModel;

import com.melsatra.graphicpath.render.engine.Transform;
import com.melsatra.insta360.frameworks.export.task.single.params.image.IExportImageParams;
import com.melsatra.insta360.frameworks.export.task.single.params.image.SimpleExportImageParams;
import com.melsatra.insta360.frameworks.export.task.single.params.video.IExportVideoParams;
import com.melsatra.insta360.frameworks.export.task.single.params.video.SimpleExportVideoParams;
import com.melsatra.insta360.frameworks.ui.player.IMediaParams;
import com.melsatra.insta360.frameworks.ui.player.image.IImageParams;
import com.melsatra.insta360.frameworks.ui.player.project.IProjectParams;
import com.melsatra.insta360.frameworks.ui.player.utils.PlayUtils;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.share.model.shareExportItem.ExportItem;
import com.melsatra.insta360.share.util.SharePathUtils;

import java.util.Arrays;

public class ShareModelUtils {

    /**
     * Thumbnails are always 512 x 512, whatever the shape of the source.
     */
    private static final int WIDTH_FOR_THUMB = 512;
    private static final int HEIGHT_FOR_THUMB = 512;

    /**
     * Covers keep this height and scale their width to the aspect ratio in getCoverExportSize.
     */
    private static final int HEIGHT_FOR_COVER = 720;

    /**
     * One minute in milliseconds; twice this is the threshold for switching to fractional frame
     * rates.
     */
    private static final int MS_PER_MIN = 60 * 1000;

    /**
     * Make and model are stored as the EXIF entries ImageMake and ImageModel on the exported
     * image.
     */
    public static ExportItem getOriginalImageItem(IMediaParams mediaParams, String targetPath,
                                                  int exportWidth,int exportHeight,
                                                  int renderModelType, String make, String model,
                                                  boolean applyWatermark) {
        IExportImageParams copySaveParams = new SimpleExportImageParams();
        copySaveParams.setPath(targetPath);
        copySaveParams.setHeight(exportHeight);
        copySaveParams.setWidth(exportWidth);
        copySaveParams.setRenderModelType(renderModelType);
        copySaveParams.setApplyWatermark(applyWatermark);
        copySaveParams.addExifInfo("ImageMake", make);
        copySaveParams.addExifInfo("ImageModel", model);
        return new ExportItem(ExportItem.Type.Original, mediaParams, copySaveParams);
    }

    public static ExportItem getOriginalVideoItem(IMediaParams mediaParams, String targetPath,
                                                  int exportWidth,int exportHeight,
                                                  int exportFps,int exportBitRate,
                                                  int renderModelType, String make, String model,
                                                  boolean applyWatermark) {
        IExportVideoParams copySaveParams = new SimpleExportVideoParams();
        copySaveParams.setPath(targetPath);
        copySaveParams.setHeight(exportHeight);
        copySaveParams.setWidth(exportWidth);
        copySaveParams.setFps(exportFps);

        // Stays 0 for anything but IVideoParams, so projects never get the fractional rates below.
        long duration = 0;
        if (mediaParams instanceof IVideoParams) {
            IVideoParams videoParams = (IVideoParams) mediaParams;
            // PlayUtils converts the trimmed span from source time before it is compared with the
            // threshold.
            duration = PlayUtils.convertSrcTimeToMediaTime(videoParams, true, videoParams.getTrimEnd() - videoParams.getTrimStart());
        }

        // Exports longer than two minutes at 30 or 24 fps get a priority rate of 30000/1001 (about
        // 29.97) or 24000/1001 (about 23.976). A 150,000 ms clip at 30 fps qualifies, but one of
        // exactly 120,000 does not because the test is strict. Other fps values are never changed.
        if (exportFps == 30 && duration > 2 * MS_PER_MIN) {
            copySaveParams.setPriorityFpsNum(30000);
            copySaveParams.setPriorityFpsDen(1001);
        } else if (exportFps == 24 && duration > 2 * MS_PER_MIN) {
            copySaveParams.setPriorityFpsNum(24000);
            copySaveParams.setPriorityFpsDen(1001);
        }
        copySaveParams.setBitrate(exportBitRate);
        copySaveParams.setRenderModelType(renderModelType);
        // For video, make and model go into container metadata rather than EXIF.
        copySaveParams.setMetaDataMake(make);
        copySaveParams.setMetaDataModel(model);
        copySaveParams.setApplyWatermark(applyWatermark);
        return new ExportItem(ExportItem.Type.Original, mediaParams, copySaveParams);
    }

    /**
     * A plain 512 x 512 thumbnail with render model 1 and no Transform, written to the thumb
     * cache.
     */
    public static ExportItem getPlanarThumbItem(IMediaParams mediaParams) {
        IExportImageParams thumbSavaParams = new SimpleExportImageParams();
        thumbSavaParams.setWidth(WIDTH_FOR_THUMB);
        thumbSavaParams.setHeight(HEIGHT_FOR_THUMB);
        thumbSavaParams.setRenderModelType(1);
        thumbSavaParams.setPath(getThumbExportTragetPath());
        return new ExportItem(ExportItem.Type.PanoSquareThumb, mediaParams, thumbSavaParams);
    }

    /**
     * exportSize must hold width then height. timeStamp selects the frame for video media, and
     * watermarking is always off for covers.
     */
    public static ExportItem getCoverItem(IMediaParams mediaParams, int exportSize[], long timeStamp, int renderModelType) {
        IExportImageParams coverSaveParams = new SimpleExportImageParams();
        coverSaveParams.setWidth(exportSize[0]);
        coverSaveParams.setHeight(exportSize[1]);
        coverSaveParams.setRenderModelType(renderModelType);
        coverSaveParams.setExportTimestamp(timeStamp);
        coverSaveParams.setPath(getCoverExportTargetPath());
        coverSaveParams.setApplyWatermark(false);
        return new ExportItem(ExportItem.Type.Cover, mediaParams, coverSaveParams);
    }

    /**
     * Works like getCoverItem but takes explicit dimensions and the VideoFrame tag; the file still
     * goes to the cover cache directory.
     */
    public static ExportItem getVideoFrameItem(IMediaParams mediaParams, int exportWidth,int exportHeight, long timeStamp, int renderModelType) {
        IExportImageParams coverSaveParams = new SimpleExportImageParams();
        coverSaveParams.setWidth(exportWidth);
        coverSaveParams.setHeight(exportHeight);
        coverSaveParams.setRenderModelType(renderModelType);
        coverSaveParams.setExportTimestamp(timeStamp);
        coverSaveParams.setPath(getCoverExportTargetPath());
        coverSaveParams.setApplyWatermark(false);
        return new ExportItem(ExportItem.Type.VideoFrame, mediaParams, coverSaveParams);
    }

    /**
     * Sizes the image from getRadioFromeMediaParams and getCoverExportSize and writes to the given
     * path. No timestamp or watermark flag is set here.
     */
    private static ExportItem getVideoFrameOrCoverItem(ExportItem.Type type, String targetPath, IMediaParams media_params, int renderModelType) {
        int[] ratio = getRadioFromeMediaParams(media_params);
        IExportImageParams frameSaveParams = new SimpleExportImageParams();
        frameSaveParams.setWidth(getCoverExportSize(ratio)[0]);
        frameSaveParams.setHeight(getCoverExportSize(ratio)[1]);
        frameSaveParams.setRenderModelType(renderModelType);
        frameSaveParams.setPath(targetPath);
        return new ExportItem(type, media_params, frameSaveParams);
    }

    /**
     * Returns the media's screen ratio, falling back to its pixel width and height when the ratio
     * is null or {-1, -1}. For example, an unset ratio on a 1920 x 1080 video yields {1920, 1080}.
     * Project ratios are returned unchanged, and any other media type throws ClassCastException.
     */
    public static int[] getRadioFromeMediaParams(IMediaParams mediaParams) {
        int[] ratio;
        if (mediaParams instanceof IVideoParams) {
            ratio = ((IVideoParams) mediaParams).getScreenRatio();
            if (ratio == null || Arrays.equals(ratio, new int[]{-1, -1})) {
                ratio = new int[]{((IVideoParams) mediaParams).getWidth(), ((IVideoParams) mediaParams).getHeight()};
            }
        } else if (mediaParams instanceof IImageParams) {
            ratio = ((IImageParams) mediaParams).getScreenRatio();
            if (ratio == null || Arrays.equals(ratio, new int[]{-1, -1})) {
                ratio = new int[]{((IImageParams) mediaParams).getWidth(), ((IImageParams) mediaParams).getHeight()};
            }
        } else {
            ratio = ((IProjectParams) mediaParams).getScreenRatio();
        }
        return ratio;
    }

    public static ExportItem getPanoCircleThumbItem(IMediaParams mediaParams) {
        IExportImageParams thumbSavePar = new SimpleExportImageParams();
        thumbSavePar.setWidth(WIDTH_FOR_THUMB);
        thumbSavePar.setHeight(HEIGHT_FOR_THUMB);
        thumbSavePar.setRenderModelType(1);
        thumbSavePar.setTransform(getCircleThumbTransform());
        thumbSavePar.setUseTransform(true);
        thumbSavePar.setPath(getThumbExportTragetPath());
        return new ExportItem(ExportItem.Type.PanoCircleThumb, mediaParams, thumbSavePar);
    }

    public static ExportItem getPanoSquareThumbItem(IMediaParams mediaParams) {
        IExportImageParams thumbSavePar = new SimpleExportImageParams();
        thumbSavePar.setWidth(WIDTH_FOR_THUMB);
        thumbSavePar.setHeight(HEIGHT_FOR_THUMB);
        thumbSavePar.setRenderModelType(1);
        thumbSavePar.setTransform(getSquareThumbTransform());
        thumbSavePar.setUseTransform(true);
        thumbSavePar.setPath(getThumbExportTragetPath());
        return new ExportItem(ExportItem.Type.PanoSquareThumb, mediaParams, thumbSavePar);
    }

    private static String getCoverExportTargetPath() {
        return SharePathUtils.getAkikoExportSingleCoverCachePath() + FrameworksSystemUtils.getFileNameDateFormat() + ".jpg";
    }

    private static String getThumbExportTragetPath() {
        return SharePathUtils.getAkikoExportSingleThumbCachePath() + FrameworksSystemUtils.getFileNameDateFormat() + ".jpg";
    }

    private static String getFrameExportTargetPath() {
        return SharePathUtils.getAkikoExportSingleFrameCachePath() + FrameworksSystemUtils.getFileNameDateFormat() + ".jpg";
    }

    /**
     * Width is 720 * ratio[0] / ratio[1] in integer arithmetic, multiplying first to keep
     * precision. {16, 9} gives 1280 x 720, {4, 3} gives 960 x 720 and {9, 16} gives 405 x 720.
     */
    public static int[] getCoverExportSize(int[] ratio) {
        return new int[]{HEIGHT_FOR_COVER * ratio[0] / ratio[1], HEIGHT_FOR_COVER};
    }

    /**
     * Circle preset: fov 100, distance 1440 and pitch 0.
     */
    private static Transform getCircleThumbTransform() {
        Transform transform = new Transform();
        transform.setDistance(ThumbTypeParams.Vr360PanoCircle.getDistance());
        transform.setFov(ThumbTypeParams.Vr360PanoCircle.getFov());
        transform.setPitch((float) ThumbTypeParams.Vr360PanoCircle.getPitch());
        return transform;
    }

    /**
     * Square preset: fov 135, distance 750 and pitch pi/2, narrowed from double to float for
     * Transform.
     */
    private static Transform getSquareThumbTransform() {
        Transform transform = new Transform();
        transform.setDistance(ThumbTypeParams.Vr360PanoSquare.getDistance());
        transform.setFov(ThumbTypeParams.Vr360PanoSquare.getFov());
        transform.setPitch((float) ThumbTypeParams.Vr360PanoSquare.getPitch());
        return transform;
    }

    /**
     * Camera presets for thumbnail rendering; the constructor takes fov, distance and pitch in
     * that order.
     */
    public enum ThumbTypeParams {
        Vr360PanoSquare(135, 750, Math.PI / 2),
        Vr360PanoCircle(100, 1440, 0),
        Vr180(68, 346, 0);

        ThumbTypeParams(float fov, float distance, double pitch) {
            mFov = fov;
            mDistance = distance;
            mPitch = pitch;
        }

        private float mFov;

        public float getFov() {
            return mFov;
        }

        private float mDistance;

        public float getDistance() {
            return mDistance;
        }

        private double mPitch;

        public double getPitch() {
            return mPitch;
        }
    }
}
