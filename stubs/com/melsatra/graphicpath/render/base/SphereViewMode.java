/* Stand-in for the render engine's sphere view mode: target fov, distance, pitch and animation flag. */
package com.melsatra.graphicpath.render.base;

public class SphereViewMode {
    private final float fov, distance, pitchAngle;
    private final boolean withSwitchingAnimation;

    public SphereViewMode(float fov, float distance, float pitchAngle, boolean withSwitchingAnimation) {
        this.fov = fov;
        this.distance = distance;
        this.pitchAngle = pitchAngle;
        this.withSwitchingAnimation = withSwitchingAnimation;
    }

    public float getFov() { return fov; }
    public float getDistance() { return distance; }
    public float getPitchAngle() { return pitchAngle; }
    public boolean isWithSwitchingAnimation() { return withSwitchingAnimation; }
}
