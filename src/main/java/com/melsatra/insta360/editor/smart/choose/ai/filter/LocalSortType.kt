/*
 * Pairs each sort option's string resource with a SortType. RANDOM maps to score and LENS_DURATION
 * to duration.
 */
package com.melsatra.insta360.editor.smart.choose.ai.filter

import androidx.annotation.StringRes

import com.melsatra.arvbmg.aieditor.SortType
import com.melsatra.insta360.editor.R

enum class LocalSortType(@StringRes val id: Int, val type: SortType) {
    SHOOT_TIME(R.string.sort_by_shooting_time, SortType.shootingTime),
    RANDOM(R.string.sort_by_random, SortType.score),
    LENS_DURATION(R.string.sort_by_smart, SortType.duration)
}
