/*
 * Zero-argument action that switches the player's state controller to state 0.
 */
package com.melsatra.insta360.editor.single.player.explode.playstate

class ToIdleStateAction(private val player: NormalStatePlayer) : () -> Unit {
    override fun invoke() {
        player.stateController.switchToState(0)
    }
}
