/*
 * Restores a saved selection onto a segment. When the segment's trace-target form equals a saved
 * entry, the first such entry's index and trim bounds are copied onto it. With no saved array or
 * no match, the segment is left unchanged.
 */
package com.melsatra.insta360.editor.single.player.explode

import com.melsatra.insta360.editor.abseditor.explode.BigBoomDbStruct
import com.melsatra.insta360.editor.abseditor.explode.toTraceTargetItem

class SelectedSegmentRestorer(val selectedSegments: Array<BigBoomDbStruct>?) : (ExplodeSegment) -> Unit {
    override fun invoke(segment: ExplodeSegment) {
        val matchingOne = selectedSegments?.find { it == segment.toTraceTargetItem() }
        if (matchingOne != null) {
            segment.selected = true
            segment.index = matchingOne.index
            segment.trimSection.start = matchingOne.section.start
            segment.trimSection.end = matchingOne.section.end
        }
    }
}
