/* Stand-in for the render SDK's animated number sampled at one time. */
package com.melsatra.arvbmg.render.lottie.data;

public class FloatBezierData {
    private final float value;

    public FloatBezierData(float value) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }
}
