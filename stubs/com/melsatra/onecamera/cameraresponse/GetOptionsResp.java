/* Stand-in for the camera SDK's options read reply: the values asked for. */
package com.melsatra.onecamera.cameraresponse;

import com.melsatra.onecamera.Options;

public class GetOptionsResp {
    public long requestID;
    public int errorCode;
    public Options result;

    public GetOptionsResp(long requestID, int errorCode, Options result) {
        this.requestID = requestID;
        this.errorCode = errorCode;
        this.result = result;
    }
}
