/*
 * Implements the add-text player view by passing float text lists to the VideoPlayerView, while
 * every IPlayerView member is delegated to basePlayerView.
 */
package com.melsatra.insta360.editor.function.text

import com.melsatra.insta360.editor.function.base.view.IPlayerView
import com.melsatra.insta360.frameworks.ui.player.video.VideoPlayerView
import com.melsatra.insta360.frameworks.ui.player.widget.text.FloatTextData

class IVideoAddTextPlayerViewImp(
    private val videoPlayerView: VideoPlayerView,
    basePlayerView: IPlayerView
) : IVideoAddTextPlayerView, IPlayerView by basePlayerView {

    override fun editTextFloat(floatTextDataList: List<FloatTextData>) {
        videoPlayerView.setFloatTextData(floatTextDataList)
    }
}
