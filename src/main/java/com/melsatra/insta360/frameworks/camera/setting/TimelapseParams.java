package com.melsatra.insta360.frameworks.camera.setting;

/**
 * One timelapse mode's parameters: duration in seconds, interval in milliseconds and speed-up
 * factor. Callers read-modify-write the public fields.
 */
public class TimelapseParams {

    public int mDurationS;
    public int mIntervalMs;
    public int mAccelerateFequency;

    public TimelapseParams(int durationS, int intervalMs, int accelerateFequency) {
        mDurationS = durationS;
        mIntervalMs = intervalMs;
        mAccelerateFequency = accelerateFequency;
    }
}
