/* Stand-in for the camera SDK's standby-mode reply. */
package com.melsatra.onecamera.cameraresponse;

public class SetStandbyResp {
    public long requestID;
    public int errorCode;

    public SetStandbyResp(long requestID, int errorCode) {
        this.requestID = requestID;
        this.errorCode = errorCode;
    }
}
