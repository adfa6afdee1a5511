/*
 * Keeps the work's speed-change sections, which are kept in eWork.curSpeedSections and addressed
 * by source time. It looks up sections and speeds at a position, finds the free gap around a time,
 * and deletes or inserts sections through eWork.edit(). Before a section is stored, its speed is
 * scaled by playP.speedFactor.
 */
package com.melsatra.insta360.editor.abseditor.freecapture

import com.melsatra.insta360.editor.abseditor.EditableWork
import com.melsatra.insta360.editor.abseditor.EditableWork.Companion.sLogger
import com.melsatra.insta360.editor.abseditor.IDataHelper
import com.melsatra.insta360.frameworks.ui.player.params.SpeedSection

class SpeedDataHelper(val eWork: EditableWork) : IDataHelper {

    var currentEdit = SpeedSection()

    /**
     * Takes the first section whose range holds the position and returns -1f when none does, so
     * callers must treat negative values as no section.
     */
    fun getSpeedByTime(position: Long): Float {
        val index = eWork.curSpeedSections.indexOfFirst {
            it.timeInRange(position)
        }
        return if (index != -1)
            eWork.curSpeedSections[index].speed
        else
            -1f
    }


    fun findSpeedSection(position: Long) = eWork.curSpeedSections.firstOrNull {
        it.timeInRange(position)
    }

    fun existSectionInPosition(position: Long) = eWork.curSpeedSections.any {
        it.timeInRange(position)
    }

    /**
     * Sections added through addSpeedSection already hold the speed multiplied by speedFactor, so
     * for those this is true when the chosen speed was above 1.
     */
    fun containsAccelerateSpeed(): Boolean {
        return eWork.curSpeedSections.any {
            it.speed > eWork.playP.speedFactor
        }
    }

    /**
     * Gives the gap between neighbouring sections that holds currentSrcTime, bounded by the trim
     * range. Left only moves up to the latest end at or before the time, and right only moves down
     * to the earliest start at or after it. For example, with trim 0..10000, sections 1000..2000
     * and 5000..6000, and time 3000, the result is (2000, 5000).
     */
    fun getCurrentSpeedSectionLimitSrcTime(currentSrcTime: Long): Pair<Long, Long> {
        val trim = eWork.curTrimSection
        var left = trim.start
        var right = trim.end
        eWork.curSpeedSections.forEach {
            if (left + 1 <= it.endTime && currentSrcTime >= it.endTime) {
                left = it.endTime
            }
            if (currentSrcTime <= it.startTime && right > it.startTime) {
                right = it.startTime
            }
        }
        return Pair(left, right)
    }

    /**
     * Returns false when no section covers the time, and otherwise returns the edit's result.
     */
    fun deleteSpeedSection(speedSectionMiddleSrcTime: Long): Boolean {
        sLogger.fi("[deleteSpeedSection] time = $speedSectionMiddleSrcTime")
        val find = eWork.curSpeedSections.find {
            it.timeInRange(speedSectionMiddleSrcTime)
        }
        return if (find != null) {
            sLogger.fi("[deleteSpeedSection] find del= $find")
            eWork.edit().delSpeedSection(find)
        } else
            false
    }

    fun convertSpeedToNative(section: SpeedSection): SpeedSection {
        return SpeedSection().apply {
            this.startTime = section.startTime
            this.endTime = section.endTime
            // 高倍率速度时，需转换成倍数再给到native
            this.speed = section.speed * eWork.playP.speedFactor
        }
    }

    fun addSpeedSection(section: SpeedSection) {
        section.correction()

        sLogger.fi("[addSpeedSection] after correction ,section = $section")

        val tempSection = convertSpeedToNative(section)

        // An overlap is only logged here, and whether the section is added depends only on the gap
        // check below.
        if (!isSectionValid(tempSection)) {
            sLogger.fe("[addSpeedSection] checkValid false,isIntersect with others , curSections = ${eWork.curSpeedSections}")
        }

        sLogger.fi("[addSpeedSection] after convertSpeedToNative ,store = $tempSection")

        if (tempSection.isTimeGapValid()) {
            val clone = tempSection.clone()
            sLogger.fi("[addSpeedSection] clone = $clone")
            eWork.edit().addSpeedSection(clone)
        }

    }

    // 是否有相交的情况
    private fun isSectionValid(section: SpeedSection): Boolean {
        eWork.curSpeedSections.forEach {
            if (isIntersect(it, section)) {
                return false
            }
        }
        return true
    }

    // 两个片段是否相交
    private fun isIntersect(sectionA: SpeedSection, sectionB: SpeedSection): Boolean {
        return (sectionA.timeInRange(sectionB.startTime) || sectionA.timeInRange(sectionB.endTime))
    }
}
