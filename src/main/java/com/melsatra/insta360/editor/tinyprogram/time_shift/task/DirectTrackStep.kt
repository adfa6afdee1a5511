/*
 * Turns the frame orientations from auto-detection into tracked segments and caches them in the
 * work's aiModule. It sets up a TimeShift tracker from the detected frames, then drives a
 * BatchFrameTask one frame at a time through a private Looper thread. Each onNext call picks the
 * next target timestamp and frame type, then posts the next startExport. Completion calls
 * finishGetResult, whose callback fills the result, while cancel or error make the step throw. On
 * success, afterRun stores the result that loadCache later returns.
 */
package com.melsatra.insta360.editor.tinyprogram.time_shift.task

import android.os.Handler
import android.os.Looper

import com.melsatra.arvbmg.common.PositionOrientation
import com.melsatra.arvbmg.common.TrackerSequence
import com.melsatra.arvbmg.exporter.FrameExporterSample
import com.melsatra.arvbmg.timeshift.TimeShift
import com.melsatra.arvbmg.timeshift.TimeShiftConfig
import com.melsatra.arvbmg.timeshift.TimeShiftResult
import com.melsatra.insta360.editor.abseditor.EditableWork
import com.melsatra.insta360.editor.dagtask.task.CacheStep
import com.melsatra.insta360.editor.dagtask.task.DagTask
import com.melsatra.insta360.editor.dagtask.task.StepExecutor
import com.melsatra.insta360.editor.tinyprogram.base.commonstep.AutoDetectResult
import com.melsatra.insta360.editor.utils.ModelLoader
import com.melsatra.insta360.frameworks.app.FrameworksApplication
import com.melsatra.insta360.frameworks.export.task.batch.frame.BatchFrameTask
import com.melsatra.insta360.frameworks.export.task.batch.frame.IBatchFrameListener
import com.melsatra.insta360.frameworks.export.task.batch.frame.SimpleExportBatchFrameParams
import com.melsatra.insta360.frameworks.log.Logger
import com.melsatra.insta360.frameworks.ui.player.utils.UrlsForPlayUtils
import com.melsatra.insta360.frameworks.ui.player.video.SimpleVideoParams

import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService

import kotlin.concurrent.thread

