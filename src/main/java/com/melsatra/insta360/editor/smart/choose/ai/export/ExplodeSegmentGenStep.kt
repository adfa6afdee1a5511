/*
 * Turns a target-tracking result into export segments for explode and direct-track saves. run gets
 * segments for the work from genValidSegmentData and keeps only those keyed BIGBOOMSAVED or
 * DIRECT_TRACK_SAVED. It maps each one to a SegmentData whose key and output folder join a prefix
 * with the target id. When AI_LOG_SHOW is set, it also rewrites a text log for the work that lists
 * each segment. A null input, no matching segments, an exception or an interrupt all give null
 * instead of a list.
 */
package com.melsatra.insta360.editor.smart.choose.ai.export

import android.util.Range
import com.melsatra.insta360.editor.dagtask.task.AbsStep
import com.melsatra.insta360.editor.dagtask.task.DagTask
import com.melsatra.insta360.editor.single.model.WorkStatusController
import com.melsatra.insta360.editor.single.utils.EditorPathUtils
import com.melsatra.insta360.editor.smart.choose.ai.AI_LOG_PATH
import com.melsatra.insta360.editor.smart.choose.ai.AI_LOG_SHOW
import com.melsatra.insta360.editor.smart.choose.ai.genValidSegmentData
import com.melsatra.insta360.editor.smart.choose.data.SegmentKey
import com.melsatra.insta360.editor.tinyprogram.base.commonstep.TargetTraceResult
import com.melsatra.insta360.frameworks.log.Logger
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.util.FileUtils
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class ExplodeSegmentGenStep(private val work: IWork, task: DagTask) :
    AbsStep<TargetTraceResult, MutableList<SegmentData>>(task) {

    private val logger = Logger.getLogger(javaClass)
    override fun getStepExecutor(): ExecutorService {
        return Executors.newSingleThreadExecutor()
    }

    override fun getName(): String {
        return "ExplodeSegmentGenStep_${work.name}"
    }

    override fun run(data: TargetTraceResult?): MutableList<SegmentData>? {
        if (data == null) {
            logger.d(
                "run targetTraceResult is null"
            )
            return null
        }
        val explodeExportSegmentPath = EditorPathUtils.getExplodeSegmentExportPath(work)

        // The work status is read once, and both it and its directTrackObj go into
        // genValidSegmentData.
        val workStatus = WorkStatusController.getInstance().queryWorkStatus(work)
        val validSegments = genValidSegmentData(
            data,
            workStatus.directTrackObj,
            workStatus,
            work
        ).filter {
            // Only these two saved kinds pass, and any other key from genValidSegmentData is
            // dropped here.
            it.key == SegmentKey.BIGBOOMSAVED || it.key == SegmentKey.DIRECT_TRACK_SAVED
        }

        if (validSegments.isEmpty()) {
            logger.d("valid segments is null or empty")
            return null
        }

        // The prefix is "target" for BIGBOOMSAVED and "DirectTrack" otherwise. So target id 7 with
        // BIGBOOMSAVED gives the key "target7" and a path of the explode segment export path, then
        // "target7", then a separator. The prefix is worked out twice, so the key and the path
        // must be changed together.
        val segments = validSegments.map {
            SegmentData(
                work.name,
                EditorPathUtils.getExplodeFrameDir(work),
                (if (it.key == SegmentKey.BIGBOOMSAVED) "target" else "DirectTrack") + it.targetId,
                "$explodeExportSegmentPath${if (it.key == SegmentKey.BIGBOOMSAVED) "target" else "DirectTrack"}${it.targetId}${File.separator}",
                Range(it.timeRange.lower, it.timeRange.upper),
                it.key.captureType,
                it.targetId,
                it.originalData
            )
        }.toMutableList()

        if (segments.isEmpty()) {
            return null
        }


        if (AI_LOG_SHOW) {
            val explodeLogDir = "$AI_LOG_PATH" + "explodeIdentify/"

            FileUtils.createDirectoryIfNeeded(explodeLogDir)
            val logFileName = "${work.name}大爆炸识别记录.txt"
            val file = File(explodeLogDir, logFileName)
            // Deleting any old file first means the appendText calls below start from empty, so
            // the log shows only this run.
            file.apply {
                if (exists())
                    delete()
            }

            // Each segment adds two lines: its target id, time range, capture type and key, then a
            // divider line.
            segments.forEach {

                file.appendText("targetID 是${it.targetId} 时间范围是${it.timeRange} CaptureViewType是${it.captureType} key是${it.key}\n")
                file.appendText("---------------->分割线<-------------\n")
            }
        }
        return segments
    }

    /**
     * A failure or interrupt gives null, the same result as a null input or no valid segments.
     */
    override fun onException(e: Exception): MutableList<SegmentData>? {
        return null
    }

    override fun onInterrupted(e: InterruptedException): MutableList<SegmentData>? {
        return null
    }

}
