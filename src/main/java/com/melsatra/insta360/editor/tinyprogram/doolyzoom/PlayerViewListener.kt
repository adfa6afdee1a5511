/*
 * Reacts to video playback events on the dolly zoom screen. Play state changes update the
 * keep-screen-on flag and the play button icon; progress and anti-shake calculation progress are
 * mirrored into the UI; reaching the end while tracking ends the run.
 */
package com.melsatra.insta360.editor.tinyprogram.doolyzoom

import android.widget.ImageView
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
import com.melsatra.insta360.frameworks.ui.player.listener.IVideoPlayerViewListener

internal class PlayerViewListener(val activity: DollyZoomActivity ) : IVideoPlayerViewListener{
    override fun onPlayStateChanged() {
        activity!!.runOnUiThread {
            activity.updateKeepScreenOn()
            // The icon shows the action a tap will take: a pause icon while playing, a play icon
            // otherwise.
            val playBtnResId = if (activity.playerView.isPlaying) R.drawable.ic_player_new_pause else R.drawable.ic_tinyprogram_play_btn
            activity.findViewById<ImageView>(R.id.play_btn).setImageResource(playBtnResId)
        }
    }

    override fun onSeekComplete() {
        DollyZoomActivity.sLogger.i("[onSeekComplete] ,curFrameSrc = " + activity.playerView.currentFrameTime
            + ", curPosition=" + activity.playerView.videoCurrentPosition)
    }

    override fun onCompletion() {
        DollyZoomActivity.sLogger.fi("[onCompletion] state = " + activity.stateController.curStateCode)
        // state 2: recording
        if (activity.stateController.curStateCode == DollyZoomActivity.STATE_TRACKING) {
            activity.saveAndStop()
        }
    }

    override fun onCalculateAntiShakeDataProgress(progress: Float) {
        // Progress is scaled by 100 and truncated by toInt, so 0.456 is shown as 45.
        activity.updateLoadingText(FrameworksStringUtils.getInstance()
            .getString(R.string.loading_progress, (progress * 100).toInt()))
    }

    override fun onProgressChanged(currentProgress: Long, maxProgress: Long) {
        activity.runOnUiThread { activity!!.updateUIProgress(currentProgress) }
    }
}
