/* Stand-in for the camera SDK's file extra-data read reply. */
package com.melsatra.onecamera.cameraresponse;

public class GetFileExtraResp {
    public long requestID;
    public byte[] extraData;

    public GetFileExtraResp(long requestID, byte[] extraData) {
        this.requestID = requestID;
        this.extraData = extraData;
    }
}
