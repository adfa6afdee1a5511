package com.melsatra.insta360.frameworks.export;

import android.os.Handler;

import com.melsatra.arvbmg.exporter.ExportError;

/**
 * One export job run by ExportManager. startExport blocks on the queue's thread and returns the
 * outcome; the manager then reports it to the export listener on the callback handler.
 */
public interface IExportTask {

    int getEventId();

    long getCreationTime();

    int getExportWidth();

    int getExportHeight();

    IExportListener getExportListener();

    /**
     * @return the outcome, or null when the task reports to its listener itself
     */
    ExportResult startExport();

    void stopExport();

    String logInfo();

    /**
     * Higher runs first within a queue.
     */
    int getPriority();

    String getRunningQueueName();

    Handler getCallbackHandler();

    /**
     * state: 0 error, 1 canceled, 2 complete.
     */
    class ExportResult {

        private int mState;
        private int mErrorCode;
        private String mErrorMsg;
        public ExportError exportError;

        public ExportResult(int state, int errorCode, String errorMsg) {
            mState = state;
            mErrorCode = errorCode;
            mErrorMsg = errorMsg;
        }

        public ExportResult(int state, ExportError error) {
            mState = state;
            exportError = error;
            if (error != null) {
                mErrorCode = error.getErrorCode();
                mErrorMsg = error.getDomain() + "-" + error.getDesc();
            } else if (state == 0) {
                mErrorCode = -1;
            }
        }

        public int getState() {
            return mState;
        }

        public int getErrorCode() {
            return mErrorCode;
        }

        public String getErrorMsg() {
            return mErrorMsg;
        }
    }
}
