/*
 * Fast-slow-fast curve built from the two quartic classes. The first half runs the ease-out
 * squeezed into 0..0.5, and the second half runs the ease-in shifted into 0.5..1. This makes the
 * motion slow down around the middle.
 */
package com.melsatra.insta360.frameworks.ui.player.interpolation;

public class SlipInSlipOutInterpolator implements Insta360Interpolator {
    private QuarticEaseIn mQuarticEaseIn = new QuarticEaseIn();
    private QuarticEaseOut mQuarticEaseOut = new QuarticEaseOut();

    @Override
    public float getInterpolation(float x) {
        // Example: x = 0.25 gives easeOut(0.5) = 0.9375, halved to 0.46875. At x = 0.5 the second
        // branch applies, giving easeIn(0) / 2 + 0.5 = 0.5, so both halves meet there.
        if (x < 0.5) {
            return mQuarticEaseOut.getInterpolation(x * 2) / 2;
        } else {
            return mQuarticEaseIn.getInterpolation((x - 0.5f) * 2) / 2 + 0.5f;
        }
    }

    @Override
    public String getName() {
        return Insta360InterpolatorEnum.SLIP_IN_SLIP_OUT_INTERPOLATOR.getEnumName();
    }

}
