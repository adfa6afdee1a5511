/* Stand-in for the camera SDK's file delete reply, matched to its request by id. */
package com.melsatra.onecamera.cameraresponse;

public class DeleteFilesResp {
    public long requestID;

    public DeleteFilesResp(long requestID) {
        this.requestID = requestID;
    }
}
