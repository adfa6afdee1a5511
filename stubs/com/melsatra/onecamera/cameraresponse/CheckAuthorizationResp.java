/* Stand-in for the camera SDK's authorization check reply (state 0 = this phone may use the camera). */
package com.melsatra.onecamera.cameraresponse;

public class CheckAuthorizationResp {
    private final long mRequestID;
    private final int mErrorCode;
    private final int mState;

    public CheckAuthorizationResp(long requestID, int errorCode, int state) {
        mRequestID = requestID;
        mErrorCode = errorCode;
        mState = state;
    }

    public long getRequestID() {
        return mRequestID;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public int getState() {
        return mState;
    }
}
