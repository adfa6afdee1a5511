/* Stand-in for the render SDK's forward-direction / camera-face detector. No vision model runs
 * here: on finish it reports two sequences (main 2000, camera face 2001) holding the no-rotation
 * orientation at every key frame it was fed. */
package com.melsatra.arvbmg.autodetect;

import com.melsatra.arvbmg.common.PositionOrientation;
import com.melsatra.arvbmg.common.TrackerSequence;
import com.melsatra.arvbmg.exporter.FrameExporterSample;
import com.melsatra.graphicpath.render.util.Stabilizer;

import java.util.ArrayList;
import java.util.List;

public class AutoDectection {
    public interface AutoDetectCallback {
        void onResult(AutoDetectInfo info);
    }

    public static class AutoDetectInfo {
        public String version = "";
        public List<TrackerSequence> trackerSequences = new ArrayList<>();
    }

    private final List<Long> times = new ArrayList<>();
    private AutoDetectCallback callback;

    public void setDebug(boolean debug) {
    }

    public void config(String cacheDir, String[] urls, Stabilizer stabilizer) {
        times.clear();
    }

    public void processKeyFrame(FrameExporterSample sample) {
        if (sample != null) times.add((long) sample.srcTsMs);
    }

    public void setAutoDetectCallback(AutoDetectCallback callback) {
        this.callback = callback;
    }

    public void finish() {
        if (callback == null) return;
        AutoDetectInfo info = new AutoDetectInfo();
        info.version = "1";
        if (!times.isEmpty()) {
            info.trackerSequences.add(sequence(2000));
            info.trackerSequences.add(sequence(2001));
        }
        callback.onResult(info);
    }

    public void clear() {
        times.clear();
    }

    private TrackerSequence sequence(long targetId) {
        TrackerSequence s = new TrackerSequence();
        s.targetId = targetId;
        s.positionOrientations = new PositionOrientation[times.size()];
        for (int i = 0; i < times.size(); i++) {
            PositionOrientation p = new PositionOrientation();
            p.timestamp = times.get(i);
            s.positionOrientations[i] = p;
        }
        s.startTimestamp = times.get(0);
        s.endTimestamp = times.get(times.size() - 1);
        return s;
    }
}
