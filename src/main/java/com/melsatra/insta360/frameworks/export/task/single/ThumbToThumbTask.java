/*
 * Exports one still thumbnail image from a video or image media item. getOneExport first loads
 * extra data and caches each stream's work thumbnail as a file. A non-MJPEG dual-stream video gets
 * a second file. It then builds a BMGImageExport from those cached paths and a
 * ThumbExportCallbackImpl, which supplies render settings when the exporter asks. stopExport sets
 * a flag that loadExtraInfo checks between stages and turns into -31010, which getOneExport
 * reports separately from ordinary failures. After a successful export, onComplete writes EXIF
 * data into the output file; deleteExportFiles removes that file.
 */
package com.melsatra.insta360.frameworks.export.task.single;

import com.melsatra.arvbmg.exporter.BMGImageExport;
import com.melsatra.arvbmg.exporter.DashBoardImage;
import com.melsatra.arvbmg.exporter.ImageExportInfo;
import com.melsatra.arvbmg.previewer.ClipRenderInfo;
import com.melsatra.arvbmg.render.gyro.BMGSingleGyroStabilizer;
import com.melsatra.graphicpath.render.base.BaseCameraController;
import com.melsatra.graphicpath.render.engine.Transform;
import com.melsatra.graphicpath.render.rendermodel.RenderModelType;
import com.melsatra.insta360.frameworks.export.IExportTask;
import com.melsatra.insta360.frameworks.export.task.ExportTaskUtils;
import com.melsatra.insta360.frameworks.export.task.GetOneExportResult;
import com.melsatra.insta360.frameworks.export.task.single.params.image.IExportImageParams;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.FileType;
import com.melsatra.insta360.frameworks.ui.player.IMediaParams;
import com.melsatra.insta360.frameworks.ui.player.delegate.CameraDelegate;
import com.melsatra.insta360.frameworks.ui.player.delegate.RenderOptionDelegate;
import com.melsatra.insta360.frameworks.ui.player.delegate.WatermarkDelegate;
import com.melsatra.insta360.frameworks.ui.player.delegate.params.ICameraParams;
import com.melsatra.insta360.frameworks.ui.player.image.IImageParams;
import com.melsatra.insta360.frameworks.ui.player.utils.FilterInfoUtils;
import com.melsatra.insta360.frameworks.ui.player.utils.LoadExtraUtils;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360.frameworks.util.FrameworksPathUtils;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The media params are expected to implement IVideoParams or IImageParams, and also ICameraParams,
 * because the size getters and the camera delegate cast to it.
 */
public class ThumbToThumbTask extends SingleExportTask {

    private static final Logger sLogger = Logger.getLogger(ThumbToThumbTask.class);

    private IMediaParams mMediaParams;
    /**
     * Holds cached thumbnail file paths in stream order, "0" and then "1" for a dual stream.
     * loadExtraInfo fills it and getImageExportInfo turns it into an array.
     */
    private List<String> mThunbnailUrls;
    private IExportImageParams mExportImageParams;
    /**
     * Created in createDelegates during getOneExport; the callback's getClipRenderInfo reads it,
     * so it must exist before the exporter asks for render info.
     */
    private RenderOptionDelegate mRenderOptionDelegate;
    /**
     * Set only by stopExport and never cleared. loadExtraInfo checks it before each loading stage
     * and again at the end.
     */
    private boolean mIsCanceled;

    public ThumbToThumbTask(int exportid, IMediaParams mediaParams,
                           IExportImageParams exportImageParams, ISingleExportListener singleExportListener) {
        super(exportid, singleExportListener);
        mMediaParams = mediaParams;
        mThunbnailUrls = new ArrayList<>();
        mExportImageParams = exportImageParams;
    }

    @Override
    protected void addReference() {

    }

    @Override
    protected void removeReference() {

    }

    @Override
    protected void deleteExportFiles() {
        FileUtils.fullDelete(new File(mExportImageParams.getPath()));
    }

    @Override
    protected void onComplete() {
        // Runs after the export finishes, so the EXIF info is written into the finished image at
        // the export path.
        ExportTaskUtils.writeExif(mExportImageParams.getPath(), mExportImageParams.getExifInfo());
    }

