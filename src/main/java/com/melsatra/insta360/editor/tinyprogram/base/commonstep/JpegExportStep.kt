/*
 * Runs a batch frame export as a cacheable DAG step and blocks its worker thread until the export
 * ends. On a cached ExportResult, equal params mark it as cache, while unequal params delete its
 * old frame folder before a new export. runNoCache starts a BatchThumbTask whose listener adds one
 * item per frame and counts a latch down on completion, cancel or error. cancel, also called on
 * interruption or exception, sets isCancel and asks ExportManager to stop the task.
 */
package com.melsatra.insta360.editor.tinyprogram.base.commonstep

import android.os.SystemClock
import com.melsatra.insta360.editor.dagtask.task.AbsStep
import com.melsatra.insta360.editor.dagtask.task.CacheStep
import com.melsatra.insta360.editor.dagtask.task.DagTask
import com.melsatra.insta360.editor.dagtask.task.StepExecutor
import com.melsatra.insta360.frameworks.app.FrameworksApplication
import com.melsatra.insta360.frameworks.export.ExportManager
import com.melsatra.insta360.frameworks.export.task.batch.thumb.BatchThumbTask
import com.melsatra.insta360.frameworks.export.task.batch.thumb.IBatchThumbListener
import com.melsatra.insta360.frameworks.export.task.batch.thumb.SimpleExportBatchThumbParams
import com.melsatra.insta360.frameworks.log.Logger
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService

abstract class JpegExportStep(
    val work: IWork,
    val videoParams: IVideoParams,
    val exportImageParams: SimpleExportBatchThumbParams,
    task: DagTask,
    /**
     * 进度回调
     */
    val progressCallback: ((Float) -> Unit)? = null
) : CacheStep<Unit, ExportResult>(task) {
    override fun getStepExecutor(): ExecutorService = StepExecutor.exportStepExecutor


    val sLogger: Logger = Logger.getLogger("JpegExportStep_${work.name}")
    override fun getName(): String = "JpegExportStep_${work.name}"

    /**
     * 中断执行
     */
    override fun onInterrupted(e: InterruptedException): ExportResult? {
        cancel()
        return null
    }

    override fun onException(e: Exception): ExportResult? {
        cancel()
        return null
    }


    override fun getDataFromPreSteps(preSteps: List<AbsStep<*, *>>): Unit? = null

    var currentTask: BatchThumbTask? = null

    /**
     * Set by cancel. Once true, a later onComplete no longer marks the export finished, so
     * runNoCache returns null.
     */
    var isCancel = false

    /**
     * Same test as versionMatched, but also false for a null cache.
     */
    fun isCacheUsable(cache: ExportResult?): Boolean =
        cache != null && cache.isSameVersion(this.exportImageParams)

    override fun versionMatched(data: Unit?, c: ExportResult): Boolean =
        c.isSameVersion(exportImageParams)

    override fun whenIsCache(c: ExportResult) {
        super.whenIsCache(c)
        c.isCache = true
        sLogger.fi("[execute] cache exists , cache=${cache as ExportResult}")
    }

    override fun whenNotCache(c: ExportResult) {
        super.whenNotCache(c)
        sLogger.fi(
            "[isSameVersion] exportImageParams not match, willParams=${exportImageParams},oldParams=${c.exportImageParams}"
        )
        val currentTimeMillis = SystemClock.uptimeMillis()
        // The old frames are dropped because their params differ. This relies on c holding
        // non-null params.
        c.deleteFrameFolder()
        sLogger.fi("delete dir end time=${SystemClock.uptimeMillis() - currentTimeMillis} ms")
    }


    override fun runNoCache(data: Unit?): ExportResult? {
        sLogger.fi("cache is null")
        val countDownLatch = CountDownLatch(1)
        val exportResult = ExportResult()
        // Only onComplete without an earlier cancel sets this. The cancel and error paths leave it
        // false, so the step yields null.
        var finishState = false
        exportResult.exportImageParams = exportImageParams
        var index = 0

        File(exportImageParams.folder).mkdirs()

        val eventId = FrameworksApplication.getInstance().eventId
        videoParams.loadExtraData()

        sLogger.fe("JpegExportStep eventId=$eventId")
        // Dynamic stitch and image fusion are switched off on the shared videoParams before the
        // thumb task is built from them.
        videoParams.isDynamicStitch = false
        videoParams.isImageFusion = false
        currentTask = BatchThumbTask(
            eventId, videoParams, exportImageParams, object : IBatchThumbListener {
                override fun onComplete(exportEventId: Int) {
                    sLogger.fi("[onComplete] exportEventId=${exportEventId}")
                    if (!isCancel) {
                        finishState = true
                    }
                    // Each terminal callback releases the task and counts the latch down once,
                    // which wakes the waiting runNoCache.
                    currentTask?.release()
                    countDownLatch.countDown()
                }

                override fun onNext(exportTime: Long, frameTime: Long, fileName: String) {

                    // Logs every 20th frame only: indexes 0, 20, 40 and so on.
                    if (index % 20 == 0) {
                        sLogger.d("[onNext] exportTime=${exportTime}, frameTime=${frameTime}, fileName=${fileName}")
                    }
                    // Each picture path joins the folder string directly to fileName, with no
                    // separator added.
                    index++
                    exportResult.picList.add(
                        ExportItem(
                            exportImageParams.folder + fileName,
                            exportTime,
                            frameTime.toLong()
                        )
                    )
                    // Progress is exportTime over the work duration. For example, 2500 ms of a
                    // 10000 ms work gives 0.25.
                    progressCallback?.invoke(exportTime.toFloat() / work.durationInMs)
                }

                override fun onCancel(exportEventId: Int) {
                    sLogger.fi("[onCancel] exportEventId=${exportEventId}")
                    currentTask?.release()
                    countDownLatch.countDown()

                }

                override fun onError(exportEventId: Int, errorCode: Int, errorMsg: String?) {
                    sLogger.fi(
                        "[onError] exportEventId=${exportEventId}, errorCode=${errorCode}, errorMsg=${errorMsg}"
                    )
                    currentTask?.release()
                    countDownLatch.countDown()
                }
            }
        )

        // The latch is awaited after startExport, so this worker blocks until one of the three
        // terminal callbacks fires.
        ExportManager.getInstance().startExport(currentTask)
        try {
            countDownLatch.await()
        } catch (e: InterruptedException) {
            throw InterruptedException("JpegExportStep interrupted, ${e.message}")
        }

        return if (!finishState) {
            null
        } else {
            exportResult
        }
    }

    fun cancel() {
        sLogger.fi("[cancel]")
        isCancel = true
        // If no task exists yet, only isCancel is set and no stop request is sent.
        currentTask?.let { ExportManager.getInstance().stopExport(it.eventId) }
    }

    override fun toString(): String {
        return "JpegExportStep(work=${work.name}, ${super.getStepInfo()})"
    }

}
