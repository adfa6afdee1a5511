/*
 * Turns an image or a video work into one JPEG through BMGImageExport. SingleExportTask calls
 * getOneExport on the export thread. It loads extra data and, when wanted, the stabilizer, builds
 * the render and watermark delegates, and returns an exporter whose ThumbExportCallbackImpl
 * supplies the clip render info the exporter asks for. References on the work params are added and
 * removed around the run, and the reference's runnable calls stopExport. After a complete export
 * the EXIF tags are written into the output; after an error or cancel the output file is deleted.
 */
package com.melsatra.insta360.frameworks.export.task.single;

import com.melsatra.arvbmg.exporter.BMGImageExport;
import com.melsatra.arvbmg.exporter.DashBoardImage;
import com.melsatra.arvbmg.exporter.ImageExportInfo;
import com.melsatra.arvbmg.previewer.ClipRenderInfo;
import com.melsatra.arvbmg.render.gyro.BMGSingleGyroStabilizer;
import com.melsatra.graphicpath.render.base.BaseCameraController;
import com.melsatra.graphicpath.render.rendermodel.RenderModelType;
import com.melsatra.insta360.frameworks.export.IExportTask;
import com.melsatra.insta360.frameworks.export.task.ExportTaskUtils;
import com.melsatra.insta360.frameworks.export.task.GetOneExportResult;
import com.melsatra.insta360.frameworks.export.task.single.params.image.IExportImageParams;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.FileType;
import com.melsatra.insta360.frameworks.model.listener.ILoadStabilizerListener;
import com.melsatra.insta360.frameworks.model.work.reference.IWorkReferenceReleasable;
import com.melsatra.insta360.frameworks.ui.player.ReleasableImpl;
import com.melsatra.insta360.frameworks.ui.player.delegate.CameraDelegate;
import com.melsatra.insta360.frameworks.ui.player.delegate.RenderOptionDelegate;
import com.melsatra.insta360.frameworks.ui.player.delegate.WatermarkDelegate;
import com.melsatra.insta360.frameworks.ui.player.delegate.params.ICameraParams;
import com.melsatra.insta360.frameworks.ui.player.image.IImageParams;
import com.melsatra.insta360.frameworks.ui.player.utils.FilterInfoUtils;
import com.melsatra.insta360.frameworks.ui.player.utils.LoadExtraUtils;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;
import com.melsatra.insta360.frameworks.util.FileUtils;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Renders one frame of an image or a video into a JPEG: the image itself, or the video frame at
 * the export timestamp. Exactly one of mImageParams / mVideoParams is set.
 */
abstract class MediaToImageTask extends SingleExportTask {

    private static final Logger sLogger = Logger.getLogger(MediaToImageTask.class);

    private final IImageParams mImageParams;
    private final IVideoParams mVideoParams;
    private final IExportImageParams mExportImageParams;
    /**
     * Both delegates are set in getOneExport before the exporter that uses them is created, so the
     * callback finds them set.
     */
    private RenderOptionDelegate mRenderOptionDelegate;
    private WatermarkDelegate mWatermarkDelegate;
    /**
     * Set by addReference; removeReference passes the same object, so the two calls must pair up,
     * as startExport does after getOneExport returns an exporter.
     */
    private IWorkReferenceReleasable mReleasable;
    /**
     * Set by stopExport and checked around each loading step in loadExtraInfo, so a cancel before
     * or during loading yields a canceled result instead of an error.
     */
    private boolean mIsCanceled;

    MediaToImageTask(int eventId, IImageParams imageParams, IVideoParams videoParams,
                     IExportImageParams exportImageParams, ISingleExportListener listener) {
        super(eventId, listener);
        mImageParams = imageParams;
        mVideoParams = videoParams;
        mExportImageParams = exportImageParams;
    }

    /**
     * Image and video params both serve as camera params, so size, rotation and file type come
     * from whichever one is set, preferring the image.
     */
    private ICameraParams getCameraParams() {
        return mImageParams != null ? mImageParams : mVideoParams;
    }

    @Override
    public int getExportWidth() {
        // Plane files fit their aspect into the requested box; with no rotation swap and no screen
        // ratio, a 4000x3000 source and a 1920x1920 request give 1920x1440.
        return ExportTaskUtils.getExportWidth(getCameraParams(), mExportImageParams.getWidth(), mExportImageParams.getHeight());
    }

    @Override
    public int getExportHeight() {
        return ExportTaskUtils.getExportHeight(getCameraParams(), mExportImageParams.getWidth(), mExportImageParams.getHeight());
    }

    @Override
    protected void deleteExportFiles() {
        // Called after an error or a cancel, so a partial JPEG does not stay at the output path.
        FileUtils.fullDelete(new File(mExportImageParams.getPath()));
    }

