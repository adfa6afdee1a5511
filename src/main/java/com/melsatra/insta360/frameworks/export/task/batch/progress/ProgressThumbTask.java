/*
 * Renders one image of a work to the timestamp and path given, and blocks the calling thread until
 * the image exporter reports an outcome. A caller sets the output with setExportInfo and then
 * calls startExport. That method builds a BMGImageExport from the video parameters if none exists
 * yet, starts it, and waits on a latch that the state callback releases. stopExport cancels the
 * running exporter. release marks the task dead and frees the exporter at once when it is idle, or
 * from the state callback when an export is in flight. The task's own monitor guards all exporter
 * access and the release and exporting flags.
 */
package com.melsatra.insta360.frameworks.export.task.batch.progress;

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
import com.melsatra.graphicpath.render.rendermodel.RenderModelType;
import com.melsatra.insta360.frameworks.export.IExportListener;
import com.melsatra.insta360.frameworks.export.IExportTask;
import com.melsatra.insta360.frameworks.export.task.ExportTaskUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.FileType;
import com.melsatra.insta360.frameworks.model.work.reference.IWorkReferenceReleasable;
import com.melsatra.insta360.frameworks.ui.player.ReleasableImpl;
import com.melsatra.insta360.frameworks.ui.player.delegate.CameraDelegate;
import com.melsatra.insta360.frameworks.ui.player.delegate.RenderOptionDelegate;
import com.melsatra.insta360.frameworks.ui.player.utils.UrlsForPlayUtils;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

/**
 * Each instance owns at most one BMGImageExport, reused across startExport calls until release
 * frees it and sets it to null.
 */
public class ProgressThumbTask implements IExportTask {

    private static final Logger sLogger = Logger.getLogger(ProgressThumbTask.class);

    /**
     * Main-looper handler returned by getCallbackHandler; the exporter's state callback is given a
     * separate main-looper handler of its own.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Taken from uptimeMillis, so it is relative to boot and does not count time spent in deep
     * sleep.
     */
    private long mCreationTime;

    private IVideoParams mVideoParams;
    private IExportProgressThumbParams mExportProgressThumbParams;

    private RenderOptionDelegate mRenderOptionDelegate;
    private CameraDelegate mCameraDelegate;

    private int mEventId;

    /**
     * Set by release and never cleared; startExport checks it both before and inside the lock
     * because release can run between the two checks.
     */
    private boolean mIsRelease;

    private BMGImageExport mBMGImageExport;
    /**
     * The exporter receives this timestamp and path on every start; both come from setExportInfo,
     * and if that was never called the exporter gets 0 and null.
     */
    private long mExportTimestamp;
    private String mExportPath;
    /**
     * True from start until the state callback fires; release reads it to decide whether freeing
     * the exporter must wait for that callback.
     */
    private boolean mIsExporting;

    private IExportListener mExportListener;
    /**
     * Reference registered on the video params for the length of one export; its runnable cancels
     * the export.
     */
    private IWorkReferenceReleasable mWorkExporterReleasableImpl;

