/*
 * Renders a sequence of images into one video file. getOneExport first loads each image's extra
 * data, then stabilizer data, then an optional optimization step, and stops at the first nonzero
 * code or on cancel. It then builds the delegates and a BMGSequenceExport whose callback is asked
 * for each frame index. mImageParams acts as a shared cursor: every read goes to the image chosen
 * by the last setIndex call, so each loop and callback sets the index before reading. startExport
 * checks whether a failure came from the hardware encoder and, if so, runs the whole export again
 * with the software encoder.
 */
package com.melsatra.insta360.frameworks.export.task.single;

import com.melsatra.arvbmg.exporter.BMGExportInfo;
import com.melsatra.arvbmg.exporter.BMGSequenceExport;
import com.melsatra.arvbmg.previewer.ClipRenderInfo;
import com.melsatra.arvbmg.render.gyro.BMGStabilizer;
import com.melsatra.graphicpath.render.base.BaseCameraController;
import com.melsatra.graphicpath.render.rendermodel.RenderModelType;
import com.melsatra.graphicpath.render.source.ImageAsset;
import com.melsatra.insta360.frameworks.export.IExportTask;
import com.melsatra.insta360.frameworks.export.task.ExportTaskUtils;
import com.melsatra.insta360.frameworks.export.task.GetOneExportResult;
import com.melsatra.insta360.frameworks.export.task.single.params.video.IExportVideoParams;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.FileType;
import com.melsatra.insta360.frameworks.model.listener.ILoadStabilizerListener;
import com.melsatra.insta360.frameworks.model.work.reference.IWorkReferenceReleasable;
import com.melsatra.insta360.frameworks.ui.player.ReleasableImpl;
import com.melsatra.insta360.frameworks.ui.player.delegate.CameraDelegate;
import com.melsatra.insta360.frameworks.ui.player.delegate.RenderOptionDelegate;
import com.melsatra.insta360.frameworks.ui.player.delegate.WatermarkDelegate;
import com.melsatra.insta360.frameworks.ui.player.image.IImageParams;
import com.melsatra.insta360.frameworks.ui.player.utils.FilterInfoUtils;
import com.melsatra.insta360.frameworks.ui.player.utils.LoadExtraUtils;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360.frameworks.util.FrameworksPathUtils;

import java.io.File;

public class SequenceTask extends SingleExportTask implements IExportToVideo {

    private static final Logger sLogger = Logger.getLogger(SequenceTask.class);

    private IImageParams mImageParams;
    private IExportVideoParams mExportVideoParams;
    private RenderOptionDelegate mRenderOptionDelegate;
    private WatermarkDelegate mWatermarkDelegate;
    /**
     * Registered by addReference so that releasing the image params' work runs stopExport on this
     * task.
     */
    private IWorkReferenceReleasable mWorkExporterReleasableImpl;
    /**
     * Set only by stopExport. loadExtraInfo checks it between steps, so a step already running
     * still finishes before the cancel is seen.
     */
    private boolean mIsCanceled;

    public SequenceTask(int id, IImageParams imageParams, IExportVideoParams exportParams, ISingleExportListener listener) {
        super(id, listener);
        mImageParams = imageParams;
        mExportVideoParams = exportParams;
        mExportListener = listener;
    }

    @Override
    public int getExportWidth() {
        int width = ExportTaskUtils.getExportWidth(mImageParams, mExportVideoParams.getWidth(), mExportVideoParams.getHeight());
        // Integer division rounds down to a multiple of 16, for example 1930 / 16 * 16 = 120 * 16
        // = 1920. The height is not rounded.
        int width16x = width / 16 * 16;
        if (width != width16x) {
            sLogger.e("export width is not 16x, formatted from " + width + " to " + width16x);
        }
        return width16x;
    }

    @Override
    public int getExportHeight() {
        return ExportTaskUtils.getExportHeight(mImageParams, mExportVideoParams.getWidth(), mExportVideoParams.getHeight());
    }

    @Override
    protected void deleteExportFiles() {
        // Deletes the output path so that a retry does not start on top of a partly written file.
        FileUtils.fullDelete(new File(mExportVideoParams.getPath()));
    }

