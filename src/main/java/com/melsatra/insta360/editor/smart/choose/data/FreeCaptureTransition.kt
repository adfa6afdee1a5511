package com.melsatra.insta360.editor.smart.choose.data

import com.google.gson.annotations.SerializedName

/**
 *
 * @property [func] 转移方案
 * @property [fromState] 源状态
 * @property [toState] 目标状态
 */
data class FreeCaptureTransition(
    @SerializedName("func") val func: String,
    @SerializedName("fromState") val fromState: String,
    @SerializedName("toState") val toState: String
)
