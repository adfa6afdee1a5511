/*
 * Keeps the page still while a reversed preview is generated: entry locks the seek bar and
 * gestures, zeroes the progress bar and releases the preview stream.
 */
package com.melsatra.insta360.editor.tinyprogram.doolyzoom

import android.widget.SeekBar
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.state.AbsState
import com.melsatra.insta360.editor.state.UIState

/**
 * Dolly Zoom 页生成中态
 *
 */
class DollyZoomGeneratingState(
    index: Int,
    values: Array<Any?>,
    code: Int,
    private val activity: DollyZoomActivity
) : UIState(values, code) {
    override fun onEnter(from: AbsState, data: Any?) {
        super.onEnter(from, data)
        // 禁止slider滑动
        activity.seekBar.isEnabled = false
        // 将进度条初始值置0
        activity.findViewById<SeekBar>(R.id.v_progressBar).progress = 0
        // 禁止自由手势
        activity.playerView.setGestureEnabled(false)
        // 释放本页面预览流
        activity.playerView.destroyResources(true)
    }

    override fun onLeave(toState: AbsState) {
        super.onLeave(toState)
        // Cleared on every exit, so the activity no longer holds the export task once this state
        // is left.
        activity.preViewTask = null
    }
}
