/*
 * Mirrors an image player's loading state onto its hosting activity, showing or hiding the
 * activity's loading indicator each time the state changes. Contexts that are not a
 * FrameworksActivity are skipped by the safe casts.
 */
package com.melsatra.insta360.editor.single.player.explode

import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity
import com.melsatra.insta360.frameworks.ui.player.image.ImagePlayerView
import com.melsatra.insta360.frameworks.ui.player.listener.IBasePlayerViewListener

class ExplodeImagePlayerListener(
    private val view: ImagePlayerView
) : IBasePlayerViewListener {

    override fun onLoadingStatusChanged() {
        // The cancel listener passed here finishes the whole activity if the loading dialog is
        // cancelled.
        if (view.isLoading) {
            (view.context as? FrameworksActivity)?.showLoading(
                true,
                ExplodeLoadingCancelListener(view.context as FrameworksActivity)
            )
        } else {
            (view.context as? FrameworksActivity)?.hideLoading()
        }
    }

    /**
     * Player failures take no action in this listener.
     */
    override fun onFail(errorCode: Int, domain: String?, desc: String?) {
    }
}
