/* Stand-in for the render SDK's skeleton-animation options. */
package com.melsatra.arvbmg.skeletondetect;

public class SkeletonDetectInfo {
    public int mode;
    /** 1 forward, -1 backward. */
    public int shift;
}
