/*
 * Gson-mapped camera field of view and distance, read from JSON fields of the same names.
 */
package com.melsatra.insta360.editor.smart.choose.data

import com.google.gson.annotations.SerializedName

data class FreeCaptureCameraInfo(
    @SerializedName("fov")
    val fov: Double,
    @SerializedName("distance")
    val distance: Double
)
