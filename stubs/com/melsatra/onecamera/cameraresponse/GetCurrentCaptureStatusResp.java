/* Stand-in for the camera SDK's capture status read reply. */
package com.melsatra.onecamera.cameraresponse;

public class GetCurrentCaptureStatusResp {
    public long requestID;
    public int errorCode;
    public CameraCaptureStatus status;

    public GetCurrentCaptureStatusResp(long requestID, int errorCode, CameraCaptureStatus status) {
        this.requestID = requestID;
        this.errorCode = errorCode;
        this.status = status;
    }
}
