/*
 * Resets the page to its starting point. Entry clears the speed choice, unchecks the reverse
 * switch, sets detectMode to 0, drops the prepared and tracked rectangles and plays the original
 * work. Leaving sets detectMode to 0 again.
 */
package com.melsatra.insta360.editor.tinyprogram.doolyzoom

import androidx.appcompat.widget.SwitchCompat
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.single.player.widget.SpeedSelectorRecyclerView
import com.melsatra.insta360.editor.state.AbsState
import com.melsatra.insta360.editor.state.UIState

/**
 * Dolly Zoom 页准备态
 *
 */

class DollyZoomReadyState(
    index: Int,
    values: Array<Any?>,
    code: Int,
    private val activity: DollyZoomActivity
) : UIState(values, code) {
    override fun onEnter(from: AbsState, data: Any?) {
        super.onEnter(from, data)
        // 清除速度选择
        val speedSelector =
            activity.findViewById<SpeedSelectorRecyclerView>(R.id.speed_selector)
        speedSelector.cleanSelect()
        val toggle = activity.findViewById<SwitchCompat>(R.id.switch_reverse)
        toggle.isChecked = false
        activity.detectMode = 0
        activity.prepareRect = null
        // Clearing objectRect here keeps a box from an earlier run from staying observed when the
        // page restarts.
        activity.objectRect.value = null
        activity.playDefault(activity.originWork)
    }

    override fun onLeave(toState: AbsState) {
        super.onLeave(toState)
        activity.detectMode = 0
    }
}
