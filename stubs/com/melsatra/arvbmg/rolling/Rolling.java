/* Stand-in for the render SDK's rolling-shot detector. No vision model runs here: no rolling span
 * is found in the input (code 1); a person detection on a frame answers the no-rotation orientation. */
package com.melsatra.arvbmg.rolling;

import com.melsatra.arvbmg.exporter.FrameExporterSample;
import com.melsatra.arvbmg.jumpplanet.JumpDetectInfo;
import com.melsatra.arvbmg.jumpplanet.JumpResult;

import java.util.ArrayList;
import java.util.List;

public class Rolling {
    public static class RollingInfo {
        public int code;
        public List<RollingTime> times = new ArrayList<>();
    }

    public RollingInfo inputUrls(String[] urls) {
        RollingInfo info = new RollingInfo();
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
