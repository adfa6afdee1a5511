package com.melsatra.insta360.editor.single.player.explode

import com.melsatra.insta360.editor.abseditor.Section

// True when the time lies outside the given section
object OutOfRangeSectionFilter : ((Long, Section) -> Boolean) {
    /**
     * Negates inRange, so true when time falls outside sec.
     */
    override fun invoke(time: Long, sec: Section): Boolean {
        return !sec.inRange(time)
    }
}
