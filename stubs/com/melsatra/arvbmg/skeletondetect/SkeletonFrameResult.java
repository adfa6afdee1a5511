/* Stand-in for the render SDK's skeleton track frame: time (ms) and orientation quaternion x, y, z, w. */
package com.melsatra.arvbmg.skeletondetect;

public class SkeletonFrameResult {
    public long timestamp;
    public float[] quat = {0f, 0f, 0f, 1f};
}
