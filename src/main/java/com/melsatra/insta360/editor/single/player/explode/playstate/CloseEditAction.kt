/*
 * Closes the edit session by dropping the work's pending free-capture edit and then switching the
 * player to state code 0.
 */
package com.melsatra.insta360.editor.single.player.explode.playstate

import com.melsatra.insta360.editor.abseditor.EditableWork

internal class CloseEditAction(
        private val eWork: EditableWork,
        private val player: NormalStatePlayer
) : () -> Unit {

    override fun invoke() {
        eWork.edit().abandonFreeCapture()
        // Code 0 is the paused normal state that NormalStateFactory builds.
        player.stateController.switchToState(0)
    }
}
