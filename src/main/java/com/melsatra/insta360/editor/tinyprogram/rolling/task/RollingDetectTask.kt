/*
 * Detects a rolling segment in a work, estimates a starting view direction from a person found on
 * the first frame of that segment, then plays the segment with smart tracking on and stores each
 * tracked yaw and pitch as a keyframe point. call() runs on a worker thread and blocks on a
 * one-shot latch while player callbacks, posted to the player view's thread, collect points. The
 * latch is released on reaching trimEnd, on playback completion, on track stop, on a non-zero
 * track status, or by cancel(). A successful result is cached per work in RollingResultRepository
 * and reused on later calls, and the listener hears progress, success or failure.
 */
package com.melsatra.insta360.editor.tinyprogram.rolling.task

import com.melsatra.arvbmg.exporter.FrameExporter
import com.melsatra.arvbmg.exporter.FrameExporterSample
import com.melsatra.arvbmg.jumpplanet.JumpDetectInfo
import com.melsatra.arvbmg.jumpplanet.JumpResult
import com.melsatra.arvbmg.rolling.Rolling
import com.melsatra.arvbmg.rolling.RollingTime
import com.melsatra.graphicpath.render.engine.Transform
import com.melsatra.insbase.joml.Quaternionf
import com.melsatra.insbase.joml.Vector3f
import com.melsatra.insta360.editor.single.utils.ParamsCreator
import com.melsatra.insta360.editor.single.utils.ViewModeUtils
import com.melsatra.insta360.editor.tinyprogram.base.TinyProgramDetectListener
import com.melsatra.insta360.editor.tinyprogram.module.TinyProgramData
import com.melsatra.insta360.editor.utils.ModelLoader
import com.melsatra.insta360.editor.utils.VideoPlayControl
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.model.viewconstraint.Constraint
import com.melsatra.insta360.frameworks.ui.player.listener.ITrackImageListener
import com.melsatra.insta360.frameworks.ui.player.params.Record
import com.melsatra.insta360.frameworks.ui.player.params.playstate.StatePoint
import com.melsatra.insta360.frameworks.ui.player.video.IPlayVideoParams
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams
import com.melsatra.insta360.frameworks.ui.player.video.SimplePlayVideoParams
import com.melsatra.insta360.frameworks.ui.player.video.VideoPlayerView
import com.melsatra.insta360.frameworks.util.FovDistanceUtils
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch

/**
 * Result code 0 means success and 1 means failure; ratio holds width then height, as addPoint
 * reads ratio[0] and ratio[1].
 */
