/* Stand-in for the camera SDK's gyro time range of a file extra request (ms). */
package com.melsatra.onecamera.camerarequest;

public class GyroOptionTimeRange {
    public long start;
    public long duration;
}
