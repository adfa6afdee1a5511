/*
 * A Throwable that carries an export error code and message in public fields, read by the export
 * observer to choose between its cancel and error paths.
 */
package com.melsatra.insta360.share.model;

public class ExportThrowable extends Throwable {
    public int mErrorCode;
    public String mErrorMsg;

    public ExportThrowable(int errorCode, String errorMsg) {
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
