/* Stand-in for the render SDK's animated point sampled at one time. */
package com.melsatra.arvbmg.render.lottie.data.bezierdata;

public class PointBezierData {
    private final float[] point;

    public PointBezierData(float[] point) {
        this.point = point;
    }

    public float[] getPoint() {
        return point;
    }
}
