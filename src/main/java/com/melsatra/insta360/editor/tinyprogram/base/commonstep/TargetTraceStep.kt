/*
 * Runs target tracking over a set of exported frame images and stores the result on the work's AI
 * module, reusing the stored result when its version still matches. As a cache step, loadCache
 * reads the stored result, versionMatched checks it against bigBoom's version, and beforeRun drops
 * it when the input export was freshly produced. runNoCache feeds each frame's path and time to
 * bigBoom, calls finish, and then blocks on a one-shot latch. onFinishTrack releases that latch
 * when it delivers the tracker data, and afterRun saves a successful result.
 */
package com.melsatra.insta360.editor.tinyprogram.base.commonstep

import android.content.Context
import android.os.SystemClock

import com.melsatra.arvbmg.bigboom.BigBoom
import com.melsatra.arvbmg.bigboom.BigBoomCfg
import com.melsatra.arvbmg.bigboom.TrackerDatas
import com.melsatra.insta360.editor.abseditor.EditableWork
import com.melsatra.insta360.editor.dagtask.task.CacheStep
import com.melsatra.insta360.editor.dagtask.task.DagTask
import com.melsatra.insta360.editor.dagtask.task.StepExecutor
import com.melsatra.insta360.editor.utils.ModelLoader
import com.melsatra.insta360.frameworks.log.Logger

import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService

open class TargetTraceStep(val eWork: EditableWork, val context: Context, task: DagTask) : CacheStep<ExportResult, TargetTraceResult>(task), BigBoom.IFinishTrackCallback {

    val sLogger = Logger.getLogger("TargetTraceStep_${eWork.name}")

    val bigBoom = BigBoom()
    /**
     * Count of one, so it can be released only once per step instance; runNoCache waits on it
     * after calling finish.
     */
    val latch = CountDownLatch(1)

    /**
     * This one instance collects the algorithm version in versionMatched and the target list in
     * onFinishTrack and runNoCache, and runNoCache returns it as the result.
     */
    val will: TargetTraceResult = TargetTraceResult()

    @Volatile
    var trackData: TrackerDatas? = null

    /**
     * Gates the latch: a finish callback releases the waiting runNoCache only when this is true.
     * beforeRun clears it, and runNoCache sets it just before finish.
     */
    var allFrameProcessed = false

    init {
        ModelLoader.loadBigBoom(bigBoom)
    }

    override fun getName() = "TargetTraceStep_${eWork.name}"

    override fun getStepExecutor(): ExecutorService = StepExecutor.algorithmStepExecutor

    override fun onInterrupted(e: InterruptedException): TargetTraceResult? {
        bigBoom.cancel()
        return null
    }

    override fun onException(e: Exception): TargetTraceResult? {
        bigBoom.cancel()
        return null
    }

    override fun loadCache(): TargetTraceResult? {
        return eWork.aiModule.targetTraceResult
    }

    override fun beforeRun(inData: ExportResult?) {
        super.beforeRun(inData)
        allFrameProcessed = false
        // A freshly produced export, rather than a cached one, means the frames changed, so the
        // stored trace result is discarded and runNoCache runs again.
        if (null != inData && !inData.isCache) {
            cache = null
            sLogger.fi("jpegExport result is not cache,delete traceTarget result")
        }
    }

    override fun afterRun(ret: TargetTraceResult?, isSucceed: Boolean) {
        super.afterRun(ret, isSucceed)
        if (isSucceed) {
            eWork.aiModule.targetTraceResult = ret
            eWork.aiModule.saveSingle(target = true)
        }
    }

    override fun versionMatched(data: ExportResult?, c: TargetTraceResult): Boolean {
        // Stamps the loaded model's version into will, so isSameVersion rejects a cached result
        // made by another version. A null input never matches.
        will.getVersionStruct().algorithmVersion = bigBoom.version
        sLogger.fi("[versionMatched] bigBoom.version=${bigBoom.version}, will=$will, c=$c")
        return data != null && c.isSameVersion(will)
    }

    override fun whenIsCache(c: TargetTraceResult) {
        super.whenIsCache(c)
        sLogger.fi("[execute] cache exists , cache=$c")
    }


    override fun runNoCache(data: ExportResult?): TargetTraceResult? {
        data ?: return null
        result = will
        sLogger.fi("[execute] start , work: $eWork")

        val cfg = BigBoomCfg().apply {
            fps = eWork.fps.toInt()
        }
        bigBoom.apply {
            setVideoInfo(eWork.width, eWork.height, eWork.durationInMs)
            readVideo(cfg)
            setFinsihCallback(this@TargetTraceStep)
        }

        val picList = data.picList
        val picListSize = picList.size
        sLogger.fi("[execute] start processBigBoom , picListSize=$picListSize")
        picList.forEachIndexed { i, it ->
            checkAndInterrupt("TargetTraceStep interrupted, positive")

            val processStart = SystemClock.uptimeMillis()
            // If any frame file is missing, the stored export result is cleared and saved so the
            // export is redone, and this run yields null.
            if (!File(it.path).exists()) {
                eWork.aiModule.bigBoomJpegExportResult = null
                eWork.aiModule.saveSingle(export = true)
                return null
            }
            bigBoom.processBigBoom(it.path, it.frameTime)
            val processEnd = SystemClock.uptimeMillis()

            // Fraction of frames done before this one; with 200 frames, index 50 gives 0.25 and
            // the last frame gives 0.995, so it never reaches 1 here.
            progress = i.toFloat() / picListSize
            if (i % 50 == 0) {
                sLogger.fi("processBigBoom index=$i,frameTime=${it.frameTime} costTime=${(processEnd - processStart) / 1000f} s ")
            }
            if (i % 20 == 0) {
                bigBoom.currentBigBoom
            }
            notifyProgressInterval()
        }

        sLogger.fi("processBigBoom finish ,name=${eWork.name}")
        allFrameProcessed = true
        // Called after the flag is set, so the callback that finish leads to can count the latch
        // down.
        bigBoom.finish()

        try {
            // Blocks until onFinishTrack runs after all frames are processed. It returns will only
            // when tracker data arrived; otherwise the step yields null.
            latch.await()
            var data = trackData
            will.targetList = trackData?.trackerDataList?.toList()
            if (null != data) {
                sLogger.fi("[execute] targetTrace complete , targetSize=${data.trackerDataList?.size}")
                return will
            } else {
                sLogger.fi("[execute] targetTrace complete , trackData null")
            }
        } catch (e: InterruptedException) {
            throw InterruptedException("TargetTrace interrupted, ${e.message}")
        }
        return null
    }

    override fun onFinishTrack(trackerDatas: TrackerDatas?) {
        trackData = trackerDatas
        trackData?.let { will.targetList = it.trackerDataList?.toList() }
        // Locks on the step instance while checking the flag before counting down.
        synchronized(this) {
            if (allFrameProcessed) {
                latch.countDown()
            }
        }
    }

    override fun toString(): String {
        return "TargetTraceStep(eWork=${eWork.name}, ${getStepInfo()})"
    }

    companion object {
        val MIN_NOTIFY_FRAME_INTERVAL = 100
        val MAX_NOTIFY_FRAME_INTERVAL = 300
    }
}
