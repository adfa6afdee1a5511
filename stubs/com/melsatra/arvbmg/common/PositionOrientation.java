/* Stand-in for the render SDK's timed orientation (quaternion x, y, z, w). */
package com.melsatra.arvbmg.common;

import java.util.Arrays;

public class PositionOrientation {
    public long timestamp;
    public float[] quat = {0f, 0f, 0f, 1f};

    @Override
    public String toString() {
        return "PositionOrientation{timestamp=" + timestamp + ", quat=" + Arrays.toString(quat) + "}";
    }
}
