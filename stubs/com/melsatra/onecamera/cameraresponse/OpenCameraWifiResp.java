/* Stand-in for the camera SDK's reply to turning the camera Wi-Fi on. */
package com.melsatra.onecamera.cameraresponse;

public class OpenCameraWifiResp {
    private final long mRequestID;
    private final int mErrorCode;

    public OpenCameraWifiResp(long requestID, int errorCode) {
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
