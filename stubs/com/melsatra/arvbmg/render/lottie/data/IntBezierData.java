/* Stand-in for the render SDK's animated whole number sampled at one time. */
package com.melsatra.arvbmg.render.lottie.data;

public class IntBezierData {
    private final int value;

    public IntBezierData(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
