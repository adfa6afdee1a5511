/* Stand-in for the render SDK's smart-track request: touch point, fov limits, models and options. */
package com.melsatra.arvbmg.longtracker;

public class LongTrackInfo {
    public float screenX, screenY;
    public float minFov, maxFov, curentFov;
    public int smoothFactor;
    public String mnnPath, namePath, roiPath, skeletonMnnPath;
    public float headThreshold;
    public boolean detectSkeleton;
    public int objectName;
    public float objectRatio;
    /** When set, the track is written here as a JSON array of {"timestamp", "quat"}. */
    public String skeletonCachePath;
}
