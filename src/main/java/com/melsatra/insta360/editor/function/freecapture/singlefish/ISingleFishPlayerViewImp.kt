/*
 * Adapts a VideoPlayerView to ISingleFishPlayerView. The IPlayerView methods are delegated to a
 * separate base implementation, while the three single-fish methods call the wrapped player view
 * directly.
 */
package com.melsatra.insta360.editor.function.freecapture.singlefish

import com.melsatra.insta360.editor.function.base.view.IPlayerView
import com.melsatra.insta360.frameworks.ui.player.params.Record
import com.melsatra.insta360.frameworks.ui.player.video.VideoPlayerView

class ISingleFishPlayerViewImp(
    private val playerView: VideoPlayerView,
    basePlayerView: IPlayerView
) : ISingleFishPlayerView, IPlayerView by basePlayerView {

    override fun resetViewAngle() {
        playerView.resetViewAngle()
    }

    /**
     * Sets the new record list first and then resets the view angle on the same player view.
     */
    override fun applyRecordListEdit(recordList: List<Record>) {
        playerView.setRecordList(recordList)
        playerView.resetViewAngle()
    }

    override fun getCenterPositionValues(): DoubleArray {
        // Maps screen point (0.5, 0.5) onto the sphere and returns that array unchanged.
        return playerView.screenPointToSpherePoint(doubleArrayOf(0.5, 0.5))
    }
}
