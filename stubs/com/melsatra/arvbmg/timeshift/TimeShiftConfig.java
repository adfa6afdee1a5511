/* Stand-in for the render SDK's time-shift tracking options. */
package com.melsatra.arvbmg.timeshift;

public class TimeShiftConfig {
    public int maxTrackLostDegree;
    public int maxTrackLostTime;
    public String saliencyMnnPath;
}