    public ProgressThumbTask(int eventId, IVideoParams videoParams, IExportProgressThumbParams exportProgressThumbParams) {
        mEventId = eventId;
        mVideoParams = videoParams;
        mExportProgressThumbParams = exportProgressThumbParams;
        mRenderOptionDelegate = new RenderOptionDelegate(mVideoParams, mVideoParams);
        mCameraDelegate = new CameraDelegate();
        mCameraDelegate.setCameraParams(mVideoParams);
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
    public int getPriority() {
        return 1000;
    }

    @Override
    public String getRunningQueueName() {
        return "queue_foreground";
    }

    @Override
    public int getExportWidth() {
        // For UNPANORAMA sources, ExportTaskUtils adjusts the size from the requested width and
        // height; other types use the requested width unchanged.
        if (mVideoParams.getFileType() == FileType.UNPANORAMA) {
            return ExportTaskUtils.getExportWidth(mVideoParams, mExportProgressThumbParams.getWidth(), mExportProgressThumbParams.getHeight());
        }
        return mExportProgressThumbParams.getWidth();
    }

    @Override
    public int getExportHeight() {
        // Follows the same rule as getExportWidth, so both dimensions come from one source.
        if (mVideoParams.getFileType() == FileType.UNPANORAMA) {
            return ExportTaskUtils.getExportHeight(mVideoParams, mExportProgressThumbParams.getWidth(), mExportProgressThumbParams.getHeight());
        }
        return mExportProgressThumbParams.getHeight();
    }

    @Override
    public IExportListener getExportListener() {
        return mExportListener;
    }

    @Override
    public ExportResult startExport() {

        // Status 1 is the code the state callback logs as canceled, so a released task reports a
        // cancellation without touching the exporter.
        if (mIsRelease) {
            return new ExportResult(1, 0, null);
        }

        // The exporter is built outside the lock, which keeps its construction off the monitor
        // that stopExport and release need.
        BMGImageExport tempBMGImageExport = null;
        if (mBMGImageExport == null) {
            tempBMGImageExport = initThumbnailExport();
        }

        final ExportResult[] exportResult = {null};

        final CountDownLatch countDownLatch = new CountDownLatch(1);
        synchronized (this) {
            // Re-checked under the lock: if release ran while the exporter was being built, the
            // new one is freed here instead of being kept.
            if (mIsRelease) {
                if (tempBMGImageExport != null) {
                    tempBMGImageExport.release();
                }
                return new ExportResult(1, 0, null);
            }

            if (mBMGImageExport == null) {
                mBMGImageExport = tempBMGImageExport;
            }
            // Output info is set on every run, so a later setExportInfo takes effect on the next
            // start.
            mBMGImageExport.setOutputInfo(mExportTimestamp, mExportPath, false);
            mBMGImageExport.setStateCallback(new OneExportCallback() {

                @Override
                public void onExportProgressNotify(double p) {
                }

                @Override
                public void onExportStateNotify(int exportStatus, ExportError exportError) {
                    synchronized (ProgressThumbTask.this) {
                        // This flag is cleared before the release check below. Whichever of this
                        // callback and release sees the other's flag frees the exporter, and the
                        // null check keeps it from being freed twice.
                        mIsExporting = false;
                    }
                    // 0: error, 1: canceled, 2: complete
                    switch (exportStatus) {
                        case 0: {
                            sLogger.e("export error" +
                                    ", mExportTimestamp: " + mExportTimestamp +
                                    ", exportError: " + (exportError != null ? (exportError.getDomain() + "-" + exportError.getDesc()) : ""));
                            break;
                        }
                        case 1: {
                            sLogger.d("export canceled" +
                                    ", mExportTimestamp: " + mExportTimestamp);
                            break;
                        }
                        case 2: {
                            sLogger.d("export complete" +
                                    ", mExportTimestamp: " + mExportTimestamp);
                            break;
                        }
                        default:
                            break;
                    }
                    synchronized (ProgressThumbTask.this) {
                        // A release during the export was put off because mIsExporting was true;
                        // the exporter is freed here once the export has ended.
                        if (mIsRelease && mBMGImageExport != null) {
                            mBMGImageExport.release();
                            mBMGImageExport = null;
                        }
                    }

                    // The result is stored before countDown, so the thread released by the latch
                    // is guaranteed to see it.
                    exportResult[0] = new IExportTask.ExportResult(exportStatus, exportError);
                    countDownLatch.countDown();
                }
            }, new Handler(Looper.getMainLooper()));

            // The reference is added before start, so releasing the work while the export runs
            // calls stopExport.
            addReference();
            mBMGImageExport.start();
            // Set inside the same lock as start, so release can never see a started exporter while
            // the flag is still false.
            mIsExporting = true;
        }

        try {
            // If interrupted, the wait ends early, the export is canceled and reported as canceled
            // unless the callback already ran.
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restoring the interrupt flag keeps the interruption visible to the caller after this
            // method returns.
            Thread.currentThread().interrupt();
            stopExport();
        }
        // Reached on both a normal wake-up and an interruption, so the reference added before
        // start does not outlive the export.
        removeReference();

        return exportResult[0] != null ? exportResult[0] : new ExportResult(1, 0, null);
    }

    @Override
    public void stopExport() {
        // Only requests cancellation and leaves the exporter allocated; freeing it is left to
        // release.
        synchronized (this) {
            if (mBMGImageExport != null) {
                mBMGImageExport.cancel();
            }
        }
    }

    @Override
    public String logInfo() {
        return Arrays.toString(mVideoParams.getUrlsForPlay()) + " ---> progress";
    }

    @Override
    public Handler getCallbackHandler() {
        return mHandler;
    }

    public void release() {
        // While an export is in flight only the flag is set, and the state callback frees the
        // exporter; otherwise the exporter is freed here. Later startExport calls return status 1
        // without exporting.
        synchronized (this) {
            mIsRelease = true;
            if (mBMGImageExport != null && !mIsExporting) {
                mBMGImageExport.release();
                mBMGImageExport = null;
            }
        }
    }

    /**
     * Not synchronized; call it before startExport, which passes both values to the exporter under
     * the lock.
     */
    public void setExportInfo(long exportTimestamp, String exportPath) {
        mExportTimestamp = exportTimestamp;
        mExportPath = exportPath;
    }

    public void setExportListener(IExportListener exportListener) {
        mExportListener = exportListener;
    }

    private void addReference() {
        // A new releasable is made for each export, named with the simple class name plus _export.
        mWorkExporterReleasableImpl = new ReleasableImpl(getClass().getSimpleName() + "_export", new Runnable() {
            @Override
            public void run() {
                stopExport();
            }
        });
        mVideoParams.addReference(mWorkExporterReleasableImpl);
    }

    private void removeReference() {
        // Removes the releasable from the most recent addReference; each startExport pairs one add
        // with one remove.
        mVideoParams.removeReference(mWorkExporterReleasableImpl);
    }

    private BMGImageExport initThumbnailExport() {
        // Sources come from getUrlsPrior with the LRV preference, and the size from getExportWidth
        // and getExportHeight, so the UNPANORAMA adjustment applies. The second-to-last argument
        // is 1 for non-video works and 0 for video.
        return new BMGImageExport(new ImageExportInfo(
                UrlsForPlayUtils.getUrlsPrior(mVideoParams, mExportProgressThumbParams.isUseLrvUrlsIfAvailable()),
                getExportWidth(),
                getExportHeight(),
                false,
                false,
                true,
                4,
                true,
                true,
                mVideoParams.getExtraInfoPos(),
                !mVideoParams.isVideo() ? 1 : 0,
                0),
                new BMGImageExport.ThumbExportCallback() {
                    @Override
                    public ClipRenderInfo onGetClipRenderInfo(int timelineIndex) {
                        // Every timeline index gets the same settings, built afresh from the
                        // current video params on each call.
                        return getClipRenderInfo();
                    }

                    private ClipRenderInfo getClipRenderInfo() {
                        ClipRenderInfo cri = new ClipRenderInfo();
                        // The model type chosen here drives the camera-facing, blend and stitch
                        // decisions below and also supplies the offset.
                        RenderModelType renderModelType = mRenderOptionDelegate.getRenderModelType(10);
                        cri.setModelType(renderModelType.getType());
                        // Camera facing is set only for model types the camera delegate supports.
                        if (mCameraDelegate.supportCameraFacing(renderModelType.getType())) {
                            cri.setCameraFacing(mVideoParams.getCameraFacing());
                        }
                        // Plane rotation applies only to UNPANORAMA sources with rotation enabled.
                        if (mVideoParams.isRotateEnabled() && mVideoParams.getFileType() == FileType.UNPANORAMA) {
                            cri.setPlaneRotationDegreee(mVideoParams.getRotateDegree());
                        }
                        if (mRenderOptionDelegate.needBlend(mVideoParams.getFileType(), renderModelType.getType())) {
                            cri.setColorAdjust(mVideoParams.isColorAdjustEnabled());
                            // A negative blend angle is not passed on, so the ClipRenderInfo keeps
                            // its own value.
                            if (mVideoParams.getBlendAngleRad() >= 0f) {
                                cri.setBlendAngleRad(mVideoParams.getBlendAngleRad());
                            }
                        }
                        cri.setImageLayout(mRenderOptionDelegate.getImageLayout(mExportProgressThumbParams.isUseLrvUrlsIfAvailable()));
                        BMGStabilizer stabilizer = mVideoParams.getStabilizer();
                        // The stabilizing type is set only together with a non-null stabilizer.
                        if (stabilizer != null) {
                            cri.setStabilizer(stabilizer);
                            cri.setStabilizingType(mVideoParams.getStabilizingType());
                        }
                        // The stitch type is derived from dynamic stitch, color adjust, image
                        // fusion, model type and stabilizer.
                        cri.setDynamicStitchType(mRenderOptionDelegate.getDynamicStitchType(mVideoParams.isDynamicStitch(), mVideoParams.isColorAdjustEnabled(), mVideoParams.isImageFusion(), renderModelType.getType(), mVideoParams.getStabilizer(), false));
                        cri.setImageFusion(mVideoParams.isImageFusion());
                        cri.setOffset(renderModelType.getOffset());
                        return cri;
                    }

                    @Override
                    public void onFrameRender(int timelineIndex, double pts, double srcW, double srcH) {
                    }

                    @Override
                    public DashBoardImage onGetDashboard(int timelineIndex, double pts, double outW, double outH) {
                        return null;
                    }

                    @Override
                    public void onDecodeData(ByteBuffer imageData, int w, int h) {

                    }
                });
    }
}
