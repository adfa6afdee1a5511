/*
 * Holds the per-media settings of an editing template, filled from JSON, with each property tied
 * by @SerializedName to its JSON key. Most values are nullable, so a null means the JSON gave no
 * value for that setting and the reader must choose what to do. A few have defaults instead: blur
 * on, volume 1f, beauty filter type 0, no text. The transition duration is kept as a String and
 * must be parsed before any arithmetic, while the image display duration is a Long in
 * milliseconds.
 */
package com.melsatra.insta360.editor.smart.choose.data

import com.google.gson.annotations.SerializedName

/**
 * Keys match property names except freeCapture, whose key is "freecapture", so renaming a property
 * leaves the JSON contract unchanged while a key edit breaks it.
 */
data class MediaTemplateInfoConfig constructor(
    // 稳定
    @SerializedName("isStabilizationEnable")
    val isStabilizationEnable: Boolean?,
    // HDR
    @SerializedName("isHDRON")
    val isHDRON: Boolean?,
    // LUT
    @SerializedName("isLUTON")
    val isLUTON: Boolean?,
    // 模糊
    @SerializedName("isBlurON")
    val isBlurON: Boolean = true,
    // 音量
    @SerializedName("volumn")
    val volumn: Float? = 1f,
    // 文字
    @SerializedName("textMedia")
    val textMedia: MediaTextInfo? = null,
    // Transition type
    @SerializedName("transitionType")
    val transitionType: String?,
    // Transition duration
    @SerializedName("transitionDurationInMS")
    val transitionDurationInMS: String?,
    // 是否显示logo
    @SerializedName("showLogo")
    val showLogo: Boolean?,
    // 画面展示比例
    @SerializedName("contentMode")
    val contentMode: String?,
    // 图片素材默认展示时长（毫秒）
    @SerializedName("durationForImageInMS")
    val durationForImageInMS: Long?,
    // 是否开启Drifter优化
    @SerializedName("isDrifterOptimizeON")
    val isDrifterOptimizeON: Boolean?,
    // 是否开启小星球模式
    @SerializedName("isAsteroidMode")
    val isAsteroidMode: Boolean?,
    // 是否开启朝向锁定
    @SerializedName("isDirectionLockEnable")
    val isDirectionLockEnable: Boolean?,
    // 美颜滤镜类型
    @SerializedName("beautifyFilterType")
    val beautifyFilterType: Int = 0,
    // 滤镜ID
    @SerializedName("mm3DLutFilterType")
    val mm3DLutFilterType: String?,
    // 滤镜浓度
    @SerializedName("mm3DLutFilterRatio")
    val mm3DLutFilterRatio: Float?,
    // 视频调整
    @SerializedName("tune")
    val tune: TuneInfo?,
    // 速度配置
    @SerializedName("timeScaleArray")
    val timeScaleArray: List<SpeedInfo>?,
     // 自由拍
    @SerializedName("freecapture")
    val freeCapture: FreeCaptureInfo?
)
