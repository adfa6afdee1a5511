/*
 * Exports an editing project made of several clips into a single video file at the path given by
 * the export parameters. getOneExport first loads per-clip extra data: stabilizer, AAA and
 * exposure data, timestamp alignment and an optional optimization step. It then builds a
 * OneRenderExport from one ExporterClip per clip, an optional background-music clip, a
 * BMGExportInfo with encoder and watermark settings, and a render callback. The callback keeps
 * per-clip delegate lists indexed like the project's video params list and answers the renderer's
 * per-frame, per-transition and dashboard queries. stopExport sets a cancel flag that the loading
 * loop checks between steps, and startExport reruns the export with the software encoder when a
 * failure is classed as a hardware-encoder one.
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
import com.melsatra.graphicpath.render.engine.Transform;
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
import com.melsatra.insta360.frameworks.ui.player.delegate.CutSceneDelegate;
import com.melsatra.insta360.frameworks.ui.player.delegate.DashBoardDelegate;
import com.melsatra.insta360.frameworks.ui.player.delegate.ExtraViewDelegate;
import com.melsatra.insta360.frameworks.ui.player.delegate.FloatTextDelegate;
import com.melsatra.insta360.frameworks.ui.player.delegate.FreeCaptureDelegate;
import com.melsatra.insta360.frameworks.ui.player.delegate.RenderOptionDelegate;
import com.melsatra.insta360.frameworks.ui.player.delegate.WatermarkDelegate;
import com.melsatra.insta360.frameworks.ui.player.params.CutScene;
import com.melsatra.insta360.frameworks.ui.player.params.SpeedSection;
import com.melsatra.insta360.frameworks.ui.player.project.IProjectParams;
import com.melsatra.insta360.frameworks.ui.player.utils.BMGUtils;
import com.melsatra.insta360.frameworks.ui.player.utils.FilterInfoUtils;
import com.melsatra.insta360.frameworks.ui.player.utils.GeneralParamsUtils;
import com.melsatra.insta360.frameworks.ui.player.utils.LoadExtraUtils;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360.frameworks.util.FrameworksPathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The project supplies the clips, the cut scenes between them, background music and the watermark.
 * The export params supply the output path, size, bitrate, frame rate and codec options.
 */
public class ProjectToVideoTask extends SingleExportTask implements IExportToVideo {

    private static final Logger sLogger = Logger.getLogger(ProjectToVideoTask.class);

    private IProjectParams mProjectParams;
    private IExportVideoParams mExportVideoParams;

    /**
     * Built by createDelegates with one entry per clip, in clip order. The render callback reads
     * it by clip index, so it must be filled before any ClipRenderInfo is requested.
     */
    private List<RenderOptionDelegate> mRenderOptionDelegateList;
    private WatermarkDelegate mWatermarkDelegate;

    /**
     * Set by stopExport, including when a clip's releasable runnable calls it. loadExtraInfo
     * checks it before each loading step and reports -31010 once it is set.
     */
    private boolean mIsCanceled;

    /**
     * Holds one releasable per clip, at the same index as its video params. removeReference relies
     * on that alignment to detach each one from the right clip.
     */
    private List<IWorkReferenceReleasable> mWorkExporterReleasableImplList;

    public ProjectToVideoTask(int uid, IProjectParams projectParams, IExportVideoParams exportVideoParams,
                              ISingleExportListener singleExportListener) {
        super(uid, singleExportListener);
        mProjectParams = projectParams;
        mExportVideoParams = exportVideoParams;
    }

    @Override
    protected void deleteExportFiles() {
        // Removes whatever was written at the output path, such as a partial file left by a failed
        // hardware-encoder attempt before the retry.
        FileUtils.fullDelete(new File(mExportVideoParams.getPath()));
    }

    @Override
    protected void addReference() {
        // A fresh list on each call, so a later removeReference only detaches the releasables
        // added by this call.
        mWorkExporterReleasableImplList = new ArrayList<>();
        for (IVideoParams videoParams : mProjectParams.getVideoParamsList()) {
            // If the clip's params run this releasable, the runnable stops the whole export, not
            // only that clip.
            IWorkReferenceReleasable releasable = new ReleasableImpl(getClass().getSimpleName() + "_player", new Runnable() {
                @Override
                public void run() {
                    stopExport();
                }
            });
            videoParams.addReference(releasable);
            mWorkExporterReleasableImplList.add(releasable);
        }
    }

