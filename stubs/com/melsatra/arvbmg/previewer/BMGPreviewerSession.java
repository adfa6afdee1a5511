/* Stand-in for the render SDK's previewer session settings. */
package com.melsatra.arvbmg.previewer;

public class BMGPreviewerSession {
    public enum EndBehaviour {
        LOOP, PAUSE_ON_LAST_FRAME
    }

    public static class PlayRange {
        public final long startMs, endMs;

        public PlayRange(long startMs, long endMs) {
            this.startMs = startMs;
            this.endMs = endMs;
        }
    }
}
