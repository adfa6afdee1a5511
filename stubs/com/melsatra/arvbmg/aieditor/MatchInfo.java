/* Stand-in for the render SDK's AI-editor match result: the segments chosen for a template. */
package com.melsatra.arvbmg.aieditor;

import java.util.ArrayList;

public class MatchInfo {
    public ArrayList<SegmentInfo> segmentInfos = new ArrayList<>();

    @Override
    public String toString() {
        return "MatchInfo" + segmentInfos;
    }
}
