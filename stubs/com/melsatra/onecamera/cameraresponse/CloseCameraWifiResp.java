/* Stand-in for the camera SDK's reply to turning the camera Wi-Fi off. */
package com.melsatra.onecamera.cameraresponse;

public class CloseCameraWifiResp {
    private final long mRequestID;
    private final int mErrorCode;

    public CloseCameraWifiResp(long requestID, int errorCode) {
        mRequestID = requestID;
        mErrorCode = errorCode;
    }

    public long getRequestID() {
        return mRequestID;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
