/*
 * Exports a video built from single frames: for each timestamp in the export params' frame list,
 * the frame input supplies an image, and a BMGSequentialExporter renders it and encodes it to the
 * output path. getOneExport first loads the source's extra data (stabilizer, GPS, AAA, exposure)
 * while honouring cancellation. It then creates the watermark and render-option delegates that
 * both the export info and the per-frame callback read, so that order must be kept. startExport
 * retries with the software encoder when the base task reports a hardware-encoder failure, and
 * stopExport sets a cancel flag that loadExtraInfo checks between its steps.
 */
package com.melsatra.insta360.frameworks.export.task.single;

import com.melsatra.arvbmg.exporter.BMGExportInfo;
import com.melsatra.arvbmg.exporter.BMGSequentialExporter;
import com.melsatra.arvbmg.exporter.ExporterClip;
import com.melsatra.arvbmg.exporter.SequentialFrameInfo;
import com.melsatra.arvbmg.previewer.ClipRenderInfo;
import com.melsatra.arvbmg.render.gyro.BMGStabilizer;
import com.melsatra.graphicpath.render.base.BaseCameraController;
import com.melsatra.graphicpath.render.engine.Transform;
import com.melsatra.graphicpath.render.rendermodel.RenderModelType;
import com.melsatra.graphicpath.render.source.ImageAsset;
import com.melsatra.insta360.frameworks.export.IExportTask;
import com.melsatra.insta360.frameworks.export.task.ExportTaskUtils;
import com.melsatra.insta360.frameworks.export.task.GetOneExportResult;
import com.melsatra.insta360.frameworks.export.task.single.params.video.IExportVideoParams;
import com.melsatra.insta360.frameworks.export.task.single.params.video.IFrameInput;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.FileType;
import com.melsatra.insta360.frameworks.model.listener.ILoadStabilizerListener;
import com.melsatra.insta360.frameworks.model.work.reference.IWorkReferenceReleasable;
import com.melsatra.insta360.frameworks.ui.player.ReleasableImpl;
import com.melsatra.insta360.frameworks.ui.player.delegate.CameraDelegate;
import com.melsatra.insta360.frameworks.ui.player.delegate.DashBoardDelegate;
import com.melsatra.insta360.frameworks.ui.player.delegate.FloatTextDelegate;
import com.melsatra.insta360.frameworks.ui.player.delegate.FreeCaptureDelegate;
import com.melsatra.insta360.frameworks.ui.player.delegate.RenderOptionDelegate;
import com.melsatra.insta360.frameworks.ui.player.delegate.WatermarkDelegate;
import com.melsatra.insta360.frameworks.ui.player.utils.BMGUtils;
import com.melsatra.insta360.frameworks.ui.player.utils.FilterInfoUtils;
import com.melsatra.insta360.frameworks.ui.player.utils.LoadExtraUtils;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360.frameworks.util.FrameworksPathUtils;

import java.io.File;
import java.util.Arrays;

public class FrameToVideoTask extends SingleExportTask implements IExportToVideo {

    private static final Logger sLogger = Logger.getLogger(FrameToVideoTask.class);

    private IVideoParams mVideoParams;
    private IExportVideoParams mExportVideoParams;
    /**
     * Set by stopExport and read between each loading step in loadExtraInfo; once set, loading
     * ends with -31010.
     */
    protected boolean mIsCanceled;

    private WatermarkDelegate mWatermarkDelegate;
    private RenderOptionDelegate mRenderOptionDelegate;

    /**
     * Created in addReference and handed to removeReference; releasing it runs stopExport.
     */
    private IWorkReferenceReleasable mWorkExporterReleasableImpl;

    public FrameToVideoTask(int id, IVideoParams videoParams, IExportVideoParams frameParams, ISingleExportListener listener) {
        super(id, listener);

        mVideoParams = videoParams;
        mExportVideoParams = frameParams;
    }

    @Override
    protected void deleteExportFiles() {
        // Removes whatever was written to the output path; startExport calls this before retrying
        // so the retry starts from an empty path.
        FileUtils.fullDelete(new File(mExportVideoParams.getPath()));
    }