    @Override
    protected GetOneExportResult getOneExport() {
        // Return 0 means the thumbnails are cached. -31010 comes from loadExtraInfo when the task
        // was canceled and maps to ExportResult(1, 0, null). Any other non-zero code, such as
        // -31015, becomes ExportResult(0, code, message).
        int result = loadExtraInfo();
        if (result != 0) {
            if (result == -31010) {
                return new GetOneExportResult(null, new IExportTask.ExportResult(1, 0, null));
            }
            return new GetOneExportResult(null,
                    new IExportTask.ExportResult(0, result, "load extra info failed!"));
        }
        // Must run before the exporter is built, because the callback reads mRenderOptionDelegate
        // when render info is requested.
        createDelegates();
        BMGImageExport bmgExport = new BMGImageExport(getImageExportInfo(), getThumbExportCallback());
        // The timestamp is always 0 and matches the single 0 timestamp passed in
        // getImageExportInfo.
        bmgExport.setOutputInfo(getExportTimeStamp(), mExportImageParams.getPath(), mExportImageParams.isAccurateSeek());
        return new GetOneExportResult(bmgExport, null);
    }

    @Override
    public void stopExport() {
        // The flag is set before cancelling the loading work. When a loading call returns,
        // loadExtraInfo then sees the cancel and returns -31010 instead of a failure code from the
        // interrupted call.
        mIsCanceled = true;
        cancelLoadExtraInfo();
        super.stopExport();
    }

    @Override
    public String logInfo() {
        if (mMediaParams instanceof IVideoParams) {
            return Arrays.toString(((IVideoParams)mMediaParams).getUrlsForPlay()) + " ---> " + mExportImageParams.getPath();
        } else if (mMediaParams instanceof IImageParams) {
            return ((IImageParams)mMediaParams).getUrlsForPlay() + " ---> " + mExportImageParams.getPath();
        } else {
            return "invalid params";
        }
    }

    @Override
    public int getExportWidth() {
        // ExportTaskUtils derives the size from the camera params and the requested width and
        // height, so this cast fails for params that are not ICameraParams.
        return ExportTaskUtils.getExportWidth((ICameraParams) mMediaParams, mExportImageParams.getWidth(), mExportImageParams.getHeight());
    }

    @Override
    public int getExportHeight() {
        return ExportTaskUtils.getExportHeight((ICameraParams) mMediaParams, mExportImageParams.getWidth(), mExportImageParams.getHeight());
    }

