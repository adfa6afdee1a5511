/* Stand-in for the camera SDK's gyro calibration request: number of samples to take. */
package com.melsatra.onecamera.camerarequest;

public class CalibrateGyro {
    public int gyro_count;
}
