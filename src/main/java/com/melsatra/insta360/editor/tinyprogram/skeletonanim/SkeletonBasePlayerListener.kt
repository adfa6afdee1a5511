/*
 * Connects the base player callbacks to the skeleton screen. When loading finishes, it resets the
 * time labels for whichever work is playing. While loading is in progress, it shows a cancellable
 * loading dialog. A playback failure becomes an error toast.
 */
package com.melsatra.insta360.editor.tinyprogram.skeletonanim

import android.content.DialogInterface
import android.widget.TextView
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity
import com.melsatra.insta360.frameworks.ui.player.listener.IBasePlayerViewListener
import com.melsatra.insta360.frameworks.ui.player.video.VideoPlayerView
import com.melsatra.insta360.frameworks.ui.view.progressbar.PlayerProgressBar
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast

class SkeletonBasePlayerListener(
    private val playerView: VideoPlayerView,
    private val activity: SkeletonActivity
) : IBasePlayerViewListener {
    override fun onLoadingFinish() {
        SkeletonActivity.sLogger.fi("[onLoadingFinish]")
        // The label updates are posted to the UI thread because they touch views.
        activity.runOnUiThread {
            // State 5 plays the generated preview instead of the edited work
            val work = if (activity.stateController.curStateCode == SkeletonStateController.STATE_CODE_PREVIEW) {
                activity.previewWork
            } else {
                activity.eWork
            } ?: throw NullPointerException()
            // Current time starts at zero and total time comes from the chosen work's duration in
            // milliseconds, so both labels match the work that just loaded.
            activity.findViewById<TextView>(R.id.v_currentTime).text = PlayerProgressBar.formatTime(0L)
            activity.findViewById<TextView>(R.id.v_totalTime).text = PlayerProgressBar.formatTime(work.durationInMs)
        }
    }

    override fun onLoadingStatusChanged() {
        SkeletonActivity.sLogger.fi("[onLoadingStatusChanged] isLoading = ${playerView.isLoading}")
        if (playerView.isLoading) {
            // Cancelling the loading dialog finishes the activity, so backing out of a load closes
            // the screen.
            activity.showLoading(true, DialogInterface.OnCancelListener {
                activity.finish()
            })
        } else {
            (playerView.context as? FrameworksActivity)?.hideLoading()
        }
    }

    override fun onFail(errorCode: Int, domain: String?, desc: String?) {
        SkeletonActivity.sLogger.fe("[onFail] errorCode = $errorCode")
        // The domain and description go into the toast text, and the error code is passed along
        // with them.
        activity.toast(InstaToast.Type.Error, "Play Failed, domain: $domain, desc: $desc", errorCode)
    }
}
