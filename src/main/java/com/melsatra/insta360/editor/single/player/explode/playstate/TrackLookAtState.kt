/*
 * Pauses playback, hides the pivot add button and disables the progress bar, then opens the
 * look-at editor. Leaving always closes it, whatever the target state. Unlike in smart tracking,
 * no result from enter() is used.
 */
package com.melsatra.insta360.editor.single.player.explode.playstate

import com.melsatra.insta360.editor.state.AbsState
import com.melsatra.insta360.editor.state.UIState

/**
 * 镜头锁定状态
 */
class TrackLookAtState internal constructor(private val outer: NormalStateFactory,
                                            code: Int, args: Array<Any>, state: Int)
    : UIState(args, state) {

    override fun onEnter(from: AbsState, data: Any?) {
        super.onEnter(from, data)
        outer.player.playerView.pause()
        outer.player.setAddPivotPointVisible(false)
        outer.player.progressBar.isEnabled = false
        outer.player.trackLookAtEditor.enter()
    }

    override fun onLeave(toState: AbsState) {
        super.onLeave(toState)
        outer.player.trackLookAtEditor.leave()
    }


}
