/* Stand-in for the render SDK's gyro stabilizer base: keeps its stabilization type. */
package com.melsatra.arvbmg.render.gyro;

import com.melsatra.graphicpath.render.util.Stabilizer;

public class BMGStabilizer extends Stabilizer {
    protected int stabType;

    public void updateStabType(int stabType) {
        this.stabType = stabType;
    }
}
