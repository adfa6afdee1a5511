/*
 * Pairs a timestamp with a rotation quaternion and recomputes Euler angles on every read; equality
 * and hashing use the array's contents.
 */
package com.melsatra.insta360.editor.tinyprogram.time_shift.task

import com.melsatra.insbase.joml.Quaternionf
import com.melsatra.insbase.joml.Vector3f

data class DirectTrackPoint(
    val timestamp: Long,
    val rotateQuat: FloatArray
) {
    val pitchYawRoll: FloatArray
        get() {
            // Reads indices 0 to 3, so a shorter array throws; returns the inverted rotation's YXZ
            // Euler angles as x, y, z.
            val vector3f = Quaternionf(
                rotateQuat[0],
                rotateQuat[1],
                rotateQuat[2],
                rotateQuat[3]
            ).invert().getEulerAnglesYXZ(Vector3f())
            return floatArrayOf(vector3f.x, vector3f.y, vector3f.z)
        }

    /**
     * A data class would compare the array by reference, so points with equal values would
     * otherwise differ.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as DirectTrackPoint

        if (timestamp != other.timestamp) return false
        if (!rotateQuat.contentEquals(other.rotateQuat)) return false

        return true
    }

    override fun hashCode(): Int {
        return timestamp.hashCode() * 31 + rotateQuat.contentHashCode()
    }
}
