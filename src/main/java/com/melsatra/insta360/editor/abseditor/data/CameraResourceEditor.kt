/*
 * Builds an editor whose load step wraps unedited save data, with trimEnd set to -1, in
 * NormalData. Only setRatio and setConstraint change memoryData. Every other edit method, and
 * saveToPersistenceData, has an empty body, so those calls leave state as it was. delSpeedSection
 * always reports false.
 */
package com.melsatra.insta360.editor.abseditor.data

import com.melsatra.insta360.editor.abseditor.BgmStruct
import com.melsatra.insta360.editor.abseditor.EditableWork
import com.melsatra.insta360.editor.abseditor.Ratio
import com.melsatra.insta360.editor.abseditor.Section
import com.melsatra.insta360.editor.single.utils.EditorParamUtils
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilter
import com.melsatra.insta360.frameworks.model.viewconstraint.Constraint
import com.melsatra.insta360.frameworks.ui.player.params.Record
import com.melsatra.insta360.frameworks.ui.player.params.SpeedSection
import com.melsatra.insta360.frameworks.ui.player.params.UnitSystem

class CameraResourceEditor : BaseResourceEditor() {

    override fun loadPersistence(): BasePersistenceData {
        // Unlike DefaultResourceEditor.loadPersistence, this neither calls eWork.loadExtraData nor
        // passes the data through RecordUtils.resumeRecord, so the loaded data carries no resumed
        // records.
        val saveData = EditorParamUtils.createPlayerSaveDataWithoutAnyEdit(eWork)
        saveData.trimEnd = -1
        EditableWork.sLogger.fi("[init] saveData = $saveData")
        return NormalData(saveData, eWork)
    }

    override fun editStyleFilter(filter: StyleFilter, tag: String?) {
    }

    override fun editFilterStrength(strength: Int, tag: String?) {
    }

    override fun editBeautyLevel(level: Int, tag: String?) {
    }

    override fun editTrimSection(section: Section) {
    }

    override fun deleteAllFreeCaptures() {
    }

    override fun editBgmStruct(bgm: BgmStruct) {
    }

    override fun setRatio(ratio: Ratio) {
        // No batchSave call follows here, unlike DefaultResourceEditor.setRatio. The new ratio
        // stays only in memoryData.
        memoryData.editRatio(ratio)
    }

    override fun setConstraint(constraint: Constraint) {
        // As with setRatio, the constraint is stored without a batchSave call.
        memoryData.constraint = constraint
    }

    override fun addSpeedSection(section: SpeedSection) {

    }

    override fun delSpeedSection(section: SpeedSection): Boolean {
        // Returns false whatever section is passed, because addSpeedSection never stores a section
        // in this editor.
        return false
    }

    override fun editMotionBlur(b: Boolean) {

    }

    override fun batchAddHighLight(highLights: List<Long>) {
    }

    override fun batchDelHighLight(highLights: List<Long>) {
    }

    override fun clearAllEditEffects() {
    }

    override fun batchAddFreeCaptureRecord(records: List<Record>) {
    }

    override fun batchDelFreeCaptureRecord(record: List<Record>) {
    }

    override fun setDashBoardSpeedEnabled(enable: Boolean) {
    }

    override fun setDashBoardElevationEnabled(enable: Boolean) {
    }

    override fun setDashBoardDirectionEnabled(enable: Boolean) {
    }

    override fun setDashBoardDistanceEnabled(enable: Boolean) {
    }

    override fun setDashBoardGradeEnabled(enable: Boolean) {
    }

    override fun setDashBoardTrackEnabled(enable: Boolean) {
    }

    override fun setDashBoardUnitSystem(unitSystem: UnitSystem) {
    }

    /**
     * Writes nothing into p, so ratio and constraint edits in memoryData are never copied to it
     * here.
     */
    override fun saveToPersistenceData(p: BasePersistenceData) {
    }


}
