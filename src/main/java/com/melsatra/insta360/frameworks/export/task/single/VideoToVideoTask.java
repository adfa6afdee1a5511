/*
 * Exports one video source to an MP4 through the render-export engine. The base class drives the
 * run: getOneExport first loads the per-source extra data, gyro stabilizer and optional
 * optimization in loadExtraInfo. It then builds the clip, the optional background music, the
 * encoder settings from getBMGExportInfo and a RenderExportCallbackImpl that answers per-clip and
 * per-frame render queries. addReference ties the task to the video params, so releasing them runs
 * stopExport, whose cancel flag is checked between loading steps. startExport wraps the base run
 * with a software-encoder retry when the hardware encoder fails to open.
 */
package com.melsatra.insta360.frameworks.export.task.single;

import com.melsatra.arvbmg.exporter.BMGExportInfo;
import com.melsatra.arvbmg.exporter.DashBoardImage;
import com.melsatra.arvbmg.exporter.ExporterClip;
import com.melsatra.arvbmg.exporter.OneRenderExport;
import com.melsatra.arvbmg.previewer.BMGSessionRender;
import com.melsatra.arvbmg.previewer.ClipRenderInfo;
import com.melsatra.arvbmg.render.gyro.BMGStabilizer;
import com.melsatra.arvbmg.render.lottie.transform.LottieUpdateInfo;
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
import com.melsatra.insta360.frameworks.ui.player.delegate.DashBoardDelegate;
import com.melsatra.insta360.frameworks.ui.player.delegate.ExtraViewDelegate;
import com.melsatra.insta360.frameworks.ui.player.delegate.FloatTextDelegate;
import com.melsatra.insta360.frameworks.ui.player.delegate.FreeCaptureDelegate;
import com.melsatra.insta360.frameworks.ui.player.delegate.RenderOptionDelegate;
import com.melsatra.insta360.frameworks.ui.player.delegate.WatermarkDelegate;
import com.melsatra.insta360.frameworks.ui.player.utils.BMGUtils;
import com.melsatra.insta360.frameworks.ui.player.utils.FilterInfoUtils;
import com.melsatra.insta360.frameworks.ui.player.utils.LoadExtraUtils;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;
import com.melsatra.insta360.frameworks.util.FileUtils;

import java.io.File;
import java.util.Arrays;

/**
 * Renders one video clip (trim, speed, music, camera path, filters, watermark) into an MP4.
 */
public class VideoToVideoTask extends SingleExportTask implements IExportToVideo {

    private static final Logger sLogger = Logger.getLogger(VideoToVideoTask.class);

    private IVideoParams mVideoParams;
    private IExportVideoParams mExportVideoParams;
    /**
     * Both delegates are created in getOneExport after the extra data loads; getBMGExportInfo and
     * the RenderExportCallbackImpl methods read them, so neither may run before getOneExport
     * reaches that point.
     */
    private RenderOptionDelegate mRenderOptionDelegate;
    private WatermarkDelegate mWatermarkDelegate;
    /**
     * Registered on mVideoParams in addReference and removed as the same instance in
     * removeReference; releasing it runs stopExport.
     */
    private IWorkReferenceReleasable mReleasable;
    /**
     * Set by stopExport and checked before each step of loadExtraInfo; once true, getOneExport
     * returns the cancel result instead of building the render.
     */
    private boolean mIsCanceled;

    public VideoToVideoTask(int eventId, IVideoParams videoParams, IExportVideoParams exportVideoParams,
                            ISingleExportListener listener) {
        super(eventId, listener);
        mVideoParams = videoParams;
        mExportVideoParams = exportVideoParams;
    }

    @Override
    public int getExportWidth() {
        // Rounds the computed width down to a multiple of 16 by integer division, e.g. 1930 / 16 =
        // 120 and 120 * 16 = 1920; the height below is passed through unrounded. Both are reread
        // by getBMGExportInfo, the watermark filter and the dashboard callback.
        return ExportTaskUtils.getExportWidth(mVideoParams, mExportVideoParams.getWidth(), mExportVideoParams.getHeight()) / 16 * 16;
    }

