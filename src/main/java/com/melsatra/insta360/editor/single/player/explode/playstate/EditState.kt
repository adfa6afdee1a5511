/*
 * Pauses the player, scales its view and turns off every gesture while editing, then gives
 * gestures back on leave; entry is allowed only from states 0 and 1.
 */
package com.melsatra.insta360.editor.single.player.explode.playstate

import com.melsatra.insta360.editor.state.AbsState
import com.melsatra.insta360.editor.state.UIState

class EditState(private val outer: NormalStateFactory, code: Int,
                args: Array<Any>, state: Int)
    : UIState(args, state) {

    override fun onEnter(from: AbsState, data: Any?) {
        super.onEnter(from, data)
        outer.player.playerView.pause()
        outer.player.setAddPivotPointVisible(false)
        outer.player.progressBar.isEnabled = true
        // All four gesture switches go off here, but onLeave resets only the general, vertical and
        // horizontal ones, so zoom stays off after leaving.
        outer.player.playerView.setGestureEnabled(false)
        outer.player.playerView.setGestureVerticalEnabled(false)
        outer.player.playerView.setGestureHorizontalEnabled(false)
        outer.player.playerView.setGestureZoomEnabled(false)
        outer.player.setPlayerViewScaledState(true)
    }

    override fun onLeave(toState: AbsState) {
        super.onLeave(toState)
        outer.player.playerView.setGestureEnabled(true)
        // Vertical and horizontal gestures are restored from the feature config for the current
        // work, not set to true, so a work that disables them keeps them off.
        outer.player.playerView.setGestureVerticalEnabled(outer.player.featureConfig.isGestureVerticalEnabled(outer.player.eWork))
        outer.player.playerView.setGestureHorizontalEnabled(outer.player.featureConfig.isGestureHorizontalEnabled(outer.player.eWork))
        outer.player.setPlayerViewScaledState(false)
    }

    override fun canTransformFrom(preState: Int, condition: Any?): Boolean {
        return preState == 0 || preState == 1
    }

}
