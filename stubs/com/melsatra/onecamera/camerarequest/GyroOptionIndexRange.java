/* Stand-in for the camera SDK's gyro sample index range of a file extra request; the app sends it empty and the stand-in reads none. */
package com.melsatra.onecamera.camerarequest;

public class GyroOptionIndexRange {
}
