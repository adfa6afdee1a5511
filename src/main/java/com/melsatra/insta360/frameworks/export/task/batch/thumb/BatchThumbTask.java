/*
 * Exports a series of JPEG thumbnails from one video into a folder, one requested frame at a time,
 * on a background export queue. startExport runs on the calling thread. It loads gyro and
 * stabilizer data and builds a BMGImageExport whose render callbacks supply the render settings
 * for each clip and record each rendered frame's timestamp. It then loops: it asks for the next
 * frame and blocks on a latch until the state callback decides whether to continue. A 30 second
 * timeout, restarted after every good frame, can end the loop early. stopExport only flags and
 * cancels the work; the exporter is freed by release once no frame is in flight.
 */
package com.melsatra.insta360.frameworks.export.task.batch.thumb;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.melsatra.arvbmg.exporter.BMGImageExport;
import com.melsatra.arvbmg.exporter.DashBoardImage;
import com.melsatra.arvbmg.exporter.ExportError;
import com.melsatra.arvbmg.exporter.ImageExportInfo;
import com.melsatra.arvbmg.exporter.OneExportCallback;
import com.melsatra.arvbmg.previewer.ClipRenderInfo;
import com.melsatra.arvbmg.render.gyro.BMGStabilizer;
import com.melsatra.graphicpath.render.base.BaseCameraController;
import com.melsatra.graphicpath.render.engine.Transform;
import com.melsatra.graphicpath.render.rendermodel.RenderModelType;
import com.melsatra.insta360.frameworks.export.IExportTask;
import com.melsatra.insta360.frameworks.export.task.ExportTaskUtils;
import com.melsatra.insta360.frameworks.export.task.GetOneExportResult;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.FileType;
import com.melsatra.insta360.frameworks.model.listener.ILoadStabilizerListener;
import com.melsatra.insta360.frameworks.model.work.reference.IWorkReferenceReleasable;
import com.melsatra.insta360.frameworks.ui.player.ReleasableImpl;
import com.melsatra.insta360.frameworks.ui.player.delegate.CameraDelegate;
import com.melsatra.insta360.frameworks.ui.player.delegate.FreeCaptureDelegate;
import com.melsatra.insta360.frameworks.ui.player.delegate.RenderOptionDelegate;
import com.melsatra.insta360.frameworks.ui.player.utils.LoadExtraUtils;
import com.melsatra.insta360.frameworks.ui.player.utils.UrlsForPlayUtils;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360.frameworks.util.TimeoutHelper;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

public class BatchThumbTask implements IExportTask {

    private static final Logger sLogger = Logger.getLogger(BatchThumbTask.class);

    private final long mCreationTime;
    private final int mEventId;
    private IWorkReferenceReleasable mWorkExporterReleasableImpl;
    private IBatchThumbListener mExportListener;
    /**
     * True from just before nextFrame until the state callback runs. release skips freeing the
     * exporter while it is set, so the exporter is freed only after its pending frame reports
     * back.
     */
    private boolean mIsExporting;
    private IVideoParams mVideoParams;
    private IExportBatchThumbParams mExportBatchThumbParams;
    private RenderOptionDelegate mRenderOptionDelegate;
    /**
     * Main-looper handler; it drives the timeout and is returned as the callback handler.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private TimeoutHelper mTimeoutHelper = new TimeoutHelper(mHandler);
    /**
     * Set by stopExport and never cleared. loadExtraInfo checks it between steps, and the frame
     * loop stops after the current frame once it is set.
     */
    private boolean mIsCanceled;

    /**
     * Guarded by this object's lock: created in startExport, cancelled by stopExport, nulled by
     * release.
     */
    private BMGImageExport mOneExport;

    /**
     * Written by the render callback for the frame being exported, then read by the state callback
     * to name the file and plan the next request time.
     */
    private long mLastFrameRenderTimestamp;

    public BatchThumbTask(int eventId, IVideoParams videoParams, IExportBatchThumbParams exportBatchThumbParams, IBatchThumbListener exportListener) {
        super();
        mEventId = eventId;
        mExportListener = exportListener;
        mVideoParams = videoParams;
        mExportBatchThumbParams = exportBatchThumbParams;
        mCreationTime = SystemClock.uptimeMillis();
    }

    @Override
    public int getEventId() {
        return mEventId;
    }

