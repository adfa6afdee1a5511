/*
 * Idle UI state. On entry it re-enables seeking and gestures, refreshes the generate controls and
 * the segment list, and on leave it refreshes the list again.
 */
package com.melsatra.insta360.editor.tinyprogram.skeletonanim

import com.melsatra.insta360.editor.state.AbsState
import com.melsatra.insta360.editor.state.UIState

internal class ReadyState(private val it: Int, values: Array<out Any?>, code: Int, private val activity: SkeletonActivity) : UIState(values, code) {
    override fun onEnter(from: AbsState, data: Any?) {
        super.onEnter(from, data)
        activity.seekBar.isEnabled = true
        activity.updateGenerateUIState()
        activity.playerView.setGestureEnabled(true)
        // The source work is replayed only when coming from preview or generating, since those
        // states play another work or release player resources.
        if (from.code == SkeletonStateController.STATE_CODE_PREVIEW || from.code == SkeletonStateController.STATE_CODE_GENERATING) {
            activity.play(activity.eWork, false)
        }
        activity.adapter.notifyDataSetChanged()
    }

    override fun onLeave(toState: AbsState) {
        super.onLeave(toState)
        activity.adapter.notifyDataSetChanged()
    }
}
