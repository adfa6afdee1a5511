/*
 * One camera keyframe for template animations: field of view, z distance, yaw and pitch in
 * degrees, and a time in milliseconds. Values are set once in the constructor and only read
 * afterwards. Ordering uses time alone, so two states at the same time compare as equal even when
 * their camera values differ.
 */
package com.melsatra.insta360.frameworks.ui.player.template;

import java.io.Serializable;

/**
 * 帧间动效转换状态
 */
public class AnimationState implements Serializable, Comparable<AnimationState> {
    private static final long serialVersionUID = 5788638800381905803L;

    private double mFov;
    private double mZDistance;
    private double mYawDegree;
    private double mPitchDegree;
    private long mTimeMs;

    public AnimationState(double fov, double zDistance, double yawDegree, double pitchDegree, long timeMs) {
        mFov = fov;
        mZDistance = zDistance;
        mYawDegree = yawDegree;
        mPitchDegree = pitchDegree;
        mTimeMs = timeMs;
    }

    public double getZDistance() {
        return mZDistance;
    }

    public double getFov() {
        return mFov;
    }

    public double getYawDegree() {
        return mYawDegree;
    }

    public double getPitchDegree() {
        return mPitchDegree;
    }

    public long getTimeMs() {
        return mTimeMs;
    }

    @Override
    public int compareTo(AnimationState another) {
        // Long.compare avoids the overflow that could come from subtracting two long times and
        // casting the result to int.
        return Long.compare(mTimeMs, another.mTimeMs);
    }

    @Override
    public String toString() {
        return "AnimationState{" +
                "mFov=" + mFov +
                ", mZDistance=" + mZDistance +
                ", mYawDegree=" + mYawDegree +
                ", mPitchDegree=" + mPitchDegree +
                ", mTimeMs=" + mTimeMs +
                '}';
    }
}