    @Override
    public int getExportHeight() {
        return ExportTaskUtils.getExportHeight(mVideoParams, mExportVideoParams.getWidth(), mExportVideoParams.getHeight());
    }

    @Override
    protected void deleteExportFiles() {
        // Removes the output left at the export path; startExport calls this before its
        // software-encoder retry.
        FileUtils.fullDelete(new File(mExportVideoParams.getPath()));
    }

    @Override
    protected void onComplete() {
    }

    @Override
    protected void addReference() {
        // The name is the class's simple name plus "_export", e.g. "VideoToVideoTask_export"; the
        // Runnable runs stopExport when the reference is released, so the source going away
        // cancels the export.
        mReleasable = new ReleasableImpl(getClass().getSimpleName() + "_export", new Runnable() {
            @Override
            public void run() {
                stopExport();
            }
        });
        mVideoParams.addReference(mReleasable);
    }

    @Override
    protected void removeReference() {
        // Removes the instance made in addReference, which is the only place mReleasable is
        // assigned, so addReference must have run first.
        mVideoParams.removeReference(mReleasable);
    }

    @Override
    protected GetOneExportResult getOneExport() {
        // A nonzero result stops the export before any delegate or clip is built: the cancel code
        // -31010 from loadExtraInfo becomes ExportResult(1, 0, null) with no message, and any
        // other code becomes state 0 carrying that code and a failure message.
        int result = loadExtraInfo();
        if (result != 0) {
            if (result == -31010) {
                return new GetOneExportResult(null, new IExportTask.ExportResult(1, 0, null));
            }
            return new GetOneExportResult(null, new IExportTask.ExportResult(0, result, "load extra info failed!"));
        }
        // Created here, after the load, because getBMGExportInfo and the callback built in the
        // return statement below both read these delegates.
        mRenderOptionDelegate = new RenderOptionDelegate(mVideoParams, mVideoParams);
        mWatermarkDelegate = new WatermarkDelegate(mVideoParams);
        // The single clip starts at offset 0 and carries the trim range, speed sections, speed
        // factor, source volume and extra-info position from the video params.
        ExporterClip clip = BMGUtils.prepareExporterClip(mVideoParams.getUrlsForPlay(), mVideoParams.isVideo(),
                mVideoParams.getDurationInMs(), mVideoParams.hasAudio(), mVideoParams.getSourceVolume(),
                mVideoParams.getSpeedSectionList(), mVideoParams.getSpeedFactor(), mVideoParams.getTrimStart(),
                mVideoParams.getTrimEnd(), 0L, mVideoParams.getExtraInfoPos(), mVideoParams.getFrameCount(), true);
        // Background music is added only when the params hold BGM data; with none, bgm is null and
        // the mix weight passed below is 0.0.
        ExporterClip bgm = mVideoParams.containsBgmData()
                ? BMGUtils.prepareBgmExporterClip(mVideoParams.getBgmUrl(), mVideoParams.getBgmDuration(), mVideoParams.getBgmOffset())
                : null;
        return new GetOneExportResult(new OneRenderExport(new ExporterClip[]{clip}, bgm,
                bgm != null ? mVideoParams.getBgmWeight() : 0.0, getBMGExportInfo(), new RenderExportCallbackImpl()), null);
    }

    @Override
    public IExportTask.ExportResult startExport() {
        IExportTask.ExportResult exportResult = super.startExport();
        // When the run does not end in state 2 and its error is a hardware-encoder failure, the
        // partial output is deleted, the software-encoder flag is set and startExport runs again;
        // getBMGExportInfo then reads that flag and also passes VIDEO_ENCODE_PROFILE, which it
        // leaves empty for hardware encoding.
        if (exportResult.getState() != 2 && ExportTaskUtils.isExportFailForHardwareEncode(exportResult.exportError)) {
            deleteExportFiles();
            sLogger.w("open hardware encoder failed, use software encoder instead!");
            mExportVideoParams.setUseSoftwareEncoder(true);
            exportResult = startExport();
        }
        return exportResult;
    }

