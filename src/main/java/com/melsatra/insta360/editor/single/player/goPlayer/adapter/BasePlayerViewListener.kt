/*
 * Handles the player's loading and failure callbacks for the editor view. When loading finishes,
 * the trim end and duration of the editable work are copied into the player's video params. A
 * UI-thread block then builds the progress bar from those params and resumes playback if the
 * switcher is in state 1. Loading changes show or hide the host's loading dialog, and failures
 * become an error toast.
 */
package com.melsatra.insta360.editor.single.player.goPlayer.adapter

import android.app.Activity
import android.content.DialogInterface
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity
import com.melsatra.insta360.frameworks.ui.player.listener.IBasePlayerViewListener
import com.melsatra.insta360.frameworks.ui.player.video.VideoPlayerView
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast

class BasePlayerViewListener(private val playerView: VideoPlayerView, private val editorView:GoVideoEditorView) :
    IBasePlayerViewListener {
    val context = editorView.context
    override fun onLoadingFinish() {
        GoVideoEditorView.sLogger.fi("[onLoadingFinish]")
        // Nothing happens here unless the context is an Activity, since runOnUiThread needs one.
        if (context is Activity) {
            playerView.videoParams.trimEnd = editorView.editableWork.curTrimSection.end
            playerView.videoParams.durationInMs = editorView.editableWork.durationInMs
            context.runOnUiThread {
                editorView.initProgressBar(playerView.videoParams)
                // 1: play state
                if (editorView.stateSwitcher.curState == 1) {
                    playerView.resume()
                }
            }
        }
    }

    override fun onLoadingStatusChanged() {
        GoVideoEditorView.sLogger.fi("[onLoadingStatusChanged] isLoading = " + playerView.isLoading())
        if (playerView.isLoading) {
            (context as? FrameworksActivity)?.showLoading(true, DialogInterface.OnCancelListener {
                context.finish()
            })
        } else {
            (context as? FrameworksActivity)?.hideLoading()
        }
    }

    override fun onFail(errorCode: Int, domain: String?, desc: String?) {
        GoVideoEditorView.sLogger.fe("[onFail] errorCode = $errorCode")
        editorView.singleHelper.toast("Play Failed, domain: $domain, desc: $desc",
            errorCode, InstaToast.Type.Error)
    }
}
