package com.melsatra.insta360.frameworks.ui.player.listener;

/**
 * 描述：水印矩形区域计算类
 */
public interface IWatermarkRectCalculator {
    /**
     * 计算水印矩形区域接口
     *
     * @param viewWidth view width
     * @param scaleWidth 视频缩放后真实的宽度
     * @param videoWidth pano param's video width
     * @param videoHeight pano param's video height
     * @return 返回类型例如 float[]{scaleWidth, scaleHeight, offsetX, offsetY}
     */
    float[] getWatermarkRect(int viewWidth, int scaleWidth, int videoWidth, int videoHeight);
}
