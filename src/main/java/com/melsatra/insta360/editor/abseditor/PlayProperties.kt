/*
 * Holds playback values derived from one EditableWork. updateClock stores the current position in
 * source time, converted from media time by the work's time helper, and speedFactor is read from
 * the work once, when the object is built.
 */
package com.melsatra.insta360.editor.abseditor

import com.melsatra.insta360.editor.single.utils.EditorParamUtils

/**
 * 数据驱动封装类
 * 供播放器数据驱动统一参数
 */
class PlayProperties(val work: EditableWork) {
    /**
     * 当前播放位置（srcTime）
     */
    var curPosSrc: Long = 0L

    /**
     * 将媒体时间转换为srcTime并更新当前播放位置
     */
    fun updateClock(mediaTime: Long) {
        this.curPosSrc = work.timeHelper().convertMediaTimeToSrcTime(mediaTime)
    }

    /**
     * 倍速因子
     */
    var speedFactor: Float = EditorParamUtils.getSpeedFactor(work)
}
