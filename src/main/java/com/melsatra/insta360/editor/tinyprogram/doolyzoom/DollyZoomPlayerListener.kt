/*
 * Bridges the video player's loading lifecycle to the dolly zoom activity's UI. Once loading
 * finishes it registers the activity as the rect selector listener and fills in the current and
 * total time labels. Loading status changes show or hide a cancellable loading dialog, and
 * playback failures surface as an error toast carrying the error code and description.
 */
package com.melsatra.insta360.editor.tinyprogram.doolyzoom

import android.content.DialogInterface
import android.widget.TextView
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.frameworks.ui.player.listener.IBasePlayerViewListener
import com.melsatra.insta360.frameworks.ui.player.video.VideoPlayerView
import com.melsatra.insta360.frameworks.ui.view.progressbar.PlayerProgressBar
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast

internal class DollyZoomPlayerListener(private val videoView : VideoPlayerView, val activity: DollyZoomActivity) : IBasePlayerViewListener{
    override fun onLoadingFinish() {
        DollyZoomActivity.sLogger.fi("[onLoadingFinish]")
        // If the selector delegate is null, the activity is simply not registered as its listener.
        activity.playerView.rectSelectorDelegate?.setListener(activity)
        activity.runOnUiThread {
            val mCurrentTime= activity.findViewById<TextView>(R.id.v_currentTime)
            mCurrentTime.text=  PlayerProgressBar.formatTime(0)
            val timeHelper = activity.eWork.timeHelper()
            val mTotalTime = activity.findViewById<TextView>(R.id.v_totalTime)
            // Both trim bounds are converted from source time to media time before subtracting, so
            // the label shows the trimmed length as played rather than the raw source span.
            val videoTotalTime = timeHelper.convertSrcTimeToMediaTime(
                videoView.videoParams.trimEnd) - timeHelper.convertSrcTimeToMediaTime(
                videoView.videoParams.trimStart)
            mTotalTime.text = PlayerProgressBar.formatTime(videoTotalTime)
        }
    }

    override fun onLoadingStatusChanged() {
        DollyZoomActivity.sLogger.fi("[onLoadingStatusChanged] isLoading = " + videoView.isLoading)
        if (videoView.isLoading) {
            // Cancelling the loading dialog finishes the activity, so backing out while loading
            // leaves the screen entirely.
            activity.showLoading(true, DialogInterface.OnCancelListener { activity.finish() })
        } else {
            activity.hideLoading()
        }
    }

    override fun onFail(errorCode: Int, errorDomain: String?, errorDesc: String?) {
        DollyZoomActivity.sLogger.fe("[onFail] errorCode = $errorCode")
        activity.toast(InstaToast.Type.Error,
            "Play Failed, domain: $errorDomain, desc: $errorDesc", errorCode)
    }
}
