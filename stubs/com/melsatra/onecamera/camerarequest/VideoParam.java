/* Stand-in for the camera SDK's video settings of a preview stream. */
package com.melsatra.onecamera.camerarequest;

public class VideoParam {
    public int width;
    public int height;
    public int fps;
    public int bitrate;
    public boolean enableGyro;
}
