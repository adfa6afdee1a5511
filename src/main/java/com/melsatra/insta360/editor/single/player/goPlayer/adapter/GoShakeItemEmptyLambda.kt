/*
 * A shared no-argument function that does nothing when invoked.
 */
package com.melsatra.insta360.editor.single.player.goPlayer.adapter

import kotlin.jvm.internal.Lambda

internal object GoShakeItemEmptyLambda : Lambda<Unit>(0), () -> Unit{
    override fun invoke() {
    }
}
