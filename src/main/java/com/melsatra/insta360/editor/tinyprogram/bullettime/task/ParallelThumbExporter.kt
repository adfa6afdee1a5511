/*
 * Exports thumbnail frames with BatchThumbTask and hands each frame, one at a time, to a receiver
 * on its own HandlerThread. export() blocks its caller: the batch export runs first, and then a
 * latch is awaited. That latch is released when the receiver asks to stop, when stop() has been
 * requested, or once every frame that was posted has been handled. The Builder fills in a shared
 * params object that both BatchThumbTask and the progress calculation read.
 */
package com.melsatra.insta360.editor.tinyprogram.bullettime.task

import android.os.Handler
import android.os.HandlerThread
import com.melsatra.insta360.frameworks.export.task.batch.thumb.BatchThumbTask
import com.melsatra.insta360.frameworks.export.task.batch.thumb.IBatchThumbListener
import com.melsatra.insta360.frameworks.export.task.batch.thumb.IExportBatchThumbParams
import com.melsatra.insta360.frameworks.export.task.batch.thumb.SimpleExportBatchThumbParams
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicBoolean

class ParallelThumbExporter(private val builder: Builder) {

    /**
     * The thread starts on construction. Its looper is quit when the export ends.
     */
    private val frameProcessWorker = HandlerThread("ParallelThumbExporter").also {
        it.start()
    }
    /**
     * All receiver calls run on this looper in the order they were posted, so the receiver never
     * runs on two frames at the same time.
     */
    private val handler = Handler(frameProcessWorker.looper)
    private var batchExporter: BatchThumbTask? = null
    /**
     * Once this is set, it is never cleared, and it makes export() return 1.
     */
    private var requestStopFlag = AtomicBoolean(false)

    @Synchronized
    fun stop() {
        // Stopping the batch and setting the flag both happen under the lock that export() also
        // takes around batchExporter.
        batchExporter?.stopExport()
        requestStopFlag.compareAndSet(false, true)
        batchExporter = null
    }

    fun export(receiver: (progress: Float, frameTime: Long, imgPath: String) -> Boolean): Int {
        val countDownLatch = CountDownLatch(1)
        batchExporter = BatchThumbTask(0, builder.videoParams, builder.exportParams, object : IBatchThumbListener {
            override fun onComplete(exportEventId: Int) {
            }

            override fun onCancel(exportEventId: Int) {
            }

            override fun onNext(outPtsUs: Long, frameTimeUs: Long, imgPath: String?) {
                // Frames are queued here instead of being handled on the thread that called
                // onNext.
                handler.post {
                    val progress = builder.progress(frameTimeUs)
                    // The frame name is resolved against the export folder, and a null name makes
                    // the File constructor throw.
                    val originalPath = File(builder.exportParams.folder, imgPath)
                    // Stop when a stop was requested or the receiver asks to stop
                    if (requestStopFlag.get() || !receiver(progress, frameTimeUs, originalPath.absolutePath)) {
                        // After quit(), frames that are still queued are dropped, so the receiver
                        // sees no frames after it returns false.
                        synchronized(this@ParallelThumbExporter) {
                            batchExporter?.stopExport()
                            countDownLatch.countDown()
                            frameProcessWorker.looper.quit()
                        }
                    }
                }
            }

            override fun onError(exportEventId: Int, errorCode: Int, errorMessage: String?) {
            }

        })
        // export() continues only after startExport returns its result.
        val taskResult = batchExporter!!.startExport()
        synchronized(this@ParallelThumbExporter) {
            batchExporter = null
            // The count is checked under the same lock that onNext uses to count down, so the
            // latch is released exactly once.
            if (countDownLatch.count != 0L) {
                // Release the latch after all pending frames have been processed
                handler.post {
                    countDownLatch.countDown()
                    frameProcessWorker.looper.quit()
                }
            }
        }
        try {
            countDownLatch.await()
        } catch (e: Exception) {
        }

        // For example, a stop() during the export makes this return 1 whatever state the batch
        // task reports.
        return if (requestStopFlag.get()) 1 else taskResult.state
    }

    class Builder {
        /**
         * Each setter below changes this object in place, so exportParams(params) must be called
         * before them or their values are lost.
         */
        internal var exportParams: IExportBatchThumbParams = SimpleExportBatchThumbParams()
        internal var executor: ExecutorService? = null
        internal lateinit var videoParams: IVideoParams

        fun exportParams(params: IExportBatchThumbParams) = apply {
            exportParams = params
        }

        fun width(width: Int) = apply {
            exportParams.width = width
        }

        fun height(height: Int) = apply {
            exportParams.height = height
        }

        fun exportDir(dir: String) = apply {
            exportParams.folder = dir
        }

        fun startFrom(timestamp: Long) = apply {
            exportParams.startTime = timestamp
        }

        fun endTo(timestamp: Long) = apply {
            exportParams.endTime = timestamp
        }

        fun frameType(type: Int) = apply {
            exportParams.frameType = type
        }

        fun renderModeType(type: Int) = apply {
            exportParams.renderModelType = type
        }

        fun timeInterval(interval: Long) = apply {
            exportParams.timeInterval = interval
        }

        fun frameInterval(frames: Int) = apply {
            exportParams.frameInterval = frames
        }

        fun lrvFirst(lrvFirst: Boolean) = apply {
            exportParams.isUseLrvUrlsIfAvailable = lrvFirst
        }

        fun softwareDecode(swDecode: Boolean) = apply {
            exportParams.isUseSoftwareDecoder = swDecode
        }

        fun originalFrame(original: Boolean) = apply {
            exportParams.setUseOriginalOutput(original)
        }

        fun executeOn(executor: ExecutorService) = apply {
            this.executor = executor
        }

        fun duration(): Long {
            return (exportParams.endTime - exportParams.startTime)
        }

        /**
         * With a start of 2000 and an end of 3000, a frame time of 2500 gives 0.5; when the
         * duration is zero, the double division gives NaN or infinity.
         */
        fun progress(frameTime: Long): Float {
            return ((frameTime.minus(exportParams.startTime)).toDouble() / duration()).toFloat()
        }

        /**
         * videoParams is only set here, so build() must be called before export().
         */
        fun build(videoParams: IVideoParams): ParallelThumbExporter {
            this.videoParams = videoParams
            return ParallelThumbExporter(this)
        }
    }
}
