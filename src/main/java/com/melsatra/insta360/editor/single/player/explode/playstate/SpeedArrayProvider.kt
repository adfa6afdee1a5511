/*
 * Supplies the player's feature-config speed array for its current work, queried anew per call.
 */
package com.melsatra.insta360.editor.single.player.explode.playstate

class SpeedArrayProvider(private val player: NormalStatePlayer) : () -> FloatArray {
    override fun invoke() = player.featureConfig.getSpeedArray(player.eWork)
}
