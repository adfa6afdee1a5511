/*
 * A DAG step that turns a work's segment list into thumbnail folders, one segment at a time on the
 * step's own thread. run() drops segments whose keys already have identify results, then runs a
 * SegmentImageTransformRunnable for each remaining segment in turn, and returns a result only if
 * every one succeeded. Each runnable is kept so that onInterrupted and onException can cancel its
 * export. A thread interrupt or AiMgr.isLock stops the loop before the next segment starts.
 */
package com.melsatra.insta360.editor.smart.choose.ai.export

import com.melsatra.insta360.editor.dagtask.task.AbsStep
import com.melsatra.insta360.editor.dagtask.task.DagTask
import com.melsatra.insta360.editor.dagtask.task.StepExecutor
import com.melsatra.insta360.editor.smart.choose.ai.AiMgr
import com.melsatra.insta360.editor.smart.choose.ai.identify.IdentifyResultRepository
import com.melsatra.insta360.frameworks.log.Logger
import com.melsatra.insta360.frameworks.model.IWork

import java.util.concurrent.ExecutorService

class SegmentImgTransferStep(
    private val work: IWork,
    task: DagTask
) : AbsStep<List<SegmentData>, SegmentWorkResultData>(
    task
) {

    private val logger = Logger.getLogger(javaClass)

    /**
     * This list only grows: runnables created by run() stay here so the handlers below can cancel
     * them.
     */
    private val runnables = arrayListOf<SegmentImageTransformRunnable>()

    override fun getName(): String {
        return "SegmentImgTransferStep_${work.name}"
    }

    override fun getStepExecutor(): ExecutorService {
        return StepExecutor.exportStepExecutor
    }

    override fun run(input: List<SegmentData>?): SegmentWorkResultData? {
        val segmentList = input
        if (segmentList.isNullOrEmpty()) {
            return null
        }

        val identifyResultRepository = IdentifyResultRepository()

        // 过滤掉已有识别结果的片段
        val filterList = segmentList.filter {
            // The stored key list is fetched again for every segment the filter checks.
            val segmentKeys = identifyResultRepository.getIdentifyResultKeysList(work).second
            segmentKeys == null || !segmentKeys.contains(it.key)
        }

        if (filterList.isEmpty()) {
            logger.d("filter data is null")
            return null
        }

        val segmentImgTransferDataList = arrayListOf<SegmentData>()
        filterList.forEach {
            // Checked before each segment, so an export already in progress finishes before the
            // step aborts by throwing.
            if (Thread.currentThread().isInterrupted || AiMgr.isLock) {
                logger.e("Thread interrupted ,return")
                throw InterruptedException("SegmentImgTransferStep interrupted, positive")
            }

            val runnable = SegmentImageTransformRunnable(work, it)
            runnables.add(runnable)
            // call() runs synchronously here and blocks this thread until that segment's export
            // ends.
            val segmentData = runnable.call()
            if (segmentData != null) {
                logger.d("segment img gen success ${segmentData.videoName} key is: ${segmentData.key} capture ${segmentData.captureType}")
                segmentImgTransferDataList.add(segmentData)
            }
        }

        // 长度不一样直接返回
        logger.d("segment img list size ${segmentImgTransferDataList.size} filter size :${filterList.size}")
        // A single failed segment voids the whole step. For example, 3 filtered segments with 2
        // successes return null.
        if (segmentImgTransferDataList.size != filterList.size) {
            logger.d("segment list size not valid")
            return null
        }

        return SegmentWorkResultData(work.name, segmentImgTransferDataList)
    }

    override fun onInterrupted(e: InterruptedException): SegmentWorkResultData? {
        logger.d("onInterrupted ${e.message}")
        // Every runnable created so far is cancelled, including ones whose exports have already
        // ended.
        runnables.forEach { it.cancel() }
        return null
    }

    override fun onException(e: Exception): SegmentWorkResultData? {
        logger.d("onException ${e.message}")
        runnables.forEach { it.cancel() }
        return null
    }

    override fun toString(): String {
        return "SegmentImgTransferStep(name=${work.name}), ${super.toString()}"
    }

}
