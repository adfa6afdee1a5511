/* Stand-in for the camera SDK's reply to storing a file's extra data, matched to its request by id. */
package com.melsatra.onecamera.cameraresponse;

public class SetFileExtraResp {
    public long requestID;

    public SetFileExtraResp(long requestID) {
        this.requestID = requestID;
    }
}
