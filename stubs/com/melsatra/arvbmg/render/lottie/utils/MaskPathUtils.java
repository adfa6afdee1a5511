/* Stand-in for the render SDK's mask rasterizer: fills the polygon given as x, y pairs (0..1) into a
 * width x height alpha mask with the given opacity (0..100). */
package com.melsatra.arvbmg.render.lottie.utils;

import com.melsatra.arvbmg.render.lottie.transform.LottieUpdateInfo;

public class MaskPathUtils {
    public static LottieUpdateInfo.LottieMaskData getLottieMaskData(float[] shape, float opacity, int width, int height) {
        byte[] alpha = new byte[width * height];
        byte a = (byte) Math.round(Math.max(0, Math.min(100, opacity)) * 2.55f);
        int n = shape == null ? 0 : shape.length / 2;
        for (int y = 0; y < height && n >= 3; y++) {
            float py = (y + 0.5f) / height;
            for (int x = 0; x < width; x++) {
                float px = (x + 0.5f) / width;
                boolean inside = false;
                for (int i = 0, j = n - 1; i < n; j = i++) {
                    float xi = shape[2 * i], yi = shape[2 * i + 1], xj = shape[2 * j], yj = shape[2 * j + 1];
                    if ((yi > py) != (yj > py) && px < (xj - xi) * (py - yi) / (yj - yi) + xi) inside = !inside;
                }
                if (inside) alpha[y * width + x] = a;
            }
        }
        return new LottieUpdateInfo.LottieMaskData(width, height, alpha);
    }
}