    @Override
    protected GetOneExportResult getOneExport() {
        // Zero means all extra data loaded. -31010, the value loadExtraInfo returns when canceled,
        // maps to a result with no error code or message, and any other code is passed on as the
        // export error.
        int loadExtraResult = loadExtraInfo();
        if (loadExtraResult != 0) {
            if (loadExtraResult == -31010) {
                return new GetOneExportResult(null, new IExportTask.ExportResult(1, 0, null));
            } else {
                return new GetOneExportResult(null, new IExportTask.ExportResult(0, loadExtraResult, "load extra info failed!"));
            }
        }

        // Must run after the load and before the exporter is built, because getBMGExportInfo and
        // SequentialExportCallbackImpl dereference both delegates.
        createDelegates();

        // The duration in ms is the frame count times 1000 divided by fps, using integer division.
        // For example, 90 timestamps at 30 fps give 3000, and 100 at 30 give 3333. The fps must be
        // nonzero.
        return new GetOneExportResult(new BMGSequentialExporter(getExporterClips(), getBMGExportInfo(), mExportVideoParams.getFrameTimestampList().size() * 1000 / mExportVideoParams.getFps(), getSequentialExportCallback()), null);
    }

    @Override
    public IExportTask.ExportResult startExport() {
        IExportTask.ExportResult exportResult = super.startExport();

        // Retries only when the export did not end in state 2 and the error is recognised as a
        // hardware-encoder failure. The retry is a recursive call that runs with the
        // software-encoder flag set, and its result replaces the first one.
        if (exportResult.getState() != 2) {
            boolean isHardwareEncodeFail = ExportTaskUtils.isExportFailForHardwareEncode(exportResult.exportError);
            if (isHardwareEncodeFail) {
                deleteExportFiles();

                sLogger.w("open hardware encoder failed, use software encoder instead!");
                mExportVideoParams.setUseSoftwareEncoder(true);
                sLogger.w("retry export");
                exportResult = startExport();
            }
        }

        return exportResult;
    }

    @Override
    public void stopExport() {
        // Set before cancelling the stabilizer load, so any loadExtraInfo step that returns after
        // the cancel still sees the flag and reports -31010.
        mIsCanceled = true;

        cancelLoadExtraInfo();

        super.stopExport();
    }

    @Override
    public String logInfo() {
        return Arrays.toString(mVideoParams.getUrlsForPlay()) + " ---> " + mExportVideoParams.getPath();
    }

    @Override
    public void release() {
        // The frame input may be null; it is released before the base task releases its own state.
        IFrameInput frameInput = mExportVideoParams.getFrameInput();
        if (frameInput != null) {
            sLogger.d("frameInput released~");
            frameInput.release();
        }

        super.release();
    }

    @Override
    public int getExportWidth() {
        // Truncates down to a multiple of 16, for example 1000 / 16 = 62, and 62 * 16 gives 992.
        // The height is passed through unchanged.
        int exportWidth = ExportTaskUtils.getExportWidth(mVideoParams, mExportVideoParams.getWidth(), mExportVideoParams.getHeight());
        // 输出宽度需要是16的倍数
        int formattedWidth = exportWidth / 16 * 16;
        if (exportWidth != formattedWidth) {
            // Only logs the change; the formatted width is still returned and used.
            sLogger.e("export width is not 16x, formatted from " + exportWidth + " to " + formattedWidth);
        }
        return formattedWidth;
    }

    @Override
    public int getExportHeight() {
        return ExportTaskUtils.getExportHeight(mVideoParams, mExportVideoParams.getWidth(), mExportVideoParams.getHeight());
    }

