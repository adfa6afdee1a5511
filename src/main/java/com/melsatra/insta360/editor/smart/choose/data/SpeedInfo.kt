/*
 * A speed change over a millisecond range, read from JSON through Gson.
 */
package com.melsatra.insta360.editor.smart.choose.data

import com.google.gson.annotations.SerializedName

data class SpeedInfo(
    @SerializedName("factor") private val factor: Float,
    @SerializedName("startTimeInMS") val startTimeInMS: Long,
    @SerializedName("endTimeInMS") val endTimeInMS: Long
) {
    /**
     * Returns the reciprocal of the stored factor, so 2 becomes 0.5. A factor of 0 gives Infinity
     * under float division.
     */
    fun getSpeedFactor(): Float {
        return 1 / factor
    }
}
