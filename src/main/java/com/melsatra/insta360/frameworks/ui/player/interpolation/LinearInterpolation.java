/*
 * Identity easing curve: the output equals the input, so progress advances at a constant rate.
 */
package com.melsatra.insta360.frameworks.ui.player.interpolation;

import java.io.Serializable;

public class LinearInterpolation implements Insta360Interpolator, Serializable {
    @Override
    public String getName() {
        return Insta360InterpolatorEnum.LINEAR.getEnumName();
    }

    @Override
    public float getInterpolation(float x) {
        // Values outside 0..1 pass through unchanged.
        return x;
    }
}
