/*
 * Builds a resource editor whose saved state starts from player save data with no edits for the
 * bound work, and which ignores nearly every edit call. Only setViewMode changes anything, by
 * writing into memoryData. The free capture, speed, trim, beauty, style filter, motion blur,
 * filter strength and BGM calls do nothing, and the two delete calls return false.
 */
package com.melsatra.insta360.editor.single.player.goPlayer.adapter

import com.melsatra.insta360.editor.abseditor.BgmStruct
import com.melsatra.insta360.editor.abseditor.EditableWork
import com.melsatra.insta360.editor.abseditor.Section
import com.melsatra.insta360.editor.abseditor.data.BasePersistenceData
import com.melsatra.insta360.editor.abseditor.data.BaseResourceEditor
import com.melsatra.insta360.editor.abseditor.data.IPersistenceData
import com.melsatra.insta360.editor.single.player.newPlayer.RecordUtils
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilter
import com.melsatra.insta360.frameworks.ui.player.params.Record
import com.melsatra.insta360.frameworks.ui.player.params.SpeedSection
import com.melsatra.insta360.frameworks.ui.player.params.ViewMode

class CameraResourceEditor : BaseResourceEditor() {

    /**
     * Casts eWork to IWork twice, so a work that is not an IWork throws ClassCastException here.
     * The unedited save data is logged before it is wrapped together with the work.
     */
    override fun loadPersistence(): IPersistenceData {
        val saveData =
            RecordUtils.createPlayerSaveDataWithoutAnyEdit(eWork as IWork)
        EditableWork.sLogger.fi("[init] saveData = " + saveData)
        return BasePersistenceData(saveData, eWork as IWork)
    }

    override fun saveFreeCapture(useBltFilter: Boolean, useShowWatermark: Boolean) {
        // no opt
    }

    /**
     * This is the only override here that changes state; the mode goes straight into memoryData.
     */
    override fun setViewMode(mode: ViewMode) {
        memoryData.setViewMode(mode)
    }

    override fun addFreeCaptureRecord(record: Record, index: Int) {
    }

    /**
     * Returns false because nothing is ever stored to remove.
     */
    override fun delFreeCaptureRecord(record: Record): Boolean {
        // no opt
        return false
    }

    override fun deleteAllFreeCaptures() {
        // no opt
    }

    override fun addSpeedSection(section: SpeedSection) {
    }

    /**
     * Returns false for the same reason: speed sections are never added.
     */
    override fun delSpeedSection(section: SpeedSection): Boolean {
        return false
    }

    override fun editTrimSection(section: Section) {
    }

    override fun editBeautyLevel(level: Int, markKey: String?) {

    }

    override fun editStyleFilter(filter: StyleFilter, markKey: String?) {

    }

    override fun editMotionBlur(isOpen: Boolean) {

    }

    override fun editFilterStrength(strength: Int, markKey: String?) {

    }

    override fun editBgmStruct(bgm: BgmStruct) {
    }
}
