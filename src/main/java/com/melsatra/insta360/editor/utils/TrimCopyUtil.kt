/*
 * Copies the part of an original work that lies inside a trim range onto a new work, shifting
 * every kept time so that the trim start becomes zero. startTrimCopy first trims the player save
 * data (record state points, speed sections and highlights) and saves it to the new work. It then
 * copies work-status flags and hands each non-empty analysis JSON, with the trim range, to
 * TrimJson. A callback parses the trimmed results with Gson, restores version data from the
 * original and writes the results into the new work status before saving it. A CountDownLatch
 * keeps copyJsons from returning until that callback has run or the JSON read has failed.
 */
package com.melsatra.insta360.editor.utils

import com.melsatra.arvbmg.trimjson.JsonTrimInfo
import com.melsatra.arvbmg.trimjson.JsonTrimType
import com.melsatra.arvbmg.trimjson.TrimJson
import com.melsatra.arvbmg.trimjson.TrimResult
import com.melsatra.insta360.editor.single.model.WorkStatusController
import com.melsatra.insta360.editor.single.player.explode.bigboom.ExplodeTask
import com.melsatra.insta360.editor.single.player.newPlayer.RecordUtils
import com.melsatra.insta360.editor.single.utils.EditorParamUtils
import com.melsatra.insta360.editor.smart.choose.ai.AiMgr
import com.melsatra.insta360.editor.smart.choose.ai.identify.IdentifyResultRepository
import com.melsatra.insta360.editor.tinyprogram.base.commonstep.AutoDetectFrameItem
import com.melsatra.insta360.editor.tinyprogram.base.commonstep.AutoDetectResult
import com.melsatra.insta360.editor.tinyprogram.base.commonstep.ExportResult
import com.melsatra.insta360.editor.tinyprogram.base.commonstep.TargetTraceResult
import com.melsatra.insta360.editor.tinyprogram.time_shift.task.DirectTrackPoint
import com.melsatra.insta360.editor.tinyprogram.time_shift.task.DirectTrackResult
import com.melsatra.insta360.editor.tinyprogram.time_shift.task.DirectTrackSegment
import com.melsatra.insta360.editor.utils.kotlind.utils.getReal
import com.melsatra.insta360.frameworks.log.Logger
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.ui.player.params.Record
import com.melsatra.insta360.frameworks.ui.player.params.SpeedSection
import com.melsatra.insta360.frameworks.ui.player.params.playstate.StatePoint
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils
import com.google.gson.GsonBuilder
import java.util.concurrent.CountDownLatch

/**
 * 将原作品裁剪区间内的播放数据与工作状态json复制到新作品
 */
class TrimCopyUtil(private val originWork: IWork, private val newWork: IWork, private val originTrimStart: Long, private val originTrimEnd: Long) {

    private val sLogger = Logger.getLogger("TrimCopyUtil")

    /**
     * Runs the two steps in order. The second step blocks the calling thread until the JSON trim
     * callback finishes or the read fails.
     */
    fun startTrimCopy() {
        copyPlaySaveData()
        copyJsons()
    }

    private fun copyPlaySaveData() {
        // Loads the original work's saved player data, passing save data built for the original
        // work without any edit as the second argument.
        val playSaveData = RecordUtils.resumeRecord(originWork, EditorParamUtils.createPlayerSaveDataWithoutAnyEdit(originWork))
        //原视频播放状态裁剪
        playSaveData.apply {
            run {
                //1.轨迹裁剪
                val newRecordList = mutableListOf<Record>()
                // Keeps only state points whose time lies in the inclusive range and shifts them
                // in place. With a range of 2000–5000, a point at 3500 becomes 1500 and a point at
                // 6000 is dropped. A record left with no points is removed entirely.
                recordList.forEach { record ->
                    val stateList = mutableListOf<StatePoint>()
                    for (state in record.pointList) {
                        if (originTrimStart <= state.time && originTrimEnd >= state.time) {
                            state.time = state.time - originTrimStart
                            stateList.add(state)
                        }
                    }
                    if (stateList.size > 0) {
                        record.pointList = stateList
                        newRecordList.add(record)
                    }
                }
                recordList = newRecordList
            }
            run {
                val speedSectionList = mutableListOf<SpeedSection>()
                for (speedSection in this.speedSectionList) {
                    // Skips sections that lie wholly outside the range and clamps overlapping ones
                    // to its edges before shifting. With a range of 2000–5000, a section at
                    // 1000–3000 is clamped to 2000–3000 and becomes 0–1000. A section ending
                    // exactly at the trim start is kept with zero length.
                    if (speedSection.endTime < originTrimStart || speedSection.startTime > originTrimEnd)
                        continue;
                    if (speedSection.startTime < originTrimStart)
                        speedSection.startTime = originTrimStart
                    if (speedSection.endTime > originTrimEnd)
                        speedSection.endTime = originTrimEnd
                    speedSection.startTime -= originTrimStart
                    speedSection.endTime -= originTrimStart
                    speedSectionList.add(speedSection)
                }
                this.speedSectionList = speedSectionList
            }
            run {
                val highlightList = mutableListOf<Long>()
                // Highlight times inside the inclusive range are shifted, so with a start of 2000
                // a highlight at 4200 becomes 2200.
                for (highlightTime in this.highlightList) {
                    if (originTrimStart <= highlightTime && originTrimEnd >= highlightTime)
                        highlightList.add(highlightTime - originTrimStart)
                }
                this.highlightList = highlightList
            }
            // The new work's trim spans the whole copied piece, so a range of 2000–5000 gives
            // 0–3000.
            trimStart = 0
            trimEnd = originTrimEnd - originTrimStart
        }
        RecordUtils.saveRecord(newWork, playSaveData)
    }