    @Override
    protected void onComplete() {
        // Runs only after state 2, so the tags go into a finished file; an IOException while
        // writing is only logged and does not change the result.
        ExportTaskUtils.writeExif(mExportImageParams.getPath(), mExportImageParams.getExifInfo());
    }

    @Override
    protected void addReference() {
        // The runnable given with the reference cancels this export, so releasing the work
        // mid-export stops the running exporter.
        mReleasable = new ReleasableImpl(getClass().getSimpleName() + "_export", new Runnable() {
            @Override
            public void run() {
                stopExport();
            }
        });
        if (mImageParams != null) {
            mImageParams.addReference(mReleasable);
        } else {
            mVideoParams.addReference(mReleasable);
        }
    }

    @Override
    protected void removeReference() {
        if (mImageParams != null) {
            mImageParams.removeReference(mReleasable);
        } else {
            mVideoParams.removeReference(mReleasable);
        }
    }

    @Override
    protected GetOneExportResult getOneExport() {
        int result = loadExtraInfo();
        if (result != 0) {
            // -31010 is loadExtraInfo's cancel code, so it becomes state 1 with no error; any
            // other non-zero code becomes state 0 carrying that code.
            if (result == -31010) {
                return new GetOneExportResult(null, new IExportTask.ExportResult(1, 0, null));
            }
            return new GetOneExportResult(null, new IExportTask.ExportResult(0, result, "load extra info failed!"));
        }
        if (mImageParams != null) {
            mRenderOptionDelegate = new RenderOptionDelegate(mImageParams, null);
            mWatermarkDelegate = new WatermarkDelegate(mImageParams);
        } else {
            mRenderOptionDelegate = new RenderOptionDelegate(mVideoParams, null);
            mWatermarkDelegate = new WatermarkDelegate(mVideoParams);
        }
        // An image always exports at timestamp 0; a video uses the requested export timestamp,
        // which is passed both in the info and to setOutputInfo.
        long timestamp = mVideoParams != null ? mExportImageParams.getExportTimestamp() : 0;
        String[] urls = mImageParams != null ? new String[]{mImageParams.getUrlsForPlay()} : mVideoParams.getUrlsForPlay();
        // The size comes from getExportWidth and getExportHeight, the same values the watermark
        // filter uses later, so both work on one output size.
        ImageExportInfo info = new ImageExportInfo(urls, getExportWidth(), getExportHeight(),
                mExportImageParams.isUseSoftwareDecoder(), false, true, 4, true, true, new long[]{timestamp},
                (mVideoParams != null && !mVideoParams.isMJpeg()) ? 2 : 1, 0);
        BMGImageExport export = new BMGImageExport(info, new ThumbExportCallbackImpl());
        export.setOutputInfo(timestamp, mExportImageParams.getPath(), mExportImageParams.isAccurateSeek());
        return new GetOneExportResult(export, null);
    }

    @Override
    public void stopExport() {
        mIsCanceled = true;
        if (mImageParams != null) {
            // Cancelling the stabilizer matters here because, until getOneExport returns, there is
            // no exporter for super.stopExport to cancel.
            mImageParams.cancelStabilizer();
        } else {
            mVideoParams.cancelStabilizer();
        }
        super.stopExport();
    }

    @Override
    public String logInfo() {
        String src = mImageParams != null ? mImageParams.getUrlsForPlay() : Arrays.toString(mVideoParams.getUrlsForPlay());
        return src + " ---> " + mExportImageParams.getPath();
    }

    /**
     * Loads extra data, then the stabilizer when the export applies it, skipping each step once
     * canceled. It returns -31010 whenever mIsCanceled is set by the end, even if loading
     * succeeded; otherwise it returns the first failing code or 0.
     */
    private int loadExtraInfo() {
        String tag = getClass().getSimpleName();
        ILoadStabilizerListener listener = new ILoadStabilizerListener() {
            @Override
            public void onStabilizerLoadProgress(long loaded, long total) {
                sLogger.d("onStabilizerLoadProgress: " + loaded + " / " + total);
            }
        };
        int result = 0;
        if (!mIsCanceled) {
            result = mImageParams != null ? LoadExtraUtils.loadExtraData(mImageParams, tag, -31012)
                    : LoadExtraUtils.loadExtraData(mVideoParams, tag, -31012);
        }
        if (!mIsCanceled && result == 0 && mExportImageParams.isApplyStabilizer()) {
            result = mImageParams != null ? LoadExtraUtils.loadStabilizer(mImageParams, listener, tag, -31011, -31012)
                    : LoadExtraUtils.loadStabilizer(mVideoParams, listener, tag, -31011, -31012);
        }
        return mIsCanceled ? -31010 : result;
    }

    private class ThumbExportCallbackImpl implements BMGImageExport.ThumbExportCallback {

