/*
 * Contracts for the trimming UI. A TrimController reports left/right button clicks and stop to a
 * TrimControllerListener. A TrimSectionSelector is driven with start/end times and reports range
 * changes through a TrimSectionListener.
 */
package com.melsatra.insta360.frameworks.ui.abseditor;

public interface AbsTrimUI {

    interface TrimController {
        void setListener(TrimControllerListener listener);

        /**
         * 设置正在做裁剪的动画效果
         */
        void onTrimming(String tip);
    }

    interface TrimSectionSelector {

        /**
         * Start and end bound the range being trimmed; trimEnd takes the same pair when trimming
         * finishes.
         */
        void trimStart(long startTime, long endTime);

        void trimEnd(long startTime, long endTime);

        /**
         * 关闭trim模式
         */
        void stopTrim();

        void setTrimSectionListener(TrimSectionListener listener);
    }

    /**
     * 裁剪控制器监听
     */
    interface TrimControllerListener {
        // 点击左边进入时间线模式
        void onTrimLeftClicked();

        // 点击右边开始裁剪素材
        void onTrimRightClicked();

        void onStop();
    }


    /**
     * trim面板变化监听
     */
    interface TrimSectionListener {

        /**
         * Reports the new range as a start time plus a duration rather than an end time, together
         * with the time the player should seek to.
         */
        void onTrimSectionChange(long startTime, long duration, long seekTime);

    }
}
