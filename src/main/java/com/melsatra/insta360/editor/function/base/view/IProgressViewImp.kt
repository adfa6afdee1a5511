/*
 * Wraps a PlayerProgressBar for IProgressView. initPlayerProgressBar needs video params from the
 * lambda and returns early without them. When a player view was given, it installs a converter
 * that treats progress-bar time as media time and maps it through the player. It then rebuilds the
 * bar at the given position. updateProgressThumbnail limits full thumbnail refreshes to one per
 * 500 ms unless forced.
 */
package com.melsatra.insta360.editor.function.base.view

import android.os.SystemClock
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams
import com.melsatra.insta360.frameworks.ui.player.video.VideoPlayerView
import com.melsatra.insta360.frameworks.ui.view.progressbar.ITimerConverter
import com.melsatra.insta360.frameworks.ui.view.progressbar.PlayerProgressBar

class IProgressViewImp(
    private val playerProgressBar: PlayerProgressBar,
    private val videoPlayerView: VideoPlayerView? = null,
    private val getVideoParams: () -> IVideoParams?
) : IProgressView {
    /**
     * Uptime of the last full thumbnail refresh; starting at 0, the first call takes the full
     * branch unless uptime is under 500 ms.
     */
    private var mLastUpdateProgressThumbnailTime: Long = 0

    override fun setProgressFromOutside(time: Long) {
        //强制更新，
        playerProgressBar.setProgressFromOutside(time, true)
    }

    override fun initPlayerProgressBar(position: Long) {
        val videoParams = getVideoParams.invoke() ?: return
        videoParams.run {
            if (videoPlayerView != null) {
                // isEditingMode is ignored by every method here; only the player's media/source
                // conversion is applied.
                playerProgressBar.setTimerConverter(object : ITimerConverter {
                    override fun getSrcTimeByProgressBarTime(
                        isEditingMode: Boolean,
                        progressBarTime: Long
                    ): Long {
                        return videoPlayerView.convertMediaTimeToSrcTime(progressBarTime)
                    }

                    override fun getMediaTimeByProgressBarTime(
                        isEditingMode: Boolean,
                        progressBarTime: Long
                    ): Long {
                        // Round-trips media to source and back to media through the player's
                        // converters.
                        return videoPlayerView.convertSrcTimeToMediaTime(
                            getSrcTimeByProgressBarTime(
                                isEditingMode,
                                progressBarTime
                            )
                        )
                    }

                    override fun getProgressBarTimeBySrcTime(
                        isEditingMode: Boolean,
                        srcTime: Long
                    ): Long {
                        return videoPlayerView.convertSrcTimeToMediaTime(srcTime)
                    }
                })
            }
            // The old state is torn down before init, so repeated calls rebuild the bar rather
            // than stack on it.
            playerProgressBar.destroy()
            playerProgressBar.init(videoParams, true, position)

            // A negative start position also refreshes the cover view right after init.
            if (position < 0) {
                updateProgressCoverView()
            }
        }
    }

    override fun updateProgressCoverView() {
        playerProgressBar.updateCoverView()
    }

    override fun getProgressBarTime(): Long =
        playerProgressBar.getTime()

    override fun updateProgress(time: Long) {
        playerProgressBar.updateProgress(time)
    }

    override fun updateProgressThumbnail(forced: Boolean, renderParamChanged: Boolean) {
        // Example: with a last full refresh at 10,000, a non-forced call at 10,300 (diff 300)
        // passes renderParamChanged through and keeps the timestamp. A call at 10,600 (diff 600)
        // forces a full refresh and stores 10,600. A forced call always refreshes fully.
        if (!forced && SystemClock.uptimeMillis() - mLastUpdateProgressThumbnailTime <= 500) {
            playerProgressBar.updateProgressThumbnail(renderParamChanged)
        } else {
            playerProgressBar.updateProgressThumbnail(true)
            mLastUpdateProgressThumbnailTime = SystemClock.uptimeMillis()
        }
    }

}
