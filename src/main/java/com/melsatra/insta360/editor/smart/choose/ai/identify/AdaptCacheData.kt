package com.melsatra.insta360.editor.smart.choose.ai.identify

import com.melsatra.arvbmg.aieditor.MatchInfo

/**
 * Compared by all three fields; both lists are mutable ArrayLists.
 */
data class AdaptCacheData(
    val identifySize: Int,
    val contentData: ArrayList<MatchInfo>,
    val qualityData: ArrayList<MatchInfo>
)
