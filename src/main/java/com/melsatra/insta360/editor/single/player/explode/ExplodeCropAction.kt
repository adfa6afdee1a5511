/*
 * A zero-argument function object that does nothing when invoked.
 */
package com.melsatra.insta360.editor.single.player.explode

internal object ExplodeCropAction : () -> Unit {
    override fun invoke() = Unit
}
