/*
 * Holds one playback speed span: a start time, an end time and a speed factor. Sections sort by
 * start time and count as equal only when all three fields match. correction puts reversed times
 * into order, and isTimeGapValid then checks the start and the length. clone gives an independent
 * copy for editing.
 */
package com.melsatra.insta360.frameworks.ui.player.params;

import androidx.annotation.NonNull;

/**
 * 倍速数据
 */
public class SpeedSection implements Comparable<SpeedSection>, Cloneable {
    /**
     * This field is public and not final, so any code can change the minimum that isTimeGapValid
     * uses. The check is strict, so with a value of 1 a section needs a length of at least 2.
     */
    public static long MIN_SPEED_SECTION_DURATION = 1;

    private long mStartTime;
    private long mEndTime;
    private float mSpeed;

    public long getStartTime() {
        return mStartTime;
    }

    public void setStartTime(long startTime) {
        this.mStartTime = startTime;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public long getLength() {
        // Uses the absolute difference, so the length is positive even before correction swaps
        // reversed times.
        return Math.abs(mStartTime - mEndTime);
    }

    public void setEndTime(long endTime) {
        this.mEndTime = endTime;
    }

    public float getSpeed() {
        return mSpeed;
    }

    @Deprecated
    public String getSpeedText() {
        String speedText;
        if (mSpeed > 1.0f) {
            // Speeds above 1 are truncated, so 2.5 shows as 2X.
            speedText = (int)mSpeed + "X";
        } else {
            // Speeds up to 1 show as a reciprocal: 0.25 gives 1/4, and exactly 1 gives 1/1.
            speedText = "1/" + Math.round(1 / mSpeed);
        }
        return speedText;
    }

    public void reset() {
        mStartTime = 0L;
        mEndTime = 0L;
        mSpeed = 0f;
    }

    public boolean timeInRange(long time) {
        // The range is half-open, with the start included and the end excluded, so a section
        // 100..200 holds 199 but not 200.
        return time >= getStartTime() && time < getEndTime();
    }

    public void correction() {
        final long startTime = getStartTime();
        final long endTime = getEndTime();

        // Swaps reversed times, so 500..200 becomes 200..500. Ordered or equal times are left as
        // they are.
        if (startTime > endTime) {
            setStartTime(endTime);
            setEndTime(startTime);
        }
    }

    public boolean isTimeGapValid() {
        // Rejects a negative start as well as any span no longer than MIN_SPEED_SECTION_DURATION.
        return mStartTime >= 0 && getLength() > MIN_SPEED_SECTION_DURATION;
    }

    public void setSpeed(float speed) {
        this.mSpeed = speed;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (!(obj instanceof SpeedSection)) {
            return false;
        }

        SpeedSection speedSection = (SpeedSection) obj;

        // Speeds are compared with ==, so only an exactly equal float counts as a match.
        return mStartTime == speedSection.mStartTime
                && mEndTime == speedSection.mEndTime
                && mSpeed == speedSection.mSpeed;
    }

    @Override
    public int compareTo(@NonNull SpeedSection speedSection) {
        // Orders by start time only, with the long difference cast to int. Two sections with the
        // same start compare as 0 even when their end or speed differ, unlike equals.
        return (int) (this.mStartTime - speedSection.mStartTime);
    }

    @Override
    public String toString() {
        return "[mStartTime: " + mStartTime + ", mEndTime: " + mEndTime + "], mSpeed: " + mSpeed;
    }

    @Override
    public SpeedSection clone() throws CloneNotSupportedException {
        // Object.clone copies each field, and all fields are primitives, so the copy and the
        // original can be changed independently.
        return (SpeedSection) super.clone();
    }
}
