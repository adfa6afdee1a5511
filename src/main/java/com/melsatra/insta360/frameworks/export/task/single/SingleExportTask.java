/*
 * Drives one OneExport synchronously on the queue thread. startExport asks the subclass for either
 * a finished result or an exporter, adds the work reference, registers a state callback, starts
 * the export and waits on a latch until the callback reports the final state. The callback runs
 * onComplete or deleteExportFiles before it stores the result; progress is posted to the listener
 * through mHandler. After the wait, the reference is removed and the exporter is released.
 */
package com.melsatra.insta360.frameworks.export.task.single;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.melsatra.arvbmg.exporter.ExportError;
import com.melsatra.arvbmg.exporter.OneExport;
import com.melsatra.arvbmg.exporter.OneExportCallback;
import com.melsatra.insta360.frameworks.export.IExportTask;
import com.melsatra.insta360.frameworks.export.task.GetOneExportResult;
import com.melsatra.insta360.frameworks.log.Logger;

import java.util.concurrent.CountDownLatch;

/**
 * Base of the exports that give one output file. startExport builds the exporter (getOneExport),
 * runs it and blocks until it ends; progress goes to the listener on the main looper.
 */
public abstract class SingleExportTask implements IExportTask {

    private static final Logger sLogger = Logger.getLogger(SingleExportTask.class);

    protected ISingleExportListener mExportListener;
    private final int mEventId;
    private final long mCreationTime;
    /**
     * Read each time progress fires, so a handler set later through setCallbackHandler applies to
     * the remaining progress; with a null handler, progress is dropped.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Set and cleared under the task lock, which stopExport and releaseOneExport also take.
     */
    private OneExport mOneExport;

    public SingleExportTask(int eventId, ISingleExportListener exportListener) {
        mEventId = eventId;
        mExportListener = exportListener;
        mCreationTime = SystemClock.uptimeMillis();
    }

    /**
     * Either a finished result (prepare failed or canceled) or a new OneExport.
     */
    protected abstract GetOneExportResult getOneExport();

    protected abstract void deleteExportFiles();

    /**
     * Runs on the export thread after a complete export, before the listener hears of it.
     */
    protected abstract void onComplete();

    protected abstract void addReference();

    protected abstract void removeReference();

    @Override
    public int getEventId() {
        return mEventId;
    }

    @Override
    public long getCreationTime() {
        return mCreationTime;
    }

    @Override
    public ISingleExportListener getExportListener() {
        return mExportListener;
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
    public Handler getCallbackHandler() {
        return mHandler;
    }

    /**
     * Where progress and the outcome are reported; the main looper by default.
     */
    public void setCallbackHandler(Handler handler) {
        mHandler = handler;
    }

    @Override
    public ExportResult startExport() {
        GetOneExportResult getOneExportResult = getOneExport();
        // The exporter is stored under the same lock that stopExport uses, so a cancel from
        // another thread sees it once it is stored.
        synchronized (this) {
            if (getOneExportResult.mExportResult != null) {
                return getOneExportResult.mExportResult;
            }
            mOneExport = (OneExport) getOneExportResult.mOneExport;
        }
        addReference();

        // The array lets the callback hand its result back across threads; countDown before
        // await's return orders the write before the read.
        final ExportResult[] result = new ExportResult[]{null};
        final CountDownLatch latch = new CountDownLatch(1);
        mOneExport.setStateCallback(new OneExportCallback() {
            @Override
            public void onExportProgressNotify(final double progress) {
                // Copied to a local, so the posted runnable uses the listener that was present
                // when the progress fired.
                final ISingleExportListener listener = mExportListener;
                if (listener != null && mHandler != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgress(mEventId, (float) progress);
                        }
                    });
                }
            }

            @Override
            public void onExportStateNotify(int state, ExportError error) {
                sLogger.d("export state: " + state + ", " + logInfo());
                // State 2 is complete: the subclass step runs before the latch opens, so it
                // finishes before startExport returns; every other state deletes the output.
                if (state == 2) {
                    onComplete();
                } else {
                    deleteExportFiles();
                }
                result[0] = new ExportResult(state, error);
                latch.countDown();
            }
        }, null);
        mOneExport.start();

        try {
            latch.await();
        } catch (InterruptedException e) {
            // An interrupted wait cancels the exporter and reports state 1 with no error code.
            stopExport();
            result[0] = new ExportResult(1, 0, null);
        }
        // Reached on the complete, failed and interrupted paths alike, pairing the earlier
        // addReference.
        removeReference();
        releaseOneExport();
        return result[0];
    }

    @Override
    public void stopExport() {
        synchronized (this) {
            if (mOneExport != null) {
                mOneExport.cancel();
            }
        }
    }

    /**
     * Frees the exporter outside a run; startExport also frees it at its own end.
     */
    public void release() {
        releaseOneExport();
    }

    private synchronized void releaseOneExport() {
        if (mOneExport != null) {
            mOneExport.release();
            mOneExport = null;
        }
    }
}
