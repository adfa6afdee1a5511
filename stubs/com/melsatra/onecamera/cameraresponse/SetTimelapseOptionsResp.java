/* Stand-in for the camera SDK's reply to setting one mode's timelapse options: request id and result (0 = applied). */
package com.melsatra.onecamera.cameraresponse;

public class SetTimelapseOptionsResp {
    public long requestID;
    public int result;

    public SetTimelapseOptionsResp(long requestID, int result) {
        this.requestID = requestID;
        this.result = result;
    }
}
