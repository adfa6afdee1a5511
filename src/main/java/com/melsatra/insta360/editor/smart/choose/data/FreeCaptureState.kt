package com.melsatra.insta360.editor.smart.choose.data

import com.google.gson.annotations.SerializedName

/**
 *
 * @property [timeRatio] 当前状态的时间占总时长的比例
 * @property [id] 唯一标识符
 * @property [camera] 当前状态相机描述信息
 */
data class FreeCaptureState(
    @SerializedName("timeRatio") val timeRatio: Float,
    @SerializedName("id") val id: String,
    @SerializedName("camera") val camera: FreeCaptureCameraInfo,
    @SerializedName("entity") val entity: FreeCaptureEntity
)
