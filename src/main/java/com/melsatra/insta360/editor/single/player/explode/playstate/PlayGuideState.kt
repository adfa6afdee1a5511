/*
 * Pauses playback and disables the progress bar on entry; nothing is undone on leave, so the next
 * state decides whether the progress bar comes back.
 */
package com.melsatra.insta360.editor.single.player.explode.playstate

import com.melsatra.insta360.editor.state.AbsState
import com.melsatra.insta360.editor.state.UIState

class PlayGuideState(private val outer: NormalStateFactory, code: Int,
                     args: Array<Any>, state: Int)
    : UIState(args, state) {

    override fun onEnter(from: AbsState, data: Any?) {
        super.onEnter(from, data)
        outer.player.playerView.pause()
        outer.player.progressBar.isEnabled = false
    }
}
