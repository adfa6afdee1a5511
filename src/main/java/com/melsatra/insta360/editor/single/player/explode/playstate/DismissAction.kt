/*
 * A callback that does nothing, for dismissal hooks that need a () -> Unit.
 */
package com.melsatra.insta360.editor.single.player.explode.playstate

internal object DismissAction : () -> Unit {

    override fun invoke() {}
}
