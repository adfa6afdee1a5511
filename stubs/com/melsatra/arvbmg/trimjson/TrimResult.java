/* Stand-in for the render SDK's trim result: one trimmed JSON per request. */
package com.melsatra.arvbmg.trimjson;

import java.util.ArrayList;
import java.util.List;

public class TrimResult {
    public List<VideoResultInfo> videoResultInfos = new ArrayList<>();

    public static class VideoResultInfo {
        public String name;
        public int type;
        public String jsonStr;
    }
}
