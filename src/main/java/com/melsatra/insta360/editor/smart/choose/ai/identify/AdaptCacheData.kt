package com.melsatra.insta360.editor.smart.choose.ai.identify

import com.melsatra.arvbmg.aieditor.MatchInfo

/**
 * Compared by all four fields; both match lists are mutable ArrayLists. galleryWorkKeys is null in
 * a cache saved without it.
 */
data class AdaptCacheData(
    val identifySize: Int,
    val contentData: ArrayList<MatchInfo>,
    val qualityData: ArrayList<MatchInfo>,
    val galleryWorkKeys: List<String>? = null
)
