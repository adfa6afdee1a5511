/*
 * Gson-mapped orientation that holds yaw, pitch and roll as Int values under JSON keys of the same
 * names.
 */
package com.melsatra.insta360.editor.smart.choose.data

import com.google.gson.annotations.SerializedName

data class FreeCaptureEntity(
    @SerializedName("yaw")
    val yaw: Int,
    @SerializedName("pitch")
    val pitch: Int,
    @SerializedName("roll")
    val roll: Int
)
