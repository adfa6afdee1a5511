/* Stand-in for the camera SDK's request for a file's extra data of one type (1 metadata, 2 thumbnail, 3 gyro, 4 exposure, 5 large thumbnail, 7 GPS). */
package com.melsatra.onecamera.camerarequest;

public class GetFileExtra {
    public String uri;
    public int extra_type;
    public GyroOptionIndexRange mGyroOptionIndexRange;
    public GyroOptionTimeRange mGyroOptionTimeRange;
}
