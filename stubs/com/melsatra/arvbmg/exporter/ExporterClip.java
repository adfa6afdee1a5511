/* Stand-in for the render SDK's export clip: source files, trim span (ms) and speed parts. */
package com.melsatra.arvbmg.exporter;

public class ExporterClip {
    public static class ExporterTimeScale {
        public long startTimeMs;
        public long endTimeMs;
        public double factor;
        public int repeatToFps;
    }

    public String[] srcPaths;
    public long trimInMs, trimOutMs;
    public ExporterTimeScale[] timeScales;
    public boolean image, bgm;
    public float audioVolume = 1f;
    /** The cut scene after the clip, ms: the next clip overlaps it (as in the previewer's clips). */
    public long extraMs;

    public void setAudioVolume(float volume) {
        audioVolume = volume;
    }

    /** Output length up to the next clip's start: the trim span, each part stretched by the time scale covering it (1 where none
     * does), less extraMs. */
    public long getDurationMs() {
        double out = 0, covered = 0;
        if (timeScales != null && !image && !bgm) {
            for (ExporterTimeScale t : timeScales) {
                double part = Math.min(t.endTimeMs, trimOutMs) - Math.max(t.startTimeMs, trimInMs);
                if (part > 0) {
                    out += part * t.factor;
                    covered += part;
                }
            }
        }
        out += Math.max(0, trimOutMs - trimInMs - covered);
        return Math.round(out) - extraMs;
    }

    public static ExporterClip createExporterVideoClip(String[] srcPaths, long trimInMs, long trimOutMs, ExporterTimeScale[] timeScales,
                                                       long duration, boolean mute, boolean b2, int encodeMode, long outputDuration,
                                                       boolean b3, float f1, float f2) {
        ExporterClip c = new ExporterClip();
        c.srcPaths = srcPaths;
        c.trimInMs = trimInMs;
        c.trimOutMs = trimOutMs;
        c.timeScales = timeScales;
        c.extraMs = duration;
        return c;
    }

    public static ExporterClip createExporterImageClip(String srcPath, long trimOutMs, long outputDuration, int encodeMode) {
        ExporterClip c = new ExporterClip();
        c.srcPaths = new String[]{srcPath};
        c.trimOutMs = trimOutMs;
        c.extraMs = outputDuration;
        c.image = true;
        return c;
    }

    public static ExporterClip createExporterBGMClip(String srcPath, long offsetMs, long durationMs, boolean loop, boolean fade, float f1, float f2) {
        ExporterClip c = new ExporterClip();
        c.srcPaths = new String[]{srcPath};
        c.trimInMs = offsetMs;
        c.trimOutMs = offsetMs + durationMs;
        c.bgm = true;
        return c;
    }
}
