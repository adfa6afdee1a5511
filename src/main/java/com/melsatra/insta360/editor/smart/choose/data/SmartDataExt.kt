/*
 * Extension helpers that link smart-gallery items (AI content, segments, AI-editor items) to
 * editor project nodes. genProjectNodeData builds a ProjectNodeData for an item and calls
 * linkSmartGalleryItemData. That call sets trim times and viewfinder records on playSaveData and
 * files the records in recordMap. genRecordList supplies those records for AI-editor segments from
 * the work's stored detection JSON. The compare functions match a proxy's originalData against
 * gallery items or segments, and sortGalleryDataIndex renumbers sortNodeIndex against a selection
 * list.
 */
package com.melsatra.insta360.editor.smart.choose.data

import android.util.Range
import android.util.Size

import com.melsatra.arvbmg.aieditor.SegmentInfo
import com.melsatra.insta360.editor.ThumbPathParams
import com.melsatra.insta360.editor.abseditor.Ratio
import com.melsatra.insta360.editor.abseditor.explode.toPoints
import com.melsatra.insta360.editor.abseditor.freecapture.convertToRecords
import com.melsatra.insta360.editor.model.IWorkWrapper
import com.melsatra.insta360.editor.model.ProjectDataCreator
import com.melsatra.insta360.editor.model.data.NodeDataRecordType
import com.melsatra.insta360.editor.model.data.ProjectNodeData
import com.melsatra.insta360.editor.project.data.tryGetRatioAndConstraint
import com.melsatra.insta360.editor.single.model.WorkStatusController
import com.melsatra.insta360.editor.single.player.newPlayer.RecordUtils
import com.melsatra.insta360.editor.single.player.newPlayer.data.PlayerSaveData
import com.melsatra.insta360.editor.smart.choose.ai.getCameraFaceRecord
import com.melsatra.insta360.editor.smart.choose.ai.getCaptureViewType
import com.melsatra.insta360.editor.smart.choose.ai.getDirRecord
import com.melsatra.insta360.editor.smart.choose.ai.getVideoKey
import com.melsatra.insta360.editor.smart.choose.view.ProjectNodeDataProxy
import com.melsatra.insta360.editor.thumb.AppThumbPathGenerator
import com.melsatra.insta360.editor.tinyprogram.base.commonstep.AutoDetectResult
import com.melsatra.insta360.editor.tinyprogram.base.commonstep.TargetTraceResult
import com.melsatra.insta360.editor.utils.kotlind.utils.arrayXMapOf
import com.melsatra.insta360.editor.utils.kotlind.utils.isValid
import com.melsatra.insta360.editor.utils.kotlind.utils.parseJson
import com.melsatra.insta360.frameworks.export.task.single.params.image.IExportImageParams
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.ui.player.IMediaParams
import com.melsatra.insta360.frameworks.ui.player.params.Record
import com.google.gson.Gson

val MediaItemTemplateInfo.originalDur: Long
    get() {
        // Length of the template clip in ms; nothing checks that end is after start.
        return endTimeInMS - startTimeInMS
    }

val MediaItemTemplateInfo.hasSlowDownSpeed: Boolean
    get() {
        // True as soon as any time-scale entry runs below normal speed (factor under 1); a null
        // config or an empty array gives false.
        mediaTemplateInfoConfig?.timeScaleArray?.takeIf { it.isNotEmpty() }
            ?.forEach { if (it.getSpeedFactor() < 1f) return true }
        return false
    }

/**
 * 是否满足模板填入条件
 */
fun isMeetTemplateFillIn(dur: Long, work: IWork?, info: GalleryEditInfo): Boolean = when {
    // A missing work never qualifies.
    work == null -> false
    work.isVideo() -> {
        // A video must reach the minimum duration, and a time-lapse is refused when any part is
        // slowed; e.g. minDuration 3000 with dur 2500 fails. Non-video works always qualify.
        dur >= info.minDuration && !(work.isTimeLapse && info.hasSlowDownSpeed)
    }
    else -> true
}

