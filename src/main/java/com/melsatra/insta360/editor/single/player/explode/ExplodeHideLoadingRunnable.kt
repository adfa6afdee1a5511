/*
 * Hides the activity's loading indicator if the context is a FrameworksActivity, then calls the
 * view's removeListener when it is set.
 */
package com.melsatra.insta360.editor.single.player.explode

import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity

internal class ExplodeHideLoadingRunnable(
    private val owner: ExplodeHideLoadingAction
) : Runnable {

    override fun run() {
        (owner.context as? FrameworksActivity)?.hideLoading()
        owner.view.removeListener?.invoke()
    }
}
