/*
 * UI state for preview generation. On entry it disables seeking and gestures, resets the progress
 * bar to 0 and releases player resources, and on leave it drops the preview task.
 */
package com.melsatra.insta360.editor.tinyprogram.skeletonanim

import android.widget.SeekBar
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.state.AbsState
import com.melsatra.insta360.editor.state.UIState

internal class GeneratingState(private val it: Int, values: Array<out Any?>, code: Int, private val activity: SkeletonActivity) : UIState(values, code) {
    override fun onEnter(from: AbsState, data: Any?) {
        super.onEnter(from, data)
        activity.seekBar.isEnabled = false
        activity.findViewById<SeekBar>(R.id.v_progressBar).progress = 0
        activity.playerView.setGestureEnabled(false)
        activity.playerView.destroyResources(true)
    }

    override fun onLeave(toState: AbsState) {
        super.onLeave(toState)
        // The task is cleared on every exit, whether the export completed, failed or was
        // cancelled.
        activity.preViewTask = null
    }
}