    @Override
    protected void removeReference() {
        // Walks the params list by index and looks up the releasable at the same index, so the
        // params list must keep the size it had in addReference. A null list skips every detach.
        for (int i = 0; i < mProjectParams.getVideoParamsList().size(); i++) {
            if (mWorkExporterReleasableImplList != null && mWorkExporterReleasableImplList.get(i) != null) {
                mProjectParams.getVideoParamsList().get(i).removeReference(mWorkExporterReleasableImplList.get(i));
            }
        }
        // Cleared so that a second call detaches nothing.
        mWorkExporterReleasableImplList = null;
    }

    /**
     * Order matters here. Extra data loads before the delegates and render job are built, because
     * getClipRenderInfo later reads each clip's stabilizer. createDelegates must run before
     * getBMGExportInfo, which reads mWatermarkDelegate, and before rendering, since the callback
     * reads mRenderOptionDelegateList.
     */
    @Override
    protected GetOneExportResult getOneExport() {
        // 加载防抖数据，曝光数据，AAA数据等
        int loadExtraError = loadExtraInfo();
        if (loadExtraError != 0) {
            // -31010: 用户取消
            if (loadExtraError == -31010) {
                // loadExtraInfo returns -31010 whenever mIsCanceled was set. Cancellation
                // therefore gives a result with state 1 and no error, instead of the failure
                // result built below.
                return new GetOneExportResult(null, new IExportTask.ExportResult(1, 0, null));
            } else {
                // Any other non-zero code, such as -31011 or -31012 from the loaders, is passed on
                // as the export error with state 0 and no render job.
                return new GetOneExportResult(null, new IExportTask.ExportResult(0, loadExtraError, "load extra info failed!"));
            }
        }

        // 准备delegates
        createDelegates();

        // 构造OneRenderExport对象
        return new GetOneExportResult(new OneRenderExport(
                getExporterClips(),
                getBgmFileClip(),
                getBgmWeight(),
                getBMGExportInfo(),
                getRenderExportCallback()
        ), null);
    }

    @Override
    public IExportTask.ExportResult startExport() {
        // The superclass runs the export. Any state other than 2 is then checked for a
        // hardware-encoder cause.
        IExportTask.ExportResult exportResult = super.startExport();
        if (exportResult.getState() != 2) {
            if (ExportTaskUtils.isExportFailForHardwareEncode(exportResult.exportError)) {
                // open hardware encoder failed, use software encoder instead
                deleteExportFiles();
                sLogger.w("open hardware encoder failed, use software encoder instead!");
                // Setting this flag makes getBMGExportInfo pass true for useSoftwareEncoder and
                // the "baseline" x264 profile on the next attempt.
                mExportVideoParams.setUseSoftwareEncoder(true);
                sLogger.w("retry export");
                // The retry goes through this same method, so its result passes the same check
                // before it is returned.
                exportResult = startExport();
            }
        }
        return exportResult;
    }

    @Override
    public void stopExport() {
        // The flag is set before loading is cancelled, so the loading loop skips its remaining
        // steps on its next check and returns -31010.
        mIsCanceled = true;
        // Calls cancelStabilizer on every clip, whether or not that clip's stabilizer is loading.
        cancelLoadExtraInfo();
        super.stopExport();
    }

    @Override
    public String logInfo() {
        String info = "";
        for (IVideoParams videoParams : mProjectParams.getVideoParamsList()) {
            // Joins every clip's play URLs. For two clips this gives "[a] && [b] &&  --->
            // out.mp4".
            info += Arrays.toString(videoParams.getUrlsForPlay()) + " && ";
        }
        return info + " ---> " + mExportVideoParams.getPath();
    }

    @Override
    public int getExportWidth() {
        // Width is rounded down to a multiple of 16 by integer division: 1922 / 16 = 120, and 120
        // * 16 = 1920, so 1922 becomes 1920 and an error is logged. Height is passed through
        // unchanged.
        int exportWidth = mExportVideoParams.getWidth();
        // 16x
        int formattedWidth = (exportWidth / 16) * 16;
        // Every call with a width that is not a multiple of 16 logs again, and this getter is
        // called from several places per export and per frame.
        if (exportWidth != formattedWidth) {
            sLogger.e("export width is not 16x, formatted from " + exportWidth + " to " + formattedWidth);
        }
        return formattedWidth;
    }

