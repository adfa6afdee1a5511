/*
 * Predicate that passes a tracker segment only when its duration() is at least 2000.
 */
package com.melsatra.insta360.editor.single.player.explode

import com.melsatra.arvbmg.bigboom.TrackerData
import com.melsatra.insta360.editor.abseditor.explode.duration

object LongSegmentFilter : (TrackerData) -> Boolean {
    override fun invoke(segment: TrackerData): Boolean {
        return segment.duration() >= 2000
    }
}