fun ArrayList<SmartGalleryItemData>.sortGalleryDataIndex(
    clone: ArrayList<SmartGalleryItemData?>, onSmartGallerySegmentNotify: (Int, Any) -> Unit = { _, _ -> }
): List<Int> {

    val sequence = this.asSequence()

    fun indexList(): MutableList<Int> {
        // Gives the positions of items whose sortNodeIndex is non-zero; indexOf returns the first
        // equal element, so equal items share a position.
        return sequence.filter { it.sortNodeIndex != 0 }.map { sequence.indexOf(it) }.toMutableList()
    }

    // Taken before the loop resets the indices, so it holds the previously marked positions.
    val list = indexList()

    sequence.forEachIndexed { index, data ->

        data.sortNodeIndex = 0

        when (data) {
            is AIContentData, is SmartGallerySegmentData -> {}
            else -> {
                // Marks the item with its 1-based position in clone, matched by iWork name; a
                // match at clone[2] gives 3, and no match gives 0.
                data.sortNodeIndex = clone.indexOfFirst { other -> other?.iWork?.name == data.iWork?.name } + 1
            }
        }

        when (data) {
            is SmartGallerySegmentData -> {
                val listSequence = data.list.asSequence()
                val highLightIndexList = mutableListOf<Int>()
                // A sub-item's position is added once if it was marked before and again if it
                // matches now, so a position can appear twice.
                listSequence.forEachIndexed { changeIndex, se ->
                    // 先把原本的高亮索引记录下来
                    if (se.sortNodeIndex > 0) {
                        highLightIndexList.add(changeIndex)
                    }
                    // 找到深选时刻与镜头的对应关系
                    se.sortNodeIndex = clone.indexOfFirst { other -> se.belongToOther(other) } + 1
                    if (se.sortNodeIndex > 0) {
                        // 新的精彩时刻
                        highLightIndexList.add(changeIndex)
                    }
                }
                // The segment takes the smallest positive mark of its sub-items, which is the
                // earliest clone position it covers.
                val segmentSort = listSequence.filter { it.sortNodeIndex > 0 }.minByOrNull { it.sortNodeIndex }?.sortNodeIndex ?: 0
                if (segmentSort > 0) {
                    data.sortNodeIndex = segmentSort
                    // Fires only for segments with at least one match, passing the item position
                    // and a Pair of the segment and its highlight positions.
                    onSmartGallerySegmentNotify(index, data to highLightIndexList)
                }
            }
            else -> {}
        }

    }

    // The result lists old marked positions followed by new ones, so a position marked both times
    // appears twice.
    list.addAll(indexList())

    return list
}

fun PlayerSaveData?.getTimeRange(work: IWork): Range<Long> {
    if (this == null) return Range.create<Long>(0L, work.durationInMs)
    val trimStart = trimStart
    val trimEnd = trimEnd
    // With a work duration of 10000, a trim of 2000..5000 gives [2000, 5000], while trimEnd 12000
    // or trimEnd equal to trimStart gives [0, 10000].
    return when {
        trimStart < 0 || trimEnd > work.durationInMs || trimEnd <= trimStart -> Range.create<Long>(
            0L,
            work.durationInMs
        )
        else -> Range.create<Long>(trimStart, trimEnd)
    }
}

val ProjectNodeData.screenRatioSize: Size
    get() {
        // Reads the first two entries of screenRatio as width and height.
        return Size(playSaveData.screenRatio[0], playSaveData.screenRatio[1])
    }