    /**
     * Runs up to three stages in order: extra data, the stream "0" thumbnail, and the stream "1"
     * thumbnail for non-MJPEG dual-stream video. Each stage runs only if the task is not canceled
     * and every earlier stage returned 0. A thumbnail is fetched only when its cache file is
     * missing; otherwise the existing file is reused.
     */
    private int loadExtraInfo() {
        int result = 0;
        String cacheThumbPath;
        if (!mIsCanceled) {
            if (mMediaParams instanceof IVideoParams) {
                // Every LoadExtraUtils call in this method receives the class's simple name and
                // the same -31012 value. Params of any other type skip loading, leave result at 0
                // and add no thumbnail paths.
                result = LoadExtraUtils.loadExtraData((IVideoParams) mMediaParams, getClass().getSimpleName(), -31012);
            } else if (mMediaParams instanceof IImageParams) {
                result = LoadExtraUtils.loadExtraData((IImageParams) mMediaParams, getClass().getSimpleName(), -31012);
            }
        }

        if (!mIsCanceled && result == 0) {
            if (mMediaParams instanceof IVideoParams) {
                // The cache path is keyed by the media name without its extension and the stream
                // index "0". The last argument is true only for a video that is not MJPEG.
                cacheThumbPath = FrameworksPathUtils.getCacheWorkThumbnailPath(FileUtils.removeFileExtension(((IVideoParams) mMediaParams).getName()), "0", ((IVideoParams) mMediaParams).isVideo() && !((IVideoParams) mMediaParams).isMJpeg());
                if (!new File(cacheThumbPath).exists()) {
                    sLogger.d("work thumbnail not loaded, try load it");
                    result = LoadExtraUtils.loadThumbnail((IVideoParams) mMediaParams, getClass().getSimpleName(), -31012);

                    if (result == 0) {
                        // Data is read only after loadThumbnail succeeds. Null data turns a
                        // successful load into -31015 and nothing is saved.
                        byte[] data = ((IVideoParams) mMediaParams).loadThumbnail();
                        if (data != null) {
                            FileUtils.saveToFile(new File(cacheThumbPath), data);
                        } else {
                            result = -31015;
                        }
                    }
                } else {
                    sLogger.d("work thumbnail already loaded~");
                }
                // The path is added even when loading failed. getOneExport then returns before the
                // list is read, because result is non-zero.
                mThunbnailUrls.add(cacheThumbPath);
            } else if (mMediaParams instanceof IImageParams) {
                // For images, the last argument to the path builder is always false.
                cacheThumbPath = FrameworksPathUtils.getCacheWorkThumbnailPath(FileUtils.removeFileExtension(((IImageParams) mMediaParams).getName()), "0", false);
                if (!new File(cacheThumbPath).exists()) {
                    sLogger.d("work thumbnail not loaded, try load it");
                    result = LoadExtraUtils.loadThumbnail((IImageParams) mMediaParams, getClass().getSimpleName(), -31012);

                    if (result == 0) {
                        if (((IImageParams) mMediaParams).loadThumbnail() != null) {
                            FileUtils.saveToFile(new File(cacheThumbPath), ((IImageParams) mMediaParams).loadThumbnail());
                        } else {
                            result = -31015;
                        }
                    }
                } else {
                    sLogger.d("work thumbnail already loaded~");
                }
                mThunbnailUrls.add(cacheThumbPath);
            }
        }

        // The second stream is handled only for dual-stream video whose earlier stages all
        // returned 0. Its cache file uses index "1", so it never collides with the stream "0"
        // file.
        if (!mIsCanceled && result == 0 && mMediaParams instanceof IVideoParams && ((IVideoParams) mMediaParams).isDualStream()) {
            cacheThumbPath = FrameworksPathUtils.getCacheWorkThumbnailPath(FileUtils.removeFileExtension(((IVideoParams) mMediaParams).getName()), "1", ((IVideoParams) mMediaParams).isVideo() && !((IVideoParams) mMediaParams).isMJpeg());
            if (!new File(cacheThumbPath).exists()) {
                sLogger.d("work thumbnailext not loaded, try load it");
                result = LoadExtraUtils.loadThumbnailExt((IVideoParams) mMediaParams, getClass().getSimpleName(), -31012);

                if (result == 0) {
                    byte[] data = ((IVideoParams) mMediaParams).loadThumbnailExt();
                    if (data != null) {
                        FileUtils.saveToFile(new File(cacheThumbPath), data);
                    } else {
                        result = -31015;
                    }
                }
            } else {
                sLogger.d("work thumbnailext already loaded~");
            }
            mThunbnailUrls.add(cacheThumbPath);
        }

        // A cancel overrides every other outcome, including success. For example, a task stopped
        // just after the thumbnail was saved still returns -31010.
        if (mIsCanceled) {
            result = -31010;
        }
        return result;
    }

    private void cancelLoadExtraInfo() {
        // Only the stabilizer is cancelled here. Other loading steps in flight are caught later
        // through mIsCanceled.
        if (mMediaParams instanceof IVideoParams) {
            ((IVideoParams) mMediaParams).cancelStabilizer();
        } else if (mMediaParams instanceof IImageParams) {
            ((IImageParams) mMediaParams).cancelStabilizer();
        }
    }

    private void createDelegates() {
        if (mMediaParams instanceof IVideoParams) {
            mRenderOptionDelegate = new RenderOptionDelegate((IVideoParams) mMediaParams, null);
        } else if (mMediaParams instanceof IImageParams) {
            mRenderOptionDelegate = new RenderOptionDelegate((IImageParams) mMediaParams, null);
        }
    }

    private ImageExportInfo getImageExportInfo() {
        ImageExportInfo imageExportInfo;
        String [] mThumbnailUrlList;
        mThumbnailUrlList = new String[mThunbnailUrls.size()];
        mThunbnailUrls.toArray(mThumbnailUrlList);
        // Passes the cached thumbnail paths, the computed export size, the software-decoder choice
        // and a single timestamp of 0. The value before the last is 2 for non-MJPEG video and 1
        // for images or MJPEG video.
        imageExportInfo = new ImageExportInfo(mThumbnailUrlList, getExportWidth(), getExportHeight(),
                mExportImageParams.isUseSoftwareDecoder(), false, true, 4, true, true, new long[]{0},
                (mMediaParams instanceof IVideoParams && !((IVideoParams) mMediaParams).isMJpeg()) ? 2 : 1, 0);
        return imageExportInfo;
    }

