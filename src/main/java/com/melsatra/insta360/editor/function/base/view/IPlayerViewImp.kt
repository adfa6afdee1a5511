/*
 * Adapts a VideoPlayerView to IPlayerView by plain delegation. Source-time values are derived by
 * passing the player's media-time duration or position through convertMediaTimeToSrcTime.
 * updatePlayPause runs the optional lambda and is a no-op when it is null. initPlayerViewTrimRange
 * is not overridden, so its empty default applies.
 */
package com.melsatra.insta360.editor.function.base.view

import com.melsatra.graphicpath.render.engine.Transform
import com.melsatra.insbase.arlog.Log
import com.melsatra.insta360.frameworks.ui.player.video.VideoPlayerView

class IPlayerViewImp(
    private val playerView: VideoPlayerView,
    private val updatePlayPauseAction: (() -> Unit)?
) :
    IPlayerView {

    override fun getVideoTotalDurationByMEDIA(applyTrim: Boolean): Long =
        playerView.getVideoTotalDuration(applyTrim)

    override fun getVideoTotalDurationBySRC(applyTrim: Boolean): Long =
        playerView.convertMediaTimeToSrcTime(playerView.getVideoTotalDuration(applyTrim))

    override fun getVideoCurrentPositionBySRC(): Long =
        playerView.convertMediaTimeToSrcTime(playerView.getVideoCurrentPosition())

    override fun convertSrcTimeToMediaTime(time: Long): Long {
        // Logs at error level on every conversion call.
        Log.e("VideoPlayerView", "convertSrcTimeToMediaTime playerView:$playerView")
        return playerView.convertSrcTimeToMediaTime(time)
    }

    override fun convertMediaTimeToSrcTime(time: Long): Long {
        Log.e("VideoPlayerView", "convertMediaTimeToSrcTime playerView:$playerView")
        return playerView.convertMediaTimeToSrcTime(time)
    }

    /**
     * The position is in media time, not source time.
     */
    override fun seekToByMediaDuration(position: Long) = playerView.seekTo(position)

    override fun pause() = playerView.pause()

    override fun isPlaying(): Boolean = playerView.isPlaying

    override fun isPlayerLoading(): Boolean = playerView.isLoading

    override fun resume() = playerView.resume()

    override fun getCameraTransform(): Transform? = playerView.cameraTransform

    override fun updatePlayPause() {
        updatePlayPauseAction?.invoke()
    }

    override fun play() {
        playerView.play()
    }
}
