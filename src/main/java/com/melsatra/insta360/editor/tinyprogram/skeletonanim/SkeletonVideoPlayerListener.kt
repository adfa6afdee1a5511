/*
 * Drives the skeleton screen from video playback. Each progress tick updates the work's clock and
 * the progress UI. During tracking, it saves and stops once the limit set by
 * SkeletonGestureListener is reached or playback completes. Play state changes refresh
 * keep-screen-on, and anti-shake progress becomes loading text.
 */
package com.melsatra.insta360.editor.tinyprogram.skeletonanim

import com.melsatra.insta360.editor.R
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
import com.melsatra.insta360.frameworks.ui.player.listener.IVideoPlayerViewListener

class SkeletonVideoPlayerListener(
    private val activity: SkeletonActivity
) : IVideoPlayerViewListener {

    override fun onProgressChanged(position: Long, length: Long) {
        activity.runOnUiThread {
            activity.eWork.timeHelper().updateClock(position)
            activity.updateUIProgress(position)
            val currentState = activity.stateController.curStateCode
            // While tracking (state 2), stop once the limit position is reached
            if (currentState == SkeletonActivity.STATE_TRACKING && activity.eWork.timeHelper().convertMediaTimeToSrcTime(position) >= activity.limitPosition) {
                activity.saveAndStop()
            }
        }
    }

    override fun onPlayStateChanged() {
        activity.runOnUiThread {
            activity.updateKeepScreenOn()
        }
    }

    override fun onSeekComplete() {
        SkeletonActivity.sLogger.i("[onSeekComplete] ,curFrameSrc = ${activity.playerView.currentFrameTime}, curPosition=${activity.playerView.videoCurrentPosition}")
    }

    override fun onCompletion() {
        val state = activity.stateController.curStateCode
        SkeletonActivity.sLogger.fi("[onCompletion] state = $state")
        // Tracking that reaches the end of playback before the limit is also saved here.
        if (state == SkeletonActivity.STATE_TRACKING) {
            activity.saveAndStop()
        }
    }

    override fun onCalculateAntiShakeDataProgress(progress: Float) {
        activity.updateLoadingText(
            FrameworksStringUtils.getInstance().getString(
                R.string.loading_progress,
                (progress * 100).toInt()
            )
        )
    }

}
