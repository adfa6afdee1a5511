/* Stand-in for the render SDK's jump detector. No vision model runs here: no jump is found in the
 * input (code 1); a person detection on a frame answers the no-rotation orientation at its time. */
package com.melsatra.arvbmg.jumpplanet;

import com.melsatra.arvbmg.exporter.FrameExporterSample;

import java.util.ArrayList;
import java.util.List;

public class JumpPlanet {
    public static class JumpTime {
        public long trimStart;
        public long trimEnd;
    }

    public static class JumpTrimInfo {
        public int code;
        public List<JumpTime> times = new ArrayList<>();
    }

    public JumpTrimInfo inputUrls(String[] urls) {
        JumpTrimInfo info = new JumpTrimInfo();
        info.code = urls == null || urls.length == 0 ? -1 : 1;
        return info;
    }

    public JumpResult moveDetect(FrameExporterSample sample, JumpDetectInfo info) {
        JumpResult r = new JumpResult();
        if (sample != null) {
            r.code = 0;
            r.timestamp = (long) sample.srcTsMs;
        }
        return r;
    }

    public void free() {
    }
}
