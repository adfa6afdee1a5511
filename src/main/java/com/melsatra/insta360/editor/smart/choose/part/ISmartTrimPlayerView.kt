/*
 * Adds smart-trim controls to the player view: aspect and music editing, play and trim ranges as
 * offsets into the source video, seeking and volume.
 */
package com.melsatra.insta360.editor.smart.choose.part

import com.melsatra.insta360.editor.function.base.view.IPlayerView

interface ISmartTrimPlayerView : IPlayerView {
    fun editAspect()

    fun editBmg()

    /** 播放范围（偏移原视频） */
    fun setPlayRange(startOffset: Long, endOffset: Long)

    /** 裁剪范围(offset) */
    fun editTrimStart(trimStartOffset: Long)

    /** 裁剪范围(offset) */
    fun editTrimEnd(trimEndOffset: Long)

    fun seekToBySrcDuration(srcProgress: Long)

    fun setVolume(volume: Float)
}
