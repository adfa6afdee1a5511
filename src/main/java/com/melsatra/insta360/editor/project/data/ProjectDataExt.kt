/*
 * Carries editing state from one project node to another and resolves a work's view-mode
 * constraint. replaceRecordList and replaceSpeedList take the old node's saved pov records or
 * speed sections and shift their times by the change in trimStart. They hand these to the new node
 * only when getMediaType puts both nodes in the same media-type group. tryReComputeDuration resets
 * duration from the trim window. The IWork helpers all rest on tryGetRatioAndConstraint, which
 * picks a screen ratio and its default constraint through ViewModeUtils.
 */
package com.melsatra.insta360.editor.project.data

import com.melsatra.insta360.editor.fragment.factory.MediaType
import com.melsatra.insta360.editor.fragment.utils.pov.PovUtil
import com.melsatra.insta360.editor.model.data.NodeDataRecordType
import com.melsatra.insta360.editor.model.data.ProjectNodeData
import com.melsatra.insta360.editor.model.data.copy
import com.melsatra.insta360.editor.single.utils.ViewModeUtils
import com.melsatra.insta360.editor.utils.kotlind.utils.isValid
import com.melsatra.insta360.frameworks.model.FileType
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.model.viewconstraint.Constraint
import com.melsatra.insta360.frameworks.ui.player.params.Record
import com.melsatra.insta360.frameworks.ui.player.params.SpeedSection

// 更换的数据列表
// 例如：更换工程时，修改完pov片段需要延续到新工程上
fun replaceRecordList(old: ProjectNodeData, data: ProjectNodeData): List<Record> {
    val oldMediaType = old.getMediaType()
    val newMediaType = data.getMediaType()
    val sameFactory = arrayListOf(MediaType.PanoramaPhoto, MediaType.PanoramaVideo)
    val oldPlaySaveData = old.playSaveData.copy()
    val newPlaySaveData = data.playSaveData
    // The first clause already requires the old type to be in sameFactory, so the equality also
    // requires the new type to be in it; a panorama-to-plane switch yields an empty list.
    if (oldPlaySaveData.recordList.isValid()
        && sameFactory.contains(oldMediaType)
        && sameFactory.contains(oldMediaType) == sameFactory.contains(newMediaType)
    ) {
        val templatePoints = old.recordMap[NodeDataRecordType.TEMPLATE]
        if (templatePoints.isNullOrEmpty()) {
            return arrayListOf()
        }
        val templateRecord = templatePoints.firstOrNull()
        val curRecord = oldPlaySaveData.recordList.firstOrNull()
        if (templateRecord != null && curRecord != null) {
            val templateList = templateRecord.pointList
            val curList = curRecord.pointList
            // Records carry over only if the first current record's points match the first
            // TEMPLATE record's points; otherwise an empty list is returned.
            if (PovUtil.isSameStatePointList(templateList, curList)) {
                // With an old trimStart of 1000 and a new one of 1500, diff is 500, so a point at
                // 2000 moves to 2500.
                val diff = newPlaySaveData.trimStart - oldPlaySaveData.trimStart
                for (record in oldPlaySaveData.recordList) {
                    for (point in record.pointList) {
                        point.time += diff
                    }
                }
                return oldPlaySaveData.recordList
            }
        }
        return arrayListOf()
    }
    return arrayListOf()
}

fun replaceSpeedList(old: ProjectNodeData, data: ProjectNodeData): List<SpeedSection> {
    val oldMediaType = old.getMediaType()
    val newMediaType = data.getMediaType()
    val sameFactory = arrayListOf(
        MediaType.PanoramaVideo,
        MediaType.SingleFishEyeVideo,
        MediaType.BulletTimeVideo,
        MediaType.PlaneVideo
    )
    val oldPlaySaveData = old.playSaveData.copy()
    val newPlaySaveData = data.playSaveData
    val oleList = oldPlaySaveData.speedSectionList
    // This uses the same gate as replaceRecordList but over the four video types, with no template
    // check.
    if (oleList.isValid()
        && sameFactory.contains(oldMediaType)
        && sameFactory.contains(oldMediaType) == sameFactory.contains(newMediaType)
    ) {
        // Both ends shift together: an old trimStart of 2000 and a new one of 500 give -1500, so a
        // section 3000–4000 becomes 1500–2500.
        val diff = newPlaySaveData.trimStart - oldPlaySaveData.trimStart
        if (diff != 0L) {
            for (section in oleList) {
                section.startTime += diff
                section.endTime += diff
            }
        }
        return oleList
    }
    return arrayListOf()
}

