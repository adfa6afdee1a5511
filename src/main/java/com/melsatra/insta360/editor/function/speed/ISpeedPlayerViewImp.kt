/*
 * Wraps a VideoPlayerView for the speed editor. IPlayerView calls go to the supplied base
 * implementation by delegation, and setParams forwards both parameter objects to the player view
 * unchanged.
 */
package com.melsatra.insta360.editor.function.speed

import com.melsatra.insta360.editor.function.base.view.IPlayerView
import com.melsatra.insta360.frameworks.ui.player.video.IPlayVideoParams
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams
import com.melsatra.insta360.frameworks.ui.player.video.VideoPlayerView

class ISpeedPlayerViewImp(
    private val videoPlayerView: VideoPlayerView,
    basePlayerView: IPlayerView
) : ISpeedPlayerView, IPlayerView by basePlayerView {

    override fun setParams(iVideoParams: IVideoParams, playVideoParams: IPlayVideoParams) {
        videoPlayerView.setParams(iVideoParams, playVideoParams)
    }

}
