/*
 * Carries an integer error code and message for a failed export as a checked Throwable.
 */
package com.melsatra.insta360.share.model.single;

public class ExportThrowable extends Throwable {

    public int mErrorCode;
    public String mErrorMsg;

    public ExportThrowable(int errorCode, String errorMsg) {
       // With the no-argument super call the Throwable message stays null, so the text lives only
       // in mErrorMsg.
       super();
       mErrorCode = errorCode;
       mErrorMsg = errorMsg;
    }

    @Override
    public String toString() {
        return "ExportThrowable{" +
                "mErrorCode=" + mErrorCode +
                ", mErrorMsg='" + mErrorMsg + '\'' +
                '}';
    }
}
