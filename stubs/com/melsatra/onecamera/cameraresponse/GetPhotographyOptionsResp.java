/* Stand-in for the camera SDK's reply to a photo options read for one function mode. */
package com.melsatra.onecamera.cameraresponse;

import com.melsatra.onecamera.PhotoOptions;

public class GetPhotographyOptionsResp {
    public long requestID;
    public PhotoOptions result;

    public GetPhotographyOptionsResp(long requestID, PhotoOptions result) {
        this.requestID = requestID;
        this.result = result;
    }
}
