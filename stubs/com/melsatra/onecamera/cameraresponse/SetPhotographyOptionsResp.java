/* Stand-in for the camera SDK's reply to setting one mode's photo options: request id and result (0 = applied). */
package com.melsatra.onecamera.cameraresponse;

public class SetPhotographyOptionsResp {
    public long requestID;
    public int result;

    public SetPhotographyOptionsResp(long requestID, int result) {
        this.requestID = requestID;
        this.result = result;
    }
}
