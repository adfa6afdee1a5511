/*
 * Carries a numeric error code and message from the transcode, copy, download or export paths to
 * MultiOutputDelegate's observer, which treats -12044 as a cancel.
 */
package com.melsatra.insta360.share.ui.akiko.MultiOutputDelegate;

public class OutputWorkThrowable extends Throwable {

    public int mErrorCode;
    public String mErrorMsg;

    public OutputWorkThrowable(int errorCode, String errorMsg) {
        mErrorCode = errorCode;
        mErrorMsg = errorMsg;
    }

    @Override
    public String toString() {
        return "OutputWorkThrowable{" +
                "mErrorCode=" + mErrorCode +
                ", mErrorMsg='" + mErrorMsg + '\'' +
                '}';
    }
}
