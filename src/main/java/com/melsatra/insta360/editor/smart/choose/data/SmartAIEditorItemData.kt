/*
 * Wraps one SegmentInfo as single-snippet AI content whose trim start is the snippet's start time
 * times 1000, truncated.
 */
package com.melsatra.insta360.editor.smart.choose.data

import com.melsatra.arvbmg.aieditor.SegmentInfo
import com.melsatra.insta360.frameworks.model.IWork

class SmartAIEditorItemData(
        work: IWork,
        val segmentInfo: SegmentInfo
) : AIContentData(work, arrayListOf(segmentInfo)) {
    override fun getTrimStart(): Long = (snippetsList.first().startTime * 1_000).toLong()
}
