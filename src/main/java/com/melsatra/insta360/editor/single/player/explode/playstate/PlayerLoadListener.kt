/*
 * Reacts to video player loading events: shows or hides the activity's loading indicator, toasts
 * failures, and on load completion sets up the progress bar and possibly a guide. With or without
 * a guide, invokeFinal runs, directly or from the guide's closing callback, and converts anchors
 * only when the work has them and its saved status lacks hasTrackLookAt.
 */
package com.melsatra.insta360.editor.single.player.explode.playstate

import android.app.Activity
import android.content.Context

import com.melsatra.insta360.editor.isShowedBeginnerGuide
import com.melsatra.insta360.editor.isShowedFovGuide
import com.melsatra.insta360.editor.showFovGuide
import com.melsatra.insta360.editor.showTrackGuide
import com.melsatra.insta360.editor.smart.choose.ai.isVR360
import com.melsatra.insta360.editor.single.model.WorkStatusController
import com.melsatra.insta360.frameworks.model.FileType
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity
import com.melsatra.insta360.frameworks.ui.player.listener.IBasePlayerViewListener
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams
import com.melsatra.insta360.frameworks.ui.player.video.VideoPlayerView
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast

class PlayerLoadListener(private val videoView: VideoPlayerView, private val player: NormalStatePlayer) : IBasePlayerViewListener {
    val context: Context = player.context

    /**
     * Skipped once hasTrackLookAt is saved, so anchors are not converted again on later loads.
     */
    private fun invokeFinal() {
        if (player.eWork.hasAnchorList() && !WorkStatusController.getInstance()
                .queryWorkStatus(player.eWork).hasTrackLookAt) {
            player.checkAnchorList()
        }
    }

    override fun onLoadingFinish() {
        player.sLogger.fi("[onLoadingFinish]")
        // If the context is not an Activity, load completion does nothing, not even invokeFinal.
        if (context is Activity) {
            context.runOnUiThread {
                player.initProgressBar(videoView.videoParams as IVideoParams)
                player.loadingFinished = true

                // Both guides need a non-bullet-time video whose guide was not yet shown; the
                // track guide needs a VR360 work, the FOV guide a fish-eye file.
                val showTrackGuide = player.eWork.isVideo && !player.eWork.isBulletTime && player.eWork.isVR360() && !isShowedBeginnerGuide()
                val showFovGuide = player.eWork.isVideo && !player.eWork.isBulletTime && player.eWork.fileType == FileType.FISH_EYE && !isShowedFovGuide()

                if (showFovGuide || showTrackGuide) {
                    player.stateController.switchToState(10)
                    // Runs when the guide closes: back to state 1, then the anchor check.
                    val finalCallback: () -> Unit = {
                        player.stateController.switchToState(1)
                        invokeFinal()
                    }
                    // When both guides qualify, the track guide is shown; its view is kept on the
                    // player.
                    player.guideView = if (showTrackGuide) {
                        showTrackGuide(context, finalCallback)
                    } else {
                        showFovGuide(context, finalCallback)
                    }
                } else {
                    invokeFinal()
                }
            }
        }
    }

    override fun onLoadingStatusChanged() {
        player.sLogger.fi("[onLoadingStatusChanged] isLoading = ${videoView.isLoading}")
        // Cancelling the loading indicator finishes the activity; contexts that are not a
        // FrameworksActivity show nothing.
        if (videoView.isLoading) {
            (context as? FrameworksActivity)?.showLoading(true) { (context as? FrameworksActivity)?.finish() }
        } else {
            (context as? FrameworksActivity)?.hideLoading()
        }
    }

    /**
     * Logs the error code and toasts the type, domain and description.
     */
    override fun onFail(type: Int, domain: String?, desc: String?) {
        player.sLogger.fe("[onFail] errorCode = $type")
        player.akikoView.singleHelper
            .toast("Play Failed, domain: $domain, desc: $desc", type, InstaToast.Type.Error)
    }
}
