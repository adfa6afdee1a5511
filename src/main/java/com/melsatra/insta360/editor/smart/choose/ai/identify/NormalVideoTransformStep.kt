/*
 * Turns a finished export of an ordinary video into a segment result for identification. The
 * result holds one segment that is named after the work, keyed NORMAL, points at the work's AI
 * export frame path and spans the whole work. The step runs on the algorithm step executor, and
 * its output type is the input type of IdentifyStep.
 */
package com.melsatra.insta360.editor.smart.choose.ai.identify

import android.util.Range
import com.melsatra.insta360.editor.dagtask.task.AbsStep
import com.melsatra.insta360.editor.dagtask.task.DagTask
import com.melsatra.insta360.editor.dagtask.task.StepExecutor
import com.melsatra.insta360.editor.single.utils.EditorPathUtils
import com.melsatra.insta360.editor.smart.choose.ai.export.SegmentData
import com.melsatra.insta360.editor.smart.choose.ai.export.SegmentWorkResultData
import com.melsatra.insta360.editor.tinyprogram.base.commonstep.ExportResult
import com.melsatra.insta360.frameworks.model.IWork
import java.util.concurrent.ExecutorService

class NormalVideoTransformStep(
    private val work: IWork,
    task: DagTask
) : AbsStep<ExportResult, SegmentWorkResultData>(task) {

    override fun getStepExecutor(): ExecutorService {
        return StepExecutor.algorithmStepExecutor
    }

    override fun run(data: ExportResult?): SegmentWorkResultData? {
        // Only the presence of the export result matters; its content is not read.
        data ?: return null
        // The frame path is passed twice. android.util.Range requires lower <= upper, so a 12000
        // ms work gives Range(0, 12000), and a negative duration would throw
        // IllegalArgumentException.
        return SegmentWorkResultData(
            work.name,
            arrayListOf(
                SegmentData(
                    work.name,
                    EditorPathUtils.getAiExportFramePath(work),
                    IdentifyKey.NORMAL.keyName,
                    EditorPathUtils.getAiExportFramePath(work),
                    Range(0L, work.durationInMs)
                )
            )
        )
    }

    override fun getName() = "NormalVideoTransformStep_${work.name}"

    override fun toString(): String {
        return "NormalVideoTransformStep(name=${work.name}), ${super.toString()}"
    }

    /**
     * Failures and interruptions give a null result, the same as a missing export.
     */
    override fun onException(e: Exception): SegmentWorkResultData? {
        return null
    }

    override fun onInterrupted(e: InterruptedException): SegmentWorkResultData? {
        return null
    }
}
