/*
 * Adapts a VideoPlayerView to the divider editor's player interface: the shared IPlayerView calls
 * are delegated to basePlayerView, while parameter setting goes straight to the concrete video
 * player.
 */
package com.melsatra.insta360.editor.function.divider

import com.melsatra.insta360.editor.function.base.view.IPlayerView
import com.melsatra.insta360.frameworks.ui.player.video.IPlayVideoParams
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams
import com.melsatra.insta360.frameworks.ui.player.video.VideoPlayerView

class IDividerPlayerViewImp(
    private val playerView: VideoPlayerView,
    private val basePlayerView: IPlayerView
) : IDividerPlayerView, IPlayerView by basePlayerView {

    /**
     * Both parameter objects pass unchanged to playerView.
     */
    override fun setParams(iVideoParams: IVideoParams, playVideoParams: IPlayVideoParams) {
        playerView.setParams(iVideoParams, playVideoParams)
    }

}
