/*
 * Orders ExplodeSegment items by ascending index, casting each compared item to ExplodeSegment.
 */
package com.melsatra.insta360.editor.single.player.explode

import java.util.Comparator

// Comparison by index
class SegmentIndexComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as ExplodeSegment).index, (o2 as ExplodeSegment).index)
    }
}
