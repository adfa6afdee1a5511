/* Stand-in for the render SDK's animated scale sampled at one time (1 = 100 %). */
package com.melsatra.arvbmg.render.lottie.data.bezierdata;

public class ScaleBezierData {
    private final float xScale, yScale;

    public ScaleBezierData(float xScale, float yScale) {
        this.xScale = xScale;
        this.yScale = yScale;
    }

    public float getXScale() { return xScale; }
    public float getYScale() { return yScale; }
}
