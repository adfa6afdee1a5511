/*
 * Scales a field-of-view angle in radians through the tangent of its half-angle.
 */
package com.melsatra.insta360.frameworks.ui.player.utils;

public class FrameInterpolationUtils {
    public static float getFrameInterpolationFov(float scale, float originFov) {
        return  (float) (2 * Math.atan(scale * Math.tan(originFov / 2)));
    }
}
