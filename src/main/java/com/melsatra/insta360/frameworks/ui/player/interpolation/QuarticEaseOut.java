/*
 * Quartic ease-out curve: fast at the start and settling slowly towards the end.
 */
package com.melsatra.insta360.frameworks.ui.player.interpolation;

import java.io.Serializable;

public class QuarticEaseOut implements Insta360Interpolator, Serializable {
    @Override
    public String getName() {
        return Insta360InterpolatorEnum.QUARTIC_EASE_OUT.getEnumName();
    }

    @Override
    public float getInterpolation(float x) {
        // Computes 1 - (x - 1)^4. For example, 0.5 maps to 1 - 0.0625 = 0.9375, 0 maps to 0 and 1
        // maps to 1.
        x = x - 1.0f;
        return (x * x * x * (-x) + 1.0f);
    }
}
