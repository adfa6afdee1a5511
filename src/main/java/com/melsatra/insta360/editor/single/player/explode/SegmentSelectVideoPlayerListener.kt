/*
 * Passes playback callbacks to SegmentSelectActivity and posts most of the UI work to the main
 * thread. Play-state changes update keep-screen-on. A finished seek refreshes the trim bar
 * thumbnail. Progress updates the clock, the trim bar and, while a segment is current, the seek
 * bar and start time. Anti-shake progress updates the loading text.
 */
package com.melsatra.insta360.editor.single.player.explode

import com.melsatra.insta360.editor.R
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
import com.melsatra.insta360.frameworks.ui.player.listener.IVideoPlayerViewListener
import com.melsatra.insta360.frameworks.ui.view.progressbar.PlayerProgressBar

class SegmentSelectVideoPlayerListener(private val activity: SegmentSelectActivity) : IVideoPlayerViewListener {


    override fun onPlayStateChanged() {
        activity.runOnUiThread { activity.updateKeepScreenOn() }
    }

    override fun onSeekComplete() {
        SegmentSelectActivity.sLogger.i("[onSeekComplete] ,curFrameSrc = ${activity.playerView.currentFrameTime}, curPosition=${activity.playerView.videoCurrentPosition}")
        activity.runOnUiThread { activity.segmentTrimProgressBar.updateProgressThumbnail() }
    }

    override fun onCalculateAntiShakeDataProgress(progress: Float) {
        // Progress is scaled by 100 and truncated, so 0.456 is shown as 45.
        activity.updateLoadingText(FrameworksStringUtils.getInstance().getString(R.string.loading_progress, (progress * 100).toInt()))
    }

    override fun onProgressChanged(position: Long, length: Long) {
        activity.runOnUiThread {
            activity.curWork.timeHelper().updateClock(position)
            // The trim bar works in source time, so the media position is converted first.
            activity.segmentTrimProgressBar.updateProgress(activity.playerView.convertMediaTimeToSrcTime(position))
            activity.currentSegment?.let {
                // Percentage of the whole work, truncated; for example, position 1500 of 6000
                // gives 25.
                activity.seekBar.progress = (position.toFloat() / activity.curWork.durationInMs * 100).toInt()
                activity.startTimeView.text = PlayerProgressBar.formatTime(position)
            }
        }
    }

    override fun onCompletion() {

    }

}
