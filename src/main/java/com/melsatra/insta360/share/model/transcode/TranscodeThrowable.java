/*
 * Carries a numeric error code and message for a failed transcode in public fields; no message is
 * passed to Throwable, so toString is what reports them.
 */
package com.melsatra.insta360.share.model.transcode;

public class TranscodeThrowable extends Throwable{
    public int mErrorCode;
    public String mErrorMsg;

    public TranscodeThrowable(int errorCode, String errorMsg) {
        mErrorCode = errorCode;
        mErrorMsg = errorMsg;
    }

    @Override
    public String toString() {
        return "TranscodeThrowable{" +
                "mErrorCode=" + mErrorCode +
                ", mErrorMsg='" + mErrorMsg + '\'' +
                '}';
    }
}
