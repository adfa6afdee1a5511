/*
 * Quartic ease-in curve that starts slowly and then speeds up towards the end.
 */
package com.melsatra.insta360.frameworks.ui.player.interpolation;

import java.io.Serializable;

public class QuarticEaseIn implements Insta360Interpolator, Serializable {
    @Override
    public String getName() {
        return Insta360InterpolatorEnum.QUARTIC_EASE_IN.getEnumName();
    }

    @Override
    public float getInterpolation(float x) {
        // x to the fourth power: 0.5 gives 0.0625 and 1 gives 1. Because the power is even, a
        // negative x also gives a positive result.
        return x * x * x * x;
    }
}
