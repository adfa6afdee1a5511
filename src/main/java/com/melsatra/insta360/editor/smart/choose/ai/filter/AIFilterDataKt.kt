/*
 * Top-level helpers that work on creation times truncated to the day. One sums the identify-result
 * keys of works within a range. The other derives a filter range from a TimeFilterType, treating
 * the first work as the newest.
 */
@file:JvmName("AIFilterDataKt")

package com.melsatra.insta360.editor.smart.choose.ai.filter

import android.util.Range

import androidx.collection.ArraySet

import com.melsatra.insta360.editor.smart.choose.ai.identify.IdentifyResultRepository
import com.melsatra.insta360.editor.utils.kotlind.utils.getPreDayTime
import com.melsatra.insta360.editor.utils.kotlind.utils.holdUntilDay
import com.melsatra.insta360.frameworks.model.IWork

/**
 * 根据时间范围筛选有效 aiData 个数
 */
fun filterValidSize(data: List<IWork>, range: Range<Long>): Int {
    val repository = IdentifyResultRepository()
    var result = 0
    // Both bounds are inclusive, and a work with no key set adds 0.
    data.asSequence().filter {
        range.lower <= it.createTimeHoldDay() && range.upper >= it.createTimeHoldDay()
    }.forEach {
        val keys: ArraySet<String>? = repository.getIdentifyResultKeysList(it).second
        result += keys?.size ?: 0
    }
    return result
}

/**
 * Creation time of the work, truncated to the day.
 */
fun IWork.createTimeHoldDay(): Long = creationTime.holdUntilDay()

/**
 * 根据fastChoose规则计算ai_middle_filter范围
 */
fun TimeFilterType.computeAiFilterData(source: List<IWork>): Range<Long> {
    // An empty source gives 0 for both bounds, so the range is 0 to 0.
    val endTime = source.firstOrNull()?.createTimeHoldDay() ?: 0L
    if (this !== TimeFilterType.ALL) {
        val dayInterval = if (this == TimeFilterType.THREE) 3 else 7
        var startTime = endTime
        val preDayTime = getPreDayTime(endTime, dayInterval)
        for (datum in source) {
            val time = datum.createTimeHoldDay()
            // Moves startTime back while days stay non-increasing and within the getPreDayTime
            // cutoff, and stops once startTime reaches that cutoff.
            if (preDayTime <= time && startTime >= time && startTime > preDayTime) {
                startTime = time
            } else {
                break
            }
        }
        return Range.create(startTime, endTime)
    }
    // ALL spans from the last work's day to the first's, and Range.create throws if the last is
    // later.
    return Range.create(source.lastOrNull()?.createTimeHoldDay() ?: 0L, endTime)
}
