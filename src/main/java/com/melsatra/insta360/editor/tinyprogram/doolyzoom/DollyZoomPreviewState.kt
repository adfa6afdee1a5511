/*
 * Starts playback of the prepared preview by choosing a speed, re-enabling seeking and gestures,
 * and playing the reversed work when one exists, else the original work. Leaving clears
 * reverseWork, so an entry plays a reverse work only if one was set again before it.
 */
package com.melsatra.insta360.editor.tinyprogram.doolyzoom

import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.single.player.widget.SpeedSelectorRecyclerView
import com.melsatra.insta360.editor.state.AbsState
import com.melsatra.insta360.editor.state.UIState

/**
 * Dolly Zoom 页预览中态
 *
 */

class DollyZoomPreviewState(
    index: Int,
    values: Array<Any?>,
    code: Int,
    private val activity: DollyZoomActivity
) : UIState(values, code) {

    override fun onEnter(from: AbsState, data: Any?) {
        super.onEnter(from, data)
        val speedSelector = activity.findViewById<SpeedSelectorRecyclerView>(R.id.speed_selector)
        // The default is filled in only when nothing is selected, which keeps a speed the user
        // already chose.
        if (speedSelector.curSpeedItem == null) {
            speedSelector.curSpeedItem = DollyZoomActivity.DEFAULT_SPEED
        }
        activity.seekBar.isEnabled = true
        activity.checkReverseSyncStateError()
        activity.storeCache()
        activity.reverseWork?.let {
            activity.playReversePreview(it)
        } ?: let {
            activity.playNoneReversePreview(activity.originWork)
        }
        // 支持自由手势
        activity.playerView.setGestureEnabled(true)
    }

    override fun onLeave(toState: AbsState) {
        super.onLeave(toState)
        activity.reverseWork = null
    }
}