class RollingDetectTask(
    private val work: IWork,
    private val ratio: IntArray,
    private val constraintName: String,
    private val videoPlayer: VideoPlayControl,
    private val tinyProgramData: TinyProgramData
) : Callable<RollingDetectResult> {

    /**
     * One-shot latch awaited by call(); several paths may count it down, and any countDown after
     * the first has no effect.
     */
    private val counter = CountDownLatch(1)
    /**
     * Set by cancel(); read only when call() starts and before caching, so a cancel mid-run still
     * does the cleanup but skips saving.
     */
    private var requestCancel = false
    /**
     * Read and written only inside the synchronized startTrack and stopTrack, so each start or
     * stop is posted once per change of state.
     */
    private var isTracking = false

    var rollingDetectListener: TinyProgramDetectListener? = null

    /**
     * Gestures, autoplay and looping are off so the camera moves only as tracking drives it; the
     * detected transform, if any, becomes the initial camera.
     */
    protected fun playVideoParams(transform: Transform?): IPlayVideoParams {
        val playParams = SimplePlayVideoParams()
        playParams.setGestureHorizontalEnabled(false)
        playParams.setGestureVerticalEnabled(false)
        playParams.setGestureZoomEnabled(false)
        playParams.setAutoPlayAfterPrepared(false)
        playParams.setLooping(false)
        playParams.setApplyWatermark(false)
        playParams.setNeedLoadGpsInfo(true)
        playParams.setRestoreCameraTransform(transform)
        return playParams
    }

    private fun createVideoParams(
        rollingTime: RollingTime,
        constraint: Constraint
    ): IVideoParams {
        val params = ParamsCreator.createVideoParams(work)
        params.trimStart = rollingTime.trimStart
        // Playback runs 100 units past the segment end, so frame times can reach trimEnd and the
        // finish check in onTrackStatusNotify can fire before completion.
        params.trimEnd = rollingTime.trimEnd + 100
        params.screenRatio = ratio
        params.stabType = 0
        params.constraint = constraint
        return params
    }

    /**
     * Releasing the latch lets a blocked call() resume; trackSuccess stays false unless already
     * set, so the run ends with code 1.
     */
    fun cancel() {
        requestCancel = true
        stopTrack()
        counter.countDown()
    }

    /**
     * The smart-track call is posted because the player is a view and must be driven from its own
     * thread.
     */
    @Synchronized
    private fun startTrack(transform: Transform?) {
        if (!isTracking) {
            isTracking = true
            val trackModel = ModelLoader.getSmartTrackModel()
            (videoPlayer.player as VideoPlayerView).post {
                videoPlayer.player.startSmartTrack(
                    transform,
                    floatArrayOf(0.5f, 0.5f),
                    trackModel[0],
                    trackModel[1],
                    trackModel[2],
                    trackModel[3],
                    0.5f,
                    false,
                    "",
                    1,
                    0.5f
                )
            }
        }
    }

    @Synchronized
    internal fun stopTrack() {
        // isTracking is cleared at once, not inside the posted block, so a later startTrack can
        // post a new start.
        if (isTracking) {
            isTracking = false
            (videoPlayer.player as VideoPlayerView).post {
                try {
                    videoPlayer.player.stopSmartTrack()
                } catch (e: NullPointerException) {
                }
            }
        }
    }

    override fun call(): RollingDetectResult {
        // Cancelled before starting: fail without touching the cache or the player.
        if (requestCancel) return RollingDetectResult(1)

        // A cached result for this work skips detection and playback entirely.
        var resultLast =
            RollingResultRepository.findRolling(work)
        var resultCurrent: RollingDetectResult
        if (resultLast == null) {
            resultCurrent = RollingDetectResult(1)
            val rolling = Rolling()
            val info = rolling.inputUrls(work.urlsForPlay)
            // Only the first detected time range is used; on a non-zero code the result stays a
            // failure and only rolling is freed.
            if (info.code == 0) {
                val rollingTime = info.times.first()
                val constraint = ViewModeUtils.getConstraint(work, ratio, constraintName)
                // Euler y, x, z give yaw, pitch and roll; with no detected person the transform is
                // null and the player keeps its default camera.
                val transform: Transform? = detectPerson(rolling, rollingTime.trimStart.toDouble())
                    ?.let {
                        Transform(
                            it.y,
                            it.x,
                            it.z,
                            constraint.defaultDistance,
                            constraint.defaultFov
                        )
                    }
                val trackingTrigger = TrackingTrigger(transform, constraint)
                val trackingProcessor = TrackingProcessor(
                    counter,
                    constraint,
                    rollingTime.trimStart,
                    rollingTime.trimEnd
                )
                // Listeners are attached before bind is posted, so the load-complete callback that
                // starts tracking cannot be missed.
                videoPlayer.addOnLoadCompleteListener(trackingTrigger)
                videoPlayer.addOnCompletionListener(trackingProcessor)
                (videoPlayer.player as VideoPlayerView).setTrackImageListener(trackingProcessor)
                videoPlayer.player.post(object : Runnable {
                    override fun run() {
                        videoPlayer.bind(
                            work,
                            createVideoParams(rollingTime, constraint),
                            playVideoParams(transform),
                            false
                        )
                    }
                })

                try {
                    // Waits without a timeout until one of the release paths counts down.
                    counter.await()
                    // trackSuccess is true only when at least one point was recorded.
                    if (!trackingProcessor.trackSuccess) {
                        resultCurrent = RollingDetectResult(1)
                    } else {
                        resultCurrent = RollingDetectResult(
                            0,
                            trackingProcessor.record,
                            tinyProgramData
                        )
                    }
                } catch (e: Exception) {
                    resultCurrent = RollingDetectResult(1)
                }
                // Listener removal and resource teardown run after both normal and exception
                // paths.
                videoPlayer.removeOnLoadCompleteListener(trackingTrigger)
                videoPlayer.removeOnCompletionListener(trackingProcessor)
                videoPlayer.player.setTrackImageListener(null)
                videoPlayer.player.post {
                    videoPlayer.player.destroyResources(true)
                }
            }
            // Freed whether or not detection succeeded.
            rolling.free()

            // Only successful, uncancelled results are cached, so a failure is retried on the next
            // call.
            if (!requestCancel && resultCurrent.code == 0) {
                RollingResultRepository.saveRolling(work, resultCurrent)
            }
        } else {
            resultCurrent = resultLast
        }

        // The listener also fires for a cached result.
        if (resultCurrent.code == 0) {
            rollingDetectListener?.onSuccess(work, resultCurrent)
        } else {
            rollingDetectListener?.onFailed(work)
        }
        return resultCurrent
    }

    // Returns the inverted detection rotation as YXZ Euler angles, or null if nothing was detected.
    private fun detectPerson(rolling: Rolling, timestamp: Double): Vector3f? {
        var eulerAngles: Vector3f? = null
        // Detection uses a single frame taken at trimStart.
        val sample = fetchFrame(timestamp)
        if (sample != null) {
            var jumpResult: JumpResult?
            val detectInfo = JumpDetectInfo()
            detectInfo.detectMnnPath = ModelLoader.getModel("Fm")
            detectInfo.detectNamesPath = ModelLoader.getModel("An")
            jumpResult = rolling.moveDetect(sample, detectInfo)
            if (jumpResult != null && jumpResult.code == 0) {
                val quats = jumpResult.quats
                eulerAngles = Quaternionf(quats[0], quats[1], quats[2], quats[3])
                    .invert()
                    .getEulerAnglesYXZ(Vector3f())

            }
        }
        return eulerAngles
    }

    /**
     * Opens a fresh exporter, seeks to the timestamp, takes one video frame and releases the
     * exporter; the result is null when no frame is returned.
     */
    private fun fetchFrame(timestamp: Double): FrameExporterSample? {
        val frameExporter = FrameExporter(work.urlsForPlay, work.extraInfoPos)
        var sample: FrameExporterSample?
        frameExporter.prepare(false, true, 4)
        frameExporter.seek(timestamp, true)
        sample = frameExporter.nextVideoFrame()
        frameExporter.release()
        return sample
    }

    /**
     * Starts tracking once the video loads; the isTracking guard makes repeated load callbacks
     * harmless.
     */
    inner class TrackingTrigger(
        val transform: Transform?,
        val constraint: Constraint
    ) : VideoPlayControl.OnLoadCompleteListener {
        @Synchronized
        override fun onLoadComplete(player: Any, code: Int) {
            startTrack(transform)
        }
    }

    /**
     * Collects tracked angles into record; every end path sets trackSuccess from whether any point
     * exists, stops tracking and counts down the latch.
     */
    inner class TrackingProcessor(
        val counter: CountDownLatch,
        val constraint: Constraint,
        val trimStart: Long,
        val trimEnd: Long
    ) : ITrackImageListener, VideoPlayControl.OnCompletionListener {
        val record = Record(
            Record.Type.VIEWFINDER, ratio, constraint.name, ArrayList<StatePoint>(), null
        ).apply { isNeedConvert = false }
        var trackSuccess = false

        override fun onTrackStart(obj: String?, isDetectSkeleton: Boolean) {}

        override fun onTrackStatusNotify(type: Int, fov: Float, rotate: FloatArray, unsmoothRotate: FloatArray?) {
            // Status 0 continues tracking; any other status ends the run, and trackSuccess stays
            // false unless an earlier path set it.
            if (type == 0) {
                val quat = Quaternionf(unsmoothRotate!![0], unsmoothRotate[1], unsmoothRotate[2], unsmoothRotate[3])
                val eulerAnglesYXZ = quat.getEulerAnglesYXZ(Vector3f())
                // Frames whose yaw is exactly zero add no point.
                if (eulerAnglesYXZ.y != 0f) {
                    addPoint(eulerAnglesYXZ)
                }
                val time = (videoPlayer.player as VideoPlayerView).getCurrentFrameTime()
                // With trimStart 1000, trimEnd 5000 and time 3000 progress is 0.5; since playback
                // runs past trimEnd, a time of 5050 gives 1.0125.
                val progress = (time - trimStart).toFloat() / (trimEnd - trimStart).toFloat()
                rollingDetectListener?.onProgress(work, progress)

                // The finish block may be posted for several successive frames; later countDowns
                // do nothing, and stopTrack skips once isTracking is false.
                if (videoPlayer.player.getCurrentFrameTime() >= trimEnd) {
                    videoPlayer.player.post {
                        stopTrack()
                        trackSuccess = record.pointList.isNotEmpty()
                        counter.countDown()
                    }
                }
            } else {
                (videoPlayer.player as VideoPlayerView).post {
                    stopTrack()
                    counter.countDown()
                }
            }
        }

        fun addPoint(vector3f: Vector3f) {
            val point = StatePoint()
            // Every point gets the same field of view: 108 degrees horizontal converted to
            // vertical for the ratio, then to radians.
            point.fov = Math.toRadians(
                FovDistanceUtils.convertXFovToYFov(
                    108.0,
                    ratio[0],
                    ratio[1]
                )
            ).toFloat()
            // Only yaw and pitch come from tracking; distance and both rolls are zeroed.
            point.distance = 0f
            point.time = (videoPlayer.player as VideoPlayerView).getCurrentFrameTime()
            point.yaw = vector3f.y
            point.pitch = vector3f.x
            point.roll = 0f
            point.preRoll = 0f
            record.pointList.add(point)
        }

        override fun onCompletion(player: Any) {
            trackSuccess = record.pointList.isNotEmpty()
            stopTrack()
            counter.countDown()
        }

        override fun onStopTrack(skeletonCount: Long) {
            // Ignored once the latch is released, so a stop triggered by this task's own stopTrack
            // does not reset trackSuccess.
            if (counter.count != 0L) {
                trackSuccess = record.pointList.isNotEmpty()
                stopTrack()
                counter.countDown()
            }
        }
    }
}