fun ProjectNodeDataProxy.compareGalleryItem(other: SmartGalleryItemData): Boolean {
    // With no originalData, the check falls back to comparing the iWork name of projectNodeData.
    return originalData?.let {
        when (it) {
            is SmartAIEditorItemData -> {
                // AI items match a segment that belongs to them; any other item matches by work
                // name.
                if (other is SegmentGalleryInfo) {
                    other.belongToOther(it)
                } else {
                    other.iWork.name == it.iWork.name
                }
            }
            is AIContentData -> {
                if (other is SegmentGalleryInfo) {
                    other.belongToOther(it)
                } else {
                    other.iWork.name == it.iWork.name
                }
            }
            is SegmentGalleryInfo -> {
                // For a segment source, the check runs the other way round.
                it.belongToOther(other)
            }
            else -> {
                it.iWork?.name == other.iWork?.name
            }
        }
    } ?: (other.iWork?.name == projectNodeData?.iWork?.name)
}

fun ProjectNodeDataProxy.compareSegmentInfo(se: SegmentInfo): Boolean {
    // Elvis binds tighter than ==, so a missing key is compared as the literal "null" string.
    return originalData?.iWork?.getVideoKey ?: "null" == se.getVideoKey()
}

fun ProjectNodeDataProxy.genProjectNodeData(smartGalleryItemData: SmartGalleryItemData): ProjectNodeData? {
    val renderViewRatio = copy().screenRatio
    val workWrapper = IWorkWrapper(
        smartGalleryItemData.iWork,
        smartGalleryItemData.iWork.copyExtraMetaData(),
        null
    )
    // Creates the node at index 0 with the render ratio taken from a copy of the proxy. If
    // creation fails, linking, duration and create type are skipped and null is returned.
    val projectNodeData = ProjectDataCreator.createProjectNodeDataFromIWorkWrapper(workWrapper, 0, intArrayOf(renderViewRatio.width, renderViewRatio.height))?.apply {
        linkSmartGalleryItemData(smartGalleryItemData)
    }?.apply {
        duration = itemTemplate.originalDur
    }?.apply { createType = smartGalleryItemData.getCreateType() }
    // originalData is replaced even when no node was created, so later compare calls match against
    // this item.
    originalData = smartGalleryItemData
    return projectNodeData
}

fun ProjectNodeData.linkSmartGalleryItemData(smartGalleryItemData: SmartGalleryItemData) {

    // Saved and unsaved variants of big-boom and direct-track share one record type.
    val segmentNodeTypeMap = arrayXMapOf(
        SegmentKey.DIRECTION to NodeDataRecordType.FORWARD,
        SegmentKey.CAMERAFACE to NodeDataRecordType.CAMERAFACE,
        SegmentKey.BIGBOOM to NodeDataRecordType.BIGBOOM,
        SegmentKey.BIGBOOMSAVED to NodeDataRecordType.BIGBOOM,
        SegmentKey.DIRECT_TRACK to NodeDataRecordType.DIRECT_TRACK,
        SegmentKey.DIRECT_TRACK_SAVED to NodeDataRecordType.DIRECT_TRACK
    )

    val captureViewType = when (smartGalleryItemData) {
        is AIContentData -> {
            // Uses the snippet with the highest avgcore; its start in seconds becomes trimStart in
            // ms, e.g. 2.5 becomes 2500.
            val selectContent = smartGalleryItemData.snippetsList.maxByOrNull { it.avgcore }
            if (selectContent != null) {
                playSaveData.trimStart = (selectContent.startTime * 1000L).toLong()
                playSaveData.recordList = selectContent.genRecordList(smartGalleryItemData.iWork, playSaveData.screenRatio)
                selectContent.videoUniqueId.captureViewType
            } else 0
        }
        is SegmentGalleryInfo -> {
            // Only keys declared at or after BIGBOOM in SegmentKey copy the segment's time range
            // into the trim.
            if (smartGalleryItemData.key.ordinal >= SegmentKey.BIGBOOM.ordinal) {
                playSaveData.trimStart = smartGalleryItemData.timeRange.lower
                playSaveData.trimEnd = smartGalleryItemData.timeRange.upper
            }
            playSaveData.recordList = smartGalleryItemData.getRecordList(playSaveData.screenRatio)
            smartGalleryItemData.key.captureType
        }
        is SmartAIEditorItemData -> {
            // Capture type 4 (target tracking) also moves trimStart to the segment start.
            if (smartGalleryItemData.segmentInfo.getCaptureViewType() == 4) {
                playSaveData.trimStart = (smartGalleryItemData.segmentInfo.startTime * 1000L).toLong()
            }
            playSaveData.recordList = smartGalleryItemData.segmentInfo.genRecordList(this.iWork, playSaveData.screenRatio)
            smartGalleryItemData.segmentInfo.videoUniqueId?.captureViewType ?: 0
        }
        else -> 0
    }

    // Records are filed under the type mapped from the SegmentKey whose captureType matches; with
    // no match, recordMap is unchanged.
    if (isValid(playSaveData.recordList)) {
        SegmentKey.values().find { it.captureType == captureViewType }?.let {
            recordMap[segmentNodeTypeMap[it]] = playSaveData.recordList
        }
    }

    // For videos, records restored for the work are kept as SELF. They become the play list only
    // when the steps above produced none.
    if (this.iWork.isVideo) {
        RecordUtils.resumeRecord(this.iWork).let {
            if (isValid(it.recordList)) {
                recordMap[NodeDataRecordType.SELF] = it.recordList
                // 当前没有录制内容时才使用原有的录制内容
                if (!isValid(playSaveData.recordList)) playSaveData.recordList = it.recordList
            }
        }
    }
}

