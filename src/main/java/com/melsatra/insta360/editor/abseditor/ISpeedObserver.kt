/*
 * Speed change listener that registers itself on an ISpeedableModel; onSaveSpeed is the one
 * callback without a default body, and it receives the speed sections together with the motion
 * blur flag.
 */
package com.melsatra.insta360.editor.abseditor

import com.melsatra.insta360.frameworks.ui.player.params.SpeedSection

import java.util.ArrayList

/**
 * <pre>
 * desc    : 变速绑定接口
 * </pre>
 */
interface ISpeedObserver {

    fun subscribeSpeed(model: ISpeedableModel) {
        model.registerSpeedListener(this)
    }

    fun unSubscribeSpeed(model: ISpeedableModel) {
        model.unRegisterSpeedListener(this)
    }

    fun onSpeedChanging(section: ArrayList<SpeedSection>) {}

    fun onSaveSpeed(section: ArrayList<SpeedSection>, isMotionBlur: Boolean)

    fun onMotionBlurChange(isMotionBlur: Boolean) {}
}
