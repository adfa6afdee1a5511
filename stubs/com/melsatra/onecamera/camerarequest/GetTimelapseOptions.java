/* Stand-in for the camera SDK's timelapse options read request for one timelapse mode. */
package com.melsatra.onecamera.camerarequest;

public class GetTimelapseOptions {
    public int mode;
}