    @Override
    public int getExportHeight() {
        return mExportVideoParams.getHeight();
    }

    /**
     * Loads each clip's data in list order and stops loading at the first non-zero code or once
     * cancelled. Later clips are still iterated but do nothing.
     */
    private int loadExtraInfo() {
        int error = 0;
        for (int clipIndex = 0; clipIndex < mProjectParams.getVideoParamsList().size(); clipIndex++) {
            IVideoParams videoParams = mProjectParams.getVideoParamsList().get(clipIndex);

            // Each step runs only if nothing has failed so far and the task was not cancelled, so
            // the first error code is the one returned.
            if (!mIsCanceled && error == 0) {
                error = LoadExtraUtils.loadExtraData(videoParams, getClass().getSimpleName(), -31012);
            }

            if (!mIsCanceled && error == 0) {
                error = LoadExtraUtils.loadAAAData(videoParams, getClass().getSimpleName(), -31012);
            }

            if (!mIsCanceled && error == 0) {
                error = LoadExtraUtils.loadExposureData(videoParams, getClass().getSimpleName(), -31012);
            }

            if (!mIsCanceled && error == 0) {
                final int clipIndexStable = clipIndex;
                // The progress listener only logs. clipIndexStable is a final copy of the loop
                // index so the anonymous class can capture it.
                error = LoadExtraUtils.loadStabilizer(videoParams, new ILoadStabilizerListener() {
                    @Override
                    public void onStabilizerLoadProgress(long i, long total) {
                        sLogger.d("clipIndex: " + clipIndexStable + " onStabilizerLoadProgress: " + i + " / " + total);
                    }
                }, getClass().getSimpleName(), -31011,
                        -31012
                );
            }

            // 对齐视频时间戳
            if (!mIsCanceled && error == 0) {
                // Placed after loadStabilizer, so it runs only once the stabilizer has loaded with
                // code 0.
                videoParams.updateStabilizerByFrameTimestampInMsForExport();
            }

            // 视频优化
            if (!mIsCanceled && error == 0 && videoParams.getOptimizationRunnable() != null) {
                // The optimization runnable is optional per clip and runs synchronously on this
                // thread.
                videoParams.getOptimizationRunnable().run();
            }
        }
        // Cancellation overrides any error code, so a cancel during a failing load is still
        // reported as -31010.
        if (mIsCanceled) {
            return -31010;
        }
        return error;
    }

    private void cancelLoadExtraInfo() {
        // Called from stopExport; it does not change mIsCanceled itself.
        for (IVideoParams videoParams : mProjectParams.getVideoParamsList()) {
            videoParams.cancelStabilizer();
        }
    }

    private void createDelegates() {
        // watermark
        mWatermarkDelegate = new WatermarkDelegate(mProjectParams);

        // render option
        mRenderOptionDelegateList = new ArrayList<>();

        // Builds one RenderOptionDelegate per clip, passing the same video params as both
        // constructor arguments. Indices match the params list.
        for (int i = 0; i < mProjectParams.getVideoParamsList().size(); i++) {
            IVideoParams videoParams = mProjectParams.getVideoParamsList().get(i);

            RenderOptionDelegate renderOptionDelegate = new RenderOptionDelegate(videoParams, videoParams);
            mRenderOptionDelegateList.add(renderOptionDelegate);
        }
    }

    private ExporterClip[] getExporterClips() {
        // The array has exactly one slot per clip, in project order.
        ExporterClip[] exporterClips = new ExporterClip[mProjectParams.getVideoParamsList().size()];
        for (int i = 0; i < mProjectParams.getVideoParamsList().size(); i++) {
            IVideoParams videoParams = mProjectParams.getVideoParamsList().get(i);

            // The argument before extra info is the duration of the cut scene after this clip:
            // clip i uses cut scene i, and the last clip uses 0. With three clips, clips 0 and 1
            // take cut scenes 0 and 1, and clip 2 takes 0. The cut scene list therefore needs at
            // least one fewer entry than there are clips.
            exporterClips[i] = BMGUtils.prepareExporterClip(
                    videoParams.getUrlsForPlay(),
                    videoParams.isVideo(),
                    videoParams.getDurationInMs(),
                    videoParams.hasAudio(),
                    videoParams.getSourceVolume(),
                    videoParams.getSpeedSectionList(),
                    videoParams.getSpeedFactor(),
                    videoParams.getTrimStart(),
                    videoParams.getTrimEnd(),
                    (i < mProjectParams.getVideoParamsList().size() - 1) ? mProjectParams.getCutSceneList().get(i).getDuration() : 0,
                    videoParams.getExtraInfoPos(),
                    videoParams.getFrameCount(),
                    true
            );
        }
        return exporterClips;
    }