fun SegmentInfo.genRecordList(iWork: IWork, screenRatio: IntArray?): List<Record> {
    // A missing videoUniqueId gives type 0, which yields an empty list.
    val captureViewType = videoUniqueId?.captureViewType ?: 0
    // 4: 目标跟踪, 1: 方向, 2: 人脸
    return when (captureViewType) {
        4, 1, 2 -> {
            WorkStatusController.instance.queryWorkStatus(iWork).run {
                val gson = Gson()
                if (captureViewType == 4) {
                    // The return leaves genRecordList once the trace JSON parses, so the
                    // auto-detect parse below is not reached.
                    parseJson(gson, targetTraceJson, TargetTraceResult::class.java)?.run {
                        // The target whose id matches targetId becomes points, then VIEWFINDER
                        // records using the work's ratio and constraint. No matching target, or a
                        // missing ratio or constraint, gives an empty list.
                        return targetList?.find {
                            it.targetId.toInt() == videoUniqueId?.targetId
                        }?.toPoints()?.let { recordList ->
                            iWork.tryGetRatioAndConstraint(null).let { (ratio, constraint) ->
                                if (ratio != null && constraint != null) {
                                    recordList.convertToRecords(Ratio(ratio[0], ratio[1]), constraint, Record.Type.VIEWFINDER, true)
                                } else null
                            }
                        } ?: arrayListOf()
                    }
                }
                // Type 1 reads direction from the auto-detect JSON, and any other type reaching
                // here takes the face path. JSON that fails to parse gives an empty list.
                parseJson(gson, directDetectJson, AutoDetectResult::class.java)?.let {
                    when (captureViewType) {
                        1 -> it.getDirRecord(iWork, screenRatio)
                        else -> it.getCameraFaceRecord(iWork, screenRatio)
                    }
                } ?: arrayListOf()
            }
        }
        else -> arrayListOf()
    }
}

val SegmentInfo.getStartTimeLong: Long
    get() {
        // Converts seconds to ms, truncated toward zero; e.g. 1.2345 gives 1234.
        return (startTime * 1000).toLong()
    }

fun genSmartThumbPath(iWork: IWork, mediaParams: IMediaParams, exportParams: IExportImageParams): String {
    // AppThumbPathGenerator derives the album thumbnail path from these params.
    return ThumbPathParams(iWork, 90, 0, 256, 256, mediaParams, exportParams).let {
        AppThumbPathGenerator.generateAlbumThumbPath(it)
    }
}
