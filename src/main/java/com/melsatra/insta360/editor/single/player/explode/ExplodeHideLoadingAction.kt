/*
 * When invoked, posts ExplodeHideLoadingRunnable to the view; that runnable reads this action's
 * view and context.
 */
package com.melsatra.insta360.editor.single.player.explode

import android.content.Context

internal class ExplodeHideLoadingAction(
    val view: AkikoExplodePhotoEditorView,
    val context: Context
) : () -> Unit {

    override fun invoke() {
        view.post(ExplodeHideLoadingRunnable(this))
    }
}
