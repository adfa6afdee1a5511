/*
 * Turns an interpolator name into a new interpolator object. The name is first resolved to an
 * Insta360InterpolatorEnum constant, and the switch maps that constant to one concrete class. Any
 * constant without its own case falls back to the linear curve.
 */
package com.melsatra.insta360.frameworks.ui.player.interpolation;

import androidx.annotation.Nullable;

/**
 * 描述：根据插值器名称生成插值器实例
 */
public class Insta360InterpolatorFactory {
    /**
     * The private constructor stops instances, so the class is used only through its static
     * method.
     */
    private Insta360InterpolatorFactory() {

    }

    /**
     * Builds a new instance on every call, so two callers never share one interpolator object.
     */
    public static Insta360Interpolator getInterpolatorInstance(@Nullable String interpolatorName) {
        Insta360InterpolatorEnum insta360InterpolatorEnum = Insta360InterpolatorEnum.getInsta360InterpolatorEnumByName(interpolatorName);

        switch (insta360InterpolatorEnum) {
            case LINEAR:
                return new LinearInterpolation();
            case QUARTIC_EASE_IN:
                return new QuarticEaseIn();
            case QUARTIC_EASE_OUT:
                return new QuarticEaseOut();
            case QUARTIC_EASE_IN_OUT:
                return new QuarticEaseInOut();
            case SLIP_IN_SLIP_OUT_INTERPOLATOR:
                return new SlipInSlipOutInterpolator();
            // Constants with no case of their own get the same linear curve as LINEAR.
            default:
                return new LinearInterpolation();
        }
    }
}
