/* Stand-in for the camera SDK's reply to setting camera options: request id and result (0 = applied). */
package com.melsatra.onecamera.cameraresponse;

public class SetOptionsResp {
    public long requestID;
    public int result;

    public SetOptionsResp(long requestID, int result) {
        this.requestID = requestID;
        this.result = result;
    }
}