    private BMGImageExport.ThumbExportCallback getThumbExportCallback() {
        return new ThumbExportCallbackImpl();
    }

    private long getExportTimeStamp() {
        return 0;
    }

    /**
     * Answers the exporter's per-frame and per-clip queries. The watermark and camera delegates
     * are built once, when getOneExport creates this callback.
     */
    private class ThumbExportCallbackImpl implements BMGImageExport.ThumbExportCallback {
        private WatermarkDelegate  mWatermarkDelegate;
        private CameraDelegate mCameraDelegate;

        private ThumbExportCallbackImpl() {
            if (mMediaParams instanceof IImageParams) {
                mWatermarkDelegate = new WatermarkDelegate((IImageParams) mMediaParams);
            } else if (mMediaParams instanceof IVideoParams) {
                mWatermarkDelegate = new WatermarkDelegate((IVideoParams) mMediaParams);
            }
            mCameraDelegate = new CameraDelegate();
            mCameraDelegate.setCameraParams((ICameraParams) mMediaParams);
            // A BaseCameraController is attached only when the camera params support a camera; the
            // camera aspect is updated only in that case.
            if (mCameraDelegate.supportCamera()) {
                mCameraDelegate.setCameraController(new BaseCameraController());
                mCameraDelegate.updateCameraAspectIfNeeded();
            }
        }

        @Override
        public DashBoardImage onGetDashboard(int i, double v, double v1, double v2) {
            // No dashboard overlay is supplied for thumbnail exports.
            return null;
        }

        @Override
        public ClipRenderInfo onGetClipRenderInfo(int i) {
            // Each call builds a fresh ClipRenderInfo; nothing is cached between clips.
            return getClipRenderInfo();
        }

        @Override
        public void onDecodeData(ByteBuffer byteBuffer, int i, int i1) {

        }

        @Override
        public void onFrameRender(int i, double v, double v1, double v2) {
            Transform transform = null;
            // A transform is applied only when the export params enable it and return a non-null
            // value. Otherwise the camera keeps whatever the constructor set up.
            if (mExportImageParams.isUseTransform()) {
                transform = mExportImageParams.getTransform();
            }
            if (transform != null) {
                mCameraDelegate.setTransform(transform);
            }
        }

