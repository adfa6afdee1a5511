/*
 * Adds setParams to the base player contract, letting the presenter's player wrapper take video
 * and playback parameters together.
 */
package com.melsatra.insta360.editor.function.divider

import com.melsatra.insta360.editor.function.base.view.IPlayerView
import com.melsatra.insta360.frameworks.ui.player.video.IPlayVideoParams
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams

interface IDividerPlayerView : IPlayerView {
    fun setParams(
        videoParams: IVideoParams,
        playVideoParams: IPlayVideoParams
    )
}
