/* Stand-in for the render SDK's tracked target: what it is and its orientation over time. */
package com.melsatra.arvbmg.bigboom;

import java.util.ArrayList;

public class TrackerData {
    public long targetId;
    public String objectName = "";
    public float boxArea;
    public ArrayList<OrientationState> orientationStates = new ArrayList<>();

    /** One timed orientation: position holds a quaternion x, y, z, w. */
    public static class OrientationState {
        public long timestamp;
        public ArrayList<Double> position = new ArrayList<>();
    }
}
