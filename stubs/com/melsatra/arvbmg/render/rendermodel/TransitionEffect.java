/* Stand-in for the render SDK's cut-scene effects: blurriness, blur dimensions, radial amount,
 * radial center x, y and radial type of the outgoing and the incoming clip. */
package com.melsatra.arvbmg.render.rendermodel;

public class TransitionEffect {
    public final float[] out;
    public final float[] in;

    public TransitionEffect(float blur0, float dim0, float amount0, float cx0, float cy0, float type0,
                            float blur1, float dim1, float amount1, float cx1, float cy1, float type1) {
        out = new float[]{blur0, dim0, amount0, cx0, cy0, type0};
        in = new float[]{blur1, dim1, amount1, cx1, cy1, type1};
    }
}
