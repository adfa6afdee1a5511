/* Stand-in for the render SDK's time-shift tracker. No vision model runs here: it follows the
 * direction sequence it is given, keeping the orientations at the frames it was fed. */
package com.melsatra.arvbmg.timeshift;

import com.melsatra.arvbmg.common.PositionOrientation;
import com.melsatra.arvbmg.common.TrackerSequence;
import com.melsatra.arvbmg.exporter.FrameExporterSample;

public class TimeShift {
    public interface ITimeShiftCallback {
        void onGetResult(TimeShiftResult result);
    }

    private ITimeShiftCallback callback;
    private TrackerSequence direct;
    private final TimeShiftResult.Sequence tracked = new TimeShiftResult.Sequence();

    public void configOptions(TimeShiftConfig config, String[] urls) {
    }

    public void appalyDirect(TrackerSequence sequence) {
        direct = sequence;
        tracked.targetId = sequence.targetId;
    }

    public void setTimeShiftCallback(ITimeShiftCallback callback) {
        this.callback = callback;
    }

    /** Takes one frame; returns whether the target is being tracked at that time. */
    public boolean processTimeFrame(FrameExporterSample sample) {
        if (direct == null || sample == null) return false;
        long t = (long) sample.srcTsMs;
        if (t < direct.startTimestamp || t > direct.endTimestamp) return false;
        PositionOrientation nearest = null;
        for (PositionOrientation p : direct.positionOrientations) {
            if (nearest == null || Math.abs(p.timestamp - t) < Math.abs(nearest.timestamp - t)) nearest = p;
        }
        if (nearest == null) return false;
        PositionOrientation o = new PositionOrientation();
        o.timestamp = t;
        o.quat = nearest.quat.clone();
        if (tracked.orientations.isEmpty()) tracked.startTimeStamp = t;
        tracked.endTimeStamp = t;
        tracked.orientations.add(o);
        return true;
    }

    public void finishGetResult() {
        if (callback == null) return;
        TimeShiftResult result = new TimeShiftResult();
        result.version = "1";
        if (!tracked.orientations.isEmpty()) result.sequences.add(tracked);
        callback.onGetResult(result);
    }
}
