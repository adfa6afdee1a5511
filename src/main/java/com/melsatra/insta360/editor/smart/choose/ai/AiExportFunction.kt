/*
 * Extension helpers connect the app's work, status and tracking results to the AI editor library
 * and to the player's Record format. Tracker, auto-detect and direct-track outputs are each turned
 * into StatePoint lists that carry yaw and pitch from the result, plus fov and distance from a
 * view Constraint, and are then wrapped as SMARTTRACK records. The overloads that take a
 * ProjectNodeData or an IWork only resolve the constraint and screen ratio, then delegate to the
 * overload that takes a Constraint. genValidSegmentData filters target-trace and direct-track
 * segments by length, marks the ones found in the saved JSON, merges them, orders them by duration
 * and caps the result for the gallery.
 */
package com.melsatra.insta360.editor.smart.choose.ai

import android.os.Environment
import android.util.Range

import com.melsatra.arvbmg.aieditor.AIEditor
import com.melsatra.arvbmg.aieditor.EditorVideoInfo
import com.melsatra.arvbmg.aieditor.FaceInfo
import com.melsatra.arvbmg.aieditor.MatchInfo
import com.melsatra.arvbmg.aieditor.SegmentInfo
import com.melsatra.arvbmg.bigboom.TrackerData
import com.melsatra.insta360.editor.abseditor.Ratio
import com.melsatra.insta360.editor.abseditor.explode.BigBoomDbStruct
import com.melsatra.insta360.editor.abseditor.explode.endTime
import com.melsatra.insta360.editor.abseditor.explode.startTime
import com.melsatra.insta360.editor.abseditor.explode.toPoint
import com.melsatra.insta360.editor.abseditor.explode.toTraceTargetItem
import com.melsatra.insta360.editor.abseditor.freecapture.convertToRecords
import com.melsatra.insta360.editor.model.data.ProjectNodeData
import com.melsatra.insta360.editor.project.data.tryGetRatioAndConstraint
import com.melsatra.insta360.editor.single.model.data.WorkStatus
import com.melsatra.insta360.editor.single.utils.ViewModeUtils
import com.melsatra.insta360.editor.smart.choose.ai.export.SegmentData
import com.melsatra.insta360.editor.smart.choose.data.SegmentGalleryInfo
import com.melsatra.insta360.editor.smart.choose.data.SegmentKey
import com.melsatra.insta360.editor.tinyprogram.base.commonstep.AutoDetectFrameItem
import com.melsatra.insta360.editor.tinyprogram.base.commonstep.AutoDetectResult
import com.melsatra.insta360.editor.tinyprogram.base.commonstep.TargetTraceResult
import com.melsatra.insta360.editor.tinyprogram.time_shift.task.DirectTrackResult
import com.melsatra.insta360.editor.tinyprogram.time_shift.task.DirectTrackSegment
import com.melsatra.insta360.editor.utils.kotlind.utils.getReal
import com.melsatra.insta360.editor.utils.kotlind.utils.parseJson
import com.melsatra.insta360.editor.utils.kotlind.utils.subListSafe
import com.melsatra.insta360.frameworks.log.Logger
import com.melsatra.insta360.frameworks.model.FileType
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.model.viewconstraint.Constraint
import com.melsatra.insta360.frameworks.ui.player.params.Record
import com.melsatra.insta360.frameworks.ui.player.params.playstate.StatePoint
import com.melsatra.insta360.frameworks.util.FovDistanceUtils
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants
import com.cyvenor.sdk.FaceResult

/**
 * Installs a callback in which only onFinishAllEditor calls c; the other two events are only
 * logged. c receives Any: the MatchInfo on a trimmed, case-insensitive "ok" code, a
 * NullPointerException instance if that MatchInfo is null, or Exception(code) otherwise. Callers
 * must therefore type-check the value. The editor is returned so the call can be chained.
 */
fun AIEditor.callback(c: (Any) -> Unit) : AIEditor {
    val logger = Logger.getLogger("AiEditorCallback")
    setAiEditorCallback(object : AIEditor.IAiEditorCallback {

        override fun onPrepareFile(code: Int, msg: String?) {
            logger.d("onPrepareFile $code")
        }

        override fun onAiEditor(code: Int, msg: String?) {
            logger.d("onAiEditor $code p1 is: $msg")
        }

        override fun onFinishAllEditor(code: String?, matchInfo: MatchInfo?) {
            logger.d("finish all code:$code time:${System.currentTimeMillis()}")
            if (code.getReal()!!.trim().equals("ok", ignoreCase = true)) {
                c(matchInfo ?: NullPointerException())
            } else {
                c(Exception(code))
            }
        }
    })
    return this
}

