/*
 * Finds, for one work, the jump range and viewing yaw for a planet view. call reuses a stored
 * result if there is one. Otherwise it asks JumpPlanet for trim ranges, grabs one frame at the
 * first range's midpoint, runs move detection on it and stores the outcome, failures included. The
 * listener is called on the calling thread, on both the stored and the fresh path.
 */
package com.melsatra.insta360.editor.tinyprogram.jumpplanet.task

import android.content.Context

import com.melsatra.arvbmg.exporter.FrameExporter
import com.melsatra.arvbmg.exporter.FrameExporterSample
import com.melsatra.arvbmg.jumpplanet.JumpDetectInfo
import com.melsatra.arvbmg.jumpplanet.JumpPlanet
import com.melsatra.insbase.joml.Quaternionf
import com.melsatra.insbase.joml.Vector3f
import com.melsatra.insta360.editor.tinyprogram.base.TinyProgramDetectListener
import com.melsatra.insta360.editor.utils.ModelLoader
import com.melsatra.insta360.frameworks.log.Logger
import com.melsatra.insta360.frameworks.model.IWork

import java.util.concurrent.Callable

class JumpPlanetDetectTask(private val context: Context, private val work: IWork) : Callable<JumpPlanetDetectResult?> {
    companion object {
        private val sLogger = Logger.getLogger(JumpPlanetDetectTask::class.java)
    }

    var jumpPlanetDetectListener: TinyProgramDetectListener? = null

    override fun call(): JumpPlanetDetectResult? {
        var result: JumpPlanetDetectResult? = JumpPlanetResultRepository.findJumpPlanet(work)
        if (result == null) {
            // This failure value is kept unless every step below succeeds, and it is saved too.
            result = JumpPlanetDetectResult(code = 1)
            val jumpPlanet = JumpPlanet()
            val jumpTrimInfo = jumpPlanet.inputUrls(work.urlsForPlay)
            // Fewer than two ranges or a non-zero code leaves the failure result.
            if (jumpTrimInfo.code == 0 && jumpTrimInfo.times.size >= 2) {
                // Midpoints of the first two detected trim ranges
                val startTimestamp = (jumpTrimInfo.times[0].trimStart + jumpTrimInfo.times[0].trimEnd) / 2
                // E.g. ranges 1000–3000 and 5000–7000 give a trim of 2000 to 6000.
                val endTimestamp = (jumpTrimInfo.times[1].trimStart + jumpTrimInfo.times[1].trimEnd) / 2
                // A null frame skips detection; progress 0.5 is reported only once a frame is in
                // hand.
                fetchFrame(startTimestamp.toDouble())?.let {
                    jumpPlanetDetectListener?.onProgress(work, 0.5f)
                    val jumpDetectInfo = JumpDetectInfo()
                    jumpDetectInfo.detectMnnPath = ModelLoader.getModel("Fm")
                    jumpDetectInfo.detectNamesPath = ModelLoader.getModel("An")
                    val moveDetect = jumpPlanet.moveDetect(it, jumpDetectInfo)
                    if (moveDetect != null) {
                        if (moveDetect.code == 0) {
                            val eulerAngles = toEulerAngles(moveDetect.quats)
                            result = JumpPlanetDetectResult(
                                code = 0,
                                pitch = eulerAngles.first,
                                yaw = eulerAngles.second,
                                timestamp = moveDetect.timestamp,
                                trimStart = startTimestamp,
                                trimEnd = endTimestamp
                            )
                        }
                    }
                }
            }
            // Saved before free, and only on the fresh path, so a stored result is never rewritten
            // here.
            JumpPlanetResultRepository.saveJumpPlanet(work, result!!)
            jumpPlanet.free()
        }
        if (result!!.code == 0) {
            jumpPlanetDetectListener?.onSuccess(work, result!!)
        } else {
            jumpPlanetDetectListener?.onFailed(work)
        }
        return result
    }

    fun cancel() {

    }

    /**
     * Opens an exporter per call, seeks to the timestamp and returns the next video frame there,
     * releasing the exporter before returning; the sample may be null.
     */
    private fun fetchFrame(timestamp: Double): FrameExporterSample? {
        val frameExporter = FrameExporter(work.urlsForPlay, work.extraInfoPos)
        frameExporter.prepare(false, true, 4)
        frameExporter.seek(timestamp, true)
        val sample = frameExporter.nextVideoFrame()
        frameExporter.release()
        return sample;
    }

    /**
     * Inverts the detected quaternion and takes YXZ Euler angles. Only the Y angle is kept, as
     * yaw; pitch is fixed at -π/2 (about -1.571) and roll at 0.
     */
    private fun toEulerAngles(quaternion: FloatArray): Triple<Float, Float, Float> {
        val quaternionf = Quaternionf(quaternion[0], quaternion[1], quaternion[2], quaternion[3])
        val invert = quaternionf.invert()
        val eulerAngles = invert.getEulerAnglesYXZ(Vector3f())
        sLogger.d("pitch = ${eulerAngles.x} yaw = ${eulerAngles.y} roll = ${eulerAngles.z}")
        return Triple((-Math.PI / 2).toFloat(), eulerAngles.y, 0f)
    }
}
