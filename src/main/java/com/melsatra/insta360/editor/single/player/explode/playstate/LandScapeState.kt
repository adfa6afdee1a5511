/*
 * Turns looping off during landscape playback, restores it on leave, and limits which states may
 * follow.
 */
package com.melsatra.insta360.editor.single.player.explode.playstate

import com.melsatra.insta360.editor.state.AbsState
import com.melsatra.insta360.editor.state.UIState

/**
 * 横屏状态
 */
class LandScapeState internal constructor(private val outer: NormalStateFactory, code: Int, args: Array<Any>, state: Int)
    : UIState(args, state) {

    override fun onEnter(from: AbsState, data: Any?) {
        super.onEnter(from, data)
        outer.player.playerView.setLooping(false)
        outer.player.setAddPivotPointVisible(false)
        outer.player.updateLandScapeProgressState()
        outer.player.setLandScapeUI()
    }

    override fun onLeave(toState: AbsState) {
        super.onLeave(toState)
        outer.player.playerView.setLooping(true)
    }

    override fun canTransformTo(toState: Int, condition: Any?): Boolean {
        // States 0 and 1 are allowed only with the exact condition string "ORIENTATION_PORTRAIT",
        // state 9 always, and every other state never; for example, toState 1 with a null
        // condition returns false.
        if (toState == 0 ||
                toState == 1) {
            if (condition == "ORIENTATION_PORTRAIT") {
                return true
            }
        }

        if (toState == 9) {
            return true
        }
        return false
    }
}