/**
 * Duration becomes trimEnd minus trimStart only when that is positive and no longer than
 * iWork.durationInMs; trim 3000..8000 gives 5000. Otherwise duration is left unchanged.
 */
fun ProjectNodeData.tryReComputeDuration() {
    val curPlaySaveData = this.playSaveData
    val curLength: Long = curPlaySaveData.trimEnd - curPlaySaveData.trimStart
    if (curLength > 0 && curLength <= iWork.durationInMs) {
        duration = curLength
    }
}

/**
 * A null receiver or null iWork gives UnKnown. For video, slow-mo outranks bullet time, which
 * outranks file type. For non-video, subtitle material is checked before file type. Any file type
 * other than UNPANORAMA or FISH_EYE counts as panorama.
 */
fun ProjectNodeData?.getMediaType(): MediaType {
    val iWorkWrapper = this?.iWork
    if (this != null && iWorkWrapper != null) {
        if (iWorkWrapper.isVideo) {
            return if (iWorkWrapper.isSlowMo) {
                MediaType.SlowMoVideo
            } else if (iWorkWrapper.isBulletTime) {
                MediaType.BulletTimeVideo
            } else if (iWorkWrapper.fileType == FileType.UNPANORAMA) {
                MediaType.PlaneVideo
            } else if (iWorkWrapper.fileType == FileType.FISH_EYE) {
                MediaType.SingleFishEyeVideo
            } else {
                MediaType.PanoramaVideo
            }
        } else if (isSubtitleMaterial) {
            return MediaType.SubTitleVideo
        } else {
            if (iWorkWrapper.fileType == FileType.UNPANORAMA) {
                return MediaType.PlanePhoto
            } else if (iWorkWrapper.fileType == FileType.FISH_EYE) {
                return MediaType.SingleFishEyePhoto
            } else {
                return MediaType.PanoramaPhoto
            }
        }
    }
    return MediaType.UnKnown
}

/**
 * Returns an empty string when no constraint is found.
 */
fun IWork.getViewModeName(screenRatio: IntArray): String {
    return tryGetConstraint(screenRatio)?.getName() ?: ""
}

fun IWork.tryGetConstraint(screenRatio: IntArray?): Constraint? {
    return tryGetRatioAndConstraint(screenRatio).second
}

/**
 * A null screenRatio selects the first ratio listed for the work, which may itself be null. A
 * given ratio is returned unchanged even when its constraint falls back to the default ratio's
 * defaultItem.
 */
fun IWork.tryGetRatioAndConstraint(screenRatio: IntArray?): Pair<IntArray?, Constraint?> {
    val workEntity = this
    val screenRatioListWithWork = ViewModeUtils.getScreenRatioListWithWork(workEntity)
    val defaultRatio = screenRatioListWithWork?.firstOrNull()
    if (screenRatio == null) {
        return Pair(
            defaultRatio,
            ViewModeUtils.getConstraintResult(workEntity, defaultRatio)?.defaultItem
        )
    } else {
        var constraint = ViewModeUtils.getConstraintResult(workEntity, screenRatio)?.defaultItem
        if (constraint == null) {
            constraint = if (defaultRatio == null) {
                null
            } else {
                ViewModeUtils.getConstraintResult(workEntity, defaultRatio)?.defaultItem
            }
        }
        return Pair(screenRatio, constraint)
    }
}
