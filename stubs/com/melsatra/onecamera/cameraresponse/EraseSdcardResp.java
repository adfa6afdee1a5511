/* Stand-in for the camera SDK's storage erase reply, matched to its request by id. */
package com.melsatra.onecamera.cameraresponse;

public class EraseSdcardResp {
    public long requestID;

    public EraseSdcardResp(long requestID) {
        this.requestID = requestID;
    }
}
