/* Stand-in for the render SDK's cut-scene layer transforms: opacity, x, y, anchor x, y, scale x, y,
 * rotation (radians) of the outgoing and the incoming clip. */
package com.melsatra.arvbmg.render.rendermodel;

public class TransitionTransform {
    public final float[] out;
    public final float[] in;

    public TransitionTransform(float o0, float x0, float y0, float ax0, float ay0, float sx0, float sy0, float r0,
                               float o1, float x1, float y1, float ax1, float ay1, float sx1, float sy1, float r1) {
        out = new float[]{o0, x0, y0, ax0, ay0, sx0, sy0, r0};
        in = new float[]{o1, x1, y1, ax1, ay1, sx1, sy1, r1};
    }
}
