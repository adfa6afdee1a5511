/*
 * Declares player operations in two time bases, media time and source time, with converters
 * between them. initPlayerViewTrimRange has an empty default body, so implementers need not
 * override it.
 */
package com.melsatra.insta360.editor.function.base.view

import com.melsatra.graphicpath.render.engine.Transform

interface IPlayerView {
    fun getVideoTotalDurationByMEDIA(applyTrim: Boolean): Long
    fun getVideoTotalDurationBySRC(applyTrim: Boolean): Long
    fun getVideoCurrentPositionBySRC(): Long
    fun convertSrcTimeToMediaTime(time: Long): Long
    fun convertMediaTimeToSrcTime(time: Long): Long
    fun seekToByMediaDuration(position: Long)
    fun pause()
    fun isPlaying(): Boolean
    fun isPlayerLoading(): Boolean
    fun resume()
    fun initPlayerViewTrimRange(trimStart: Long, trimDuration: Long) {
    }

    fun getCameraTransform(): Transform?
    fun play()
    fun updatePlayPause()
}