/**
 * Reads the first play URL; an empty urlsForPlay makes this access throw.
 */
val IWork.getFilePath: String
    get() {
        return urlsForPlay[0]
    }

/**
 * Compares the dot-stripped keys on both sides; a null segmentInfo yields null on the right, so
 * the result is false.
 */
fun IWork.matchSegmentInfo(segmentInfo: SegmentInfo?): Boolean {
    return getVideoKey == segmentInfo?.getVideoKey()
}

/**
 * Keeps the text before the first dot, so "clip.mp4" gives "clip" and "a.b.mp4" gives "a"; a name
 * without a dot is returned whole.
 */
val IWork.getVideoKey: String
    get() {
        return name.split(".")[0]
    }

/**
 * Uses the same first-dot rule as IWork.getVideoKey, and returns "" when the id or key is null, so
 * the two sides can be compared directly.
 */
fun SegmentInfo.getVideoKey(): String {
    return videoUniqueId?.key?.split(".")?.get(0) ?: ""
}

/**
 * Falls back to 0 when videoUniqueId is null.
 */
fun SegmentInfo.getCaptureViewType(): Int {
    return videoUniqueId?.captureViewType ?: 0
}

@Suppress("DEPRECATION")
fun IWork.isVR360() = FileType.VR360 == fileType

/**
 * Combines the work's fixed properties with the segment's trim window and target. fps is truncated
 * by toInt, so 29.97 becomes 29. mediaType stores the enum ordinal, so it depends on FileType's
 * declaration order.
 */
fun IWork.packageVideoInfo(segmentData: SegmentData): EditorVideoInfo {
    val editorVideoInfo = EditorVideoInfo()
    editorVideoInfo.width = width
    editorVideoInfo.height = height
    editorVideoInfo.fps = fps.toInt()
    editorVideoInfo.videoName = name
    editorVideoInfo.videoPath = getFilePath
    editorVideoInfo.mediaType = fileType.ordinal
    editorVideoInfo.videoDuration = durationInMs
    editorVideoInfo.trimStart = segmentData.timeRange.lower.toLong()
    editorVideoInfo.trimEnd = segmentData.timeRange.upper.toLong()
    editorVideoInfo.captureType = segmentData.captureType.toInt()
    editorVideoInfo.targetId = segmentData.targetId.toInt()
    return editorVideoInfo
}

/**
 * Mutates the receiver in place and returns it, so a fresh FaceInfo can be filled in one
 * expression.
 */
fun FaceInfo.copyFromFaceResult(faceResult: FaceResult): FaceInfo {
    age = faceResult.age
    faceQulitity = faceResult.faceQulitity
    gender = faceResult.gender
    left = faceResult.left
    top = faceResult.top
    width = faceResult.width
    height = faceResult.height
    mood = faceResult.mood
    moodConfidence = faceResult.moodConfidence
    return this
}

val AutoDetectResult.validFramesItems: ArrayList<AutoDetectFrameItem>
    get() {
        return exportFrameItems
    }

@Suppress("IfThenToElvis")
fun TrackerData.getRecord(projectNodeData: ProjectNodeData): Record {
    // Derives the constraint from the project's saved screen ratio and view mode, then reuses that
    // same ratio for the record.
    val constraint = ViewModeUtils.getConstraint(projectNodeData.iWork, projectNodeData.playSaveData.screenRatio, projectNodeData.playSaveData.viewModeName)
    return getRecord(constraint, projectNodeData.playSaveData.screenRatio)
}

fun TrackerData.getRecord(constraint: Constraint, screenRatio: IntArray): Record {
    // Produces one point per orientation state: position[0] becomes yaw and position[1] becomes
    // pitch. fov and distance are the same constraint defaults for every point.
    val list = ArrayList<StatePoint>(this.orientationStates.size)
    for (item in this.orientationStates) {
        val point = StatePoint()
        point.time = item.timestamp
        point.yaw = item.position[0].toFloat()
        point.pitch = item.position[1].toFloat()
        point.fov = constraint.defaultFov
        point.distance = constraint.defaultDistance
        list.add(point)
    }
    return Record(Record.Type.SMARTTRACK, screenRatio, constraint.name, list, null)
}

