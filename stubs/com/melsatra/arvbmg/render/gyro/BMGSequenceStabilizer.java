/* Stand-in for the render SDK's video gyro stabilizer. Plain files carry no gyro track, so the
 * stabilizer holds no samples: no delay, and no frame looks up past any limit. */
package com.melsatra.arvbmg.render.gyro;

import com.melsatra.graphicpath.render.source.Asset;

public class BMGSequenceStabilizer extends BMGStabilizer {
    public static BMGSequenceStabilizer resolveSequenceStabilizer(Asset asset, ResolveGyroOptions options) {
        return asset == null ? null : new BMGSequenceStabilizer();
    }

    public double getDelayTimeMs() {
        return 0;
    }

    /** Share of samples whose view direction is more than limitRad above the given up axis. */
    public double checkLookUpRate(double limitRad, float upX, float upY, float upZ) {
        return 0;
    }
}
