/* Stand-in for the compose SDK's gyro data formats of a live stream. */
package com.melsatra.arcompose;

public enum GyroType {
    One2
}
