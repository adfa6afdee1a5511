/* Stand-in for the render SDK's time-shift tracking result. */
package com.melsatra.arvbmg.timeshift;

import com.melsatra.arvbmg.common.PositionOrientation;

import java.util.ArrayList;
import java.util.List;

public class TimeShiftResult {
    public String version = "";
    public List<Sequence> sequences = new ArrayList<>();

    public static class Sequence {
        public long targetId;
        public long startTimeStamp;
        public long endTimeStamp;
        public List<PositionOrientation> orientations = new ArrayList<>();
    }
}
