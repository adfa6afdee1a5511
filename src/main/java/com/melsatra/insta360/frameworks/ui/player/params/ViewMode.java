/*
 * Describes the limits of one player view mode: field-of-view range and default, camera distance
 * range and default, default pitch, screen aspect ratio, a name and a version. Construction turns
 * two input conventions into one. BMG values are stored as given, while RAJAWALI values are
 * converted, so the getters return the same units whichever Type was passed. The Constraint
 * constructor and getConstraint copy these already-normalized values to and from a Constraint
 * without converting again.
 */
package com.melsatra.insta360.frameworks.ui.player.params;

import androidx.annotation.NonNull;

import com.melsatra.insta360.frameworks.model.viewconstraint.Constraint;
import com.melsatra.insta360.frameworks.util.FovDistanceUtils;

@Deprecated
public class ViewMode {

    /**
     * Selects how the constructor reads its fov, distance and pitch arguments; it is not stored,
     * so a built ViewMode does not record which type produced it.
     */
    public enum Type {
        RAJAWALI,   // 传统渲染使用
        BMG,        // BMG 使用
    }

    /**
     * Pitch bounds of plus and minus 89 degrees, held in radians and the same for every instance;
     * no constructor or setter changes them.
     */
    private static final float MIN_PITCH = (float) Math.toRadians(-89);
    private static final float MAX_PITCH = (float) Math.toRadians(89);

    private String mViewModeName;
    private float mMinFov;
    private float mMaxFov;
    private float mDefaultFov;
    private float mMinDistance;
    private float mMaxDistance;
    private float mDefaultDistance;
    private float mDefaultPitch;
    private int mWidthRatio;
    private int mHeightRatio;
    /**
     * Set to -1 by the constructors that take no version and left at 0 by the Constraint
     * constructor; equals compares it.
     */
    private int mVersion;

    public ViewMode(@NonNull Type type, int widthRatio, int heightRatio,
                    float minFov, float maxFov, float defaultFov,
                    float minDistance, float maxDistance, float defaultDistance) {
        // The trailing -1 is an int, so this resolves to the overload taking a version rather than
        // a pitch: the result has pitch 0, version -1 and an empty name.
        this(type, "", widthRatio, heightRatio, minFov, maxFov, defaultFov, minDistance, maxDistance, defaultDistance, -1);
    }

    public ViewMode(@NonNull Type type, int widthRatio, int heightRatio,
                    float minFov, float maxFov, float defaultFov,
                    float minDistance, float maxDistance, float defaultDistance, float defaultPitch) {
        // Delegates with an empty name and version -1.
        this(type, "", widthRatio, heightRatio, minFov, maxFov, defaultFov, minDistance, maxDistance, defaultDistance, defaultPitch, -1);
    }

    public ViewMode(@NonNull Type type, String viewModeName, int widthRatio, int heightRatio,
                    float minFov, float maxFov, float defaultFov,
                    float minDistance, float maxDistance, float defaultDistance, float defaultPitch) {
        this(type, viewModeName, widthRatio, heightRatio, minFov, maxFov, defaultFov, minDistance, maxDistance, defaultDistance, defaultPitch, -1);
    }

    public ViewMode(@NonNull Type type, String viewModeName, int widthRatio, int heightRatio,
                    float minFov, float maxFov, float defaultFov,
                    float minDistance, float maxDistance, float defaultDistance, int version) {
        // A pitch of 0 stays 0 in both branches, since 0 degrees is 0 radians.
        this(type, viewModeName, widthRatio, heightRatio, minFov, maxFov, defaultFov, minDistance, maxDistance, defaultDistance, 0.0f, version);
    }