    @Override
    public long getCreationTime() {
        return mCreationTime;
    }

    @Override
    public int getExportWidth() {
        // The final size comes from ExportTaskUtils, using the requested size together with the
        // video params; getImageExportInfo passes the same size to the exporter.
        return ExportTaskUtils.getExportWidth(mVideoParams, mExportBatchThumbParams.getWidth(), mExportBatchThumbParams.getHeight());
    }

    @Override
    public int getExportHeight() {
        return ExportTaskUtils.getExportHeight(mVideoParams, mExportBatchThumbParams.getWidth(), mExportBatchThumbParams.getHeight());
    }

    @Override
    public IBatchThumbListener getExportListener() {
        return mExportListener;
    }

    /**
     * Runs the whole export synchronously and returns its result. A failed or cancelled
     * preparation returns before any reference is added or the timeout is started; every later
     * path ends with release and removeReference.
     */
    @Override
    public ExportResult startExport() {
        // 如果需要，开始加载额外数据

        GetOneExportResult getOneExportResult = getOneExport(new IOnFrameRenderCallback() {
            @Override
            public void onFrameRender(long timestamp) {
                sLogger.d("frame " + timestamp + " is exported");
                // Stored so the state callback, which runs after the frame is rendered, can name
                // the file after the actual frame time rather than the requested time.
                mLastFrameRenderTimestamp = timestamp;
            }
        });
        // The exporter is published under the lock so that a concurrent stopExport sees it and can
        // cancel it.
        synchronized (this) {
            if (getOneExportResult.mExportResult != null) {
                return getOneExportResult.mExportResult;
            } else {
                mOneExport = (BMGImageExport) getOneExportResult.mOneExport;
            }
        }

        // While the export runs, the video params hold a releasable whose runnable calls
        // stopExport.
        addReference();

        // One-element arrays let the anonymous callbacks update loop state. exportTime starts at
        // the clamped start time and always holds the time requested for the next frame.
        boolean[] isFinished = new boolean[]{false};
        long[] exportTime = new long[]{getStartTime()};
        boolean[] needSeek = new boolean[]{true};
        ExportResult[] exportResult = new ExportResult[]{null};

        // 若出现超时，runnable 将被触发；即提前结束导出任务
        String tempPath = mExportBatchThumbParams.getFolder() + "temp" + ".jpg";
        // Holds the latch for the current frame, so the timeout callback can wake the waiting loop
        // even though a new latch is created on each pass.
        CountDownLatch[] countDownLatch = new CountDownLatch[]{null};
        mTimeoutHelper.setTimeoutTime(30000L);
        // On timeout the export is cancelled, the partial temp file is removed, and a failure
        // result with code -13016 is set before the loop is woken.
        mTimeoutHelper.setTimeoutCallback(() -> {
            sLogger.e("timeout!!, videoParamsName: " + mVideoParams.getName());
            stopExport();
            FileUtils.fullDelete(new File(tempPath));
            exportResult[0] = new IExportTask.ExportResult(0, -13016, null);
            if (countDownLatch[0] != null) {
                countDownLatch[0].countDown();
            }
        });
        mTimeoutHelper.startCountTimeout();

        // Each pass requests one frame and waits. The loop ends when the state callback leaves
        // isFinished set or when a timeout has fired.
        while (!isFinished[0]) {
            // 若出现超时，提前结束导出任务
            if (mTimeoutHelper.hasTimeout()) {
                break;
            }

            // 获取下一帧
            countDownLatch[0] = new CountDownLatch(1);
            // A fresh callback is installed on every pass. It is registered with the params'
            // handler when one is given, otherwise with a new main-looper handler.
            mOneExport.setStateCallback(new OneExportCallback() {
                @Override
                public void onExportProgressNotify(double progress) {
                    sLogger.d("progress: " + progress);
                }

                @Override
                public void onExportStateNotify(int state, ExportError error) {
                    synchronized (BatchThumbTask.this) {
                        mIsExporting = false;

                        // After a timeout, the result and the latch were already handled by the
                        // timeout callback, so this only frees the exporter now that no frame is
                        // in flight.
                        if (mTimeoutHelper.hasTimeout()) {
                            release();
                            return;
                        }
                    }

                    mTimeoutHelper.recountTimeout();
                    // Finished is assumed here; only a successful frame with time left and no
                    // cancel clears it again.
                    isFinished[0] = true;

                    switch (state) {
                        case 2: { // 一切正常，继续导出下一帧
                            String exportName = mLastFrameRenderTimestamp + ".jpg";
                            // Every frame is written to the same temp file and then renamed to its
                            // frame timestamp plus .jpg in the target folder.
                            new File(tempPath).renameTo(new File(mExportBatchThumbParams.getFolder() + exportName));

                            if (mExportListener != null) {
                                mExportListener.onNext(exportTime[0], mLastFrameRenderTimestamp, exportName);
                            }

                            // 更新导出时间，必须递增
                            long timeInterval = mExportBatchThumbParams.getTimeInterval();
                            exportTime[0] += timeInterval;
                            // The next request time is the previous one plus the interval, but
                            // never at or before the frame just delivered, so it strictly
                            // increases even with a zero interval. For example, a request at 1000
                            // with interval 1000 that delivers frame 1500 gives max(2000, 1501) =
                            // 2000, and interval 0 with frame 1500 gives 1501.
                            exportTime[0] = Math.max(exportTime[0], mLastFrameRenderTimestamp + 1);

                            // 下一帧时间比当前帧晚超过3秒，或 frameType 为 1 时主动seek
                            needSeek[0] = mExportBatchThumbParams.getFrameType() == 1 || exportTime[0] - mLastFrameRenderTimestamp > 3000;

                            // For needSeek, interval 5000 from frame 0 gives a next time of 5000,
                            // more than 3000 past the frame, so a seek is requested. Another frame
                            // follows only if the export is not cancelled and the next time is
                            // still inside the clamped start–end range.
                            if (!mIsCanceled) {
                                if (exportTime[0] >= getStartTime() && exportTime[0] <= getEndTime()) {
                                    // 若导出时间尚在可导出范围内，则继续导出下一张
                                    sLogger.d("one thumb exported, start next~");
                                    isFinished[0] = false;
                                } else {
                                    sLogger.d("all thumb exported (reach export time section end)");
                                }
                            } else {
                                sLogger.d("canceled");
                            }
                            break;
                        }
                        // An error whose code, domain and description all match one of the two
                        // end-of-stream patterns is treated as reaching the end of the video, so
                        // the export ends as a success with no error. Any other error ends it as a
                        // failure, and the temp file is deleted.
                        case 0: { // 判断一下是否真的出错，还是到了视频或时间戳结尾
                            boolean isReachEnd = false;
                            if (error != null) {
                                boolean totalEnd = error.getErrorCode() == -1 && error.getDomain().equals("com.cyvenor.ffmpeg") && error.getDesc().equals("Operation not permitted(single sample null)");
                                boolean singleEnd = error.getErrorCode() == -4002 && error.getDomain().equals("readSampleNew eof") && error.getDesc().equals("");
                                isReachEnd = totalEnd || singleEnd;
                            }

                            if (isReachEnd) {
                                // 若到了视频或时间戳结尾，则其实没有错，直接成功结束了
                                sLogger.d("all thumb exported (reach video duration end)");
                                state = 2;
                                error = null;
                            } else {
                                sLogger.e("error, " + (error != null ? (error.getErrorCode() + "-" + error.getDomain() + "-" + error.getDesc()) : ""));
                                FileUtils.fullDelete(new File(tempPath));
                            }
                            break;
                        }
                        // The result carries state 1 and no error; the partial temp file is
                        // removed.
                        case 1: { // 用户取消了
                            sLogger.d("canceled");
                            FileUtils.fullDelete(new File(tempPath));
                            break;
                        }
                        default: {
                            break;
                        }
                    }

                    // Only a terminal state records a result and stops the timeout. After a good
                    // frame with more to do, the timeout was already restarted above.
                    if (isFinished[0]) {
                        mTimeoutHelper.stopCountTimeout();
                        exportResult[0] = new ExportResult(state, error);
                    }

                    // Wakes the loop in every case that reaches here, whether it continues or
                    // finishes.
                    countDownLatch[0].countDown();
                }
            }, mExportBatchThumbParams.getHandler() != null ? mExportBatchThumbParams.getHandler() : new Handler(Looper.getMainLooper()));

            sLogger.d("export next frame, timestamp: " + exportTime[0]
                    + ", frameType: " + mExportBatchThumbParams.getFrameType()
                    + ", needSeek: " + needSeek[0]
                    + ", frameInterval: " + mExportBatchThumbParams.getFrameInterval());

            // Set before nextFrame so that release, if called meanwhile, leaves the exporter alone
            // until this frame reports.
            mIsExporting = true;
            mOneExport.nextFrame(exportTime[0], mExportBatchThumbParams.getFrameType(), tempPath, needSeek[0], mExportBatchThumbParams.getFrameInterval());

            try {
                // Blocks the export thread until the state callback or the timeout callback counts
                // down. An interrupt only prints a stack trace, and the loop goes on.
                countDownLatch[0].await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // release frees the exporter only if no frame is in flight; removing the reference ends
        // the hook added by addReference.
        release();
        removeReference();
        return exportResult[0];
    }

    @Override
    public void stopExport() {
        // Cancels extra-info loading and the exporter but does not free it; the pending frame's
        // callback and startExport finish the teardown. The timeout is stopped so it produces no
        // failure result.
        mIsCanceled = true;
        cancelLoadExtraInfo();
        mTimeoutHelper.stopCountTimeout();
        synchronized (this) {
            if (mOneExport != null) {
                mOneExport.cancel(); // 只取消，不在这里释放 OneExport
            }
        }
    }

    @Override
    public String logInfo() {
        return Arrays.toString(mVideoParams.getUrlsForPlay()) + " ---> " + mExportBatchThumbParams.getFolder();
    }

    @Override
    public int getPriority() {
        return 500;
    }

    @Override
    public String getRunningQueueName() {
        // 导出缩略图用后台队列
        return "queue_background";
    }

    @Override
    public Handler getCallbackHandler() {
        return mHandler;
    }

    /**
     * A no-op while a frame is in flight or once the exporter is gone, so repeated calls never
     * free it twice.
     */
    public void release() {
        sLogger.fi("[release] eventId=" + mEventId);
        synchronized (this) {
            if (mOneExport != null && !mIsExporting) {
                mOneExport.release();
                mOneExport = null;
                sLogger.d("released~");
            }
        }
    }

    private interface IOnFrameRenderCallback {
        void onFrameRender(long frameTimestamp);
    }


    /**
     * Returns either an exporter or a ready result, never both. A load cancelled by stopExport
     * yields a cancel result (state 1, code 0), and any other load error yields a failure carrying
     * that code. The render option delegate is created before the exporter because its render
     * callbacks use it.
     */
    private GetOneExportResult getOneExport(IOnFrameRenderCallback onFrameRenderCallback) {
        int errorCode = loadExtraInfo();
        if (errorCode != 0) {
            switch (errorCode) {
                case -31010: { // 若是 cancel 导致的，则只反馈 cancel 结果，而不是 failture
                    return new GetOneExportResult(null, new ExportResult(1, 0, null));
                }
                default: {
                    return new GetOneExportResult(null, new ExportResult(0, errorCode, "load extra info failed!"));
                }
            }
        }

        createDelegates();

        return new GetOneExportResult(new BMGImageExport(getImageExportInfo(), getThumbExportCallback(onFrameRenderCallback)), null);
    }

    /**
     * The steps run in order: extra data, stabilizer, the stabilizer timestamp update for export,
     * then the optional optimization runnable. Each step runs only if nothing has failed and no
     * cancel has been seen. A cancel at any point overrides the code with -31010, even if a step
     * had failed.
     */
    private int loadExtraInfo() {
        int errorCode = 0;

        // 加载 gyro 文件
        if (!mIsCanceled) {
            errorCode = LoadExtraUtils.loadExtraData(mVideoParams, getClass().getSimpleName(), -31012);
        }
        if (!mIsCanceled && errorCode == 0) {
            errorCode = LoadExtraUtils.loadStabilizer(mVideoParams, new ILoadStabilizerListener() {
                @Override
                public void onStabilizerLoadProgress(long cur, long total) {
                    sLogger.d(Arrays.toString(mVideoParams.getUrlsForPlay()) + " onStabilizerLoadProgress: " + cur + " / " + total);
                }
            }, getClass().getSimpleName(), -31011, -31012);
        }
        if (!mIsCanceled && errorCode == 0) {
            mVideoParams.updateStabilizerByFrameTimestampInMsForExport();
        }

        // 执行 optimization
        if (!mIsCanceled && errorCode == 0 && mVideoParams.getOptimizationRunnable() != null) {
            mVideoParams.getOptimizationRunnable().run();
        }

        if (mIsCanceled) {
            errorCode = -31010;
        }

        return errorCode;
    }

    /**
     * Only stabilizer loading is cancelled here; the other load steps notice the cancel through
     * mIsCanceled.
     */
    private void cancelLoadExtraInfo() {
        // 取消加载稳像
        mVideoParams.cancelStabilizer();
    }

    private void createDelegates() {
        mRenderOptionDelegate = new RenderOptionDelegate(mVideoParams, mVideoParams);
    }

    /**
     * A requested start outside 0..duration falls back to 0. For a 10000 ms video, 12000 or -1
     * gives 0, while 4000 is kept.
     */
    private long getStartTime() {
        return mExportBatchThumbParams.getStartTime() >= 0 && mExportBatchThumbParams.getStartTime() <= mVideoParams.getDurationInMs()
                ? mExportBatchThumbParams.getStartTime()
                : 0;
    }

    /**
     * An end outside 0..duration falls back to the full duration, so -1 means up to the end. A
     * start later than the end is not rejected: the first frame is still requested, and the loop
     * stops after it.
     */
    private long getEndTime() {
        return mExportBatchThumbParams.getEndTime() >= 0 && mExportBatchThumbParams.getEndTime() <= mVideoParams.getDurationInMs()
                ? mExportBatchThumbParams.getEndTime()
                : mVideoParams.getDurationInMs();
    }

    /**
     * The releasable is kept in a field so removeReference can unregister the same instance.
     */
    private void addReference() {
        mWorkExporterReleasableImpl = new ReleasableImpl(getClass().getSimpleName() + "_export", new Runnable() {
            @Override
            public void run() {
                stopExport();
            }
        });
        mVideoParams.addReference(mWorkExporterReleasableImpl);
    }

    private void removeReference() {
        mVideoParams.removeReference(mWorkExporterReleasableImpl);
    }

    /**
     * Urls are picked by UrlsForPlayUtils according to the LRV preference, and the size is the one
     * reported by getExportWidth and getExportHeight. The last argument is 2 for original output
     * and 0 otherwise.
     */
    private ImageExportInfo getImageExportInfo() {
        return new ImageExportInfo(UrlsForPlayUtils.getUrlsPrior(mVideoParams, mExportBatchThumbParams.isUseLrvUrlsIfAvailable()),
                getExportWidth(), getExportHeight(), mExportBatchThumbParams.isUseSoftwareDecoder(),
                false, true, 4,
                true, true, mVideoParams.getExtraInfoPos(),
                0, mExportBatchThumbParams.useOriginalOutput() ? 2 : 0);
    }

    private BMGImageExport.ThumbExportCallback getThumbExportCallback(IOnFrameRenderCallback onFrameRenderCallback) {
        return new ThumbExportCallbackImpl(onFrameRenderCallback);
    }

    /**
     * Supplies render settings and per-frame camera transforms to the exporter, and reports each
     * rendered frame time back to startExport.
     */
    private class ThumbExportCallbackImpl implements BMGImageExport.ThumbExportCallback {
        private CameraDelegate mCameraDelegate;
        private FreeCaptureDelegate mFreeCaptureDelegate;
        private IOnFrameRenderCallback mOnFrameRenderCallback;

        private ThumbExportCallbackImpl(IOnFrameRenderCallback onFrameRenderCallback) {
            mCameraDelegate = new CameraDelegate();
            mCameraDelegate.setCameraParams(mVideoParams);
            // The free-capture delegate is created only when the camera is supported;
            // onFrameRender checks the same condition before using it.
            if (mCameraDelegate.supportCamera()) {
                mCameraDelegate.setCameraController(new BaseCameraController());
                mCameraDelegate.updateCameraAspectIfNeeded();

                mFreeCaptureDelegate = new FreeCaptureDelegate();
                mFreeCaptureDelegate.setFreeCaptureParams(mVideoParams);
            }
            mOnFrameRenderCallback = onFrameRenderCallback;
        }

        /**
         * Each clip gets the same freshly built settings; the clip index is not used.
         */
        @Override
        public ClipRenderInfo onGetClipRenderInfo(int clipIndex) {
            return getClipRenderInfo();
        }

        @Override
        public void onDecodeData(ByteBuffer data, int width, int height) {
        }

        @Override
        public DashBoardImage onGetDashboard(int clipIndex, double timestampInSec, double gpsFrameTimestampSec, double gpsFrameTimestampsSec) {
            // 不使用 dashboard
            return null;
        }

        /**
         * The long casts truncate the time to a whole value before it is used for the transform
         * and passed on as the frame timestamp.
         */
        @Override
        public void onFrameRender(int clipIndex, double currentTimeInSec, double gpsFrameTimestampSec, double cameraSmoothFactor) {
            // 获取并设置相机角度
            Transform transform = mCameraDelegate.supportCamera() ? mFreeCaptureDelegate.getTransform((long) currentTimeInSec, true) : null;
            if (transform != null) {
                mCameraDelegate.setTransform(transform);
            }
            if (mOnFrameRenderCallback != null) {
                mOnFrameRenderCallback.onFrameRender((long) currentTimeInSec);
            }
        }

        /**
         * Built from the video params, the export params' render model type and the delegate from
         * createDelegates, which must already exist.
         */
        private ClipRenderInfo getClipRenderInfo() {
            ClipRenderInfo clipRenderInfo = new ClipRenderInfo();

            // 渲染模型类型
            RenderModelType renderModelType = mRenderOptionDelegate.getRenderModelType(mExportBatchThumbParams.getRenderModelType());
            clipRenderInfo.setModelType(renderModelType.getType());

            // 若新的渲染模型可以使用摄像专用特性，设置相机朝向
            if (mCameraDelegate.supportCameraFacing(renderModelType.getType())) {
                clipRenderInfo.setCameraFacing(mVideoParams.getCameraFacing());
            }

            // 平面旋转角度，只对 unpanorama 有效
            if (mVideoParams.isRotateEnabled() && mVideoParams.getFileType() == FileType.UNPANORAMA) {
                clipRenderInfo.setPlaneRotationDegreee(mVideoParams.getRotateDegree());
            }

            // 是否需要拼接
            if (mRenderOptionDelegate.needBlend(mVideoParams.getFileType(), renderModelType.getType())) {
                // 是否开启 color adjust
                clipRenderInfo.setColorAdjust(mVideoParams.isColorAdjustEnabled());
                // A negative blend angle leaves the blend angle unset.
                if (mVideoParams.getBlendAngleRad() >= 0) {
                    clipRenderInfo.setBlendAngleRad(mVideoParams.getBlendAngleRad());
                }
            }

            // 设置显示模式
            clipRenderInfo.setContentMode(mRenderOptionDelegate.getFitMode());

            // 图像布局
            clipRenderInfo.setImageLayout(mRenderOptionDelegate.getImageLayout(mExportBatchThumbParams.isUseLrvUrlsIfAvailable()));

            // 相机控制器
            clipRenderInfo.setBaseCameraController(mCameraDelegate.getCameraController());

            // 稳像
            BMGStabilizer stabilizer = mVideoParams.getStabilizer();
            // Stabilization fields are set only when a stabilizer has been loaded.
            if(stabilizer != null) {
                clipRenderInfo.setStabilizer(stabilizer);
                clipRenderInfo.setStabilizingType(mVideoParams.getStabilizingType());
            }

            // 动态拼接类型
            clipRenderInfo.setDynamicStitchType(mRenderOptionDelegate.getDynamicStitchType(
                    mVideoParams.isDynamicStitch(), mVideoParams.isColorAdjustEnabled(),
                    mVideoParams.isImageFusion(), renderModelType.getType(),
                    mVideoParams.getStabilizer(), false));

            // optimization
            clipRenderInfo.setImageFusion(mVideoParams.isImageFusion());

            // offset
            clipRenderInfo.setOffset(renderModelType.getOffset());

            // logo
            clipRenderInfo.setLogoInfo(mRenderOptionDelegate.getLogoInfo(mRenderOptionDelegate.isLogoEnabled()));

            // 滤镜：传入空数组
            clipRenderInfo.setFilterInfos(new ClipRenderInfo.FilterInfo[0]);

            // sphere slice and stack
            clipRenderInfo.setSphereSlices(100);
            clipRenderInfo.setSphereStacks(50);

            return clipRenderInfo;
        }
    }
}
