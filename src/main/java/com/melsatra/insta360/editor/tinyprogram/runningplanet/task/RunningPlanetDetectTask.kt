/*
 * Finds a yaw-over-time track for the largest detected person in a work and reports it as a
 * running-planet result. A result already stored in the work status is returned at once. Otherwise
 * the stored target trace is reused. If that trace is absent, or its algorithm version differs
 * from the loaded BigBoom, thumbnail frames are exported and each one is fed to BigBoom for
 * tracking. The person's orientation quaternions become yaw angles, trimmed to a centered
 * ten-second window, then saved through RunningPlanetResultRepository and reported with onSuccess
 * or onFailed, followed by onComplete(0 or 1).
 */
package com.melsatra.insta360.editor.tinyprogram.runningplanet.task

import com.melsatra.arvbmg.bigboom.BigBoom
import com.melsatra.arvbmg.bigboom.BigBoomCfg
import com.melsatra.arvbmg.bigboom.TrackerData
import com.melsatra.arvbmg.bigboom.TrackerDatas
import com.melsatra.insbase.joml.Quaternionf
import com.melsatra.insbase.joml.Vector3f
import com.melsatra.insta360.editor.single.model.WorkStatusController
import com.melsatra.insta360.editor.single.utils.EditorPathUtils
import com.melsatra.insta360.editor.single.utils.ParamsCreator
import com.melsatra.insta360.editor.tinyprogram.base.TinyProgramDetectListener
import com.melsatra.insta360.editor.tinyprogram.base.commonstep.TargetTraceResult
import com.melsatra.insta360.editor.tinyprogram.bullettime.task.ParallelThumbExporter
import com.melsatra.insta360.editor.utils.ModelLoader
import com.melsatra.insta360.frameworks.log.Logger
import com.melsatra.insta360.frameworks.model.IWork
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService

