/*
 * UI state that blocks interaction by disabling the seek bar and player gestures on entry; it
 * defines no leave step and re-enables nothing.
 */
package com.melsatra.insta360.editor.tinyprogram.skeletonanim

import com.melsatra.insta360.editor.state.AbsState
import com.melsatra.insta360.editor.state.UIState

internal class PreparingState(private val it: Int, values: Array<out Any?>, code: Int, private val activity: SkeletonActivity) : UIState(values, code) {
    override fun onEnter(from: AbsState, data: Any?) {
        super.onEnter(from, data)
        activity.seekBar.isEnabled = false
        activity.playerView.setGestureEnabled(false)
    }
}
