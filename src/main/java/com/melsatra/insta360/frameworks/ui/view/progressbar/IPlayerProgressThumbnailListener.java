/*
 * Listener for position changes while scrolling, for moves between the idle, drag and fling
 * states, and for changes of the visible time scale.
 */
package com.melsatra.insta360.frameworks.ui.view.progressbar;

public interface IPlayerProgressThumbnailListener {

    /**
     * 进度发生变化
     */
    void onScroll(float position);

    /**
     * 滚动状态改变
     */
    void onScrollStateChange(ScrollState state);

    /**
     * 可视时间改变
     */
    void onTimeScaleChange();

    enum ScrollState {
        idle, drag, fling
    }
}
