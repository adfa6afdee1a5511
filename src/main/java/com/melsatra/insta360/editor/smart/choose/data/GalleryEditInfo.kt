/*
 * Holds a minimum clip duration and a slow-speed flag, comparing instances by both values.
 */
package com.melsatra.insta360.editor.smart.choose.data

data class GalleryEditInfo(
    /**
     * 最小片段时长
     */
    var minDuration: Long,

    /**
     * 是否有慢速片段
     */
    var hasSlowDownSpeed: Boolean
) {
    override fun equals(other: Any?): Boolean {
        if (other != null && other is GalleryEditInfo) {
            return minDuration == other.minDuration && hasSlowDownSpeed == other.hasSlowDownSpeed
        }
        return super.equals(other)
    }

    override fun hashCode(): Int {
        // Bitwise-ORs both field hashes, so instances that equals matches always hash alike.
        return minDuration.hashCode() or hasSlowDownSpeed.hashCode()
    }
}
