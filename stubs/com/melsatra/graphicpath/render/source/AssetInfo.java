/* Stand-in for the render engine's media info: lens offset and gyro filter type. */
package com.melsatra.graphicpath.render.source;

public class AssetInfo {
    public String offset = "";
    public Integer gyroFilterType;
}
