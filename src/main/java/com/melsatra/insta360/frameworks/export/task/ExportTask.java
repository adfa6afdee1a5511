/*
 * Runs one export job and blocks the caller until it ends. startExport gets an exporter from the
 * subclass, registers a state callback that is given a main-looper Handler, starts the export,
 * then waits on a one-count latch until a state notification arrives. Progress goes only to
 * single-export listeners. Error and cancel both delete the file at the subclass's export path
 * before notifying. stopExport and release act on the exporter only while startExport holds it in
 * mOneExport, which is cleared once the wait ends.
 */
package com.melsatra.insta360.frameworks.export.task;

import android.os.Handler;
import android.os.Looper;

import com.melsatra.arvbmg.exporter.ExportError;
import com.melsatra.arvbmg.exporter.OneExport;
import com.melsatra.arvbmg.exporter.OneExportCallback;
import com.melsatra.insta360.frameworks.export.IExportListener;
import com.melsatra.insta360.frameworks.export.task.single.ISingleExportListener;
import com.melsatra.insta360.frameworks.log.Logger;

import java.io.File;
import java.util.concurrent.CountDownLatch;

@SuppressWarnings("WeakerAccess")
public abstract class ExportTask {

    private static final Logger sLogger = Logger.getLogger(ExportTask.class);

    /**
     * The listener and the event id are passed back together on every listener call, so the
     * receiver can tell tasks apart.
     */
    public IExportListener mExportListener;
    public int mEventId;
    /**
     * Set only for the duration of startExport. It is non-null only while an export runs, and
     * stopExport and release do nothing outside that window.
     */
    private OneExport mOneExport;

    public ExportTask(int eventId, IExportListener exportListener) {
        mEventId = eventId;
        mExportListener = exportListener;
    }

    protected abstract OneExport getOneExport();

    public void startExport() {
        mOneExport = getOneExport();
        // No listener is called here. ToImageTask reports its own prepare failures before
        // returning null.
        if (mOneExport == null) {
            sLogger.e("OneExport is null, export fail!");
            return;
        }

        // The count is 1, so the first state notification of any kind ends the wait.
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        // The callback releases this local reference, so it does not depend on mOneExport, which
        // is cleared after the wait and also by release.
        final OneExport oneExport = mOneExport;
        mOneExport.setStateCallback(new OneExportCallback() {

            @Override
            public void onExportProgressNotify(double percent) {
                sLogger.d("progress: " + percent);
                // Other listener kinds get no progress. The double percent is narrowed to float.
                if (mExportListener instanceof ISingleExportListener) {
                    ((ISingleExportListener) mExportListener).onProgress(mEventId, (float) percent);
                }
            }

            @Override
            public void onExportStateNotify(int state, ExportError error) {
                // Released first in every state, including unknown ones, before any listener runs.
                oneExport.release();
                switch (state) {
                    case 0: {
                        //error
                        sLogger.e("error, " + (error != null ? error.getErrorCode() + "-" + error.getDomain() + "-" + error.getDesc() : ""));
                        // The partial output is removed before onExportError, so the listener sees
                        // the file already gone.
                        deleteExportFile();
                        onExportError(error);
                        break;
                    }
                    case 1: {
                        //cancel
                        sLogger.d("canceled");
                        deleteExportFile();
                        if (mExportListener != null) {
                            mExportListener.onCancel(mEventId);
                        }
                        break;
                    }
                    case 2: {
                        //complete
                        sLogger.d("complete");
                        if (mExportListener != null) {
                            mExportListener.onComplete(mEventId);
                        }
                        break;
                    }
                    default:
                        break;
                }

                // Reached for every state, including the default branch, so no notification leaves
                // startExport waiting.
                countDownLatch.countDown();
            }

        }, new Handler(Looper.getMainLooper()));
        mOneExport.start();

        try {
            // An interrupt also ends the wait early. The run is then cancelled before the
            // field below is cleared.
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            stopExport();
            Thread.currentThread().interrupt();
        }

        // Cleared after the wait, so any later stopExport or release call is a no-op.
        mOneExport = null;
    }

    protected abstract void onExportError(ExportError error);

    private void deleteExportFile() {
        File file = new File(getExportPath());
        // Logs the delete result, or "file not exist!" when there is nothing to remove.
        sLogger.d("delete export file result: " + (file.exists() ? file.delete() : "file not exist!"));
    }

    protected abstract String getExportPath();

    public void stopExport() {
        if (mOneExport != null) {
            mOneExport.cancel();
        }
    }

    public void release() {
        if (mOneExport != null) {
            mOneExport.release();
            mOneExport = null;
        }
    }

}