    /**
     * Runs the loading steps in a fixed order: extra data, stabilizer, stabilizer timestamp
     * update, GPS, AAA, exposure, then the optional optimization runnable. Each step runs only
     * while not canceled and while every earlier step returned 0, so the first failure code is
     * kept. A cancel seen at the end overrides any result with -31010.
     */
    private int loadExtraInfo() {
        int result = 0;

        if (!mIsCanceled) {
            result = LoadExtraUtils.loadExtraData(mVideoParams, getClass().getSimpleName(), -31012);
        }

        if (!mIsCanceled && result == 0) {
            // The stabilizer load gets its own -31011 code alongside -31012, and reports progress
            // only to the debug log.
            result = LoadExtraUtils.loadStabilizer(mVideoParams, new ILoadStabilizerListener() {
                @Override
                public void onStabilizerLoadProgress(long current, long total) {
                    sLogger.d(Arrays.toString(mVideoParams.getUrlsForPlay()) + " onStabilizerLoadProgress: " + current + " / " + total);
                }
            }, getClass().getSimpleName(), -31011, -31012);
        }

        if (!mIsCanceled && result == 0) {
            // Depends on the stabilizer loaded just above, so it sits between that load and the
            // later data loads.
            mVideoParams.updateStabilizerByFrameTimestampInMsForExport();
        }

        if (!mIsCanceled && result == 0) {
            result = LoadExtraUtils.loadGpsData(mVideoParams, getClass().getSimpleName(), -31012);
        }

        if (!mIsCanceled && result == 0) {
            result = LoadExtraUtils.loadAAAData(mVideoParams, getClass().getSimpleName(), -31012);
        }

        if (!mIsCanceled && result == 0) {
            result = LoadExtraUtils.loadExposureData(mVideoParams, getClass().getSimpleName(), -31012);
        }

        if (!mIsCanceled && result == 0 && mVideoParams.getOptimizationRunnable() != null) {
            mVideoParams.getOptimizationRunnable().run();
        }

        if (mIsCanceled) {
            result = -31010;
        }

        return result;
    }

    private void cancelLoadExtraInfo() {
        // Only the stabilizer load is cancelled directly; the other steps are stopped by the
        // checks on mIsCanceled.
        mVideoParams.cancelStabilizer();
    }

    private void createDelegates() {
        mWatermarkDelegate = new WatermarkDelegate(mVideoParams);
        mRenderOptionDelegate = new RenderOptionDelegate(mVideoParams, mVideoParams);
    }

    @Override
    protected void onComplete() {

    }

    @Override
    protected void addReference() {
        // The reference is named from the class name plus "_export"; releasing it calls
        // stopExport, so whoever owns the video params can end this export.
        mWorkExporterReleasableImpl = new ReleasableImpl(getClass().getSimpleName() + "_export", new Runnable() {
            @Override
            public void run() {
                stopExport();
            }
        });

        mVideoParams.addReference(mWorkExporterReleasableImpl);
    }

    @Override
    protected void removeReference() {
        mVideoParams.removeReference(mWorkExporterReleasableImpl);
    }

    private ExporterClip[] getExporterClips() {
        // Builds one clip from the video params' source URLs, trim range, speed sections, volume
        // and frame count.
        return new ExporterClip[]{
                BMGUtils.prepareExporterClip(mVideoParams.getUrlsForPlay(), mVideoParams.isVideo(), mVideoParams.getDurationInMs(), mVideoParams.hasAudio(), mVideoParams.getSourceVolume(), mVideoParams.getSpeedSectionList(), mVideoParams.getSpeedFactor(), mVideoParams.getTrimStart(), mVideoParams.getTrimEnd(), 0, mVideoParams.getExtraInfoPos(), mVideoParams.getFrameCount(), true),
        };
    }