@Suppress("IfThenToElvis")
fun AutoDetectResult.getDirRecord(projectNodeData: ProjectNodeData): List<Record> {
    val constraint = ViewModeUtils.getConstraint(projectNodeData.iWork, projectNodeData.playSaveData.screenRatio, projectNodeData.playSaveData.viewModeName)
    return getDirRecord(constraint, projectNodeData.playSaveData.screenRatio)
}

fun AutoDetectResult.getDirRecord(iWork: IWork, screenRatio: IntArray?) : List<Record> {
    // Returns an empty list when either the ratio or the constraint cannot be resolved for this
    // work.
    val (r, c) = iWork.tryGetRatioAndConstraint(screenRatio)
    return if (r== null || c== null) {
        emptyList()
    }else {
        getDirRecord(c, r)
    }
}


fun AutoDetectResult.getDirRecord(constraint: Constraint, screenRatio: IntArray): List<Record> {
    // Mirrors TrackerData.getRecord but reads dir from each export frame, and always returns a
    // single-record list.
    val list = ArrayList<StatePoint>(this.exportFrameItems.size)

    for (item in this.exportFrameItems) {
        val point = StatePoint()
        point.time = item.time
        point.yaw = item.dir[0].toFloat()
        point.pitch = item.dir[1].toFloat()
        point.fov = constraint.defaultFov
        point.distance = constraint.defaultDistance

        list.add(point)
    }
    // The first point takes the direction of the second one but keeps its own time
    if(list.size > 2) {
        val timeTem = list[0].time
        // The clone keeps the time overwrite below from also changing the second point.
        val first = list[1].clone()
        list[0] = first
        list[0].time = timeTem
    }
    return arrayListOf(Record(Record.Type.SMARTTRACK, screenRatio, constraint.name, list, null))
}

@Suppress("IfThenToElvis")
fun AutoDetectResult.getCameraFaceRecord(projectNodeData: ProjectNodeData) : List<Record> {
    val constraint = ViewModeUtils.getConstraint(projectNodeData.iWork, projectNodeData.playSaveData.screenRatio, projectNodeData.playSaveData.viewModeName)
    return getCameraFaceRecord(constraint, projectNodeData.playSaveData.screenRatio)
}

fun DirectTrackSegment.getRecord(iWork: IWork, screenRatio: IntArray?) : List<Record> {
    // Returns an empty list when the ratio or constraint is unresolved.
    val (tryScreenRatio, tryConstraint) = iWork.tryGetRatioAndConstraint(screenRatio)
    return if (tryScreenRatio != null && tryConstraint != null)
        this@getRecord.getRecord(tryConstraint, tryScreenRatio)
    else
        emptyList()
}

fun DirectTrackSegment.getRecord(constraint: Constraint, screenRatio: IntArray) : List<Record> {
    // screenRatio must hold at least two entries, the width and height parts passed to Ratio.
    return points.map { it.toPoint() }.toList().convertToRecords(
        Ratio(screenRatio[0], screenRatio[1]),
        constraint,
        Record.Type.SMARTTRACK,
        true
    )
}

fun AutoDetectResult.getCameraFaceRecord(iWork: IWork, screenRatio: IntArray?) : List<Record> {
    // Returns an empty list when the ratio or constraint is unresolved.
    val (tryScreenRatio, tryConstraint) = iWork.tryGetRatioAndConstraint(screenRatio)
    return if (tryScreenRatio != null && tryConstraint != null)
        this@getCameraFaceRecord.getCameraFaceRecord(tryConstraint, tryScreenRatio)
    else
        emptyList()
}

fun AutoDetectResult.getCameraFaceRecord(constraint: Constraint, screenRatio: IntArray): List<Record> {
    // Same as getDirRecord but reads cameraFaceDir, so the record follows the camera-facing
    // direction instead of the detected direction.
    val list = ArrayList<StatePoint>(this.exportFrameItems.size)

    for (item in this.exportFrameItems) {
        val point = StatePoint()
        point.time = item.time
        point.yaw = item.cameraFaceDir[0].toFloat()
        point.pitch = item.cameraFaceDir[1].toFloat()
        point.fov = constraint.defaultFov
        point.distance = constraint.defaultDistance

        list.add(point)
    }
    // The first point takes the direction of the second one but keeps its own time
    if(list.size > 2) {
        // The time is saved before the swap because the cloned point carries the second point's
        // time.
        val timeTem = list[0].time
        val first = list[1].clone()
        list[0] = first
        list[0].time = timeTem
    }
    return arrayListOf(Record(Record.Type.SMARTTRACK, screenRatio, constraint.name, list, null))
}

