/*
 * Resumes playback only if it is not already playing, and enables the play range, the pivot add
 * button and the progress bar. It also clears the progress bar's edit status and closes the pivot
 * editor if it is still open.
 */
package com.melsatra.insta360.editor.single.player.explode.playstate

import com.melsatra.insta360.editor.state.AbsState
import com.melsatra.insta360.editor.state.UIState

class NormalPlayState(private val outer: NormalStateFactory, code: Int, args: Array<Any>, state: Int)
    : UIState(args, state) {

    override fun onEnter(from: AbsState, data: Any?) {
        super.onEnter(from, data)
        if (!outer.player.playerView.isPlaying) {
            outer.player.playerView.resume()
        }
        outer.player.playerView.setPlayRangeEnabled(true)
        outer.player.setAddPivotPointVisible(true)
        outer.player.progressBar.isEnabled = true
        outer.player.progressBar.resetEditStatus()
        if (outer.player.pivotEditorHelper.isInEditState()) {
            outer.player.pivotEditorHelper.onLeave()
        }
    }

}
