/*
 * Begins object tracking: entry locks seeking and gestures, shows the tracking prompt and starts
 * the dolly zoom from the rectangle prepared earlier.
 */
package com.melsatra.insta360.editor.tinyprogram.doolyzoom

import android.widget.TextView
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.state.AbsState
import com.melsatra.insta360.editor.state.UIState
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils

/**
 * Dolly Zoom 页追踪中态
 */

class DollyZoomTrackingState(
    index: Int,
    values: Array<Any?>,
    code: Int,
    private val activity: DollyZoomActivity
) : UIState(values, code) {

    override fun onEnter(from: AbsState, data: Any?) {
        super.onEnter(from, data)
        activity.seekBar.isEnabled = false
        // 禁止自由手势
        activity.playerView.setGestureEnabled(false)
        val promptView = activity.findViewById<TextView>(R.id.track_prompt)
        promptView.text =
            FrameworksStringUtils.getInstance().getString(R.string.editor_doolyzoom_tracking_prompt)
        // prepareRect must be set before this state is entered, or the !! throws. It is copied to
        // a local first because it is cleared right after the dolly zoom starts.
        val rect = activity.prepareRect!!
        activity.objectRect.value = null
        activity.startDollyZoom(rect)
        activity.prepareRect = null
    }

}
