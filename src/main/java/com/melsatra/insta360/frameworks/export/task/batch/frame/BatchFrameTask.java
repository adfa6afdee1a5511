/*
 * Streams the decoded frames of one video to an IBatchFrameListener, one frame per startExport
 * call. The first call loads the video's extra data, builds and prepares a FrameExporter and seeks
 * it to the trim start; later calls reuse that exporter. Each call pulls the next frame or the
 * next key frame. A null sample or one past the trim end ends the run with onComplete. Cancel,
 * prepare failure and completion all pass through finish, which marks the task done and frees the
 * exporter.
 */
package com.melsatra.insta360.frameworks.export.task.batch.frame;

import android.os.Handler;
import android.os.SystemClock;

import com.melsatra.arvbmg.exporter.FrameExporter;
import com.melsatra.arvbmg.exporter.FrameExporterSample;
import com.melsatra.insta360.frameworks.export.IExportTask;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.player.utils.LoadExtraUtils;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;

import java.util.Arrays;

/**
 * Reads the frames of one video, one frame per startExport: onNext with the frame, or onComplete
 * once the video has no more frames. The task reports to its listener itself (startExport returns
 * null), so it can also be driven directly on the caller's thread.
 */
public class BatchFrameTask implements IExportTask {

    private static final Logger sLogger = Logger.getLogger(BatchFrameTask.class);

    private final int mEventId;
    private final long mCreationTime;
    private final IVideoParams mVideoParams;
    private final IExportBatchFrameParams mExportBatchFrameParams;
    private final IBatchFrameListener mExportListener;
    private FrameExporter mFrameExporter;
    /**
     * Read on every startExport, so a change through setExportFrameType applies from the next
     * frame on.
     */
    private int mExportFrameType;
    /**
     * stopExport only sets this; the cancel takes effect at the next startExport, which finishes
     * the task and reports onCancel.
     */
    private boolean mIsCanceled;
    /**
     * Once true, startExport returns null without reporting, so a run ends with exactly one of
     * onCancel, onError or onComplete.
     */
    private boolean mIsFinished;

    public BatchFrameTask(int eventId, IVideoParams videoParams, IExportBatchFrameParams exportBatchFrameParams,
                          IBatchFrameListener exportListener) {
        mEventId = eventId;
        mVideoParams = videoParams;
        mExportBatchFrameParams = exportBatchFrameParams;
        mExportListener = exportListener;
        mExportFrameType = exportBatchFrameParams.getFrameType();
        mCreationTime = SystemClock.uptimeMillis();
    }

    /**
     * 0: the next frame; 1: the next key frame.
     */
    public int getExportFrameType() {
        return mExportFrameType;
    }

    public void setExportFrameType(int exportFrameType) {
        mExportFrameType = exportFrameType;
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
        return mVideoParams.getWidth();
    }

    @Override
    public int getExportHeight() {
        return mVideoParams.getHeight();
    }

    @Override
    public IBatchFrameListener getExportListener() {
        return mExportListener;
    }

    @Override
    public synchronized ExportResult startExport() {
        if (mIsFinished) {
            return null;
        }
        if (mIsCanceled) {
            finish();
            mExportListener.onCancel(mEventId);
            return null;
        }
        if (mFrameExporter == null) {
            // A non-zero result skips building the exporter and goes straight to onError with that
            // code.
            int result = LoadExtraUtils.loadExtraData(mVideoParams, getClass().getSimpleName(), -31012);
            if (result == 0) {
                long[] extraInfoPos = mVideoParams.getExtraInfoPos();
                mFrameExporter = new FrameExporter(mVideoParams.getUrlsForPlay(),
                        extraInfoPos != null && extraInfoPos.length > 0 ? extraInfoPos[0] : 0);
                result = mFrameExporter.prepare(!mExportBatchFrameParams.isUseSoftwareDecoder(), true, 1);
                mFrameExporter.seek((double) mVideoParams.getTrimStart(), true);
            }
            if (result != 0) {
                sLogger.e("prepare failed: " + result + ", " + logInfo());
                finish();
                mExportListener.onError(mEventId, result, "prepare frame exporter failed!");
                return null;
            }
        }
        FrameExporterSample sample = mExportFrameType == 1 ? mFrameExporter.nextVideoKeyFrame() : mFrameExporter.nextVideoFrame();
        // With trimEnd 0 or less there is no end bound; with trimEnd 5000, the first sample whose
        // source timestamp is above 5000 ms ends the run and is freed here, because the listener
        // never receives it.
        if (sample == null || (mVideoParams.getTrimEnd() > 0 && sample.srcTsMs > mVideoParams.getTrimEnd())) {
            if (sample != null) {
                sample.free();
            }
            finish();
            mExportListener.onComplete(mEventId);
        } else {
            // Unlike the sample past the trim end, this one is passed on without being freed here.
            mExportListener.onNext(sample);
        }
        return null;
    }

    @Override
    public void stopExport() {
        mIsCanceled = true;
    }

    @Override
    public String logInfo() {
        return Arrays.toString(mVideoParams.getUrlsForPlay()) + " ---> frames";
    }

    @Override
    public int getPriority() {
        return 500;
    }

    @Override
    public String getRunningQueueName() {
        return "queue_background";
    }

    @Override
    public Handler getCallbackHandler() {
        return null;
    }

    /**
     * Frees the exporter without marking the task finished, so a later startExport would build and
     * prepare a new one and seek back to the trim start.
     */
    public synchronized void release() {
        if (mFrameExporter != null) {
            mFrameExporter.release();
            mFrameExporter = null;
        }
    }

    private void finish() {
        mIsFinished = true;
        release();
    }
}
