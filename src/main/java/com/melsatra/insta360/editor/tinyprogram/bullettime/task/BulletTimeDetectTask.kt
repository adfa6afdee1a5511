/*
 * Runs bullet time detection for one work, or returns a result already stored for it. Frames are
 * exported from 1/4 to 3/8 of the video's duration, and each frame goes through face detection.
 * Frames with high confidence are passed to the gyro-based BulletMix. The first frame that
 * BulletMix accepts gives the trim range and stops the export. The result is then saved unless the
 * run was cancelled, and the listener is told whether it succeeded or failed.
 */
package com.melsatra.insta360.editor.tinyprogram.bullettime.task

import android.content.Context
import com.melsatra.arvbmg.bulletmotion.BulletMix
import com.melsatra.arvbmg.bulletmotion.BulletMixInfo
import com.melsatra.insta360.editor.single.utils.EditorPathUtils
import com.melsatra.insta360.editor.single.utils.ParamsCreator
import com.melsatra.insta360.editor.tinyprogram.base.TinyProgramDetectListener
import com.melsatra.insta360.editor.utils.ModelLoader
import com.melsatra.insta360.frameworks.log.Logger
import com.melsatra.insta360.frameworks.model.IWork
import com.cyvenor.sdk.FaceDetect
import java.util.concurrent.Callable
import kotlin.math.roundToInt

class BulletTimeDetectTask(private val context: Context, private val work: IWork) : Callable<BulletTimeDetectResult> {

    companion object {
        private val sLogger = Logger.getLogger(BulletTimeDetectTask::class.java)

        const val EXPORT_HEIGHT = 480
        const val EXPORT_WIDTH = 960
    }

    var bulletTimeDetectListener: TinyProgramDetectListener? = null
    @Volatile
    private var cancelTask = false
    private var exportTask: ParallelThumbExporter? = null

    fun cancel() {
        cancelTask = true
        exportTask?.stop()
    }

    override fun call(): BulletTimeDetectResult {
        // A stored result skips all detection, but it is still saved again and reported to the
        // listener below.
        var bulletTimeDetectResult = BulletTimeResultRepository.findBulletTime(work)
        if (bulletTimeDetectResult == null) {
            // Starts as failed; set to 0 once a bullet time segment is found
            bulletTimeDetectResult = BulletTimeDetectResult(1)
            val bulletMix = BulletMix()
            val bulletMixInfo = BulletMixInfo()
            // The frame rate is rounded to the nearest whole number, so 29.97 becomes 30.
            bulletMixInfo.fps = work.fps.roundToInt()
            // Only the first play URL is used, and an empty list throws here.
            bulletMixInfo.url = work.urlsForPlay[0]
            bulletMix.readFileAndLoadGyro(bulletMixInfo)

            val faceDetect = FaceDetect(context)
            // The detector is sized to match the exported frames, so both use 960x480.
            faceDetect.configDetectFaceSize(EXPORT_WIDTH, EXPORT_HEIGHT)
            ModelLoader.loadFaceDetect(faceDetect)

            val params = ParamsCreator.createVideoParams(work)
            // The window uses integer arithmetic: a duration of 8000 gives a start of 2000 and an
            // end of 8000*3/8 = 3000.
            var startTime = work.durationInMs / 4
            var endTime = work.durationInMs * 3 / 8

            // The exporter is kept in a field before export starts so that cancel() on another
            // thread can reach stop().
            exportTask = ParallelThumbExporter.Builder()
                    .renderModeType(1)
                    .startFrom(startTime)
                    .endTo(endTime)
                    .width(EXPORT_WIDTH)
                    .height(EXPORT_HEIGHT)
                    .frameInterval(1)
                    .frameType(0)
                    .exportDir(EditorPathUtils.getBulletMixFrameDir(work))
                    .build(params)

            // Returning true keeps the export running, false stops it
            exportTask!!.export { progress, frameTimeUs, imgPath ->
                if (Thread.currentThread().isInterrupted || cancelTask) {
                    // Returning false stops the export; the result keeps code 1 unless an earlier
                    // frame already set it.
                    return@export false
                }
                bulletTimeDetectListener?.onProgress(work, progress)
                var confidence = faceDetect.detectFace(imgPath)
                sLogger.d("[onNext] detectFace frame time=$frameTimeUs start time=$startTime end time=$endTime confidence=$confidence")
                var output = false
                // Frames below 0.95 confidence never reach BulletMix and simply let the export go
                // on.
                if (confidence >= 0.95f) {
                    val result = bulletMix.detectFace(frameTimeUs, confidence)
                    sLogger.d("[onNext] bullet time detect code=${result.code}")
                    // On code 0, output stays false, so the export stops at the first accepted
                    // frame and its trim times are final.
                    if (result.code == 0) {
                        bulletTimeDetectResult.code = 0
                        bulletTimeDetectResult.start = result.trimStartTime
                        bulletTimeDetectResult.end = result.trimEndTime
                    } else {
                        output = true
                    }
                } else {
                    output = true
                }
                return@export output
            }

            // Native helpers are released only after export() returns, which happens after the
            // last frame callback has finished.
            bulletMix.release()
            faceDetect.releaseFace()
        }
        // Saved even when nothing was found, so code 1 is stored too; a cancelled run is not saved.
        if (!cancelTask && !Thread.currentThread().isInterrupted) {
            BulletTimeResultRepository.saveBulletTime(work, bulletTimeDetectResult)
        }
        // Code 0 leads to onSuccess and any other code leads to onFailed, for stored results as
        // well as fresh ones.
        if (bulletTimeDetectResult.code == 0) {
            bulletTimeDetectListener?.onSuccess(work, bulletTimeDetectResult)
        } else {
            bulletTimeDetectListener?.onFailed(work)
        }
        return bulletTimeDetectResult
    }
}
