/*
 * Groups the callback contracts for a speed-editing screen. SpeedSelector and SpeedSectionSelector
 * are UI parts that report user actions through ISpeedSelectorListener and
 * ISpeedSectionChangeListener. IMotionBlurWidget reports its toggle through a standard
 * CompoundButton listener. The speed selector is generic in the speed value type it reports.
 */
package com.melsatra.insta360.frameworks.ui.abseditor;

import android.widget.CompoundButton;

import com.melsatra.insta360.frameworks.ui.player.params.SpeedSection;

public interface AbsSpeedEditorUI {

    /**
     * 变速控制器
     */
    interface SpeedSelector<T> {

        /**
         * 设置选择变速的监听
         *
         * @param listener
         */
        void setSpeedSelectListener(ISpeedSelectorListener<T> listener);
    }

    /**
     * Widget whose motion-blur toggle is refreshed from two flags: whether the feature is
     * available, and whether a speed section is currently selected.
     */
    interface IMotionBlurWidget {
        /**
         * 设置Motion blur开关变化的监听
         */
        void setMotionBlurChangedListener(CompoundButton.OnCheckedChangeListener listener);

        /**
         * 更新动态模糊图标
         *
         * @param featureMotionBlur    是否支持开启动态模糊功能
         * @param isSpeedFrameSelected 是否选中了变速
         */
        void updateMotionBlurUI(boolean featureMotionBlur, boolean isSpeedFrameSelected);
    }

    /**
     * 变速选择器
     */
    interface SpeedSectionSelector {

        /**
         * 进入变速编辑模式
         */
        void enterSpeedEditingMode();

        /**
         * 离开变速编辑模式
         */
        void leaveSpeedEditingMode();

        /**
         * 设置变速的监听
         *
         * @param listener
         */
        void setSpeedSectionListener(ISpeedSectionChangeListener listener);


        /**
         * 变速选中
         */
        void startSelectSpeed(long from, long to);

        /**
         * 变速结束
         */
        void stopSelectSpeed();

        /**
         * Source-media time under the section selector's current position, in the same long time
         * units passed to startSelectSpeed.
         */
        long getCurrentSrcTime();
    }

    /**
     * 变速控制器监听
     *
     * @param <T>
     */
    interface ISpeedSelectorListener<T> {

        /**
         * Receives a speed value of the selector's generic type T; confirm and cancel are reported
         * as separate callbacks.
         */
        void onSpeedSelect(T speed);

        void onConfirmClicked();

        void onCancelClicked();
    }

    /**
     * 变速选择监听
     */
    interface ISpeedSectionChangeListener {

        /**
         * Reports the time position currently selected on the speed section track.
         */
        void onSpeedPositionChange(long selectedTimePos);

        /**
         * Called with the section the user removed.
         */
        void onSpeedSectionDeleted(SpeedSection speedSection);
    }
}
