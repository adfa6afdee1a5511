/*
 * Runs a cached pipeline step that exports a work's video frames in batch, passes each frame to an
 * AutoDectection detector, and turns the detector's tracker output into per-frame yaw and pitch
 * pairs saved on the work's aiModule. beforeRun sets eWork, config() builds and configures the
 * detector, then runNoCache starts a BatchFrameTask and waits on a fresh CountDownLatch for each
 * listener event, so frames are handled one at a time on the step's thread. Once the export
 * completes, finish() makes the detector call back, and that callback fills an AutoDetectResult
 * that afterRun stores when the run succeeded. The interrupt and exception hooks stop any running
 * export and clear the detector.
 */
package com.melsatra.insta360.editor.tinyprogram.base.commonstep

import com.melsatra.arvbmg.autodetect.AutoDectection
import com.melsatra.arvbmg.exporter.FrameExporterSample
import com.melsatra.graphicpath.render.util.Stabilizer
import com.melsatra.insbase.joml.Quaternionf
import com.melsatra.insbase.joml.Vector3f
import com.melsatra.insta360.editor.abseditor.EditableWork
import com.melsatra.insta360.editor.abseditor.data.DefaultResourceEditor
import com.melsatra.insta360.editor.dagtask.task.AbsStep
import com.melsatra.insta360.editor.dagtask.task.CacheStep
import com.melsatra.insta360.editor.dagtask.task.DagTask
import com.melsatra.insta360.editor.dagtask.task.StepExecutor
import com.melsatra.insta360.editor.single.utils.EditorPathUtils
import com.melsatra.insta360.editor.single.utils.ParamsCreator
import com.melsatra.insta360.editor.smart.choose.ai.AI_LOG_PATH
import com.melsatra.insta360.editor.smart.choose.ai.AI_LOG_SHOW
import com.melsatra.insta360.frameworks.app.FrameworksApplication
import com.melsatra.insta360.frameworks.export.ExportManager
import com.melsatra.insta360.frameworks.export.task.batch.frame.BatchFrameTask
import com.melsatra.insta360.frameworks.export.task.batch.frame.IBatchFrameListener
import com.melsatra.insta360.frameworks.export.task.batch.frame.SimpleExportBatchFrameParams
import com.melsatra.insta360.frameworks.log.Logger
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.model.listener.ILoadStabilizerListener
import com.melsatra.insta360.frameworks.ui.player.utils.LoadExtraUtils
import com.melsatra.insta360.frameworks.util.FileUtils

import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService

/**
 * progressCallback gets the same fraction written to progress, once after each processed frame.
 */
