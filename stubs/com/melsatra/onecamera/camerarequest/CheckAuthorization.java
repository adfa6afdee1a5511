/* Stand-in for the camera SDK's authorization check request: the phone's id. */
package com.melsatra.onecamera.camerarequest;

public class CheckAuthorization {
    public String uniqueId;
}
