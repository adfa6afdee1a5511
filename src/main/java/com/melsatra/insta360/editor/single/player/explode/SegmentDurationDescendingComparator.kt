/*
 * Orders ExplodeSegment items longest first by swapping the operands passed to compareValues.
 */
package com.melsatra.insta360.editor.single.player.explode

import java.util.Comparator

// Comparison by duration(desc)
class SegmentDurationDescendingComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o2 as ExplodeSegment).duration(), (o1 as ExplodeSegment).duration())
    }
}
