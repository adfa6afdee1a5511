/*
 * Serves the duration editor, delegating shared player calls to basePlayerView and sending trim
 * edits to the video player.
 */
package com.melsatra.insta360.editor.function.duration

import com.melsatra.insta360.editor.function.base.view.IPlayerView
import com.melsatra.insta360.frameworks.ui.player.video.VideoPlayerView

class IDurationPlayerViewImp(
    private val videoPlayerView: VideoPlayerView,
    private val basePlayerView: IPlayerView
) : IDurationPlayerView, IPlayerView by basePlayerView {

    /**
     * The play range always starts at 0, so only its end moves.
     */
    override fun editTrimEnd(trimEnd: Long) {
        videoPlayerView.setCustomizedPlayRange(0, trimEnd)
    }

}
