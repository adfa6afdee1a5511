/*
 * Holds one camera state as plain fields with getters and setters, used as a keyframe in a
 * record's point list; Record reads only the time, and rewrites it when trimming. clone gives an
 * independent copy, including its own position array.
 */
package com.melsatra.insta360.frameworks.ui.player.params.playstate;

/**
 * One keyed camera state of a record: at a source time, the field of view, distance, euler angles
 * and an optional screen position.
 */
public class StatePoint implements Cloneable {

    private long mTime;
    private float mFov;
    private float mDistance;
    private float mPitch;
    private float mYaw;
    private float mRoll;
    private float mPreRoll;
    /**
     * Null when the point has no screen position; the getter and setter hand over the array
     * itself, so callers sharing it see each other's edits.
     */
    private double[] mPositionValues;

    public long getTime() {
        return mTime;
    }

    public void setTime(long time) {
        mTime = time;
    }

    public float getFov() {
        return mFov;
    }

    public void setFov(float fov) {
        mFov = fov;
    }

    public float getDistance() {
        return mDistance;
    }

    public void setDistance(float distance) {
        mDistance = distance;
    }

    public float getPitch() {
        return mPitch;
    }

    public void setPitch(float pitch) {
        mPitch = pitch;
    }

    public float getYaw() {
        return mYaw;
    }

    public void setYaw(float yaw) {
        mYaw = yaw;
    }

    public float getRoll() {
        return mRoll;
    }

    public void setRoll(float roll) {
        mRoll = roll;
    }

    public float getPreRoll() {
        return mPreRoll;
    }

    public void setPreRoll(float preRoll) {
        mPreRoll = preRoll;
    }

    public double[] getPositionValues() {
        return mPositionValues;
    }

    public void setPositionValues(double[] positionValues) {
        mPositionValues = positionValues;
    }

    @Override
    public StatePoint clone() {
        try {
            StatePoint point = (StatePoint) super.clone();
            // The position array is the one reference field, so it is copied here; the primitive
            // fields are already copied by super.clone.
            point.mPositionValues = mPositionValues == null ? null : mPositionValues.clone();
            return point;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        // Leaves out preRoll and the position values.
        return "StatePoint{time=" + mTime + ", fov=" + mFov + ", distance=" + mDistance + ", pitch=" + mPitch
                + ", yaw=" + mYaw + ", roll=" + mRoll + "}";
    }
}
