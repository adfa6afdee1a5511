/* Stand-in for the render SDK's skeleton track of a video. */
package com.melsatra.arvbmg.skeletondetect;

public class SkeletonVideoResult {
    public SkeletonFrameResult[] frames = new SkeletonFrameResult[0];
}
