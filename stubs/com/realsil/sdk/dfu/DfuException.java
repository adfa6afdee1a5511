/* Stand-in for the Realtek DFU library's error: a message and an error code. */
package com.realsil.sdk.dfu;

public class DfuException extends Exception {
    private final int mErrorCode;

    public DfuException(String message, int errorCode) {
        super(message);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