/**
 * Computed once, on first access, by converting the given value with FovDistanceUtils.
 */
val DEF_VR360_DIS by lazy {
    FovDistanceUtils.convertRajawaliDistanceToBmgDistance(790f)
}

val DEF_VR360_FOV by lazy {
    // 56.5 degrees stored in radians, about 0.986.
    Math.toRadians(56.5).toFloat()
}

const val AI_EXPORT_HEIGHT = 608

const val LAST_VERSION = "last_version"

const val IDENTIFY_RESULT_VERSION = "identify_result_version"

val AI_LOG_SHOW by lazy {
    // Always false; lazy only defers creating this constant value.
    false
}

/**
 * Evaluated when the file's top-level properties are initialized, by appending DIR_MAIN and
 * "crashlog/AiLog/" to the external storage root.
 */
val AI_LOG_PATH = Environment.getExternalStorageDirectory().absolutePath + FrameworksAppConstants.Constants.DIR_MAIN + "crashlog/AiLog/"

fun genValidSegmentData(iWork: IWork, status: WorkStatus): List<SegmentGalleryInfo>? {
    // Takes both result objects from the status and then applies the full filtering and ordering.
    return genValidSegmentData(
        status.targetTraceObj,
        status.directTrackObj,
        status,
        iWork
    )
}

fun genValidSegmentData(targetTraceResult: TargetTraceResult?,
                        directTrackObj: DirectTrackResult?,
                        status: WorkStatus,
                        iWork: IWork): List<SegmentGalleryInfo> {
    val targetTraceList = targetTraceResult?.targetList
    val directTrackList = directTrackObj?.segments

    // Returns early when neither source has segments, which also skips JSON parsing.
    if (targetTraceList.isNullOrEmpty() && directTrackList.isNullOrEmpty())
        return emptyList()
    var bigboomSavedList: List<SegmentGalleryInfo> = emptyList()
    var bigBoomSaveData: Array<BigBoomDbStruct>? = null
    // Segments shorter than 2 seconds are skipped
    val validTargetList = targetTraceList?.filter {
        it.endTime() - it.startTime() >= 2000
    }
    if (!validTargetList.isNullOrEmpty()) {
        // The saved selections are parsed at most once; the direct-track branch reuses this array
        // and parses only if this branch did not run.
        bigBoomSaveData = parseJson(status.bigBoomSelectedSegments, Array<BigBoomDbStruct>::class.java)

        bigboomSavedList = validTargetList
            .sortedByDescending { it.endTime() - it.startTime() }
            .map {
                // A segment counts as saved when any stored struct equals its trace item, so the
                // match depends on BigBoomDbStruct equality.
                val saved = bigBoomSaveData?.find { saved -> saved == it.toTraceTargetItem() } != null
                SegmentGalleryInfo(iWork, if (saved) SegmentKey.BIGBOOMSAVED else SegmentKey.BIGBOOM, Range.create(it.startTime(), it.endTime()), it.targetId, it)
            }
    }
    var directSavedList: List<SegmentGalleryInfo> = emptyList()
    // Uses the same 2000 minimum as target segments.
    val validDirectList = directTrackList?.filter {
        it.endTime - it.startTime >= 2000
    }
    if (!validDirectList.isNullOrEmpty()) {
        // Parses here only when no valid target segments triggered the earlier parse.
        if (bigBoomSaveData == null)
            bigBoomSaveData = parseJson(status.bigBoomSelectedSegments, Array<BigBoomDbStruct>::class.java)

        directSavedList = validDirectList
            .sortedByDescending { it.endTime - it.startTime }
            .map {
                val saved = bigBoomSaveData?.find { saved -> saved == it.toTraceTargetItem() } != null
                SegmentGalleryInfo(iWork, if (saved) SegmentKey.DIRECT_TRACK_SAVED else SegmentKey.DIRECT_TRACK, Range.create(it.startTime, it.endTime), it.targetId, it)
            }
    }
    // Target segments go first; each list is sorted on its own but is re-sorted together below.
    val list = ArrayList<SegmentGalleryInfo>()
    list.addAll(bigboomSavedList)
    list.addAll(directSavedList)
    if (list.isEmpty())
        return emptyList()
    // The combined sort interleaves both kinds by duration: a 5000 target segment follows an 8000
    // direct one. The sort is stable, so equal durations keep target segments first. The list is
    // then limited with subListSafe(0, 16).
    return list
        .sortedByDescending { it.timeRange.upper - it.timeRange.lower }
        .subListSafe(0, 16)
}