    private ExporterClip getBgmFileClip() {
        // Without BGM data the music clip is null and getBgmWeight returns 0.0, so the two stay
        // consistent.
        if (mProjectParams.containsBgmData()) {
            return BMGUtils.prepareBgmExporterClip(
                    mProjectParams.getBgmUrl(),
                    mProjectParams.getBgmDuration(),
                    mProjectParams.getBgmOffset()
            );
        }
        return null;
    }

    private double getBgmWeight() {
        if (mProjectParams.containsBgmData()) {
            return mProjectParams.getBgmWeight();
        }
        return 0.0;
    }

    private BMGExportInfo getBMGExportInfo() {
        // Width and height come from the getters, so the width here is already rounded to a
        // multiple of 16. The x264 profile is "baseline" only with the software encoder and empty
        // otherwise.
        BMGExportInfo bmgExportInfo = new BMGExportInfo(
                mExportVideoParams.getPath(),                                           // outputPath
                FrameworksPathUtils.getCacheCutSceneProjectPath(),
                getExportWidth(),                                                       // width
                getExportHeight(),                                                      // height
                mExportVideoParams.getBitrate(),                                        // bitrate
                mExportVideoParams.getFps(),                                            // frameRate
                mExportVideoParams.isTurnBack(),
                false,
                true,
                false,
                mExportVideoParams.getMp4Type(),                                        // mp4Type
                mExportVideoParams.getMetaDataMake(),                                   // make
                mExportVideoParams.getMetaDataModel(),                                  // model
                null,
                mExportVideoParams.getPriorityFpsNum(),                                 // priorityFpsNum
                mExportVideoParams.getPriorityFpsDen(),                                 // priorityFpsDen
                mExportVideoParams.isUseSoftwareDecoder(),                              // useSoftwareDecoder
                mExportVideoParams.isUseSoftwareEncoder(),                              // useSoftwareEncoder
                "veryfast",                                                             // x264Preset
                mExportVideoParams.isUseSoftwareEncoder() ? "baseline" : "",            // x264Profile
                "zerolatency",                                                          // x264Tune
                1,
                0,
                false,
                false,
                true,
                true,
                false,
                mExportVideoParams.getStarrySkyK(),                                     // starrySkyK
                mExportVideoParams.isTimeScaleCopySameFrame()                           // timeScaleCopySameFrame
        );

        // Becomes true if any clip has a speed section slower than its own speed factor, for
        // example a 0.5 section under a factor of 2.0. Sections at or above the factor never set
        // it, and clips without a section list are skipped.
        boolean changeSpeed = false;
        for (IVideoParams videoParams : mProjectParams.getVideoParamsList()) {
            List<SpeedSection> speedSectionList = videoParams.getSpeedSectionList();
            if (speedSectionList == null) {
                continue;
            }
            for (SpeedSection speedSection : speedSectionList) {
                if (speedSection.getSpeed() < videoParams.getSpeedFactor()) {  // 判断区间倍速是否小于全局倍速
                    changeSpeed = true;
                    // This break only leaves the section loop. The check below then leaves the
                    // clip loop as well, so the scan stops at the first match.
                    break;
                }
            }
            if (changeSpeed) {
                break;
            }
        }

        if (changeSpeed) {
            // Edge info is set only when some section is slowed. The array must hold at least four
            // values. onFrameRender uses the same getFrameInterpolationEdges values to recompute
            // fov for interpolated frames.
            int[] edges = ExportTaskUtils.getFrameInterpolationEdges(getExportWidth(), getExportHeight());
            sLogger.d("setEdgeInfo: " + Arrays.toString(edges));
            bmgExportInfo.setEdgeInfo(edges[0], edges[1], edges[2], edges[3]);
        }

        // 构造水印
        if (mWatermarkDelegate.isWatermarkEnabled(mExportVideoParams.isApplyWatermark())) {
            // The watermark image is parsed here so that its width and height can be passed to
            // getWatermarkRect.
            ImageAsset imageAsset = new ImageAsset(mProjectParams.getWatermarkResourcesPath());
            imageAsset.parse(256);
            float[] realWatermarkRect = mWatermarkDelegate.getWatermarkRect(getExportWidth(), getExportHeight(), imageAsset.getWidth(), imageAsset.getHeight(), true);
            // The float rectangle is truncated toward zero when cast to int, so 12.9 becomes 12.
            bmgExportInfo.setWaterMark(
                    (int) realWatermarkRect[0],
                    (int) realWatermarkRect[1],
                    (int) realWatermarkRect[2],
                    (int) realWatermarkRect[3],
                    mProjectParams.getWatermarkResourcesPath(),
                    0
            );
        }
        return bmgExportInfo;
    }

