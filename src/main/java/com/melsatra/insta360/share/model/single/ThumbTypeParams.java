/*
 * Fixed thumbnail camera settings (field of view, distance and pitch) for three thumbnail kinds.
 * The square panorama kind pitches by π/2 and the other two by zero.
 */
package com.melsatra.insta360.share.model.single;

public enum ThumbTypeParams {

    Vr360PanoSquare(135f, 750f, Math.PI / 2),
    Vr360PanoCircle(100f, 1440f, 0.0),
    Vr180(68f, 346f, 0.0);

    private float mFov;
    private float mDistance;
    private double mPitch;

    ThumbTypeParams(float fov, float distance, double pitch) {
        mFov = fov;
        mDistance = distance;
        mPitch = pitch;
    }

    public float getFov() {
        return mFov;
    }

    public float getDistance() {
        return mDistance;
    }

    public double getPitch() {
        return mPitch;
    }
}