class RunningPlanetDetectTask(
    private val work: IWork
) : Callable<RunningPlanetDetectResult?> {

    /**
     * Assigned when call starts a frame export; cancel stops that export through this reference
     * and does nothing before it is assigned.
     */
    private var exportTask: ParallelThumbExporter? = null
    var runningPlanetDetectListener: TinyProgramDetectListener? = null

    /**
     * Runs call on the executor and turns any exception into onFailed plus onComplete(1). The
     * Future is discarded, so callers get results only through the listener.
     */
    fun executeOn(executor: ExecutorService) {
        executor.submit(Callable<RunningPlanetDetectResult?> {
            try {
                call()
            } catch (e: Exception) {
                runningPlanetDetectListener?.onFailed(work)
                runningPlanetDetectListener?.onComplete(1)
                null
            }
        })
    }

    fun cancel() {
        exportTask?.stop()
    }


    override fun call(): RunningPlanetDetectResult? {

        // try load result from cache
        val findRunningPlanet = RunningPlanetResultRepository.findRunningPlanet(work)
        if (findRunningPlanet != null) {
            // Writes the found result back as JSON through the repository before reporting it.
            RunningPlanetResultRepository.saveRunningPlanet(work, findRunningPlanet)
            runningPlanetDetectListener?.onSuccess(work, findRunningPlanet)
            runningPlanetDetectListener?.onComplete(0)
            return findRunningPlanet
        }

        // try load target trace obj result from status cache
        var targetTraceObj = WorkStatusController.getInstance().queryWorkStatus(work).targetTraceObj

        // no usable cache, try run big boom detect
        val bigBoom = BigBoom()
        ModelLoader.loadBigBoom(bigBoom)
        // The || short-circuits, so requireUpdate is only reached with a non-null trace and its !!
        // holds.
        if (targetTraceObj == null || requireUpdate(targetTraceObj, bigBoom)) {
            // Holds whatever BigBoom delivers. It is read only after bigBoom.finish(), and if
            // nothing has arrived by then, the earlier trace is kept.
            val callback = object : BigBoom.IFinishTrackCallback {
                var trackerData: TrackerDatas? = null

                override fun onFinishTrack(datas: TrackerDatas?) {
                    trackerData = datas
                }

            }
            bigBoom.setVideoInfo(
                work.width,
                work.height,
                work.durationInMs
            )
            val bigspaceCfg = BigBoomCfg()
            bigspaceCfg.fps = work.fps.toInt()
            bigBoom.readVideo(bigspaceCfg)
            bigBoom.setFinsihCallback(callback)

            val params = ParamsCreator.createVideoParams(work)
            params.stabType = 0
            val builder: ParallelThumbExporter.Builder =
                ParallelThumbExporter.Builder()
                    .renderModeType(10)
                    .startFrom(0)
                    .endTo(work.durationInMs)
                    .width(EXPORT_WIDTH)
                    .height(EXPORT_HEIGHT)
                    .frameInterval(1)
                    .frameType(0)
            exportTask = builder.exportDir(EditorPathUtils.getWalkPlanetFrameDir(work))
                .build(params)
            // Each exported frame path and its timestamp go to processBigBoom, while the export
            // progress is forwarded to the listener.
            val ret =
                exportTask!!.export { progress: Float, time: Long, destPath: String ->
                    runningPlanetDetectListener?.onProgress(work, progress)
                    bigBoom.processBigBoom(destPath, time)
                    true
                }
            bigBoom.finish()
            // Only an export result of 2 with tracker data replaces the trace. Otherwise the old
            // trace, even one with a different algorithm version, or null, is used below.
            if (ret == 2 && callback.trackerData != null) {
                targetTraceObj = TargetTraceResult()
                targetTraceObj.targetList = callback.trackerData!!.trackerDataList.toList()
            }
        }

        // extract yaw
        var runningPlanetDetectResult: RunningPlanetDetectResult? = null
        if (targetTraceObj != null && targetTraceObj.targetList != null) {
            // Among targets named "person", the one with the largest boxArea wins. An empty yaw
            // list becomes null, which makes the task fail.
            val yawList = targetTraceObj.targetList!!
                .filter { isPerson(it) }
                .maxByOrNull { it.boxArea }
                ?.let { toYawList(it).takeIf { list -> list.isNotEmpty() }?.let { list -> trimYawList(list) } }
            if (!yawList.isNullOrEmpty()) {
                runningPlanetDetectResult = RunningPlanetDetectResult(yawList)
            }
        }


        if (runningPlanetDetectResult != null) {
            RunningPlanetResultRepository.saveRunningPlanet(work, runningPlanetDetectResult)
            runningPlanetDetectListener?.onSuccess(work, runningPlanetDetectResult)
            runningPlanetDetectListener?.onComplete(0)
        } else {
            runningPlanetDetectListener?.onFailed(work)
            runningPlanetDetectListener?.onComplete(1)
        }
        return runningPlanetDetectResult
    }

    /**
     * Relies on the list being in timestamp order. Example: timestamps 0..16000 give duration
     * 16000, begin 0 + (16000 − 10000) / 2 = 3000 and end 13000. Points in that inclusive range
     * are kept.
     */
    private fun trimYawList(yawList: List<Pair<Long, Float>>): List<Pair<Long, Float>> {
        val duration = yawList.last().first - yawList.first().first
        val maxDuration = 10000L
        if (duration <= maxDuration) return yawList

        val begin = yawList.first().first + (duration - maxDuration) / 2
        val end = begin + maxDuration
        return yawList.filter { it.first in begin..end }
    }

    private fun isPerson(trackerData: TrackerData): Boolean {
        // Compares after lowercasing, so "Person" and "PERSON" also match.
        return "person" == trackerData.objectName.lowercase()
    }

    private fun toYawList(trackerData: TrackerData): List<Pair<Long, Float>> {
        return trackerData.orientationStates.map {
            val position = it.position.map { value -> value.toFloat() }
            // The four position values are taken in x, y, z, w order.
            val quaternion = Quaternionf(
                position[0],
                position[1],
                position[2],
                position[3]
            )
            // The quaternion is inverted before YXZ Euler extraction, and yaw is the y component,
            // in radians as JOML returns it.
            val yXZ = quaternion.invert().getEulerAnglesYXZ(Vector3f())
            it.timestamp to yXZ.y()
        }
    }

    private fun requireUpdate(
        targetTraceResult: TargetTraceResult?,
        bigBoom: BigBoom
    ): Boolean {
        val algorithmVersion = targetTraceResult!!.getVersionStruct().algorithmVersion
        // Any mismatch, older or newer, counts as needing re-detection.
        return bigBoom.version != algorithmVersion
    }

    companion object {
        private val sLogger = Logger.getLogger(RunningPlanetDetectTask::class.java)

        private const val VALID_PERSON_SIZE = 2048F

        /**
         * Frames are exported at 640×320 for detection.
         */
        const val EXPORT_WIDTH = 640
        const val EXPORT_HEIGHT = 320
    }
}
