/* Stand-in for the camera SDK's timelapse start request (mode 1 timelapse video, 2 interval shots, 3 static timelapse, 4 interval record). */
package com.melsatra.onecamera.camerarequest;

public class StartTimelapse {
    public int mode;
    public byte[] extraData;
}
