/*
 * Declares progress bar operations for a view. resetEditStatus has an empty default, so only views
 * that need it override it.
 */
package com.melsatra.insta360.editor.function.base.view

interface IProgressView {
    fun setProgressFromOutside(time: Long)
    fun updateProgress(time: Long)
    fun initPlayerProgressBar(position: Long)
    fun updateProgressThumbnail(forced: Boolean, renderParamChanged: Boolean)
    fun updateProgressCoverView()
    fun getProgressBarTime(): Long
    fun resetEditStatus() {
        //默认不需要实现
    }
}
