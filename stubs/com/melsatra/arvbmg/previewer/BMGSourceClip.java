/* Stand-in for the render SDK's previewer clip: a source span played at a speed, with optional
 * time-scaled parts. Times are ms. */
package com.melsatra.arvbmg.previewer;

public class BMGSourceClip {
    protected long trimInMs;
    protected long trimOutMs;
    /** Media ms per source ms outside the time scales. */
    protected double factor = 1;
    protected BMGPreviewerSource.ClipTimeScale[] timeScales = new BMGPreviewerSource.ClipTimeScale[0];
    /** What the callers pass as the output duration: the cut scene after the clip (0 after the last), which the next clip
     * overlaps, so the next clip starts that long before this one ends. */
    protected long outputDurationMs;

    /** The clip's length: its trim span played at its speed. */
    public double outputDurationMs() {
        return srcToMedia(trimOutMs);
    }

    /** Media time from this clip's start to the next clip's: its length less the cut scene after it. */
    public double stepMs() {
        return outputDurationMs() - outputDurationMs;
    }

    /** Media time (from the clip start) of a source time. */
    public double srcToMedia(double src) {
        double media = 0, pos = trimInMs;
        for (BMGPreviewerSource.ClipTimeScale s : timeScales) {
            if (src <= s.startTimeInSrc) break;
            media += (Math.max(pos, s.startTimeInSrc) - pos) * factor;
            double end = Math.min(src, s.endTimeInSrc);
            media += Math.max(0, end - s.startTimeInSrc) * s.scale;
            pos = Math.max(pos, end);
        }
        return media + Math.max(0, src - pos) * factor;
    }

    /** Source time of a media time (from the clip start). */
    public double mediaToSrc(double media) {
        double lo = trimInMs, hi = Math.max(trimOutMs, trimInMs);
        for (int i = 0; i < 50; i++) {
            double mid = (lo + hi) / 2;
            if (srcToMedia(mid) < media) lo = mid; else hi = mid;
        }
        return (lo + hi) / 2;
    }
}
