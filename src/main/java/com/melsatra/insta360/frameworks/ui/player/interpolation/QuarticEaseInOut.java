/*
 * Quartic curve that eases in over the first half and eases out over the second half, so it is
 * slow at both ends.
 */
package com.melsatra.insta360.frameworks.ui.player.interpolation;

import java.io.Serializable;

public class QuarticEaseInOut implements Insta360Interpolator, Serializable {
    @Override
    public String getName() {
        return Insta360InterpolatorEnum.QUARTIC_EASE_IN_OUT.getEnumName();
    }

    @Override
    public float getInterpolation(float x) {
        // The ease-in half is scaled by 8 so that it reaches 8 * 0.0625 = 0.5 at x = 0.5, where it
        // meets the second half.
        if (x < 0.5) {
            return 8 * x * x * x * x;
        } else {
            // Shifting x makes it run from -0.5 to 0. The mirrored curve then gives 1 - 8 * 0.0625
            // = 0.5 at the midpoint and 1 at x = 1.
            x = x - 1.0f;
            return (-8 * x * x * x * x + 1.0f);
        }
    }
}