        /**
         * Builds the clip's render settings from the media params and the delegates. The image and
         * video branches read the same fields through their own param interface.
         */
        private ClipRenderInfo getClipRenderInfo() {
            // The requested render model type is resolved through the delegate. Its type code
            // drives the blend and stitch choices below, and its offset is copied at the end.
            RenderModelType renderModelType = mRenderOptionDelegate.getRenderModelType(mExportImageParams.getRenderModelType());

            ClipRenderInfo clipRenderInfo = new ClipRenderInfo();
            clipRenderInfo.setModelType(renderModelType.getType());
            if (mMediaParams instanceof IImageParams) {
                IImageParams mediaParams = (IImageParams) mMediaParams;
                // Plane rotation is set only for non-panorama files with rotation enabled.
                if (mediaParams.isRotateEnabled() && mediaParams.getFileType() == FileType.UNPANORAMA) {
                    clipRenderInfo.setPlaneRotationDegreee(mediaParams.getRotateDegree());
                }
                if (mRenderOptionDelegate.needBlend(mediaParams.getFileType(), renderModelType.getType())) {
                    clipRenderInfo.setColorAdjust(mediaParams.isColorAdjustEnabled());
                    // A negative blend angle is not passed on, so ClipRenderInfo keeps its own
                    // default.
                    if (mediaParams.getBlendAngleRad() >= 0) {
                        clipRenderInfo.setBlendAngleRad(mediaParams.getBlendAngleRad());
                    }
                }
            } else if (mMediaParams instanceof IVideoParams) {
                IVideoParams mediaParams = (IVideoParams) mMediaParams;
                if (mediaParams.isRotateEnabled() && mediaParams.getFileType() == FileType.UNPANORAMA) {
                    clipRenderInfo.setPlaneRotationDegreee(mediaParams.getRotateDegree());
                }
                if (mRenderOptionDelegate.needBlend(mediaParams.getFileType(), renderModelType.getType())) {
                    clipRenderInfo.setColorAdjust(mediaParams.isColorAdjustEnabled());
                    if (mediaParams.getBlendAngleRad() >= 0) {
                        clipRenderInfo.setBlendAngleRad(mediaParams.getBlendAngleRad());
                    }
                }
            }
            clipRenderInfo.setImageLayout(mRenderOptionDelegate.getImageLayout(false));
            clipRenderInfo.setBaseCameraController(mCameraDelegate.getCameraController());

            BMGSingleGyroStabilizer stabilizer = null;
            if (mMediaParams instanceof IImageParams) {
                IImageParams mediaParams = (IImageParams) mMediaParams;
                // A stabilizer is set only for VR360 files. The reference is taken before
                // updateStabilizer is called with the current stab type.
                if (mediaParams.getFileType() == FileType.VR360) {
                    stabilizer = mediaParams.getSingleStabilizer();
                    mediaParams.updateStabilizer(mediaParams.getStabType());
                }
            } else if (mMediaParams instanceof IVideoParams) {
                IVideoParams mediaParams = (IVideoParams) mMediaParams;
                if (mediaParams.getFileType() == FileType.VR360) {
                    stabilizer = mediaParams.getSingleStabilizer();
                    mediaParams.updateStabilizer(mediaParams.getStabType());
                }
            }
            // Without a stabilizer, the stabilizing type is left untouched rather than set to
            // NORMAL.
            if (stabilizer != null) {
                clipRenderInfo.setStabilizer(stabilizer);
                clipRenderInfo.setStabilizingType(ClipRenderInfo.StabilizingType.NORMAL);
            }
            if (mMediaParams instanceof IImageParams) {
                IImageParams mediaParams = (IImageParams) mMediaParams;
                // The delegate receives the single stabilizer for every file type, not just VR360,
                // and the final argument is always false.
                clipRenderInfo.setDynamicStitchType(mRenderOptionDelegate.getDynamicStitchType(mediaParams.isDynamicStitch(), mediaParams.isColorAdjustEnabled(), mediaParams.isImageFusion(), renderModelType.getType(), mediaParams.getSingleStabilizer(), false));
                clipRenderInfo.setImageFusion(mediaParams.isImageFusion());
            } else if (mMediaParams instanceof IVideoParams) {
                IVideoParams mediaParams = (IVideoParams) mMediaParams;
                clipRenderInfo.setDynamicStitchType(mRenderOptionDelegate.getDynamicStitchType(mediaParams.isDynamicStitch(), mediaParams.isColorAdjustEnabled(), mediaParams.isImageFusion(), renderModelType.getType(), mediaParams.getSingleStabilizer(), false));
                clipRenderInfo.setImageFusion(mediaParams.isImageFusion());
            }
            clipRenderInfo.setOffset(renderModelType.getOffset());
            clipRenderInfo.setLogoInfo(mRenderOptionDelegate.getLogoInfo(mRenderOptionDelegate.isLogoEnabled()));
            clipRenderInfo.setFilterInfos(getClipFilterInfos());
            // The sphere mesh is fixed at 100 slices by 50 stacks, whatever the export size.
            clipRenderInfo.setSphereSlices(100);
            clipRenderInfo.setSphereStacks(50);
            return clipRenderInfo;
        }

        private ClipRenderInfo.FilterInfo[] getClipFilterInfos() {
            // Render filters come from the delegate's filter array with the flag true. The
            // watermark filter is built at the export size only when watermarking is enabled and
            // stays null otherwise, and both are merged into one array.
            ClipRenderInfo.FilterInfo[] renderFilterInfos = mRenderOptionDelegate.getFilterInfoArray(true);
            ClipRenderInfo.FilterInfo extraFilterInfos = null;
            if (mWatermarkDelegate.isWatermarkEnabled(mExportImageParams.isApplyWatermark())) {
                extraFilterInfos = mWatermarkDelegate.getWatermarkFilterInfo(getExportWidth(),
                        getExportHeight(), mExportImageParams.isApplyWatermark());
            }
            return FilterInfoUtils.mergeFilterInfos(renderFilterInfos, extraFilterInfos);
        }
    }
}
