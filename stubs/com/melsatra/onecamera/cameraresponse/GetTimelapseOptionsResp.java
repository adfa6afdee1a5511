/* Stand-in for the camera SDK's reply to a timelapse options read for one timelapse mode. */
package com.melsatra.onecamera.cameraresponse;

import com.melsatra.onecamera.camerarequest.TimelapseOptionsInfo;

public class GetTimelapseOptionsResp {
    public long requestID;
    public int errorCode;
    public TimelapseOptionsInfo timelapse_options;

    public GetTimelapseOptionsResp(long requestID, int errorCode, TimelapseOptionsInfo timelapse_options) {
        this.requestID = requestID;
        this.errorCode = errorCode;
        this.timelapse_options = timelapse_options;
    }
}
