/* Stand-in for the render SDK's target-tracking result: all tracked targets. */
package com.melsatra.arvbmg.bigboom;

public class TrackerDatas {
    public TrackerData[] trackerDataList = new TrackerData[0];
}
