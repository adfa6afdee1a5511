/*
 * Builds a fixed set of four export segments for a work, one for each identify key: DIRECTION,
 * CAMERA_FACE, CAMERAFACING_RIGHT and CAMERAFACING_LEFT. Each segment covers the whole work, reads
 * frames from the AI export frame path and writes to its own folder, named after its key, under
 * the AI segment export path. run never reads the AutoDetectResult's contents and only checks
 * whether it is null.
 */
package com.melsatra.insta360.editor.smart.choose.ai.export

import android.util.Range
import com.melsatra.insta360.editor.dagtask.task.AbsStep
import com.melsatra.insta360.editor.dagtask.task.DagTask
import com.melsatra.insta360.editor.single.utils.EditorPathUtils
import com.melsatra.insta360.editor.smart.choose.ai.identify.IdentifyKey
import com.melsatra.insta360.editor.tinyprogram.base.commonstep.AutoDetectResult
import com.melsatra.insta360.frameworks.model.IWork
import java.io.File
import java.util.ArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class SegmentGenStep(private val work: IWork, task: DagTask) :
    AbsStep<AutoDetectResult, MutableList<SegmentData>>(task) {
    override fun getStepExecutor(): ExecutorService {
        return Executors.newSingleThreadExecutor()
    }

    override fun getName(): String {
        return "SegmentGenStep_${work.name}"
    }

    /**
     * Segments are added in this order, each with its own capture type number, while targetId and
     * originalData keep their defaults of -1 and null.
     */
    override fun run(data: AutoDetectResult?): MutableList<SegmentData>? {
        val originPath = EditorPathUtils.getAiExportFramePath(work)
        val explodeExportSegmentPath = EditorPathUtils.getAiSegmentExportPath(work)
        val segments = mutableListOf<SegmentData>()
        // With null data no segment is added, so the empty check below returns null.
        if (data != null) {
            // For DIRECTION the path is the segment export path, then the key name, then a
            // separator, so each key's output goes to its own folder.
            segments.add(
                SegmentData(
                    work.name,
                    originPath,
                    IdentifyKey.DIRECTION.keyName,
                    "${explodeExportSegmentPath}${IdentifyKey.DIRECTION.keyName}${File.separator}",
                    Range(0L, work.durationInMs),
                    1
                )
            )
            segments.add(
                SegmentData(
                    work.name,
                    originPath,
                    IdentifyKey.CAMERA_FACE.keyName,
                    "${explodeExportSegmentPath}${IdentifyKey.CAMERA_FACE.keyName}${File.separator}",
                    Range(0L, work.durationInMs),
                    2
                )
            )
            segments.add(
                SegmentData(
                    work.name,
                    originPath,
                    IdentifyKey.CAMERAFACING_RIGHT.keyName,
                    "${explodeExportSegmentPath}${IdentifyKey.CAMERAFACING_RIGHT.keyName}${File.separator}",
                    Range(0L, work.durationInMs),
                    5
                )
            )
            segments.add(
                SegmentData(
                    work.name,
                    originPath,
                    IdentifyKey.CAMERAFACING_LEFT.keyName,
                    "${explodeExportSegmentPath}${IdentifyKey.CAMERAFACING_LEFT.keyName}${File.separator}",
                    Range(0L, work.durationInMs),
                    6
                )
            )
        }
        if (segments.isEmpty()) {
            return null
        }

        return segments
    }

    /**
     * These overrides declare ArrayList as their return type, narrower than run's MutableList, and
     * both return null.
     */
    override fun onException(e: Exception): ArrayList<SegmentData>? {
        return null
    }

    override fun onInterrupted(e: InterruptedException): ArrayList<SegmentData>? {
        return null
    }


    /**
     * Puts the work name in front of the parent's text so that log lines show which work the step
     * belongs to.
     */
    override fun toString(): String {
        return "SegmentGenStep(name=${work.name}), " + super.toString()
    }

}