    @Override
    public void stopExport() {
        // The flag is set before the stabilizer load is canceled, so loadExtraInfo sees the cancel
        // as soon as loadStabilizer returns and reports -31010 rather than the stabilizer's own
        // error code.
        mIsCanceled = true;
        mVideoParams.cancelStabilizer();
        super.stopExport();
    }

    @Override
    public String logInfo() {
        // Joins the source URL array and the output path, e.g. "[u1, u2] ---> out.mp4".
        return Arrays.toString(mVideoParams.getUrlsForPlay()) + " ---> " + mExportVideoParams.getPath();
    }

    /**
     * Runs the steps in order (extra data, AAA data, exposure data, stabilizer, stabilizer
     * timestamps, optimization runnable), each only while not canceled and while every earlier
     * step returned 0. The first nonzero code is kept and later steps are skipped, but a cancel at
     * any point wins: if loadAAAData returns an error and stopExport then runs, -31010 is returned
     * instead of that error.
     */
    private int loadExtraInfo() {
        String tag = getClass().getSimpleName();
        int error = 0;
        if (!mIsCanceled) {
            error = LoadExtraUtils.loadExtraData(mVideoParams, tag, -31012);
        }
        if (!mIsCanceled && error == 0) {
            error = LoadExtraUtils.loadAAAData(mVideoParams, tag, -31012);
        }
        if (!mIsCanceled && error == 0) {
            error = LoadExtraUtils.loadExposureData(mVideoParams, tag, -31012);
        }
        if (!mIsCanceled && error == 0) {
            // Unlike the other loaders, this one takes -31011 beside the shared -31012; load
            // progress is only logged.
            error = LoadExtraUtils.loadStabilizer(mVideoParams, new ILoadStabilizerListener() {
                @Override
                public void onStabilizerLoadProgress(long loaded, long total) {
                    sLogger.d("onStabilizerLoadProgress: " + loaded + " / " + total);
                }
            }, tag, -31011, -31012);
        }
        if (!mIsCanceled && error == 0) {
            // Runs only once the stabilizer load has returned 0 and no cancel has arrived.
            mVideoParams.updateStabilizerByFrameTimestampInMsForExport();
        }
        // The optimization runnable is optional; a null one is skipped and leaves the result
        // unchanged.
        if (!mIsCanceled && error == 0 && mVideoParams.getOptimizationRunnable() != null) {
            mVideoParams.getOptimizationRunnable().run();
        }
        return mIsCanceled ? -31010 : error;
    }

    private BMGExportInfo getBMGExportInfo() {
        // The panorama flag combines the file type with the model type mRenderOptionDelegate picks
        // for the requested model, so this must run after getOneExport creates that delegate. The
        // x264 profile is passed only for software encoding and is an empty string otherwise.
        BMGExportInfo info = new BMGExportInfo(mExportVideoParams.getPath(), null, getExportWidth(), getExportHeight(),
                mExportVideoParams.getBitrate(), mExportVideoParams.getFps(), mExportVideoParams.isTurnBack(),
                ExportTaskUtils.isExportPanorama(mVideoParams.getFileType(),
                        mRenderOptionDelegate.getRenderModelType(mExportVideoParams.getRenderModelType()).getType()),
                true, false, mExportVideoParams.getMp4Type(), mExportVideoParams.getMetaDataMake(),
                mExportVideoParams.getMetaDataModel(), null, mExportVideoParams.getPriorityFpsNum(),
                mExportVideoParams.getPriorityFpsDen(), mExportVideoParams.isUseSoftwareDecoder(),
                mExportVideoParams.isUseSoftwareEncoder(), X264_PRESET,
                mExportVideoParams.isUseSoftwareEncoder() ? VIDEO_ENCODE_PROFILE : "", VIDEO_ENCODE_TUNE, 1, 0,
                false, false, true, true, mExportVideoParams.isStarrySkyEnabled(), mExportVideoParams.getStarrySkyK(),
                mExportVideoParams.isTimeScaleCopySameFrame());
        // The watermark image is parsed to learn its pixel size, which getWatermarkRect fits into
        // the export size; the four float results are truncated to int, e.g. 12.9 becomes 12.
        if (mWatermarkDelegate.isWatermarkEnabled(mExportVideoParams.isApplyWatermark())) {
            ImageAsset asset = new ImageAsset(mVideoParams.getWatermarkResourcesPath());
            asset.parse(256);
            float[] rect = mWatermarkDelegate.getWatermarkRect(getExportWidth(), getExportHeight(), asset.getWidth(), asset.getHeight(), true);
            info.setWaterMark((int) rect[0], (int) rect[1], (int) rect[2], (int) rect[3], mVideoParams.getWatermarkResourcesPath(), 0);
        }
        return info;
    }