    @Override
    protected void onComplete() {

    }

    @Override
    protected GetOneExportResult getOneExport() {
        // Loading has to finish before any delegate or exporter is built, and any nonzero code
        // ends this export here.
        int loadResult = loadExtraInfo();
        if (loadResult != 0) {
            if (loadResult == -31010) { // 用户取消
                // A cancel reports state 1 with no error code, while a load failure reports state
                // 0 and carries the load code.
                return new GetOneExportResult(null, new IExportTask.ExportResult(1, 0, null));
            } else { // 加载信息失败
                return new GetOneExportResult(null, new IExportTask.ExportResult(0, loadResult, "load extra info failed!"));
            }
        }
        // Must run before getBMGExportInfo, which reads mRenderOptionDelegate and
        // mWatermarkDelegate.
        createDelegates();
        // The frame count is the image count. Java evaluates the arguments left to right, so the
        // export info is built before the callback, whose constructor reads mImageParams at index
        // 0, where loadExtraInfo left it.
        return new GetOneExportResult(new BMGSequenceExport(mImageParams.getCount(), null, getBMGExportInfo(),
                getSequenceExportCallback()), null);
    }

    @Override
    public IExportTask.ExportResult startExport() {
        IExportTask.ExportResult exportResult = super.startExport();
        // Only results whose state is not 2 are checked for a hardware-encoder failure.
        if (exportResult.getState() != 2) {
            // 若硬件编码失败，切换为软件编码
            if (ExportTaskUtils.isExportFailForHardwareEncode(exportResult.exportError)) {
                deleteExportFiles();
                sLogger.w("open hardware encoder failed, use software encoder instead!");
                mExportVideoParams.setUseSoftwareEncoder(true);
                sLogger.w("retry export");
                // The recursive call repeats super.startExport in full, including reloading the
                // extra info. With the software flag now set, getBMGExportInfo passes the
                // "baseline" profile. The recursion goes on as long as the new error is still
                // classed as a hardware-encode failure.
                exportResult = startExport();
            }
        }
        return exportResult;
    }

    @Override
    public void stopExport() {
        // The flag is set before cancelling the stabilizer loads, so loadExtraInfo sees it as soon
        // as the step it is running returns.
        mIsCanceled = true;
        cancelLoadExtraInfo();
        super.stopExport();
    }

    @Override
    public String logInfo() {
        return mImageParams.getUrlsForPlay() + " ---> " + mExportVideoParams.getPath();
    }

    @Override
    protected void addReference() {
        mWorkExporterReleasableImpl = new ReleasableImpl(this.getClass().getSimpleName() + "_export", new Runnable() {
            @Override
            public void run() {
                // Runs when the image params release this reference, and stops the export.
                stopExport();
            }
        });
        mImageParams.addReference(mWorkExporterReleasableImpl);
    }

    @Override
    protected void removeReference() {
        mImageParams.removeReference(mWorkExporterReleasableImpl);
    }

    private int loadExtraInfo() {
        int result = 0;
        // 加载所有的全景信息
        for (int i = 0; i < mImageParams.getCount(); i++) {
            // The loop visits every index even after a failure or cancel, but it loads only while
            // the result is still 0. With 3 images, if image 1 returns a nonzero code, image 2 is
            // skipped and that code is returned.
            mImageParams.setIndex(i);
            if (!mIsCanceled && result == 0) {
                result = LoadExtraUtils.loadExtraData(mImageParams, this.getClass().getSimpleName(), -31012);
            }
        }
        // Moves the cursor back to the first image before the following steps, which read
        // mImageParams at its current index.
        mImageParams.setIndex(0);

        // 加载稳像信息
        if (!mIsCanceled && result == 0) {
            result = LoadExtraUtils.loadStabilizer(mImageParams, new ILoadStabilizerListener() {
                @Override
                public void onStabilizerLoadProgress(long loaded, long total) {
                    sLogger.d(mImageParams.getUrlsForPlay() + " onStabilizerLoadProgress: " + loaded + " / " + total);
                }
            }, this.getClass().getSimpleName(), -31011, -31012);
        }

        // 优化信息
        if (!mIsCanceled && result == 0 && mImageParams.getOptimizationRunnable() != null) {
            // A nonzero result from the optimization step becomes the load result and stops any
            // later step.
            result = mImageParams.getOptimizationRunnable().run();
        }

        if (!mIsCanceled && result == 0 && mImageParams.getOptimizationRunnable() != null) {
            mImageParams.getOptimizationRunnable().run();
        }

        // A cancel overrides any other result, so a cancel during a failing step still returns
        // -31010.
        if (mIsCanceled) {
            return -31010;
        }
        return result;
    }