class DirectTrackStep(
    private val mWork: EditableWork,
    task: DagTask,
    private val mProgressCallback: ((Float) -> Unit)? = null
) : CacheStep<AutoDetectResult, DirectTrackResult>(task) {

    companion object {
        private val sLogger = Logger.getLogger(DirectTrackStep::class.java)
    }

    /**
     * Bound to the looper thread started in runNoCache. Every startExport request is posted
     * through it, so export requests run one after another on that one thread.
     */
    private var mHandler: Handler? = null
    private var mBatchFrameTask: BatchFrameTask? = null

    override fun getStepExecutor(): ExecutorService {
        return StepExecutor.algorithmStepExecutor
    }

    override fun loadCache(): DirectTrackResult? {
        return mWork.aiModule.directTrackResult
    }

    /**
     * Every cached result is accepted whatever the input, so a stored result is reused once it
     * exists.
     */
    override fun versionMatched(data: AutoDetectResult?, c: DirectTrackResult): Boolean {
        return true
    }

    override fun getName(): String {
        return "DirectTrackStep_${mWork.name}"
    }

    /**
     * Throws when data is null. first() and last() below also throw when exportFrameItems is
     * empty.
     */
    override fun runNoCache(data: AutoDetectResult?): DirectTrackResult? {
        if (data == null) {
            throw IllegalStateException("AutoDetectResult is null")
        }

        val result = DirectTrackResult()
        val timeShift = TimeShift()
        val config = TimeShiftConfig()
        config.maxTrackLostDegree = 120
        config.maxTrackLostTime = 300000
        config.saliencyMnnPath = ModelLoader.getModel("Am")
        timeShift.configOptions(
            config,
            UrlsForPlayUtils.getUrlsPrior(mWork, true)
        )

        val positionOrientations = data.exportFrameItems.map { item ->
            PositionOrientation().apply {
                quat = item.dirQ
                timestamp = item.time
            }
        }.toTypedArray()

        val sequence = TrackerSequence()
        sequence.startTimestamp = positionOrientations.first().timestamp
        sequence.endTimestamp = positionOrientations.last().timestamp
        sequence.positionOrientations = positionOrientations
        timeShift.appalyDirect(sequence)
        // result is filled only through this callback. onCancel and onError skip finishGetResult,
        // so the step fails then instead of returning a result with default fields.
        timeShift.setTimeShiftCallback(object : TimeShift.ITimeShiftCallback {
            override fun onGetResult(timeShiftResult: TimeShiftResult) {
                result.version = timeShiftResult.version
                // Keeps only sequences lasting more than 2000 timestamp units. For example, 1000
                // to 2500 spans 1500 and is dropped. A segment's bounds come from its first and
                // last orientation, so a kept sequence needs at least one.
                result.segments =
                    timeShiftResult.sequences.filter { it.endTimeStamp - it.startTimeStamp > 2000 }.map { seq ->
                        val orientations = seq.orientations.map { orientation ->
                            DirectTrackPoint(orientation.timestamp, orientation.quat)
                        }
                        DirectTrackSegment(
                            seq.targetId,
                            orientations.first().timestamp,
                            orientations.last().timestamp,
                            orientations
                        )
                    }
            }
        })

        // Blocks until the new thread's looper is running and mHandler has been assigned. Without
        // it, the posts below could find mHandler still null and silently do nothing.
        val latch = CountDownLatch(1)

        thread {
            Looper.prepare()
            mHandler = Handler()
            mHandler?.post { latch.countDown() }
            Looper.loop()
        }

        latch.await()

        val startTime = System.currentTimeMillis()

        val finishLatch = CountDownLatch(1)
        // Written by the listener callbacks and read only after finishLatch.await, which orders
        // the write before the read.
        var exportFailed = false

        val batchFrameParams = SimpleExportBatchFrameParams()
        batchFrameParams.frameType = 0

        mBatchFrameTask = BatchFrameTask(
            FrameworksApplication.getInstance().eventId,
            SimpleVideoParams(mWork),
            batchFrameParams,
            object : IBatchFrameListener {
                private var time = 0L
                // Source timestamp the next frame must reach before it is handed to the tracker.
                private var mTargetSrcTime = 0L

                override fun onNext(sample: FrameExporterSample) {
                    // Checked on every frame, so an interrupted step stops between frames.
                    checkAndInterrupt("interrupted when running directTrack")

                    val now = System.currentTimeMillis()
                    val timestamp = sample.srcTsMs

                    sLogger.d("frame export, timestamp: $timestamp, totalDuration: ${mWork.durationInMs}, cost: ${now - time}ms")

                    if (timestamp < mTargetSrcTime) {
                        // Frames before the target time are dropped and the next one is requested
                        sLogger.d("frame isn't target frame, ignore. timestamp: $timestamp, targetTime: $mTargetSrcTime")
                        // The skipped sample is freed here because it never reaches
                        // processTimeFrame.
                        sample.free()
                        mHandler?.post {
                            mBatchFrameTask?.startExport()
                        }
                        return
                    }

                    val trackingFrame = timeShift.processTimeFrame(sample)
                    val nowTime = System.currentTimeMillis()
                    sLogger.fd("processFrame finish, timestamp: $timestamp, isTracking: $trackingFrame, cost: ${nowTime - now}ms, totalCost: ${nowTime - time}ms")
                    time = nowTime

                    // Fraction of the work's duration reached by this frame. It is reported both
                    // through the step's own progress and through the optional callback.
                    progress = (timestamp / mWork.durationInMs).toFloat()
                    notifyProgressInterval()
                    mProgressCallback?.invoke(progress)

                    if (trackingFrame) {
                        // While tracking, the target steps forward by 66 until it passes this
                        // frame. For example, a target of 0 and a timestamp of 100 give 66, then
                        // 132, so later frames below 132 are skipped. When tracking fails, the
                        // target equals this timestamp, so no following frame is skipped, and
                        // exportFrameType switches to 1.
                        while (mTargetSrcTime <= timestamp) {
                            mTargetSrcTime += 66
                        }
                        mBatchFrameTask?.exportFrameType = 0
                    } else {
                        mTargetSrcTime = timestamp.toLong()
                        mBatchFrameTask?.exportFrameType = 1
                    }

                    mHandler?.post {
                        mBatchFrameTask?.startExport()
                    }
                }

                override fun onComplete(eventId: Int) {
                    // finishGetResult runs before the latch is released, so the waiting thread
                    // resumes only after it has returned.
                    timeShift.finishGetResult()
                    finishLatch.countDown()
                }

                override fun onCancel(eventId: Int) {
                    // Neither path calls finishGetResult, so the step ends with an exception
                    // rather than returning a partly filled result.
                    exportFailed = true
                    finishLatch.countDown()
                }

                override fun onError(eventId: Int, code: Int, msg: String?) {
                    exportFailed = true
                    finishLatch.countDown()
                }
            })
        // Requests the first frame. Each later frame is requested from onNext, so the export
        // advances only as fast as the tracker handles frames.
        mHandler?.post {
            mBatchFrameTask?.startExport()
        }

        // An interruption during the wait is rethrown with its own message. The finally block
        // still quits the looper thread and frees the export task.
        try {
            finishLatch.await()
        } catch (e: InterruptedException) {
            e.printStackTrace()
            throw InterruptedException("interrupt while direct track")
        } finally {
            release()
        }

        if (exportFailed) {
            throw RuntimeException("frame export did not complete")
        }

        // Checked after tracking, so a work that became invalid during the run fails the step and
        // is not cached.
        if (!mWork.isValid) {
            throw RuntimeException("track finish, but work isn't valid")
        }

        sLogger.fd("video duration: ${mWork.durationInMs}ms, total cost: ${System.currentTimeMillis() - startTime}ms")

        return result
    }

    override fun afterRun(ret: DirectTrackResult?, isSucceed: Boolean) {
        super.afterRun(ret, isSucceed)
        // The result is stored and saved only on success, so a failed run leaves any earlier cache
        // untouched.
        if (isSucceed) {
            mWork.aiModule.directTrackResult = ret
            mWork.aiModule.saveSingle(false, false, false, false, true)
        }
    }

    /**
     * Both failure handlers release again. release tolerates repeat calls because it nulls the
     * task and only quits an existing looper.
     */
    override fun onInterrupted(e: InterruptedException): DirectTrackResult? {
        release()
        return null
    }

    override fun onException(e: Exception): DirectTrackResult? {
        release()
        return null
    }

    private fun release() {
        // quitSafely lets messages already due run before the loop ends. Since the task is nulled
        // next, any startExport lambda that runs late finds null and does nothing.
        mHandler?.looper?.quitSafely()
        mBatchFrameTask?.release()
        mBatchFrameTask = null
    }
}
