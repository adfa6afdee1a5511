/*
 * Produces a seam-blended image for one work and points the step's data at it. If the target file
 * already exists it is reused; otherwise a SeamlessBlender runs on a new thread while the step
 * thread blocks on a latch until it finishes. The blender sits in a volatile field so cancel() can
 * stop it from another thread. Only a blend result of 0 counts as success; anything else ends in
 * an exception.
 */
package com.melsatra.insta360.editor.single.optimize

import com.melsatra.algorithm.SeamlessBlender
import com.melsatra.insta360.editor.dagtask.task.AbsStep
import com.melsatra.insta360.editor.dagtask.task.DagTask
import com.melsatra.insta360.editor.dagtask.task.StepExecutor
import com.melsatra.insta360.frameworks.model.IWork
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import kotlin.concurrent.thread

class SeamlessStep(
    private val work: IWork,
    task: DagTask
) : AbsStep<OptimizeData, OptimizeData>(task) {
    override fun getName(): String {
        return "SeamlessStep_${work.name}"
    }

    override fun getStepExecutor(): ExecutorService {
        return StepExecutor.optimizeStepExecutor
    }

    @Volatile
    private var mSeamlessBlender: SeamlessBlender? = null

    /**
     * Null input means no earlier step supplied data, so the data is built from the work itself.
     */
    override fun run(data: OptimizeData?): OptimizeData? {
        var inputData = data
        if (inputData == null) {
            inputData = createOptimizeData(work)
        }
        val targetFilePath = getOptimizedFilePath(
            work,
            true,
            inputData.hasHdr,
            inputData.hasSuperNight,
            mutableListOf()
        )[0]
        val targetFile = File(targetFilePath)
        var result: Int? = null
        // An existing output file is taken as a finished blend and is not redone.
        if (targetFile.exists()) {
            result = 0
        } else {
            // Blend on a worker thread and wait for it to finish
            val signal = CountDownLatch(1)
            // The worker writes result and the caller reads it after await; countDown happening
            // before await returns makes that write visible to the caller.
            thread(start = true) {
                try {
                    mSeamlessBlender = SeamlessBlender(0)
                    // Blend angle depends on the camera lens type
                    when (work.cameraLensType) {
                        19 -> mSeamlessBlender?.setBlendAngle(10f)
                        13 -> mSeamlessBlender?.setBlendAngle(12f)
                        else -> mSeamlessBlender?.setBlendAngle(8f)
                    }
                    mSeamlessBlender?.init(work.width, work.height, inputData.finalOffset)
                    // A null finalFilePaths throws here, leaving result null; if cancel() cleared
                    // the field, the safe calls return null too.
                    result = mSeamlessBlender?.blendImage(inputData.finalFilePaths!![0], targetFilePath, work.width, work.height)
                } catch (e: Throwable) {
                    result = null
                } finally {
                    signal.countDown()
                }
            }
            try {
                // An interrupt stops only the wait; the worker keeps blending until cancel() is
                // called.
                signal.await()
            } catch (e: InterruptedException) {
                // 发生中断异常
                throw InterruptedException("Interrupted when doing seamless")
            }
        }
        // A null result (exception or cancel) or any non-zero code is reported as failure.
        if (result == 0) {
            // Only the blended file is passed on, replacing the previous list of file paths.
            inputData.finalFilePaths = arrayOf(targetFilePath)
            inputData.hasSeamless = true
            return inputData
        } else {
            throw Exception("Do seamless fail, result: $result")
        }
    }

    fun cancel() {
        mSeamlessBlender?.cancelBlend()
        mSeamlessBlender = null
    }

    override fun onInterrupted(e: InterruptedException): OptimizeData? {
        cancel()
        return null
    }

    override fun onException(e: Exception): OptimizeData? {
        cancel()
        return null
    }
}
