/* Stand-in for the previewer's time mapper: maps playback (media) time to a clip and its source time
 * and back, from the clips of the source it is given (trim, speed and time scales). */
package com.melsatra.graphicpath.insmedia.previewer2;

import com.melsatra.arvbmg.previewer.BMGPreviewerSource;
import com.melsatra.arvbmg.previewer.BMGSourceClip;

public class Previewer2 {
    public static class MediaPosition {
        public double mediaTimeMs;

        public MediaPosition(double mediaTimeMs) {
            this.mediaTimeMs = mediaTimeMs;
        }
    }

    public static class SrcPosition {
        public int clipIndex;
        public double clipSrcTimeMs;

        public SrcPosition(int clipIndex, double clipSrcTimeMs) {
            this.clipIndex = clipIndex;
            this.clipSrcTimeMs = clipSrcTimeMs;
        }
    }

    private BMGPreviewerSource source;

    public Previewer2(Object options) {
    }

    public void setSource(BMGPreviewerSource source) {
        this.source = source;
    }

    public SrcPosition mapMediaTimeToSrcTime(long mediaTimeMs) {
        if (source == null || source.clips.isEmpty()) return null;
        double start = 0;
        for (int i = 0; i < source.clips.size(); i++) {
            BMGSourceClip c = source.clips.get(i);
            double d = c.stepMs();
            if (mediaTimeMs < start + d || i == source.clips.size() - 1) {
                return new SrcPosition(i, c.mediaToSrc(Math.min(mediaTimeMs - start, c.outputDurationMs())));
            }
            start += d;
        }
        return null;
    }

    public MediaPosition mapSrcTimeToMediaTime(int clipIndex, long srcTimeMs) {
        if (source == null || clipIndex < 0 || clipIndex >= source.clips.size()) return null;
        double start = 0;
        for (int i = 0; i < clipIndex; i++) start += source.clips.get(i).stepMs();
        return new MediaPosition(start + source.clips.get(clipIndex).srcToMedia(srcTimeMs));
    }

    public double getClipEndTimeMsExcludeEndCutscenes(int clipIndex) {
        if (source == null) return 0;
        double end = 0;
        for (int i = 0; i <= clipIndex && i < source.clips.size(); i++) end += source.clips.get(i).stepMs();
        return end;
    }

    public void free() {
        source = null;
    }
}
