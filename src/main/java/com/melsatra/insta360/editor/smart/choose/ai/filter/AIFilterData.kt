/*
 * Holds a day range and sort order for the AI filter. The fields are mutable, so copyFromOther can
 * overwrite one instance with another's values. computeTimeRangeNum passes this range to
 * filterValidSize to count identify-result keys.
 */
package com.melsatra.insta360.editor.smart.choose.ai.filter

import android.util.Range

import com.melsatra.insta360.frameworks.model.IWork

data class AIFilterData(
    var startTime: Long,
    var endTime: Long,
    var sortType: LocalSortType = LocalSortType.SHOOT_TIME
) {

    fun getTimeRange(): Array<Long> {
        // Index 0 holds startTime and index 1 holds endTime.
        return Array(2) {
            if (it == 0) startTime else endTime
        }
    }

    fun genRangeTime(): Range<Long> = Range.create(startTime, endTime)

    fun computeTimeRangeNum(data: List<IWork>): Int {
        return filterValidSize(data, Range.create(startTime, endTime))
    }

    fun copyFromOther(other: AIFilterData) {
        startTime = other.startTime
        endTime = other.endTime
        sortType = other.sortType
    }

    override fun equals(other: Any?): Boolean {
        if (other != null && other is AIFilterData) {
            return startTime == other.startTime && endTime == other.endTime && sortType == other.sortType
        }
        // Any value that is not an AIFilterData falls back to identity comparison from Any.
        return super.equals(other)
    }

    override fun hashCode(): Int {
        return startTime.hashCode() or endTime.hashCode() or sortType.hashCode()
    }
}