    public ViewMode(@NonNull Type type, String viewModeName, int widthRatio, int heightRatio,
                    float minFov, float maxFov, float defaultFov,
                    float minDistance, float maxDistance, float defaultDistance, float defaultPitch, int version) {
        // BMG input is taken as already in stored units, with no conversion.
        if (type == Type.BMG) {
            mMinFov = minFov;
            mMaxFov = maxFov;
            mDefaultFov = defaultFov;
            mMinDistance = minDistance;
            mMaxDistance = maxDistance;
            mDefaultDistance = defaultDistance;
            mDefaultPitch = defaultPitch;
        } else {
            // Convert hFov to vFov according to hXvRatio
            mMinFov = (float) Math.toRadians(FovDistanceUtils.convertXFovToYFov(minFov, widthRatio, heightRatio));
            mMaxFov = (float) Math.toRadians(FovDistanceUtils.convertXFovToYFov(maxFov, widthRatio, heightRatio));
            mDefaultFov = (float) Math.toRadians(FovDistanceUtils.convertXFovToYFov(defaultFov, widthRatio, heightRatio));
            // Convert distance visually between Rajawali distance and BMG distance.
            mMinDistance = FovDistanceUtils.convertRajawaliDistanceToBmgDistance(minDistance);
            mMaxDistance = FovDistanceUtils.convertRajawaliDistanceToBmgDistance(maxDistance);
            mDefaultDistance = FovDistanceUtils.convertRajawaliDistanceToBmgDistance(defaultDistance);
            // Degrees to radians, matching the pitch bounds; for example 30 becomes about 0.524.
            mDefaultPitch = (float) Math.toRadians(defaultPitch);
        }
        mWidthRatio = widthRatio;
        mHeightRatio = heightRatio;
        mViewModeName = viewModeName;
        mVersion = version;
    }

    /**
     * Copies values straight from a Constraint, which holds the normalized form that getConstraint
     * produces. With a null constraint only the ratio is set: fovs, distances and pitch stay 0,
     * the name stays null and the version stays 0. screenRatio needs at least two entries.
     */
    public ViewMode(int[] screenRatio, Constraint constraint) {
        mWidthRatio = screenRatio[0];
        mHeightRatio = screenRatio[1];
        if (constraint != null) {
            mMinFov = constraint.getMinFov();
            mMaxFov = constraint.getMaxFov();
            mDefaultFov = constraint.getDefaultFov();
            mMinDistance = constraint.getMinDistance();
            mMaxDistance = constraint.getMaxDistance();
            mDefaultDistance = constraint.getDefaultDistance();
            mDefaultPitch = constraint.getDefaultPitch();
            mViewModeName = constraint.getName();
        }
    }

    public String getViewModeName() {
        return mViewModeName;
    }

    public void setViewModeName(String name) {
        mViewModeName = name;
    }

    public int getWidthRatio() {
        return mWidthRatio;
    }

    public int getHeightRatio() {
        return mHeightRatio;
    }

    /**
     * Returns a new array on each call, so callers may change it without touching this mode.
     */
    public int[] getScreenRatio() {
        return new int[] {mWidthRatio, mHeightRatio};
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

    public float getMinPitch() {
        return MIN_PITCH;
    }

    public float getMaxPitch() {
        return MAX_PITCH;
    }

    public float getDefaultPitch() {
        return mDefaultPitch;
    }

    public void setDefaultPitch(float defaultPitch) {
        mDefaultPitch = defaultPitch;
    }

    /**
     * Ratio and version are not part of the Constraint, so rebuilding through the Constraint
     * constructor needs the ratio again and gives version 0.
     */
    public Constraint getConstraint() {
        return new Constraint(
                mViewModeName,
                mMinFov,
                mMaxFov,
                mDefaultFov,
                mMinDistance,
                mMaxDistance,
                mDefaultDistance,
                mDefaultPitch
        );
    }

    public int getVersion() {
        return mVersion;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof ViewMode) {
            ViewMode viewMode = (ViewMode) obj;
            // Default pitch is not compared, so two modes that differ only in pitch are equal.
            return mViewModeName.equals(viewMode.mViewModeName)
                    && mWidthRatio == viewMode.mWidthRatio
                    && mHeightRatio == viewMode.mHeightRatio
                    && mMinFov == viewMode.mMinFov
                    && mMaxFov == viewMode.mMaxFov
                    && mDefaultFov == viewMode.mDefaultFov
                    && mMinDistance == viewMode.mMinDistance
                    && mMaxDistance == viewMode.mMaxDistance
                    && mDefaultDistance == viewMode.mDefaultDistance
                    && mVersion == viewMode.mVersion;
        }
        return false;
    }

    @Override
    public String toString() {
        return "viewModeName: " + mViewModeName
                + ", widthRatio: " + mWidthRatio
                + ", heightRatio: " + mHeightRatio
                + ", defaultFov: " + mDefaultFov
                + ", minFov: " + mMinFov
                + ", maxFov: " + mMaxFov
                + ", defaultDistance: " + mDefaultDistance
                + ", minDistance: " + mMinDistance
                + ", maxDistance: " + mMaxDistance;
    }

}