    private void cancelLoadExtraInfo() {
        // Cancels the stabilizer at every index, because any of the images may be loading. It
        // leaves the cursor at the last index.
        for (int i = 0; i < mImageParams.getCount(); i++) {
            mImageParams.setIndex(i);
            mImageParams.cancelStabilizer();
        }
    }

    private void createDelegates() {
        mWatermarkDelegate = new WatermarkDelegate(mImageParams);
        mRenderOptionDelegate = new RenderOptionDelegate(mImageParams, null);
    }

    private BMGExportInfo getBMGExportInfo() {
        // The panorama flag comes from the file type together with the chosen render model type.
        // The encoder profile is "baseline" only when the software encoder is used and empty
        // otherwise.
        BMGExportInfo info = new BMGExportInfo(mExportVideoParams.getPath(), FrameworksPathUtils.getCacheCutSceneVideoPath(),
                getExportWidth(), getExportHeight(), mExportVideoParams.getBitrate(), mExportVideoParams.getFps(),
                mExportVideoParams.isTurnBack(), ExportTaskUtils.isExportPanorama(mImageParams.getFileType(),
                mRenderOptionDelegate.getRenderModelType(mExportVideoParams.getRenderModelType()).getType()),
                false, false, mExportVideoParams.getMp4Type(), mExportVideoParams.getMetaDataMake(),
                mExportVideoParams.getMetaDataModel(), null, mExportVideoParams.getPriorityFpsNum(),
                mExportVideoParams.getPriorityFpsDen(), mExportVideoParams.isUseSoftwareDecoder(),
                mExportVideoParams.isUseSoftwareEncoder(), "veryfast", mExportVideoParams.isUseSoftwareEncoder() ? "baseline" : "",
                "zerolatency", 1, 0,
                false, false, true, true,
                mExportVideoParams.isStarrySkyEnabled(), mExportVideoParams.getStarrySkyK(), mExportVideoParams.isTimeScaleCopySameFrame());

        // The watermark is added only when the delegate allows it for the export's apply-watermark
        // setting.
        if (mWatermarkDelegate.isWatermarkEnabled(mExportVideoParams.isApplyWatermark())) {
            // 计算水印参数
            ImageAsset watermarkAsset = new ImageAsset(mImageParams.getWatermarkResourcesPath());
            watermarkAsset.parse(256); // manually parse to get real image resolution
            // The rectangle is computed against the rounded export width and height, and its four
            // floats are truncated to int when passed on.
            float[] woh = mWatermarkDelegate.getWatermarkRect(getExportWidth(), getExportHeight(),
                    watermarkAsset.getWidth(), watermarkAsset.getHeight(), true);

            info.setWaterMark((int) woh[0], (int) woh[1], (int) woh[2], (int) woh[3], mImageParams.getWatermarkResourcesPath(), 0L);
        }
        return info;
    }

    private BMGSequenceExport.SequenceExportCallback getSequenceExportCallback() {
        return new SequenceExportCallbackImpl();
    }

    /**
     * Reads the outer task's mImageParams and mRenderOptionDelegate. Its own mWatermarkDelegate
     * hides the outer field of the same name.
     */
    private class SequenceExportCallbackImpl implements BMGSequenceExport.SequenceExportCallback {

        private CameraDelegate mCameraDelegate;
        private WatermarkDelegate mWatermarkDelegate;

