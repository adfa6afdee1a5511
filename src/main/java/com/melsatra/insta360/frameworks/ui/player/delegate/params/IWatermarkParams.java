/*
 * Declares whether a watermark is enabled, the path of its resources, and the calculator for its
 * rectangle.
 */
package com.melsatra.insta360.frameworks.ui.player.delegate.params;

import com.melsatra.insta360.frameworks.ui.player.listener.IWatermarkRectCalculator;

public interface IWatermarkParams {

    boolean isWatermarkEnabled();

    String getWatermarkResourcesPath();

    IWatermarkRectCalculator getWatermarkRectCalculator();

}
