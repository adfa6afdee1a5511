/* Stand-in for the render SDK's gyro stabilizer base: keeps its stabilization type. */
package com.melsatra.arvbmg.render.gyro;

import com.melsatra.graphicpath.render.util.Stabilizer;
import com.melsatra.insbase.joml.Vector3f;

public class BMGStabilizer extends Stabilizer {
    protected int stabType;

    public void updateStabType(int stabType) {
        this.stabType = stabType;
    }

    /* Camera euler angles (pitch x, yaw y, roll z) at a time; plain files carry no gyro track, so no rotation. */
    public Vector3f getEulerAnglesForRenderCamera(long timeMs, int mode) {
        return new Vector3f();
    }
}
