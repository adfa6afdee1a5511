/* Stand-in for the camera SDK's gyro calibration reply, matched to its request by id. */
package com.melsatra.onecamera.cameraresponse;

public class CalibrateGyroResp {
    public long requestID;

    public CalibrateGyroResp(long requestID) {
        this.requestID = requestID;
    }
}
