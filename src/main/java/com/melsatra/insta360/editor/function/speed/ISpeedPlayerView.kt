/*
 * Player contract for the speed editor: the base player operations plus setting video and playback
 * parameters together.
 */
package com.melsatra.insta360.editor.function.speed

import com.melsatra.insta360.editor.function.base.view.IPlayerView
import com.melsatra.insta360.frameworks.ui.player.video.IPlayVideoParams
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams

interface ISpeedPlayerView : IPlayerView {
    fun setParams(iVideoParams: IVideoParams, playVideoParams: IPlayVideoParams)
}
