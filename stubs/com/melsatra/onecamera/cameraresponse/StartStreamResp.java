/* Stand-in for the camera SDK's preview stream start reply, matched to its request by id. */
package com.melsatra.onecamera.cameraresponse;

public class StartStreamResp {
    public long requestID;

    public StartStreamResp(long requestID) {
        this.requestID = requestID;
    }
}
