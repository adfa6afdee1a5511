/*
 * Describes a background-music clip: source, weight, offset and duration, with INVALID meaning no
 * music.
 */
package com.melsatra.insta360.editor.abseditor

data class BgmStruct(var url: String, var weight: Float, var offset: Long, var duration: Long, var id: Long = 0L) {
    companion object {
        var INVALID = BgmStruct("", 0.0f, 0, -1, 0)
    }

    fun isValid(): Boolean {
        // Data-class equality, so any struct with INVALID's exact values counts as invalid.
        return this != INVALID
    }

    /**
     * Offset 500 over duration 2000 gives 0.25, and an invalid struct gives 0.
     */
    val offsetPercent: Float
        get() = if (isValid()) this.offset * 1.0f / this.duration else 0.0f
}
