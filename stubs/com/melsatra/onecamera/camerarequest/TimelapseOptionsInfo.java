/* Stand-in for the camera SDK's one timelapse mode's options: duration (s), interval (ms), speed-up factor. */
package com.melsatra.onecamera.camerarequest;

public class TimelapseOptionsInfo {
    public int durationS;
    public int lapseTimeMs;
    public int accelerateFequency;
}
