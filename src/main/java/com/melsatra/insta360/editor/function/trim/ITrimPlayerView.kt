/*
 * Adds two things to the player view contract: setting video and playback params, and seeking by a
 * position given in source time.
 */
package com.melsatra.insta360.editor.function.trim

import com.melsatra.insta360.editor.function.base.view.IPlayerView
import com.melsatra.insta360.frameworks.ui.player.video.IPlayVideoParams
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams

interface ITrimPlayerView : IPlayerView {

    fun setParams(videoParams: IVideoParams, playVideoParams: IPlayVideoParams)

    fun seekToBySrcDuration(position: Long)
}
