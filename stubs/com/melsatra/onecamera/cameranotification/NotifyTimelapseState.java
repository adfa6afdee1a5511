/* Stand-in for the camera SDK's timelapse progress notice: shots taken so far. */
package com.melsatra.onecamera.cameranotification;

public class NotifyTimelapseState {
    private final int mIntervalCount;

    public NotifyTimelapseState(int intervalCount) {
        mIntervalCount = intervalCount;
    }

    public int getInterval_count() {
        return mIntervalCount;
    }
}