    private BMGExportInfo getBMGExportInfo() {
        // The encode profile is passed only when the software encoder is selected, and an empty
        // string otherwise. The width comes from getExportWidth, so it is already a multiple of
        // 16.
        BMGExportInfo info = new BMGExportInfo(mExportVideoParams.getPath(), FrameworksPathUtils.getCacheCutSceneVideoPath(), getExportWidth(), getExportHeight(), mExportVideoParams.getBitrate(), mExportVideoParams.getFps(), mExportVideoParams.isTurnBack(), ExportTaskUtils.isExportPanorama(mVideoParams.getFileType(), mRenderOptionDelegate.getRenderModelType(mExportVideoParams.getRenderModelType()).getType()), false, false, mExportVideoParams.getMp4Type(), mExportVideoParams.getMetaDataMake(), mExportVideoParams.getMetaDataModel(), null, mExportVideoParams.getPriorityFpsNum(), mExportVideoParams.getPriorityFpsDen(), mExportVideoParams.isUseSoftwareDecoder(), mExportVideoParams.isUseSoftwareEncoder(), X264_PRESET, mExportVideoParams.isUseSoftwareEncoder() ? VIDEO_ENCODE_PROFILE : "", VIDEO_ENCODE_TUNE, 1, 0, false, false, true, true, false, mExportVideoParams.getStarrySkyK(), mExportVideoParams.isTimeScaleCopySameFrame());

        if (mWatermarkDelegate.isWatermarkEnabled(mExportVideoParams.isApplyWatermark())) {
            ImageAsset imageAsset = new ImageAsset(mVideoParams.getWatermarkResourcesPath());
            // The watermark image is parsed so that its width and height can be used to size the
            // watermark rectangle.
            imageAsset.parse(256);
            float[] floats = mWatermarkDelegate.getWatermarkRect(getExportWidth(), getExportHeight(), imageAsset.getWidth(), imageAsset.getHeight(), true);
            // The rectangle's float values are cast to int, which drops any fractional part.
            info.setWaterMark((int) (floats[0]), (int) (floats[1]), (int) (floats[2]), (int) (floats[3]), mVideoParams.getWatermarkResourcesPath(), 0);
        }

        return info;
    }

    private BMGSequentialExporter.SequentialExportCallback getSequentialExportCallback() {
        return new SequentialExportCallbackImpl();
    }

    /**
     * Supplies the exporter with a render setup and the next frame for each index; the
     * free-capture delegate is only created when the camera delegate supports a camera.
     */
    private class SequentialExportCallbackImpl implements BMGSequentialExporter.SequentialExportCallback {

        private CameraDelegate mCameraDelegate;
        private FreeCaptureDelegate mFreeCaptureDelegate;

        private SequentialExportCallbackImpl() {
            mCameraDelegate = new CameraDelegate();
            mCameraDelegate.setCameraParams(mVideoParams);
            if (mCameraDelegate.supportCamera()) {
                mCameraDelegate.setCameraController(new BaseCameraController());
                mCameraDelegate.updateCameraAspectIfNeeded();

                mFreeCaptureDelegate = new FreeCaptureDelegate();
                mFreeCaptureDelegate.setFreeCaptureParams(mVideoParams);
            }

            DashBoardDelegate dashBoardDelegate = new DashBoardDelegate();
            dashBoardDelegate.setDashBoardParams(mVideoParams);

            FloatTextDelegate floatTextDelegate = new FloatTextDelegate();
            floatTextDelegate.setFloatTextParams(mVideoParams);
        }

        @Override
        public ClipRenderInfo onGetFrameRenderModel(int index) {
            return getClipRenderInfo();
        }

        @Override
        public SequentialFrameInfo onFrameRender(int index) {
            // Indexes past the end of the timestamp list return a null frame with status 2 instead
            // of throwing.
            if (mExportVideoParams.getFrameTimestampList().size() > index) {
                long timeStampInMs = mExportVideoParams.getFrameTimestampList().get(index);

                // The free-capture transform is applied to the camera only when both camera and
                // free capture are supported. The timestamp is first adjusted against the trim
                // start and end.
                if (mCameraDelegate != null && mCameraDelegate.supportCamera() && mFreeCaptureDelegate != null && mFreeCaptureDelegate.supportFreeCapture()) {
                    long formattedTimeStampInMs = FreeCaptureDelegate.getFrameTimestampFormatted(timeStampInMs, mVideoParams.getTrimStart(), mVideoParams.getTrimEnd());
                    Transform transform = mFreeCaptureDelegate.getTransform(formattedTimeStampInMs, true);
                    mCameraDelegate.setTransform(transform);
                }

                // Status 0 goes with a frame fetched from the frame input at this timestamp.
                return new SequentialFrameInfo(mExportVideoParams.getFrameInput().getFrame(mVideoParams, mExportVideoParams, timeStampInMs), 0);
            } else {
                // 没有更多帧
                return new SequentialFrameInfo(null, 2);
            }
        }

