/*
 * Holds one timestamped detection sample: direction and camera-facing direction as double arrays,
 * plus two float arrays named as their quaternion forms. Equality and hashing are written by hand
 * so items match on values, not array identity.
 */
package com.melsatra.insta360.editor.tinyprogram.base.commonstep

data class AutoDetectFrameItem(
    val time: Long,
    val dir: DoubleArray,
    val cameraFaceDir: DoubleArray,
    val dirQ: FloatArray,
    val cameraFaceQ: FloatArray
) {
    // Arrays are compared by content, not by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Exact class match plus the cast below means items only compare against other
        // AutoDetectFrameItem instances.
        if (javaClass != other?.javaClass) return false

        other as AutoDetectFrameItem

        if (time != other.time) return false
        if (!dir.contentEquals(other.dir)) return false
        if (!cameraFaceDir.contentEquals(other.cameraFaceDir)) return false
        if (!dirQ.contentEquals(other.dirQ)) return false
        if (!cameraFaceQ.contentEquals(other.cameraFaceQ)) return false

        return true
    }

    override fun hashCode(): Int {
        // Hashes the same five fields equals checks, so equal items hash alike, as HashMap and
        // HashSet need.
        var result = time.hashCode()
        result = 31 * result + dir.contentHashCode()
        result = 31 * result + cameraFaceDir.contentHashCode()
        result = 31 * result + dirQ.contentHashCode()
        result = 31 * result + cameraFaceQ.contentHashCode()
        return result
    }
}