open class DirAutoDetectStep(
    val work: IWork,
    task: DagTask,
    val progressCallback: ((Float) -> Unit)? = null,
) :
    CacheStep<Unit, AutoDetectResult>(task) {

    /**
     * The work name is part of the logger name, so steps over different works log separately.
     */
    val sLogger = Logger.getLogger(
        "DirAutoDetectStep_" + work.name
    )

    override fun getStepExecutor(): ExecutorService {
        return StepExecutor.exportStepExecutor
    }

    /**
     * Both failure hooks stop the export, drop the task and clear the detector, then return null
     * so that no result is produced.
     */
    override fun onInterrupted(e: InterruptedException): AutoDetectResult? {
        batchFrameTask?.stopExport()
        batchFrameTask = null

        autoDetection?.clear()
        return null
    }

    override fun onException(e: Exception): AutoDetectResult? {
        batchFrameTask?.stopExport()
        batchFrameTask = null

        autoDetection?.clear()
        return null
    }

    override fun beforeRun(inData: Unit?) {
        // eWork must be set here, before loadCache, config or runNoCache read it; a plain IWork is
        // wrapped with a DefaultResourceEditor.
        eWork = if (work is EditableWork) {
            work
        } else {
            EditableWork(work, DefaultResourceEditor())
        }
        super.beforeRun(inData)
    }

    override fun afterRun(ret: AutoDetectResult?, isSucceed: Boolean) {
        super.afterRun(ret, isSucceed)
        // The saved result is what loadCache returns on a later run.
        if (isSucceed) {
            eWork.aiModule.autoDetectResult = ret
            eWork.aiModule.saveSingle(dir = true)
        }
    }

    lateinit var eWork: EditableWork

    override fun loadCache(): AutoDetectResult? {
        return eWork.aiModule.autoDetectResult
    }

    override fun versionMatched(data: Unit?, c: AutoDetectResult): Boolean {
        // A cached result is reused only when its version matches a freshly built
        // AutoDetectResult, so the input data plays no part.
        return c.isSameVersion(AutoDetectResult())
    }

    /**
     * The step takes no input from earlier steps and reads everything from work.
     */
    override fun getDataFromPreSteps(preSteps: List<AbsStep<*, *>>): Unit? {
        return null
    }

    /**
     * Kept as fields so the failure hooks can reach the detector and the running export.
     */
    var autoDetection: AutoDectection? = null
    var batchFrameTask: BatchFrameTask? = null
    override fun runNoCache(data: Unit?): AutoDetectResult? {
        sLogger.fi("[runNoCache] start ")
        // config() must run first because it creates autoDetection.
        if (!config()) {
            sLogger.fi("[runNoCache] config error ,please check file")
            return null
        }

        if (Thread.currentThread().isInterrupted) {
            throw InterruptedException("DirAutoDetectStep isInterrupted, positive")
        }
        val frameworksApplication =
            FrameworksApplication.getInstance()
        val eventId = frameworksApplication.eventId

        var videoParams = ParamsCreator.createVideoParams(work, false, false, true)
        videoParams.stabType = 0
        val dirAutoDetectListener = DirAutoBatchFrameListener()
        batchFrameTask = BatchFrameTask(
            eventId,
            videoParams,
            SimpleExportBatchFrameParams(),
            dirAutoDetectListener
        )
        // ret becomes 0 only when onComplete is seen, so a result is built only for a fully
        // completed export.
        var ret = -9999
        while (true) {

            // A new latch each round makes this thread block until the listener reports exactly
            // one event: a frame, completion, cancel or error.
            val countDownLatch = CountDownLatch(1)
            dirAutoDetectListener.countDownLatch = countDownLatch
            batchFrameTask?.let { ExportManager.getInstance().startExport(it) }
            try {
                countDownLatch.await()
            } catch (e: Exception) {
                e.printStackTrace()
                throw e
            }
            dirAutoDetectListener.countDownLatch = null

            // Completion is checked before failure and before any pending sample.
            if (dirAutoDetectListener.isComplete) {
                ret = 0
                break;
            }
            if (dirAutoDetectListener.isFailed) {
                break
            }

            val videoSampleGroup = dirAutoDetectListener.videoSampleGroup
            if (videoSampleGroup == null) {
                // A wake-up with no sample simply starts another round.
                continue
            }

            // On interrupt the sample is dropped and the loop ends with ret not 0, so runNoCache
            // returns null.
            if (Thread.currentThread().isInterrupted) {
                dirAutoDetectListener.videoSampleGroup = null
                break
            }
            val startTime = System.currentTimeMillis()
            // For example, mediaTimeMs 5000 with durationInMs 20000 gives 0.25; a zero duration
            // gives 0 instead of dividing by zero.
            val progress = if (eWork.durationInMs == 0L) 0f else videoSampleGroup.mediaTimeMs
                .toFloat() / eWork.durationInMs
            this.progress = progress
            notifyProgressInterval()
            autoDetection?.processKeyFrame(videoSampleGroup)
            progressCallback?.invoke(this.progress)
            sLogger.v(
                "[runNoCache] " +
                        " processFrame, progress = " + this.progress +
                        ", cost = " + (System.currentTimeMillis() - startTime).toFloat() / 1000 +
                        ", name = " + eWork.name
            )

            // Clearing the sample stops a later wake-up from processing the same frame again.
            dirAutoDetectListener.videoSampleGroup = null
        }


        // The export task is released before the result is assembled.
        batchFrameTask?.release()
        batchFrameTask = null

        if (ret == 0) {
            sLogger.fi("[runNoCache]  processFinished, name = " + work.name)
            // This latch waits for the detector callback, which is registered before finish() is
            // called.
            val countDownLatch = CountDownLatch(1)
            var aiResult: AutoDetectResult? = null
            autoDetection?.setAutoDetectCallback { info ->

                // nothing was tracked, so there is no result to build
                if (info.trackerSequences.size == 0) {
                    countDownLatch.countDown()
                    return@setAutoDetectCallback
                }
                aiResult = AutoDetectResult()
                val trackerSequenceIndexMain =
                    if (info.trackerSequences[0].targetId == 2000L) 0 else 1
                val trackerSequenceIndexSlave = 1 - trackerSequenceIndexMain


                // When AI_LOG_SHOW is set, the log file is replaced and every tracker sequence is
                // appended to it, each followed by a separator.
                if (AI_LOG_SHOW) {
                    val logPath = AI_LOG_PATH + "dirIdentify/"
                    FileUtils.createDirectoryIfNeeded(logPath)
                    val aiLogFile = File(logPath, work.name + "前进主角方向检测记录.txt")
                    if (aiLogFile.exists()) {
                        aiLogFile.delete()
                    }

                    for (e in info.trackerSequences) {
                        aiLogFile.appendText(e.toString() + "\n")
                        aiLogFile.appendText("------->>>>><<<<<--------")
                    }
                }

                // The loop count and the timestamps come from the first sequence, and the same
                // index i is read from both the main and the slave sequence.
                for (i in 0 until info.trackerSequences[0].positionOrientations.size) {
                    val timestamp = info.trackerSequences[0].positionOrientations[i].timestamp

                    val q_main = info.trackerSequences[trackerSequenceIndexMain].positionOrientations[i].quat
                    val dir_main = getYawPitch(q_main)
                    val cameraFaceQ = info.trackerSequences[trackerSequenceIndexSlave].positionOrientations[i].quat
                    val cameraFaceDir = getYawPitch(cameraFaceQ)

                    aiResult?.exportFrameItems?.add(
                        AutoDetectFrameItem(
                            timestamp,
                            dir_main,
                            cameraFaceDir,
                            q_main,
                            cameraFaceQ
                        )
                    )
                }
                // The detector's version is stored so that versionMatched can compare it on later
                // runs.
                aiResult?.getVersionStruct()?.algorithmVersion = info.version
                countDownLatch.countDown()

            }
            autoDetection?.finish()
            try {
                // After the wait, aiResult is still null if the callback found no tracker
                // sequences.
                countDownLatch.await()
            } catch (e: Exception) {
                e.printStackTrace()
                throw e
            }
            return aiResult
        }
        return null
    }

    /**
     * Creates the detector with debug enabled and returns false if the extra data cannot be
     * loaded. Its videoParams are built separately from the ones runNoCache uses for export.
     */
    fun config(): Boolean {
        sLogger.fi("[config] path=" + eWork.urlsForPlay[0])
        autoDetection = AutoDectection()
        autoDetection!!.setDebug(true)
        if (!work.loadExtraData()) {
            return false
        }

        var videoParams = ParamsCreator.createVideoParams(work, false, false, true)
        videoParams.stabType = 0
        val loadStabilizer = LoadExtraUtils.loadStabilizer(
            videoParams,
            object : ILoadStabilizerListener {
                override fun onStabilizerLoadProgress(progress: Long, total: Long) {
                }
            },
            javaClass.simpleName,
            -31011,
            -31012
        )
        // A return of 0 means the stabilizer loaded, or there was no gyro data (then it stays null).
        if (loadStabilizer == 0) {
            videoParams.updateStabilizerByFrameTimestampInMsForExport()
        }

        // The stabilizer is passed to the detector only when loading returned 0; any other code
        // configures it with null.
        if (loadStabilizer == 0) {
            sLogger.i("[config] set my stabilizer")
            autoDetection!!.config(
                EditorPathUtils.getAiAutoDetectCachePath(),
                eWork.urlsForPlay,
                videoParams.stabilizer as Stabilizer?
            )
        } else {
            autoDetection!!.config(
                EditorPathUtils.getAiAutoDetectCachePath(),
                eWork.urlsForPlay,
                null
            )
        }
        return true
    }


    /**
     * The export callbacks write these fields, and runNoCache reads them after its latch is
     * released. onNext resets isComplete, and each event counts down the latch only if one is set.
     */
    class DirAutoBatchFrameListener : IBatchFrameListener {
        var videoSampleGroup: FrameExporterSample? = null
        var isComplete = false
        var isFailed = false
        var countDownLatch: CountDownLatch? = null

        override fun onNext(sampleGroup: FrameExporterSample?) {
            isComplete = false
            videoSampleGroup = sampleGroup
            if (countDownLatch != null) {
                countDownLatch!!.countDown()
            }
        }

        override fun onComplete(exportEventId: Int) {
            isComplete = true
            if (countDownLatch != null) {
                countDownLatch!!.countDown()
            }
        }

        override fun onCancel(exportEventId: Int) {
            isFailed = true
            countDownLatch?.countDown()
        }

        override fun onError(exportEventId: Int, errorCode: Int, errorMsg: String?) {
            isFailed = true
            countDownLatch?.countDown()
        }
    }

    /**
     * Builds a quaternion from ro[0..3], inverts it, takes the YXZ Euler angles, and returns the y
     * angle first and the x angle second.
     */
    private fun getYawPitch(ro: FloatArray): DoubleArray {
        val rotate = Quaternionf(ro[0], ro[1], ro[2], ro[3])
        val inverse = rotate.invert()
        val eulerAnglesYXZ = inverse.getEulerAnglesYXZ(Vector3f())
        return doubleArrayOf(
            eulerAnglesYXZ.y().toDouble(),
            eulerAnglesYXZ.x().toDouble()
        )
    }

    override fun toString(): String {
        return "DirAutoDetectStep(name=" + work.name + "), " + super.toString()
    }
}
