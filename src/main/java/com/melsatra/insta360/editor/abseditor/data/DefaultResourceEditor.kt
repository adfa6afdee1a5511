/*
 * Records edits into memoryData on top of the unedited data built by loadPersistence. Most setters
 * only assign a field. setRatio and setConstraint also call batchSave. Speed-section changes push
 * a SpeedSaveItem to every eWork.configListener. Highlight changes go through
 * checkAndNotifyChange. clearAllEditEffects resets newData to defaults and sends listeners the
 * resulting diff.
 */
package com.melsatra.insta360.editor.abseditor.data

import com.melsatra.insta360.editor.abseditor.BatchSaveItem
import com.melsatra.insta360.editor.abseditor.BgmStruct
import com.melsatra.insta360.editor.abseditor.Ratio
import com.melsatra.insta360.editor.abseditor.Section
import com.melsatra.insta360.editor.abseditor.SpeedSaveItem
import com.melsatra.insta360.editor.single.player.newPlayer.RecordUtils
import com.melsatra.insta360.editor.single.utils.EditorParamUtils
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilter
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilterOriginal
import com.melsatra.insta360.frameworks.model.viewconstraint.Constraint
import com.melsatra.insta360.frameworks.ui.player.params.SpeedSection
import com.melsatra.insta360.frameworks.ui.player.params.UnitSystem

open class DefaultResourceEditor : BaseResourceEditor() {
    override fun loadPersistence(): BasePersistenceData {
        // Runs before the save data is built from eWork, so loading follows that order.
        eWork.loadExtraData()
        val saveData = EditorParamUtils.createPlayerSaveDataWithoutAnyEdit(eWork)
        saveData.trimEnd = -1
        // The value returned by resumeRecord, not the local saveData, is logged and wrapped. The
        // lambda's saveData parameter shadows the local of the same name.
        return RecordUtils.resumeRecord(eWork, saveData).also { saveData ->
            sLogger.fi("[init] saveData = $saveData")
        }.let {
            NormalData(it, eWork)
        }
    }

    override fun editStyleFilter(filter: StyleFilter, tag: String?) {
        memoryData.styleFilter = filter
    }

    override fun editFilterStrength(strength: Int, tag: String?) {
        // Maps the integer strength to a fraction. For example, 70 becomes 0.7f, the same value
        // clearAllEditEffects restores as the default intensity.
        memoryData.styleFilterIntensity = strength / 100F
    }

    override fun editBeautyLevel(level: Int, tag: String?) {
        memoryData.beautyFilterLevel = level
    }

    override fun editTrimSection(section: Section) {
        memoryData.trimSection = section
    }

    override fun editBgmStruct(bgm: BgmStruct) {
        memoryData.bgmStruct = bgm
    }

    override fun setRatio(ratio: Ratio) {
        memoryData.editRatio(ratio)
        batchSave()
    }

    override fun setConstraint(constraint: Constraint) {
        memoryData.constraint = constraint
        batchSave()
    }

    override fun setDashBoardSpeedEnabled(enable: Boolean) {
        // Each dashboard setter copies the current newData settings and changes a single field, so
        // the other toggles and the unit system keep their values.
        memoryData.dashBoardSettings = memoryData.newData.dashBoardSettings.copy(speedOn = enable)
    }

    override fun setDashBoardElevationEnabled(enable: Boolean) {
        memoryData.dashBoardSettings = memoryData.newData.dashBoardSettings.copy(elevationOn = enable)
    }

    override fun setDashBoardDirectionEnabled(enable: Boolean) {
        memoryData.dashBoardSettings = memoryData.newData.dashBoardSettings.copy(directionOn = enable)
    }

    override fun setDashBoardDistanceEnabled(enable: Boolean) {
        memoryData.dashBoardSettings = memoryData.newData.dashBoardSettings.copy(distanceOn = enable)
    }

    override fun setDashBoardGradeEnabled(enable: Boolean) {
        memoryData.dashBoardSettings = memoryData.newData.dashBoardSettings.copy(gradeOn = enable)
    }

    override fun setDashBoardTrackEnabled(enable: Boolean) {
        memoryData.dashBoardSettings = memoryData.newData.dashBoardSettings.copy(trackOn = enable)
    }

    override fun setDashBoardUnitSystem(unit: UnitSystem) {
        memoryData.dashBoardSettings = memoryData.newData.dashBoardSettings.copy(unitSystem = unit)
    }

    override fun addSpeedSection(section: SpeedSection) {
        // The contains check keeps the same section from being added twice. The list is sorted on
        // every call, even when nothing was added.
        if (!memoryData.newData.speedSectionList.contains(section))
            memoryData.newData.speedSectionList.add(section)
        memoryData.newData.speedSectionList.sort()
        // Carries the current motion-blur flag along with the list, so listeners receive both
        // values together.
        val saveItem = SpeedSaveItem(memoryData.newData.speedSectionList, memoryData.newData.isMotionBlur).wrap()
        eWork.configListener.forEach { listener ->
            listener.onDataChange(saveItem)
        }
    }

    override fun delSpeedSection(section: SpeedSection): Boolean {
        // The result is true only when the section was present and removed. Listeners are notified
        // in either case.
        val result = if (memoryData.newData.speedSectionList.contains(section))
            memoryData.newData.speedSectionList.remove(section) else false
        val saveItem = SpeedSaveItem(memoryData.newData.speedSectionList, memoryData.newData.isMotionBlur).wrap()
        eWork.configListener.forEach { listener ->
            listener.onDataChange(saveItem)
        }
        return result
    }

    override fun editMotionBlur(b: Boolean) {
        // Sends no listener update itself. The flag reaches listeners in the next SpeedSaveItem
        // built by addSpeedSection or delSpeedSection.
        memoryData.isMotionBlur = b
    }

    override fun batchAddHighLight(highLights: List<Long>) {
        // Timestamps are appended as given, and listener notification is left to
        // checkAndNotifyChange.
        memoryData.newData.highLightList.addAll(highLights)
        checkAndNotifyChange()
    }

    override fun batchDelHighLight(highLights: List<Long>) {
        // Removes every element equal to any of the given timestamps.
        memoryData.newData.highLightList.removeAll(highLights)
        checkAndNotifyChange()
    }

    override fun clearAllEditEffects() {
        // Keeps the persisted trim section and eWork's stab type and ratio. Everything else is
        // reset: the original filter at 0.7 intensity, beauty level 0, and all dashboard toggles
        // off with metric units.
        val oriData = EditorParamUtils.createPlayerSaveDataWithoutAnyEdit(eWork)
        val newData = NormalData(oriData, eWork)
        newData.trimSection = persistenceData.trimSection
        newData.stabType = eWork.stabType
        newData.styleFilter = StyleFilterOriginal.getInstance()
        newData.styleFilterIntensity = 0.7f
        newData.beautyFilterLevel = 0
        newData.ratio = eWork.ratio
        newData.dashBoardSettings = DashBoardSettings()
        // The diff must be taken before deepCopyTo overwrites newData. In the reverse order both
        // sides would match, and listeners would get no changes.
        val changes = memoryData.newData.diff(newData)
        newData.deepCopyTo(memoryData.newData)
        eWork.configListener.forEach { listener ->
            listener.onDataChange(BatchSaveItem(*changes.toTypedArray()))
        }
        // Logs persistenceData, not the cleared memory data.
        sLogger.fi("[clearAllEditEffects] after clear saveData:$persistenceData")
    }


}
