/* Stand-in for the camera SDK's capture state: 0 idle, 1 record, 2 timelapse, 3 interval shots, 7 bullet time, 11 static timelapse, 12 interval record; seconds and shots so far. */
package com.melsatra.onecamera.cameraresponse;

public class CameraCaptureStatus {
    public int state;
    public int capture_time;
    public int capture_nums;

    public CameraCaptureStatus(int state, int capture_time, int capture_nums) {
        this.state = state;
        this.capture_time = capture_time;
        this.capture_nums = capture_nums;
    }
}