    /**
     * Each call makes a new callback that builds its own delegate lists; getOneExport calls this
     * once.
     */
    private OneRenderExport.RenderExportCallback getRenderExportCallback() {
        return new RenderExportCallbackImpl();
    }

    @Override
    protected void onComplete() {
        // do nothing
    }


    // ======================================== local class ========================================

    private class RenderExportCallbackImpl implements OneRenderExport.RenderExportCallback {

        /**
         * Each list has one entry per clip at that clip's index, except the cut scene list, which
         * has one entry per cut scene. A cut scene's index is the index of the clip before it.
         */
        private List<CameraDelegate> mCameraDelegateList;
        private List<FreeCaptureDelegate> mFreeCaptureDelegateList;
        private List<ExtraViewDelegate> mExtraViewDelegateList;
        private List<CutSceneDelegate> mCutSceneDelegateList;

        /**
         * Built when getOneExport constructs the callback, which happens after loadExtraInfo has
         * succeeded.
         */
        private RenderExportCallbackImpl() {
            mCameraDelegateList = new ArrayList<>();
            mFreeCaptureDelegateList = new ArrayList<>();
            mExtraViewDelegateList = new ArrayList<>();
            for (int i = 0; i < mProjectParams.getVideoParamsList().size(); i++) {
                IVideoParams videoParams = mProjectParams.getVideoParamsList().get(i);

                // camera & free capture
                CameraDelegate cameraDelegate = new CameraDelegate();
                cameraDelegate.setCameraParams(videoParams);
                mCameraDelegateList.add(cameraDelegate);
                // Only clips whose camera delegate supports a camera get a BaseCameraController
                // and a free-capture delegate.
                if (cameraDelegate.supportCamera()) {
                    mCameraDelegateList.get(i).setCameraController(new BaseCameraController());
                    mCameraDelegateList.get(i).updateCameraAspectIfNeeded();
                    FreeCaptureDelegate freeCaptureDelegate = new FreeCaptureDelegate();
                    freeCaptureDelegate.setFreeCaptureParams(videoParams);
                    mFreeCaptureDelegateList.add(freeCaptureDelegate);
                } else {
                    // The null keeps mFreeCaptureDelegateList aligned by index with the clips; the
                    // render methods check for it.
                    mFreeCaptureDelegateList.add(null);
                }

                // extra view
                DashBoardDelegate dashBoardDelegate = new DashBoardDelegate();
                dashBoardDelegate.setDashBoardParams(videoParams);

                FloatTextDelegate floatTextDelegate = new FloatTextDelegate();
                floatTextDelegate.setFloatTextParams(videoParams);

                ExtraViewDelegate extraViewDelegate = new ExtraViewDelegate();
                extraViewDelegate.setExtraViewParams(videoParams);
                extraViewDelegate.setDashboardDelegate(dashBoardDelegate);
                extraViewDelegate.setFloatTextDelegate(floatTextDelegate);
                mExtraViewDelegateList.add(extraViewDelegate);
            }

            // cut scene
            mCutSceneDelegateList = new ArrayList<>();
            // One delegate per cut scene, in project order. onLottieSetup and onLottieUpdate pick
            // one by the index of the clip before the transition.
            for (CutScene cutScene : mProjectParams.getCutSceneList()) {
                CutSceneDelegate delegate = new CutSceneDelegate();
                delegate.setCutScene(cutScene);
                mCutSceneDelegateList.add(delegate);
            }
        }

