/*
 * Contract for a playback progress bar that is set up with a duration and then fed play times.
 */
package com.melsatra.insta360.editor.function

interface IProgressView {

    val progressBarTime: Long

    fun initPlayerProgressBar(duration: Long)

    fun updateProgress(playTime: Long)

    fun updateProgressThumbnail(force: Boolean, reseek: Boolean)

    fun updateProgressCoverView()
}