    /**
     * Answers the engine's queries while it renders; its own delegates are set up once in the
     * constructor from mVideoParams, and each query combines them with the outer task's delegates
     * and params.
     */
    private class RenderExportCallbackImpl implements OneRenderExport.RenderExportCallback {

        private final CameraDelegate mCameraDelegate = new CameraDelegate();
        /**
         * Null unless the params support a camera; onFrameRender checks for null before using it.
         */
        private FreeCaptureDelegate mFreeCaptureDelegate;
        private final ExtraViewDelegate mExtraViewDelegate = new ExtraViewDelegate();

        private RenderExportCallbackImpl() {
            mCameraDelegate.setCameraParams(mVideoParams);
            // The camera controller and free-capture delegate are created only when the params
            // support a camera; otherwise onFrameRender does nothing.
            if (mCameraDelegate.supportCamera()) {
                mCameraDelegate.setCameraController(new BaseCameraController());
                mCameraDelegate.updateCameraAspectIfNeeded();
                mFreeCaptureDelegate = new FreeCaptureDelegate();
                mFreeCaptureDelegate.setFreeCaptureParams(mVideoParams);
            }
            // The dashboard and float-text delegates are reached only through mExtraViewDelegate,
            // which onGetDashboard queries for each frame.
            DashBoardDelegate dashBoardDelegate = new DashBoardDelegate();
            dashBoardDelegate.setDashBoardParams(mVideoParams);
            FloatTextDelegate floatTextDelegate = new FloatTextDelegate();
            floatTextDelegate.setFloatTextParams(mVideoParams);
            mExtraViewDelegate.setExtraViewParams(mVideoParams);
            mExtraViewDelegate.setDashboardDelegate(dashBoardDelegate);
            mExtraViewDelegate.setFloatTextDelegate(floatTextDelegate);
        }

