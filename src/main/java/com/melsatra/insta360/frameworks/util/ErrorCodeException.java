/*
 * Checked exception that carries an integer error code alongside its message; the one-argument
 * constructor uses an empty message.
 */
package com.melsatra.insta360.frameworks.util;

public class ErrorCodeException extends Exception {

    private int mErrorCode;

    public ErrorCodeException(int errorCode) {
        this(errorCode, "");
    }

    public ErrorCodeException(int errorCode, String errorMsg) {
        super(errorMsg);
        this.mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
