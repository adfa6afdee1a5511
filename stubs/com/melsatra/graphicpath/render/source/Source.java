/* Stand-in for the render engine's source helpers. No lens model here: the render offset is the
 * asset's offset as it is. */
package com.melsatra.graphicpath.render.source;

public class Source {
    public static class ResolveOffsetOptions {
        public boolean enableWaterProof;
        public boolean enableDivingAir;
        public boolean enableDivingWater;
    }

    public static String resolveRenderOffset(AssetInfo info, ResolveOffsetOptions options) {
        return info.offset;
    }
}
