/*
 * Holds one background-music track's settings: its source, length, cut offset and weight, plus a
 * name and id. The copy method duplicates it.
 */
package com.melsatra.insta360.editor.model.data

class BgmData {
    var bgmUrl: String = "" // Download link
    var bgmDuration: Long = 0 // Time
    var bgmOffset: Long = 0 // Cut offset
    var bgmWeight: Float = 0.0f // Sampling weight
    var bgmName: String = ""
    var bgmId: Long = 0

    /**
     * Builds a new instance field by field. All six values are strings or primitives, so editing
     * the copy never changes this object.
     */
    fun copy(): BgmData {
        return BgmData().apply {
            bgmUrl = this@BgmData.bgmUrl
            bgmDuration = this@BgmData.bgmDuration
            bgmOffset = this@BgmData.bgmOffset
            bgmWeight = this@BgmData.bgmWeight
            bgmName = this@BgmData.bgmName
            bgmId = this@BgmData.bgmId
        }
    }

    override fun toString(): String {
        return "BgmData(bgmUrl='$bgmUrl', bgmDuration=$bgmDuration, bgmOffset=$bgmOffset, bgmWeight=$bgmWeight, bgmName='$bgmName', bgmId=$bgmId)"
    }


}
