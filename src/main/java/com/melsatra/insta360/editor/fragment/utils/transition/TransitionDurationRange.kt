package com.melsatra.insta360.editor.fragment.utils.transition

/**
 * @param maxDuration 和 2000 比较取最小值 ms
 * @param minDuration 单位 ms
 */
data class TransitionDurationRange(val minDuration: Long, val maxDuration: Long)
