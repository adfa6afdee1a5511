/*
 * Two-way bridge between a work's saved player settings and the editor's persistence state.
 * Construction copies the filter and stabilization settings from the IWork and everything else
 * (trim, background music, dashboard flags, speed sections, records, highlights, ratio, view mode
 * and related toggles) from the PlayerSaveData into the inherited fields. save() reverses the
 * copy. It then persists the work and stores the updated PlayerSaveData through RecordUtils, so
 * edits made to the inherited fields between construction and save() reach storage only when
 * save() runs.
 */
package com.melsatra.insta360.editor.abseditor.data

import com.melsatra.insta360.editor.abseditor.BgmStruct
import com.melsatra.insta360.editor.abseditor.Section
import com.melsatra.insta360.editor.single.player.newPlayer.RecordUtils
import com.melsatra.insta360.editor.single.player.newPlayer.data.PlayerSaveData
import com.melsatra.insta360.frameworks.model.IWork

class NormalData(saveData: PlayerSaveData, w: IWork) :
    BasePersistenceData() {
    val work: IWork = w
    val playSaveData: PlayerSaveData = saveData

    /**
     * The trim bounds and the five music values are grouped into Section and BgmStruct here;
     * save() splits them back into separate PlayerSaveData fields.
     */
    init {
        val start: Long = saveData.trimStart
        val end: Long = saveData.trimEnd
        trimSection = Section(start, end)
        bgmStruct = BgmStruct(
            saveData.bgmUrl,
            saveData.bgmWeight,
            saveData.bgmOffset,
            saveData.bgmDuration,
            saveData.bgmId
        )
        // Filter, LUT, intensity, beauty level and stabilization are read from the work, not from
        // saveData, and save() writes them back to the work.
        stabType = work.getStabType()
        styleFilter = work.getStyleFilter()
        lutFilter = work.getLutFilter()
        styleFilterIntensity = work.getStyleFilterIntensity()
        beautyFilterLevel = work.getBeautyFilterLevel()
        isMotionBlur = saveData.isMotionBlur
        dashBoardSettings = DashBoardSettings(
            saveData.isDashBoardSpeedOn, saveData.isDashBoardElevationOn,
            saveData.isDashBoardDirectionOn, saveData.isDashBoardDistanceOn, saveData.isDashBoardGradeOn,
            saveData.isDashBoardTrackOn, saveData.dashBoardUnitSystem
        )
        ratio = saveData.ratio
        constraintName = saveData.viewModeName
        // The speed sections and records are sorted by their elements' natural order after
        // copying, so they start out ordered whatever order they were saved in. Highlights keep
        // their saved order.
        speedSectionList.addAll(saveData.speedSectionList)
        speedSectionList.sort()
        recordList.addAll(saveData.recordList)
        recordList.sort()
        highLightList.addAll(saveData.highlightList)
        isProtectOffsetOn = saveData.isProtectOffsetOn
        isImageFusionOn = saveData.isImageFusionOn
        recordStabType = saveData.recordStabType
    }

    /**
     * Writes the work-owned settings first, then fills every mirrored PlayerSaveData field, and
     * persists both only at the end.
     */
    public override fun save() {
        work.setStyleFilter(styleFilter)
        work.setLutFilter(lutFilter)
        work.setStyleFilterIntensity(styleFilterIntensity)
        work.setBeautyFilterLevel(beautyFilterLevel)
        work.setStabType(stabType)
        playSaveData.trimStart = trimSection.start
        playSaveData.trimEnd = trimSection.end
        // The work's current duration is stored alongside the trim bounds at save time.
        playSaveData.durationWhenTrim = work.getDurationInMs()
        playSaveData.bgmId = bgmStruct.id
        playSaveData.bgmUrl = bgmStruct.url
        playSaveData.bgmWeight = bgmStruct.weight
        playSaveData.bgmOffset = bgmStruct.offset
        playSaveData.bgmDuration = bgmStruct.duration
        // Clearing before addAll replaces the saved lists instead of appending, so repeated saves
        // do not duplicate sections or records.
        playSaveData.speedSectionList.clear()
        playSaveData.speedSectionList.addAll(speedSectionList)
        playSaveData.recordList.clear()
        playSaveData.recordList.addAll(recordList)
        playSaveData.isMotionBlur = isMotionBlur
        playSaveData.isDashBoardSpeedOn = dashBoardSettings.speedOn
        playSaveData.isDashBoardElevationOn = dashBoardSettings.elevationOn
        playSaveData.isDashBoardDirectionOn = dashBoardSettings.directionOn
        playSaveData.isDashBoardDistanceOn = dashBoardSettings.distanceOn
        playSaveData.isDashBoardGradeOn = dashBoardSettings.gradeOn
        playSaveData.isDashBoardTrackOn = dashBoardSettings.trackOn
        playSaveData.dashBoardUnitSystem = dashBoardSettings.unitSystem
        playSaveData.ratio = ratio
        playSaveData.viewModeName = constraintName
        playSaveData.highlightList = highLightList
        playSaveData.isProtectOffsetOn = isProtectOffsetOn
        playSaveData.isImageFusionOn = isImageFusionOn
        playSaveData.recordStabType = recordStabType
        // The work is saved after its setters have run, and saveRecord comes last so it receives
        // playSaveData with every field updated.
        work.save()
        RecordUtils.saveRecord(work, playSaveData)
    }
}