        @Override
        public ClipRenderInfo onGetClipRenderInfo(int clipIndex) {
            // Builds a new ClipRenderInfo on every call; nothing is cached.
            return getClipRenderInfo(clipIndex);
        }

        @Override
        public void onFrameRender(int clipIndex, double pts, double deltaPts, double time, boolean canInterpolated) {
            // 设置camera相关
            IVideoParams videoParams = mProjectParams.getVideoParamsList().get(clipIndex);
            CameraDelegate cameraDelegate = mCameraDelegateList.get(clipIndex);
            FreeCaptureDelegate freeCaptureDelegate = mFreeCaptureDelegateList.get(clipIndex);
            // The camera transform is set only when the clip has a camera with a controller and
            // free capture is supported. Otherwise this method sets nothing.
            if (cameraDelegate != null && cameraDelegate.supportCamera() && cameraDelegate.getCameraController() != null &&
                    freeCaptureDelegate != null && freeCaptureDelegate.supportFreeCapture()) {
                // pts is truncated to long and formatted against the clip's trim start and end
                // before the free-capture transform is read.
                Transform oriTransform = freeCaptureDelegate.getTransform(FreeCaptureDelegate.getFrameTimestampFormatted((long) pts, videoParams.getTrimStart(), videoParams.getTrimEnd()), true);
                // 补帧时调整fov
                if (canInterpolated) {
                    float beforeFov = oriTransform.getFov();
                    // For frames that can be interpolated, fov is recomputed from the export size
                    // and the interpolation edges. Whether width and height are swapped follows
                    // the clip's rotate setting and degree.
                    int[] edges = ExportTaskUtils.getFrameInterpolationEdges(getExportWidth(), getExportHeight());
                    boolean dst = GeneralParamsUtils.switchWidthAndHeight(videoParams.isRotateEnabled(), videoParams.getRotateDegree());
                    float afterFov = ExportTaskUtils.getFrameInterpolationFov(dst, getExportWidth(),
                            edges[0], getExportHeight(), edges[1], oriTransform.getFov());
                    oriTransform.setFov(afterFov);
                    sLogger.d("frame interpolation detected, fov is changed from " + beforeFov + " to " + oriTransform.getFov());
                }
                // The camera receives the adjusted transform when interpolation applies, and the
                // plain free-capture transform otherwise.
                cameraDelegate.setTransform(oriTransform);
            }
        }

        @Override
        public void onCutSceneFrameRender(int clipIndexLeft, double ptsLeft, double deltaPtsLeft, double timeLeft, int clipIndexRight, double ptsRight, double deltaPtsRight, double timeRight) {
            // 设置camera相关 - 左边的clip
            IVideoParams videoParamsLeft = mProjectParams.getVideoParamsList().get(clipIndexLeft);
            // Each side of the transition gets the same camera update as onFrameRender, using its
            // own pts and trim range, but without the interpolation fov change.
            CameraDelegate cameraDelegateLeft = mCameraDelegateList.get(clipIndexLeft);
            FreeCaptureDelegate freeCaptureDelegateLeft = mFreeCaptureDelegateList.get(clipIndexLeft);
            if ((cameraDelegateLeft != null && cameraDelegateLeft.supportCamera() && cameraDelegateLeft.getCameraController() != null) &&
                    (freeCaptureDelegateLeft != null && freeCaptureDelegateLeft.supportFreeCapture())) {
                cameraDelegateLeft.setTransform(
                        freeCaptureDelegateLeft.getTransform(FreeCaptureDelegate.getFrameTimestampFormatted((long) ptsLeft, videoParamsLeft.getTrimStart(), videoParamsLeft.getTrimEnd()), true)
                );
            }

            IVideoParams videoParamsRight = mProjectParams.getVideoParamsList().get(clipIndexRight);
            CameraDelegate cameraDelegateRight = mCameraDelegateList.get(clipIndexRight);
            FreeCaptureDelegate freeCaptureDelegateRight = mFreeCaptureDelegateList.get(clipIndexRight);
            if ((cameraDelegateRight != null && cameraDelegateRight.supportCamera() && cameraDelegateRight.getCameraController() != null) &&
                    (freeCaptureDelegateRight != null && freeCaptureDelegateRight.supportFreeCapture())) {
                cameraDelegateRight.setTransform(
                        freeCaptureDelegateRight.getTransform(FreeCaptureDelegate.getFrameTimestampFormatted((long) ptsRight, videoParamsRight.getTrimStart(), videoParamsRight.getTrimEnd()), true)
                );
            }
        }

