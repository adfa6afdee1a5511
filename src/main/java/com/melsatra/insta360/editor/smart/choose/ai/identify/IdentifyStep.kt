/*
 * Runs AI identification over the segments of a segment result, one after another, on the export
 * step executor. Each segment is turned into video info through packageVideoInfo and wrapped with
 * its path and key. It is then passed to an IdentifyRunnable, whose callback receives either an
 * Exception or the result string. A successful result is passed to the constructor callback and
 * saved in IdentifyResultRepository under the segment key. When AI_LOG_SHOW is set, the result is
 * also written to a file. The step yields Unit only if no segment reported a failure.
 */
package com.melsatra.insta360.editor.smart.choose.ai.identify

import com.melsatra.arvbmg.aieditor.EditorVideoInfo
import com.melsatra.insta360.editor.dagtask.task.AbsStep
import com.melsatra.insta360.editor.dagtask.task.DagTask
import com.melsatra.insta360.editor.dagtask.task.StepExecutor
import com.melsatra.insta360.editor.single.utils.EditorPathUtils
import com.melsatra.insta360.editor.smart.choose.ai.AI_LOG_SHOW
import com.melsatra.insta360.editor.smart.choose.ai.export.SegmentData
import com.melsatra.insta360.editor.smart.choose.ai.export.SegmentWorkResultData
import com.melsatra.insta360.editor.smart.choose.ai.packageVideoInfo
import com.melsatra.insta360.frameworks.model.IWork
import java.io.File
import java.util.concurrent.ExecutorService

class IdentifyStep(
    private val work: IWork,
    task: DagTask,
    private val segmentSucceedCallback: (IWork, SegmentData, String) -> Unit = { _, _, _ -> }
) : AbsStep<SegmentWorkResultData, Unit>(task) {

    // Identification work is scheduled on the shared export executor rather than the algorithm
    // executor used by the transform step that produces this step's input.
    override fun getStepExecutor(): ExecutorService {
        return StepExecutor.exportStepExecutor
    }

    // Returns null for missing data or an empty segment list, and also when any segment
    // fails to be identified.
    override fun run(data: SegmentWorkResultData?): Unit? {
        data ?: return null
        if (data.segmentList.isNullOrEmpty()) return null

        var isOk = true
        data.segmentList.forEach { segment ->
            if (!isOk) return null
            runInner(work.packageVideoInfo(segment), segment) { work, info, r ->
                if (r is Exception) {
                    r.printStackTrace()
                    isOk = false
                } else {
                    val resultString = r as String
                    segmentSucceedCallback.invoke(work, segment, resultString)
                    IdentifyResultRepository().saveIdentifyResult(work, info.key, resultString)
                    if (AI_LOG_SHOW) {
                        // This debug copy is written per segment key, and any earlier file at that
                        // path is removed before the result text is written.
                        EditorPathUtils.getAiIdentifyResultPath(work, info.key).apply {
                            var file = File(this)
                            if (file.exists()) {
                                file.delete()
                            }
                            file.writeText(resultString)
                        }
                    }
                    isOk = true
                }
            }
        }
        return if (isOk) Unit else null
    }

    override fun getName() = "IdentifyStep_${work.name}"

    override fun toString(): String {
        return "IdentifyStep(name=${work.name}), ${super.toString()}"
    }

    private fun runInner(
        videoInfo: EditorVideoInfo,
        segmentData: SegmentData,
        callback: (IWork, IdentifyInfo, Any) -> Unit
    ) {
        // run() is called directly on the current thread, so the runnable executes on this step's
        // executor thread and is not handed to another executor.
        IdentifyRunnable(
            work,
            IdentifyInfo(videoInfo, segmentData.path, segmentData.key),
            {  },
            callback
        ).also { it.run() }
    }

    // Errors and interruptions map to null, the same outcome as a failed segment.
    override fun onException(e: Exception): Unit? = null

    override fun onInterrupted(e: InterruptedException): Unit? = null

}
