/* Stand-in for the render SDK's photo gyro stabilizer (no gyro data in plain files). */
package com.melsatra.arvbmg.render.gyro;

import com.melsatra.graphicpath.render.source.Asset;

public class BMGSingleGyroStabilizer extends BMGStabilizer {
    public static BMGSingleGyroStabilizer resolveSingleStabilizer(Asset asset, ResolveGyroOptions options) {
        return asset == null ? null : new BMGSingleGyroStabilizer();
    }
}
