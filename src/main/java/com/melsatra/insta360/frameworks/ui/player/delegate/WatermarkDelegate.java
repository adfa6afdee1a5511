/*
 * Builds the optional watermark filter for the clip renderer and places it in the frame.
 * getWatermarkFilterInfo checks the enabled flags and that the image file exists, then loads the
 * image as an asset. It gets the image's box from getWatermarkRect, which turns the params'
 * calculator output, or a default, into {x, y, width, height} measured in from the right edge.
 */
package com.melsatra.insta360.frameworks.ui.player.delegate;

import android.text.TextUtils;

import com.melsatra.arvbmg.previewer.ClipRenderInfo;
import com.melsatra.graphicpath.render.source.ImageAsset;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.player.delegate.params.IWatermarkParams;
import com.melsatra.insta360.frameworks.ui.player.listener.IWatermarkRectCalculator;

import java.io.File;
import java.util.HashMap;

public class WatermarkDelegate {

    private static final Logger sLogger = Logger.getLogger(WatermarkDelegate.class);

    private IWatermarkParams mWatermarkParams;

    public WatermarkDelegate(IWatermarkParams watermarkParams) {
        mWatermarkParams = watermarkParams;
    }

    /**
     * Both conditions must hold, so a non-server player never gets a watermark whatever the params
     * say.
     */
    public boolean isWatermarkEnabled(boolean isServerPlayer) {
        return isServerPlayer && mWatermarkParams.isWatermarkEnabled();
    }

    public ClipRenderInfo.FilterInfo getWatermarkFilterInfo(int width, int height, boolean isServerPlayer) {
        ClipRenderInfo.FilterInfo watermarkFilterInfo = null;
        if (isWatermarkEnabled(isServerPlayer)) {
            String watermarkResourcesPath = mWatermarkParams.getWatermarkResourcesPath();
            // An empty or missing path skips the filter without an error.
            if (!TextUtils.isEmpty(watermarkResourcesPath) && new File(watermarkResourcesPath).exists()) {
                watermarkFilterInfo = new ClipRenderInfo.FilterInfo();
                watermarkFilterInfo.setFilterName("watermark_filter");

                HashMap<String, Object> filterParams = new HashMap<String, Object>();
                ImageAsset imageAsset = new ImageAsset(watermarkResourcesPath);
                // The asset is parsed before its width and height are read below.
                imageAsset.parse(256);
                filterParams.put("watermark_imageasset", imageAsset);
                // The rect is computed unflipped from the image's own pixel size.
                filterParams.put("watermark_rect", getWatermarkRect(width, height, imageAsset.getWidth(), imageAsset.getHeight(), false));
                watermarkFilterInfo.setFilterParams(filterParams);
            }
        }
        // This is null when watermarking is disabled, the path is empty or the file is missing.
        return watermarkFilterInfo;
    }

    /**
     * @return float[] {x, y, width, height}
     */
    public float[] getWatermarkRect(int actionspaceWidth, int actionspaceHeight, int width, int height, boolean flipY) {

        IWatermarkRectCalculator watermarkRectCalculator = mWatermarkParams.getWatermarkRectCalculator();
        // This fallback applies when no calculator is set, and its elements are read as width,
        // height, right margin and bottom margin.
        float[] watermarkRect = new float[]{200, 100, 0, 0};
        if (watermarkRectCalculator != null) {
            watermarkRect = watermarkRectCalculator.getWatermarkRect(actionspaceWidth, actionspaceHeight, width, height);
        } else {
            sLogger.fe("watermarkRectCalculator is null!");
        }
        // Halving and then doubling a float is exact, so each value is just rounded to the nearest
        // integer.
        int watermarkWidth = Math.round(watermarkRect[0] / 2.0f * 2.0f);
        int watermarkHeight = Math.round(watermarkRect[1] / 2.0f * 2.0f);
        int watermarkRight = Math.round(watermarkRect[2] / 2.0f * 2.0f);
        int watermarkBottom = Math.round(watermarkRect[3] / 2.0f * 2.0f);

        // With the fallback in a 1920x1080 space, x = 1920 - 200 - 0 = 1720, and y is 0, or 1080 -
        // 100 - 0 = 980 with flipY.
        float x = actionspaceWidth - watermarkWidth - watermarkRight;
        // with flipY, y is measured from the opposite edge
        float y = flipY ? (actionspaceHeight - watermarkHeight - watermarkBottom) : watermarkBottom;
        float w = watermarkWidth;
        float h = watermarkHeight;
        return new float[]{x, y, w, h};
    }
}