    /**
     * Trims the analysis JSONs that are stored in the work status through the native TrimJson
     * helper, then saves the new status.
     */
    private fun copyJsons() {
        val jsonMgr = TrimJson()
        val originWs = WorkStatusController.getInstance().queryWorkStatus(originWork)
        val newWs = WorkStatusController.getInstance().queryWorkStatus(newWork)
        //1.状态标记
        newWs.hasOptimizeProtectOffset = originWs.hasOptimizeProtectOffset
        newWs.hasLoadedHighlightPoint = originWs.hasLoadedHighlightPoint
        newWs.hasTrackLookAt = originWs.hasTrackLookAt
        //2.jsons
        val jsonTrimInfoList = mutableListOf<JsonTrimInfo>()
        with(originWs.targetTraceJson) {
            if (!isNullOrEmpty()) {
                // Each info carries its JsonTrimType value, and its name defaults to the type
                // name; the callback later routes results by that name.
                val info = createJsonTrimInfo(JsonTrimType.bigBoom, this, originTrimStart, originTrimEnd)
                jsonTrimInfoList.add(info)
            }
        }
        with(originWs.identifyResultJson) {
            if (!isNullOrEmpty()) {
                // Identify results are kept per name, and each entry becomes its own aiEditor info
                // whose name is replaced by the map key.
                val identifyResultMap = IdentifyResultRepository().getIdentifyResultMap(originWork).second
                if (identifyResultMap != null) {
                    for ((name, jsonStr) in identifyResultMap) {
                        val info = createJsonTrimInfo(JsonTrimType.aiEditor, jsonStr, originTrimStart, originTrimEnd)
                        info.name = name
                        jsonTrimInfoList.add(info)
                    }
                }
            }
        }
        with(originWs.directDetectJson) {
            if (!isNullOrEmpty()) {
                val info = createJsonTrimInfo(JsonTrimType.forword, this, originTrimStart, originTrimEnd)
                jsonTrimInfoList.add(info)
            }
        }
        with(originWs.directTrackJson) {
            if (!isNullOrEmpty()) {
                val info = createJsonTrimInfo(JsonTrimType.timeshift, this, originTrimStart, originTrimEnd)
                jsonTrimInfoList.add(info)
            }
        }

        // Drops entries whose text is null or the literal "null", which is what Gson writes for a
        // null object.
        val filterJsonTrimInfoList = jsonTrimInfoList.filter {
            it.jsonStr != null && it.jsonStr != "null"
        }

        // With nothing to trim, the status is saved holding only the copied flags, and the latch
        // is never created.
        if (filterJsonTrimInfoList.size == 0) {
            WorkStatusController.getInstance().saveWorkStatus(newWork, newWs)
            return
        }
        // A result of 0 is the only value that this code treats as a successful read.
        val readResult = jsonMgr.readJsonList(filterJsonTrimInfoList)

        // The latch has a count of one and is released exactly once, either in the callback or in
        // the read-error branch.
        val cdl = CountDownLatch(1)
        if (readResult == 0) {
            // The callback is registered before startTrim is called, so the result cannot be
            // missed.
            jsonMgr.setTrimJsonCallback(object : TrimJson.ITrimJsonCallback {
                override fun onTrimResult(result: TrimResult) {
                    // serializeSpecialFloatingPointValues lets NaN and Infinity values be written
                    // instead of making toJson throw.
                    val gson = GsonBuilder().serializeSpecialFloatingPointValues().create()
                    val airExportMap = HashMap<String, String>()
                    try {
                        result.videoResultInfos.forEach {
                            if (!it.jsonStr.isNullOrEmpty() && "null" != it.jsonStr) {
                                when {
                                    // The bigBoom name is checked before the aiEditor type. AI
                                    // entries carry custom names, so they are matched by type
                                    // instead of by name.
                                    it.name == JsonTrimType.bigBoom.name -> {
                                        //targetTraceJson
                                        val originJson = gson.fromJson(originWs.targetTraceJson, TargetTraceResult::class.java)
                                        val newJson = gson.fromJson(it.jsonStr, TargetTraceResult::class.java)
                                        // The trimmed trace is written only when the original
                                        // parses. Its version struct is taken from the original,
                                        // and the export parameters are computed again for the new
                                        // work.
                                        if (null != originJson) {
                                            newJson.setVersionStruct(originJson.getVersionStruct())
                                            newWs.targetTraceJson = gson.toJson(newJson)
                                            //导出参数
                                            val exportResult = ExportResult()
                                            exportResult.exportImageParams = ExplodeTask.getExportParams(newWork)
                                            newWs.exportJson = gson.toJson(exportResult)
                                            sLogger.i("trim target trace json")
                                        }
                                    }
                                    it.type == JsonTrimType.aiEditor.value -> {
                                        //identifyResultJson
                                        airExportMap[it.name] = it.jsonStr
                                        sLogger.i("trim Ai Export json${it.name}")
                                    }
                                    it.name == JsonTrimType.forword.name -> {
                                        //directDetectJson
                                        val originJson = gson.fromJson(originWs.directDetectJson, AutoDetectResult::class.java)
                                        val newJson = gson.fromJson(it.jsonStr, AutoDetectResult::class.java)
                                        // The version struct is copied from the original, and the
                                        // frame items are rebuilt from the original's items. With
                                        // a start of 2000, an item at 2600 is kept at time 600
                                        // with its direction and quaternion fields unchanged.
                                        newJson.setVersionStruct(originJson.getVersionStruct())
                                        newJson.exportFrameItems.clear()
                                        if (newJson.exportFrameItems.size == 0) {
                                            sLogger.i("trim Direct Detect exportFrameItems json")
                                            val newList = mutableListOf<AutoDetectFrameItem>()
                                            for (item in originJson.exportFrameItems) {
                                                if (originTrimStart <= item.time && originTrimEnd >= item.time) {
                                                    val newItem = AutoDetectFrameItem(item.time - originTrimStart, item.dir, item.cameraFaceDir, item.dirQ, item.cameraFaceQ)
                                                    newList.add(newItem)
                                                }
                                            }
                                            newJson.exportFrameItems.addAll(newList)
                                        }
                                        newWs.directDetectJson = gson.toJson(newJson)
                                        sLogger.i("trim Direct Detect json")
                                    }
                                    it.name == JsonTrimType.timeshift.name -> {
                                        //directTrackJson
                                        val originJson = gson.fromJson(originWs.directTrackJson, DirectTrackResult::class.java)

                                        // Builds the result directly instead of using the native
                                        // output. Only segments lying wholly inside the range are
                                        // kept, so with a range of 2000–5000 a segment at
                                        // 1500–2500 is dropped. Segment and point times are
                                        // shifted by the trim start.
                                        DirectTrackResult().apply {
                                            version = originJson.version
                                            val newSegments = originJson.segments.filter { _segment ->
                                                _segment.startTime >= originTrimStart && _segment.endTime <= originTrimEnd
                                            }.map { _segment ->
                                                DirectTrackSegment(
                                                    _segment.targetId, _segment.startTime - originTrimStart,
                                                    _segment.endTime - originTrimStart,
                                                    _segment.points.map {
                                                        DirectTrackPoint(
                                                            it.timestamp - originTrimStart, it.rotateQuat)
                                                    },
                                                )
                                            }
                                            // When no segment remains, directTrackJson on the new
                                            // status is left as it was.
                                            if (newSegments.isNotEmpty()) {
                                                segments = newSegments
                                                newWs.directTrackJson = gson.toJson(this)
                                            }
                                        }
                                        sLogger.i("trim direct Track json")
                                    }
                                    else -> {
                                        sLogger.i("error get trim type:${it.name}")
                                    }
                                }
                            }
                        }
                        // All AI results are gathered into one name-to-JSON map and serialized as
                        // a single string, along with an identify version resolved from
                        // AiMgr.curVersion and the stored preference string.
                        if (airExportMap.keys.size > 0) {
                            newWs.identifyVersion = AiMgr.curVersion.getReal(SharedPreferenceUtils.getString("identify_result_version", ""))
                            newWs.identifyResultJson = gson.toJson(airExportMap)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // The status is saved before the latch is counted down, so the waiting thread
                    // resumes only after the save.
                    WorkStatusController.getInstance().saveWorkStatus(newWork, newWs)
                    cdl.countDown()
                }
            })
            jsonMgr.startTrim()
        } else {
            // On a read error the latch is released at once, so the await below does not block.
            sLogger.i("trim read json error:${readResult}")
            cdl.countDown()
        }

        try {
            // Blocks until the callback or the error branch has counted down.
            cdl.await()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Packs one JSON with its type value and trim range. The name is set to the type name, and
     * callers may overwrite it.
     */
    private fun createJsonTrimInfo(type: JsonTrimType, json: String, trimStart: Long, trimEnd: Long): JsonTrimInfo {
        return JsonTrimInfo().also {
            it.jsonStr = json
            it.jsonTrimType = type.value
            it.trimStartTime = trimStart
            it.trimEndTime = trimEnd
            it.name = type.name
        }
    }
}
