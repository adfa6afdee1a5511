package com.melsatra.insta360.frameworks.model.viewconstraint;

/**
 * Limits of a player view mode: its name, the fov and distance ranges with their defaults and the
 * default pitch. A width or height ratio of -1 means the view keeps its own aspect.
 */
public class Constraint {

    private final String mName;
    private final int mWidthRatio;
    private final int mHeightRatio;
    private final float mMinFov;
    private final float mMaxFov;
    private final float mDefaultFov;
    private final float mMinDistance;
    private final float mMaxDistance;
    private final float mDefaultDistance;
    private final float mDefaultPitch;
    private float mYScale = 1f;

    public Constraint(String name, float minFov, float maxFov, float defaultFov, float minDistance,
                      float maxDistance, float defaultDistance, float defaultPitch) {
        this(name, -1, -1, minFov, maxFov, defaultFov, minDistance, maxDistance, defaultDistance, defaultPitch);
    }

    public Constraint(String name, int widthRatio, int heightRatio, float minFov, float maxFov, float defaultFov,
                      float minDistance, float maxDistance, float defaultDistance, float defaultPitch) {
        mName = name;
        mWidthRatio = widthRatio;
        mHeightRatio = heightRatio;
        mMinFov = minFov;
        mMaxFov = maxFov;
        mDefaultFov = defaultFov;
        mMinDistance = minDistance;
        mMaxDistance = maxDistance;
        mDefaultDistance = defaultDistance;
        mDefaultPitch = defaultPitch;
    }

    public String getName() {
        return mName;
    }

    public float getMinFov() {
        return mMinFov;
    }

    public float getMaxFov() {
        return mMaxFov;
    }

    public float getDefaultFov() {
        return mDefaultFov;
    }

    public float getMinDistance() {
        return mMinDistance;
    }

    public float getMaxDistance() {
        return mMaxDistance;
    }

    public float getDefaultDistance() {
        return mDefaultDistance;
    }

    public float getDefaultPitch() {
        return mDefaultPitch;
    }

    /**
     * Vertical scale of the view mode (1 unless a caller narrows it).
     */
    public void setYScale(float yScale) {
        mYScale = yScale;
    }

    /**
     * Equal when the view mode's name, ratio and ranges are: the config tables give a new instance on each look-up, and
     * the player's view-mode button finds the work's mode in such a list by equals.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Constraint)) {
            return false;
        }
        Constraint other = (Constraint) o;
        return java.util.Objects.equals(mName, other.mName) && mWidthRatio == other.mWidthRatio && mHeightRatio == other.mHeightRatio
                && mMinFov == other.mMinFov && mMaxFov == other.mMaxFov && mDefaultFov == other.mDefaultFov
                && mMinDistance == other.mMinDistance && mMaxDistance == other.mMaxDistance
                && mDefaultDistance == other.mDefaultDistance && mDefaultPitch == other.mDefaultPitch;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(mName) * 31 + mWidthRatio * 7 + mHeightRatio;
    }

    @Override
    public String toString() {
        return "Constraint{" + mName + ", ratio " + mWidthRatio + ":" + mHeightRatio + ", fov " + mMinFov + "-" + mMaxFov
                + " (" + mDefaultFov + "), distance " + mMinDistance + "-" + mMaxDistance + " (" + mDefaultDistance
                + "), pitch " + mDefaultPitch + ", y scale " + mYScale + "}";
    }
}
