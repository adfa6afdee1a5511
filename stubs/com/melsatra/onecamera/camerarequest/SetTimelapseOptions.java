/* Stand-in for the camera SDK's request to set one timelapse mode's options. */
package com.melsatra.onecamera.camerarequest;

public class SetTimelapseOptions {
    public int mode;
    public TimelapseOptionsInfo timelapse_options;
}
