/*
 * Holds one selected segment (camera path points, the section before and after trimming, and an
 * index), which AIModule stores as a JSON array.
 */
package com.melsatra.insta360.editor.abseditor.explode

import com.melsatra.insta360.editor.abseditor.Section
import com.melsatra.insta360.editor.abseditor.freecapture.PointData

data class BigBoomDbStruct(
        // 镜头轨迹
        val pointList: List<PointData>,
        // 原section
        val originSection: Section,
        // 裁剪后section
        val section: Section,
        val index: Int
) {
    // Equality only considers the point list and the original section
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as BigBoomDbStruct

        if (pointList != other.pointList) return false
        if (originSection != other.originSection) return false

        return true
    }

    /**
     * Uses the same two fields as equals. Two structs that differ only in the trimmed section or
     * the index are therefore equal and hash alike, for example in a set.
     */
    override fun hashCode(): Int {
        var result = pointList.hashCode()
        result = 31 * result + originSection.hashCode()
        return result
    }
}
