/* Stand-in for the render SDK's cut-scene frame update. */
package com.melsatra.arvbmg.render.lottie.transform;

import com.melsatra.arvbmg.render.rendermodel.TransitionEffect;
import com.melsatra.arvbmg.render.rendermodel.TransitionTransform;

public class LottieUpdateInfo {
    /** A mask raster (alpha per pixel). */
    public static class LottieMaskData {
        public final int width, height;
        public final byte[] alpha;

        public LottieMaskData(int width, int height, byte[] alpha) {
            this.width = width;
            this.height = height;
            this.alpha = alpha;
        }
    }

    public final int layer;
    public final float progress;
    public final TransitionTransform transform;
    public final TransitionEffect effect;
    public final LottieMaskData mask;

    public LottieUpdateInfo(int layer, float progress, TransitionTransform transform, TransitionEffect effect, LottieMaskData mask) {
        this.layer = layer;
        this.progress = progress;
        this.transform = transform;
        this.effect = effect;
        this.mask = mask;
    }
}
