/* Stand-in for the render SDK's skeleton-animation reader: parses the track files that the smart
 * track of the player stand-in writes (JSON array of {"timestamp": ms, "quat": [x, y, z, w]}). */
package com.melsatra.arvbmg.skeletondetect;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class SkeletonDetect {
    private SkeletonDetectInfo info = new SkeletonDetectInfo();

    public void setDetectMode(SkeletonDetectInfo info) {
        this.info = info;
    }

    public SkeletonVideoResult loadSkeletonJsonList(List<String> files) {
        List<SkeletonFrameResult> frames = new ArrayList<>();
        for (String path : files) {
            try {
                JSONArray a = new JSONArray(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
                for (int i = 0; i < a.length(); i++) {
                    JSONObject o = a.getJSONObject(i);
                    SkeletonFrameResult f = new SkeletonFrameResult();
                    f.timestamp = o.getLong("timestamp");
                    JSONArray q = o.optJSONArray("quat");
                    if (q != null && q.length() == 4) {
                        for (int k = 0; k < 4; k++) f.quat[k] = (float) q.getDouble(k);
                    }
                    frames.add(f);
                }
            } catch (Exception ignored) {
                // An unreadable file adds no frames.
            }
        }
        SkeletonVideoResult r = new SkeletonVideoResult();
        r.frames = frames.toArray(new SkeletonFrameResult[0]);
        return r;
    }
}