        private SequenceExportCallbackImpl() {
            mWatermarkDelegate = new WatermarkDelegate(mImageParams);
            mCameraDelegate = new CameraDelegate();
            mCameraDelegate.setCameraParams(mImageParams);
            // A camera controller is set, and the aspect updated, only when the delegate reports
            // camera support.
            if (mCameraDelegate.supportCamera()) {
                mCameraDelegate.setCameraController(new BaseCameraController());
                mCameraDelegate.updateCameraAspectIfNeeded();
            }
        }

        @Override
        public ClipRenderInfo onGetFrameRenderModel(int index) {
            sLogger.d("onGetFrameRenderModel: " + index);
            // The index is set first so that every getter in getClipRenderInfo reads the requested
            // frame.
            mImageParams.setIndex(index);
            return getClipRenderInfo();
        }

        @Override
        public String onFrameRender(int index, int defaultMode) {
            sLogger.d("onFrameRender: " + index);
            mImageParams.setIndex(index);
            // When the algorithm needs a local file, the downloader's result for the play URLs is
            // returned. Otherwise the play URLs are returned as they are.
            if (ExportTaskUtils.isAlgorithmNeedLocal(mExportVideoParams)) {
                return mExportVideoParams.getImageDownloader().getImage(mImageParams.getUrlsForPlay());
            }
            return mImageParams.getUrlsForPlay();
        }

        private ClipRenderInfo getClipRenderInfo() {
            ClipRenderInfo info = new ClipRenderInfo();
            RenderModelType modelType = mRenderOptionDelegate.getRenderModelType(mExportVideoParams.getRenderModelType());
            info.setModelType(modelType.getType());
            // A plane rotation is applied only to non-panorama files that have rotation enabled.
            if (mImageParams.isRotateEnabled() && mImageParams.getFileType() == FileType.UNPANORAMA) {
                info.setPlaneRotationDegreee(mImageParams.getRotateDegree());
            }

            if (mRenderOptionDelegate.needBlend(mImageParams.getFileType(), modelType.getType())) {
                info.setColorAdjust(mImageParams.isColorAdjustEnabled());
                // A negative blend angle leaves the blend angle unset in the render info.
                if (mImageParams.getBlendAngleRad() >= 0.0f) {
                    info.setBlendAngleRad(mImageParams.getBlendAngleRad());
                }
            }
            info.setImageLayout(mRenderOptionDelegate.getImageLayout(false));
            info.setBaseCameraController(mCameraDelegate.getCameraController());
            BMGStabilizer stabilizer = mImageParams.getStabilizer();
            // The stabilizer and its type are set only when one was loaded for this image.
            if (stabilizer != null) {
                info.setStabilizer(stabilizer);
                info.setStabilizingType(mImageParams.getStabilizingType());
            }
            info.setDynamicStitchType(mRenderOptionDelegate.getDynamicStitchType(mImageParams.isDynamicStitch(),
                    mImageParams.isColorAdjustEnabled(), mImageParams.isImageFusion(), modelType.getType(), mImageParams.getStabilizer(), true));
            info.setImageFusion(mImageParams.isImageFusion());
            info.setOffset(modelType.getOffset());
            info.setLogoInfo(mRenderOptionDelegate.getLogoInfo(mRenderOptionDelegate.isLogoEnabled()));
            // 水印设置
            info.setFilterInfos(getClipFilterInfos());
            // Every frame uses a fixed sphere mesh of 100 slices by 50 stacks.
            info.setSphereSlices(100);
            info.setSphereStacks(50);

            return info;
        }

        private ClipRenderInfo.FilterInfo[] getClipFilterInfos() {
            // Merges the render option filters with the watermark filter, passing null in the
            // watermark's place when it is disabled.
            return FilterInfoUtils.mergeFilterInfos(mRenderOptionDelegate.getFilterInfoArray(true),
                    mWatermarkDelegate.isWatermarkEnabled(mExportVideoParams.isApplyWatermark()) ?
                    mWatermarkDelegate.getWatermarkFilterInfo(getExportWidth(), getExportHeight(), mExportVideoParams.isApplyWatermark()) : null);
        }
    }

}
