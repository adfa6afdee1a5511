/* Stand-in for the stream SDK's gyro description: the gyro data format of a camera. */
package com.melsatra.onestream;

public class Gyro {
    public enum GyroType {
        OneR, Unknown
    }
}
