/*
 * Adapts a VideoPlayerView to ITrimPlayerView. Every IPlayerView call is delegated to the separate
 * base view, while params and seeking go to videoPlayerView.
 */
package com.melsatra.insta360.editor.function.trim

import com.melsatra.insta360.editor.function.base.view.IPlayerView
import com.melsatra.insta360.frameworks.ui.player.video.IPlayVideoParams
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams
import com.melsatra.insta360.frameworks.ui.player.video.VideoPlayerView

class ITrimPlayerViewImp(private val videoPlayerView: VideoPlayerView, baseVideoPlayerView: IPlayerView) : IPlayerView by baseVideoPlayerView, ITrimPlayerView {

    override fun setParams(videoParams: IVideoParams, playVideoParams: IPlayVideoParams) {
        videoPlayerView.setParams(videoParams, playVideoParams)
    }

    /**
     * Converts the source position with the player's own conversion before seeking, so callers
     * pass source time, not media time.
     */
    override fun seekToBySrcDuration(position: Long) {
        val seekTo = videoPlayerView.convertSrcTimeToMediaTime(position)
        videoPlayerView.seekTo(seekTo)
    }

}
