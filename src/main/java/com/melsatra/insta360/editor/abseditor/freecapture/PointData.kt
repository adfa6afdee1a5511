/*
 * Holds one orientation sample: a timestamp, pitch, yaw, pre-roll and optional center position
 * values. Equality and hashing are hand-written so that the array is compared by its contents, and
 * the companion object builds a sample from time and angles alone.
 */
package com.melsatra.insta360.editor.abseditor.freecapture

data class PointData(
    val timestamp: Long,
    val pitch: Float,
    val yaw: Float,
    val preRoll: Float,
    val centerPositionValues: DoubleArray?
) {

    // preRoll takes no part in equality or hashing.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PointData

        if (timestamp != other.timestamp) return false
        if (pitch != other.pitch) return false
        if (yaw != other.yaw) return false
        // Compares the arrays by contents; two null arrays count as equal, but one null and one
        // non-null do not.
        if (centerPositionValues != null) {
            if (other.centerPositionValues == null) return false
            if (!centerPositionValues.contentEquals(other.centerPositionValues)) return false
        } else if (other.centerPositionValues != null) return false

        return true
    }

    override fun hashCode(): Int {
        var result = timestamp.hashCode()
        result = 31 * result + pitch.hashCode()
        result = 31 * result + yaw.hashCode()
        result = 31 * result + (centerPositionValues?.contentHashCode() ?: 0)
        return result
    }

    companion object {
        /**
         * Sets pre-roll to 0f and leaves the position values null.
         */
        fun fromMinimum(
            position: Long,
            pitch: Float,
            yaw: Float
        ) = PointData(position, pitch, yaw, 0f, null)
    }
}
