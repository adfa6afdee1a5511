/*
 * Converts between timeline times and on-screen positions, and exposes the drawing range, the
 * cursor position and per-index timestamps that the thumbnail strip draws against.
 */
package com.melsatra.insta360.frameworks.ui.view.progressbar;

/**
 * 时间和位置转换
 */
public interface IPlayerProgressTimePositionCallback {

    int getEdge();

    /**
     * 获取绘制时光轴的起点位置
     */
    int getDrawingStartPosition();

    /**
     * 获取绘制时光轴的终点位置
     */
    int getDrawingEndPosition();

    /**
     * 获取当前光标定位位置
     */
    float getCurrentPosition();

    /**
     * 转换时间为位置信息
     */
    float convertTimeToPosition(long time);

    /**
     * 获取时间戳在绘制时光轴的位置
     */
    int getDrawingOffset(long time);

    /**
     * 转换手势位置为时间
     */
    long convertPositionToTime(float position);

    /**
     * 获取指定 index 的时间戳
     */
    long getProgressTime(int index);
}
