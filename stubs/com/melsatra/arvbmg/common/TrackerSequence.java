/* Stand-in for the render SDK's orientation sequence of one target. */
package com.melsatra.arvbmg.common;

import java.util.Arrays;

public class TrackerSequence {
    public long targetId;
    public long startTimestamp;
    public long endTimestamp;
    public PositionOrientation[] positionOrientations = new PositionOrientation[0];

    @Override
    public String toString() {
        return "TrackerSequence{targetId=" + targetId + ", start=" + startTimestamp + ", end=" + endTimestamp
                + ", positionOrientations=" + Arrays.toString(positionOrientations) + "}";
    }
}
