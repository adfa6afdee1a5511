/*
 * Contract for a video player screen. It exposes the duration and position on two time scales, SRC
 * and MEDIA, converts between them, and offers pause, resume and seeking by MEDIA time.
 */
package com.melsatra.insta360.editor.function

import com.melsatra.graphicpath.render.engine.Transform

interface IPlayerView {

    val videoTotalDurationBySRC: Long

    val videoTotalDurationByMEDIA: Long

    val videoCurrentPositionBySRC: Long

    val isPlayerLoading: Boolean

    val cameraTransform: Transform?

    val isPlaying: Boolean

    fun pause()

    fun resume()

    fun seekToByMediaDuration(mediaPosition: Long)

    fun updatePlayPauseBtn()

    fun convertSrcTimeToMediaTime(srcPosition: Long): Long

    fun convertMediaTimeToSrcTime(mediaPosition: Long): Long
}