        /**
         * One controller per callback, set up once from the camera params, so the transform
         * applied on each frame render acts on that same camera.
         */
        private final CameraDelegate mCameraDelegate = new CameraDelegate();

        private ThumbExportCallbackImpl() {
            mCameraDelegate.setCameraParams(getCameraParams());
            if (mCameraDelegate.supportCamera()) {
                mCameraDelegate.setCameraController(new BaseCameraController());
                mCameraDelegate.updateCameraAspectIfNeeded();
            }
        }

        @Override
        public DashBoardImage onGetDashboard(int index, double time, double timeToEnd, double avgSpeed) {
            return null;
        }

        @Override
        public ClipRenderInfo onGetClipRenderInfo(int index) {
            // The export's render model type is resolved through the delegate, which also supplies
            // the offset set below.
            RenderModelType modelType = mRenderOptionDelegate.getRenderModelType(mExportImageParams.getRenderModelType());
            ClipRenderInfo info = new ClipRenderInfo();
            info.setModelType(modelType.getType());
            ICameraParams cameraParams = getCameraParams();
            // The rotate degree is applied only to plane files; panoramic files ignore it here.
            if (cameraParams.isRotateEnabled() && cameraParams.getFileType() == FileType.UNPANORAMA) {
                info.setPlaneRotationDegreee(cameraParams.getRotateDegree());
            }
            boolean colorAdjust = mImageParams != null ? mImageParams.isColorAdjustEnabled() : mVideoParams.isColorAdjustEnabled();
            float blendAngle = mImageParams != null ? mImageParams.getBlendAngleRad() : mVideoParams.getBlendAngleRad();
            // Color adjust and blend angle are set only when blending applies; a negative blend
            // angle leaves the info's own value.
            if (mRenderOptionDelegate.needBlend(cameraParams.getFileType(), modelType.getType())) {
                info.setColorAdjust(colorAdjust);
                if (blendAngle >= 0) {
                    info.setBlendAngleRad(blendAngle);
                }
            }
            info.setImageLayout(mRenderOptionDelegate.getImageLayout(false));
            info.setBaseCameraController(mCameraDelegate.getCameraController());

            BMGSingleGyroStabilizer stabilizer = null;
            // The stabilizer is used only for VR360 files with stabilization on, and the work's
            // own stab type is applied through updateStabilizer.
            if (mExportImageParams.isApplyStabilizer() && cameraParams.getFileType() == FileType.VR360) {
                if (mImageParams != null) {
                    stabilizer = mImageParams.getSingleStabilizer();
                    mImageParams.updateStabilizer(mImageParams.getStabType());
                } else {
                    stabilizer = mVideoParams.getSingleStabilizer();
                    mVideoParams.updateStabilizer(mVideoParams.getStabType());
                }
            }
            if (stabilizer != null) {
                info.setStabilizer(stabilizer);
                info.setStabilizingType(ClipRenderInfo.StabilizingType.NORMAL);
            }
            boolean dynamicStitch = mImageParams != null ? mImageParams.isDynamicStitch() : mVideoParams.isDynamicStitch();
            boolean imageFusion = mImageParams != null ? mImageParams.isImageFusion() : mVideoParams.isImageFusion();
            // The stitch type depends on the stabilizer chosen above, so it has to be computed
            // after that choice.
            info.setDynamicStitchType(mRenderOptionDelegate.getDynamicStitchType(dynamicStitch, colorAdjust, imageFusion,
                    modelType.getType(), stabilizer, false));
            info.setImageFusion(imageFusion);
            info.setOffset(modelType.getOffset());
            info.setLogoInfo(mRenderOptionDelegate.getLogoInfo(mRenderOptionDelegate.isLogoEnabled()));
            // The watermark filter is added only when the delegate enables it for this export's
            // flag; otherwise null is merged with the render filters.
            info.setFilterInfos(FilterInfoUtils.mergeFilterInfos(mRenderOptionDelegate.getFilterInfoArray(true),
                    mWatermarkDelegate.isWatermarkEnabled(mExportImageParams.isApplyWatermark())
                            ? mWatermarkDelegate.getWatermarkFilterInfo(getExportWidth(), getExportHeight(), mExportImageParams.isApplyWatermark())
                            : null));
            info.setSphereSlices(100);
            info.setSphereStacks(50);
            return info;
        }

        @Override
        public void onDecodeData(ByteBuffer data, int width, int height) {
        }

        @Override
        public void onFrameRender(int index, double time, double lenToSphere, double progress) {
            // Each rendered frame reapplies the export's transform to the camera when the export
            // asks for one.
            if (mExportImageParams.isUseTransform() && mExportImageParams.getTransform() != null) {
                mCameraDelegate.setTransform(mExportImageParams.getTransform());
            }
        }
    }
}
