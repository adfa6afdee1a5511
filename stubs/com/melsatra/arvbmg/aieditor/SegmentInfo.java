/* Stand-in for the render SDK's AI-editor segment: a time span (seconds) of one video with its score. */
package com.melsatra.arvbmg.aieditor;

public class SegmentInfo {
    public float startTime;
    public float endTime;
    public float duration;
    public float avgcore;
    public VideoUniqueId videoUniqueId;

    @Override
    public String toString() {
        return "SegmentInfo{startTime=" + startTime + ", endTime=" + endTime + ", duration=" + duration
                + ", avgcore=" + avgcore + ", videoUniqueId=" + videoUniqueId + "}";
    }
}
