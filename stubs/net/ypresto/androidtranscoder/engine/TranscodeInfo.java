/* Stand-in for android-transcoder's TranscodeInfo: only its TimeScale value (a source time range in us and the speed factor applied to it). */
package net.ypresto.androidtranscoder.engine;

public class TranscodeInfo {

    public static class TimeScale {
        private final long mStartTimeUs;
        private final long mEndTimeUs;
        private final double mFactor;

        public TimeScale(long startTimeUs, long endTimeUs, double factor) {
            mStartTimeUs = startTimeUs;
            mEndTimeUs = endTimeUs;
            mFactor = factor;
        }

        public long getStartTimeUs() {
            return mStartTimeUs;
        }

        public long getEndTimeUs() {
            return mEndTimeUs;
        }

        public double getFactor() {
            return mFactor;
        }
    }
}