        /**
         * The transition between clipIndexPrev and clipIndex uses the cut scene delegate at
         * clipIndexPrev, and both clips' render infos are built fresh. The filter infos set here
         * come from the watermark only, not from the clips' own filters.
         */
        @Override
        public BMGSessionRender.LottieSetupInfo onLottieSetup(int clipIndexPrev, int clipIndex, double lottieTime) {
            // 获取lottieSetupInfo
            BMGSessionRender.LottieSetupInfo lottieSetupInfo = mCutSceneDelegateList.get(clipIndexPrev).getLottieSetupInfo(
                    mProjectParams.getVideoParamsList().get(clipIndexPrev),
                    mProjectParams.getVideoParamsList().get(clipIndex),
                    getExportWidth(),
                    getExportHeight()
            );

            // 添加lottieSetupInfo 需要用到的 clipRenderInfo
            lottieSetupInfo.mClipRenderInfos = new ClipRenderInfo[]{
                    getClipRenderInfo(clipIndexPrev),
                    getClipRenderInfo(clipIndex),
            };
            // 添加lottieSetupInfo 需要用到的 filterInfo
            lottieSetupInfo.mFilterInfos = getCutSceneFilterInfos();

            // Returned with both clip render infos attached, the previous clip first.
            return lottieSetupInfo;
        }

        @Override
        public LottieUpdateInfo onLottieUpdate(int clipIndexPrev, int clipIndex, double lottieTime, double clipTimeLeft, double clipTimeRight) {
            // Only lottieTime and the left clip's time reach the delegate; clipIndex and
            // clipTimeRight are not used.
            return mCutSceneDelegateList.get(clipIndexPrev).getLottieUpdateInfo(lottieTime, clipTimeLeft);
        }

        @Override
        public DashBoardImage onGetDashboard(int clipIndex, double clipTime, double lottieTime, double timeRight) {
            // The clip time is truncated to long before the extra-view overlay is built for the
            // export size.
            return mExtraViewDelegateList.get(clipIndex).getExtraViewData((long) (clipTime), getExportWidth(), getExportHeight());
        }

