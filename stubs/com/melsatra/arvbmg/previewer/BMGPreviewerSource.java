/* Stand-in for the render SDK's previewer source: the clips to play, a background music clip and its
 * weight. */
package com.melsatra.arvbmg.previewer;

import java.util.ArrayList;
import java.util.List;

public class BMGPreviewerSource {
    public final List<BMGSourceClip> clips = new ArrayList<>();
    public BMGSourceClip bgmClip;
    public float bgmWeight;
    public String cacheDir;

    public static BMGPreviewerSource create(BMGPreviewerSource source) {
        BMGPreviewerSource s = new BMGPreviewerSource();
        s.clips.addAll(source.clips);
        s.bgmClip = source.bgmClip;
        s.bgmWeight = source.bgmWeight;
        s.cacheDir = source.cacheDir;
        return s;
    }

    /** A source span [startTimeInSrc, endTimeInSrc] played with scale media ms per source ms. */
    public static class ClipTimeScale {
        final double startTimeInSrc, endTimeInSrc, scale;

        public ClipTimeScale(double startTimeInSrc, double endTimeInSrc, double scale, boolean dropFrames, int repeatToFps) {
            this.startTimeInSrc = startTimeInSrc;
            this.endTimeInSrc = endTimeInSrc;
            this.scale = scale;
        }

        public double getStartTimeInSrc() { return startTimeInSrc; }
        public double getEndTimeInSrc() { return endTimeInSrc; }
        public double getScale() { return scale; }
    }

    public static class FileSourceClip extends BMGSourceClip {
        public final List<String> paths;

        public FileSourceClip(List<String> paths, long trimInMs, long trimOutMs, long durationMs, float factor, boolean muteAudio,
                              ClipTimeScale[] timeScales, long outputDurationMs, double d1, float volume, double d2, double d3, long[] longParams) {
            this.paths = paths;
            this.trimInMs = trimInMs;
            this.trimOutMs = trimOutMs;
            this.factor = Float.isInfinite(factor) ? 1 : factor; // 1 / 0: the caller passes no speed
            this.timeScales = timeScales == null ? new ClipTimeScale[0] : timeScales;
            this.outputDurationMs = outputDurationMs;
        }
    }

    public static class ImageSourceClip extends BMGSourceClip {
        public final String path;

        public ImageSourceClip(String path, long trimOutMs, double imageDurationMs, long outputDurationMs, long[] longParams) {
            this.path = path;
            this.trimOutMs = trimOutMs; // the photo's length; imageDurationMs is the fps the callers pass
            this.outputDurationMs = outputDurationMs;
        }
    }

    public static class EntireBgmSourceClip extends BMGSourceClip {
        public final String path;

        public EntireBgmSourceClip(String path, long offsetMs, long durationMs, long outputDurationMs) {
            this.path = path;
            this.trimInMs = offsetMs;
            this.trimOutMs = offsetMs + durationMs;
            this.outputDurationMs = outputDurationMs;
        }
    }
}
