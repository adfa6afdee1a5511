/* Stand-in for the camera SDK's timelapse stop request; the mode matches the start. */
package com.melsatra.onecamera.camerarequest;

public class StopTimelapse {
    public int mode;
    public byte[] extraData;
}