        private ClipRenderInfo getClipRenderInfo(int clipIndex) {
            // Reads the per-clip render option and camera delegates, so createDelegates and this
            // callback's constructor must both have run first.
            RenderOptionDelegate renderOptionDelegate = mRenderOptionDelegateList.get(clipIndex);
            CameraDelegate cameraDelegate = mCameraDelegateList.get(clipIndex);
            IVideoParams videoParams = mProjectParams.getVideoParamsList().get(clipIndex);

            // 构造clipRenderInfo
            ClipRenderInfo clipRenderInfo = new ClipRenderInfo();

            // 模型类型
            RenderModelType modelType = renderOptionDelegate.getRenderModelType(0);
            // The model type is requested with argument 0. Its type value drives the camera
            // facing, blending and dynamic stitch choices below.
            clipRenderInfo.setModelType(modelType.getType()); // modelType

            // 朝向
            if (cameraDelegate.supportCameraFacing(modelType.getType())) {
                // Camera facing is set only when the camera delegate supports facing for this
                // model type.
                clipRenderInfo.setCameraFacing(videoParams.getCameraFacing());
            }

            // 平面矫正角度
            if (videoParams.isRotateEnabled() && videoParams.getFileType() == FileType.UNPANORAMA) {
                // Plane rotation applies only to non-panoramic clips that have rotation enabled.
                clipRenderInfo.setPlaneRotationDegreee(videoParams.getRotateDegree());
            }

            // 镜头融合
            if (renderOptionDelegate.needBlend(videoParams.getFileType(), modelType.getType())) {
                clipRenderInfo.setColorAdjust(videoParams.isColorAdjustEnabled());
                // A negative blend angle leaves the ClipRenderInfo default in place.
                if (videoParams.getBlendAngleRad() >= 0) {
                    clipRenderInfo.setBlendAngleRad(videoParams.getBlendAngleRad());
                }
            }

            // fitMode
            clipRenderInfo.setContentMode(renderOptionDelegate.getFitMode());
            // imageLayout
            clipRenderInfo.setImageLayout(renderOptionDelegate.getImageLayout(false));

            // cameraController
            clipRenderInfo.setBaseCameraController(cameraDelegate.getCameraController());

            // gyro
            BMGStabilizer stabilizer = videoParams.getStabilizer();
            // Without a stabilizer, neither the stabilizer nor the stabilizing type is set.
            if (stabilizer != null) {
                clipRenderInfo.setStabilizer(stabilizer);
                clipRenderInfo.setStabilizingType(videoParams.getStabilizingType());
            }

            // dynamicStitch
            clipRenderInfo.setDynamicStitchType(renderOptionDelegate.getDynamicStitchType(
                    videoParams.isDynamicStitch(),
                    videoParams.isColorAdjustEnabled(),
                    videoParams.isImageFusion(),
                    modelType.getType(),
                    videoParams.getStabilizer(),
                    true
            ));

            // imageFusion
            clipRenderInfo.setImageFusion(videoParams.isImageFusion());

            // offset
            clipRenderInfo.setOffset(modelType.getOffset());

            // logo
            clipRenderInfo.setLogoInfo(renderOptionDelegate.getLogoInfo(renderOptionDelegate.isLogoEnabled()));

            // filterInfos
            clipRenderInfo.setFilterInfos(getClipFilterInfos(clipIndex));

            // motionBlur
            clipRenderInfo.setMaxMotionBlurNum(ExportTaskUtils.getMotionBlurNum(mProjectParams.getVideoParamsList().get(clipIndex)));

            // sphere
            clipRenderInfo.setSphereSlices(100);
            // The sphere mesh is fixed at 100 slices by 50 stacks for export.
            clipRenderInfo.setSphereStacks(50);

            clipRenderInfo.setEnableSuperNight(videoParams.isSuperNight()); //开启超级夜景模式
            if (videoParams.isSuperNight()) {
                clipRenderInfo.setSuperNightNoiseLevel(videoParams.getSuperNightDenoiseLevel());
            }
            // Super night switches off denoise and HDR: with super night on and denoise on,
            // denoise is disabled. The denoise level and HDR strength and level are still passed
            // either way.
            clipRenderInfo.setEnableDenoise(!videoParams.isSuperNight() && videoParams.isDenoise()); //开启去噪
            clipRenderInfo.setDenoiseLevel(videoParams.getDenoiseLevel());
            clipRenderInfo.setEnableHDR(!videoParams.isSuperNight() && videoParams.isHDREnabled()); //开启HDR
            clipRenderInfo.setHdrStrength(videoParams.getHDRStrength());
            clipRenderInfo.setHdrLevel(videoParams.getHDREffectLevel());
            return clipRenderInfo;
        }

        private ClipRenderInfo.FilterInfo[] getClipFilterInfos(int clipIndex) {
            // The clip's own filters come first, and the watermark filter is merged in when
            // enabled. With the watermark disabled, null is passed to mergeFilterInfos.
            ClipRenderInfo.FilterInfo[] filterInfos = mRenderOptionDelegateList.get(clipIndex).getFilterInfoArray(true);
            ClipRenderInfo.FilterInfo watermarkFilterInfos = null;
            if (mWatermarkDelegate.isWatermarkEnabled(mExportVideoParams.isApplyWatermark())) {
                watermarkFilterInfos = mWatermarkDelegate.getWatermarkFilterInfo(getExportWidth(), getExportHeight(), mExportVideoParams.isApplyWatermark());
            }
            return FilterInfoUtils.mergeFilterInfos(filterInfos, watermarkFilterInfos);
        }

        private ClipRenderInfo.FilterInfo[] getCutSceneFilterInfos() {
            ClipRenderInfo.FilterInfo watermarkFilterInfos = null;
            if (mWatermarkDelegate.isWatermarkEnabled(mExportVideoParams.isApplyWatermark())) {
                watermarkFilterInfos = mWatermarkDelegate.getWatermarkFilterInfo(getExportWidth(), getExportHeight(), mExportVideoParams.isApplyWatermark());
            }
            // Transitions get only the watermark filter, or whatever getFilterInfos returns for
            // null when the watermark is off.
            return FilterInfoUtils.getFilterInfos(watermarkFilterInfos);
        }
    }
}
