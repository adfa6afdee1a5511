package com.melsatra.insta360.editor.smart.choose.part

import com.melsatra.arvbmg.aieditor.SegmentInfo
import com.melsatra.arvbmg.aieditor.VideoUniqueId

/**
 * Each instance gets its own new VideoUniqueId, tagged as a highlight segment.
 */
class SegmentHighLight : SegmentInfo() {
    init {
        videoUniqueId = VideoUniqueId().also {
            // capture view type code of a highlight segment
            it.captureViewType = 110
        }
    }
}