        private ClipRenderInfo getClipRenderInfo() {
            ClipRenderInfo info = new ClipRenderInfo();

            RenderModelType renderModelType = mRenderOptionDelegate.getRenderModelType(mExportVideoParams.getRenderModelType());
            info.setModelType(renderModelType.getType());

            // The camera facing is set only for model types that the camera delegate says support
            // it.
            if (mCameraDelegate.supportCameraFacing(renderModelType.getType())) {
                info.setCameraFacing(mVideoParams.getCameraFacing());
            }

            // 旋转
            if (mVideoParams.isRotateEnabled() && mVideoParams.getFileType() == FileType.UNPANORAMA) {
                info.setPlaneRotationDegreee(mVideoParams.getRotateDegree());
            }

            // 是否拼接
            if (mRenderOptionDelegate.needBlend(mVideoParams.getFileType(), renderModelType.getType())) {
                info.setColorAdjust(mVideoParams.isColorAdjustEnabled());

                // A negative blend angle leaves the ClipRenderInfo default untouched.
                if (mVideoParams.getBlendAngleRad() >= 0) {
                    info.setBlendAngleRad(mVideoParams.getBlendAngleRad());
                }
            }

            info.setContentMode(mRenderOptionDelegate.getFitMode());
            info.setImageLayout(mRenderOptionDelegate.getImageLayout(false));
            info.setBaseCameraController(mCameraDelegate.getCameraController());

            BMGStabilizer stabilizer = mVideoParams.getStabilizer();
            // With no stabilizer loaded, both the stabilizer and its type are left unset.
            if (stabilizer != null) {
                info.setStabilizer(stabilizer);
                info.setStabilizingType(mVideoParams.getStabilizingType());
            }
            info.setDynamicStitchType(mRenderOptionDelegate.getDynamicStitchType(mVideoParams.isDynamicStitch(), mVideoParams.isColorAdjustEnabled(), mVideoParams.isImageFusion(), renderModelType.getType(), mVideoParams.getStabilizer(), true));
            info.setImageFusion(mVideoParams.isImageFusion());
            info.setOffset(renderModelType.getOffset());
            info.setLogoInfo(mRenderOptionDelegate.getLogoInfo(mRenderOptionDelegate.isLogoEnabled()));
            info.setFilterInfos(getClipFilterInfos());

            info.setMaxMotionBlurNum(ExportTaskUtils.getMotionBlurNum(mVideoParams));

            // The sphere mesh is fixed at 100 slices by 50 stacks.
            info.setSphereSlices(100);
            info.setSphereStacks(50);

            // 超级夜景
            info.setEnableSuperNight(mVideoParams.isSuperNight());
            if (mVideoParams.isSuperNight()) {
                // The noise level is only passed when super night is on, whereas the denoise and
                // HDR levels below are always set.
                info.setSuperNightNoiseLevel(mVideoParams.getSuperNightDenoiseLevel());
            }

            // 降噪
            info.setEnableDenoise(mVideoParams.isDenoise());
            info.setDenoiseLevel(mVideoParams.getDenoiseLevel());

            // HDR
            info.setEnableHDR(mVideoParams.isHDREnabled());
            info.setHdrStrength(mVideoParams.getHDRStrength());
            info.setHdrLevel(mVideoParams.getHDREffectLevel());

            return info;
        }

        private ClipRenderInfo.FilterInfo[] getClipFilterInfos() {
            // The watermark filter info is only computed when the watermark is enabled; otherwise
            // null is passed for merging.
            return FilterInfoUtils.mergeFilterInfos(mRenderOptionDelegate.getFilterInfoArray(true), mWatermarkDelegate.isWatermarkEnabled(mExportVideoParams.isApplyWatermark()) ? mWatermarkDelegate.getWatermarkFilterInfo(getExportWidth(), getExportHeight(), mExportVideoParams.isApplyWatermark()) : null);
        }

    }

}