        @Override
        public ClipRenderInfo onGetClipRenderInfo(int clipIndex) {
            // Resolved again on each call from the requested model type; the same type decides
            // camera facing, blending, dynamic stitch and the offset below.
            RenderModelType modelType = mRenderOptionDelegate.getRenderModelType(mExportVideoParams.getRenderModelType());
            ClipRenderInfo info = new ClipRenderInfo();
            info.setModelType(modelType.getType());
            if (mCameraDelegate.supportCameraFacing(modelType.getType())) {
                info.setCameraFacing(mVideoParams.getCameraFacing());
            }
            // Plane rotation applies only to non-panoramic files with rotation enabled.
            if (mVideoParams.isRotateEnabled() && mVideoParams.getFileType() == FileType.UNPANORAMA) {
                info.setPlaneRotationDegreee(mVideoParams.getRotateDegree());
            }
            if (mRenderOptionDelegate.needBlend(mVideoParams.getFileType(), modelType.getType())) {
                info.setColorAdjust(mVideoParams.isColorAdjustEnabled());
                // The blend angle is set only when non-negative; a negative value leaves it unset
                // on the info.
                if (mVideoParams.getBlendAngleRad() >= 0) {
                    info.setBlendAngleRad(mVideoParams.getBlendAngleRad());
                }
            }
            info.setContentMode(mRenderOptionDelegate.getFitMode());
            info.setImageLayout(mRenderOptionDelegate.getImageLayout(false));
            info.setBaseCameraController(mCameraDelegate.getCameraController());
            // The stabilizer and its type are set only when one is loaded, but the possibly null
            // stabilizer still feeds the dynamic stitch choice below.
            BMGStabilizer stabilizer = mVideoParams.getStabilizer();
            if (stabilizer != null) {
                info.setStabilizer(stabilizer);
                info.setStabilizingType(mVideoParams.getStabilizingType());
            }
            info.setDynamicStitchType(mRenderOptionDelegate.getDynamicStitchType(mVideoParams.isDynamicStitch(),
                    mVideoParams.isColorAdjustEnabled(), mVideoParams.isImageFusion(), modelType.getType(), stabilizer, true));
            info.setImageFusion(mVideoParams.isImageFusion());
            info.setOffset(modelType.getOffset());
            info.setLogoInfo(mRenderOptionDelegate.getLogoInfo(mRenderOptionDelegate.isLogoEnabled()));
            // The watermark filter is merged with the render filters only when watermarking is
            // enabled; otherwise null is passed as the second list.
            info.setFilterInfos(FilterInfoUtils.mergeFilterInfos(mRenderOptionDelegate.getFilterInfoArray(true),
                    mWatermarkDelegate.isWatermarkEnabled(mExportVideoParams.isApplyWatermark())
                            ? mWatermarkDelegate.getWatermarkFilterInfo(getExportWidth(), getExportHeight(), mExportVideoParams.isApplyWatermark())
                            : null));
            info.setMaxMotionBlurNum(ExportTaskUtils.getMotionBlurNum(mVideoParams));
            info.setSphereSlices(100);
            info.setSphereStacks(50);
            // Super night turns denoise and HDR off whatever their own flags say, e.g. super night
            // and denoise both on give setEnableDenoise(false); their levels and strengths are
            // passed either way.
            info.setEnableSuperNight(mVideoParams.isSuperNight());
            if (mVideoParams.isSuperNight()) {
                info.setSuperNightNoiseLevel(mVideoParams.getSuperNightDenoiseLevel());
            }
            info.setEnableDenoise(!mVideoParams.isSuperNight() && mVideoParams.isDenoise());
            info.setDenoiseLevel(mVideoParams.getDenoiseLevel());
            info.setEnableHDR(!mVideoParams.isSuperNight() && mVideoParams.isHDREnabled());
            info.setHdrStrength(mVideoParams.getHDRStrength());
            info.setHdrLevel(mVideoParams.getHDREffectLevel());
            return info;
        }

        @Override
        public void onFrameRender(int clipIndex, double pts, double deltaPts, double time, boolean canInterpolated) {
            // The free-capture transform applies only when the delegate exists, supports free
            // capture and a camera controller is set; pts is truncated to long and mapped against
            // the trim range before the transform lookup.
            if (mFreeCaptureDelegate != null && mFreeCaptureDelegate.supportFreeCapture() && mCameraDelegate.getCameraController() != null) {
                mCameraDelegate.setTransform(mFreeCaptureDelegate.getTransform(FreeCaptureDelegate.getFrameTimestampFormatted(
                        (long) pts, mVideoParams.getTrimStart(), mVideoParams.getTrimEnd()), true));
            }
        }

        /**
         * The export has a single clip, so there is no cut scene to render and this is left empty.
         */
        @Override
        public void onCutSceneFrameRender(int clipIndexLeft, double ptsLeft, double deltaPtsLeft, double timeLeft,
                                          int clipIndexRight, double ptsRight, double deltaPtsRight, double timeRight) {
        }

        /**
         * No Lottie setup or update is supplied; both Lottie callbacks return null.
         */
        @Override
        public BMGSessionRender.LottieSetupInfo onLottieSetup(int clipIndexPrev, int clipIndex, double lottieTime) {
            return null;
        }

        @Override
        public LottieUpdateInfo onLottieUpdate(int clipIndexPrev, int clipIndex, double lottieTime, double clipTimeLeft, double clipTimeRight) {
            return null;
        }

        @Override
        public DashBoardImage onGetDashboard(int clipIndex, double clipTime, double lottieTime, double timeRight) {
            // Extra-view data for the frame at clipTime, truncated to long, laid out at the export
            // size from getExportWidth and getExportHeight.
            return mExtraViewDelegate.getExtraViewData((long) clipTime, getExportWidth(), getExportHeight());
        }
    }
}
