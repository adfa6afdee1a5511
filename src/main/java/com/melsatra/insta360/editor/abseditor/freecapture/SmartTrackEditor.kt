/*
 * Lets the user pick a subject by tapping a 360 video, then records the player's tracking output
 * as a smart-track record of timed view angles. Entering checks the view constraint at the current
 * time, sets the player to a 1:1 ratio with looping off, and starts the tracker after a short
 * delay. Each tracking notification appends a point to the current record, which is shared through
 * freeCaptureDataHelper. Tracking ends when the target is lost, when playback reaches a time
 * limit, or on an explicit stop; stopping saves a long enough record and restores the player.
 * Calls must run bindWork, then setSmartTrackScreenPos, then enter.
 */
package com.melsatra.insta360.editor.abseditor.freecapture

import android.view.View
import com.melsatra.graphicpath.render.engine.Transform
import com.melsatra.insbase.joml.Quaternionf
import com.melsatra.insbase.joml.Vector3f
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.abseditor.EditableWork
import com.melsatra.insta360.editor.single.player.newPlayer.widget.SmartTrackLayout
import com.melsatra.insta360.editor.single.player.widget.ISingleEditor
import com.melsatra.insta360.editor.single.statistic.player.newplayer.umengAnalytics.NewPlayerUmengAnalytics
import com.melsatra.insta360.editor.single.utils.RecordPointUtils
import com.melsatra.insta360.editor.single.utils.ViewModeUtils
import com.melsatra.insta360.editor.smart.choose.ai.isVR360
import com.melsatra.insta360.editor.utils.ModelLoader
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
import com.melsatra.insta360.frameworks.log.Logger
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.model.viewconstraint.Constraint
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity
import com.melsatra.insta360.frameworks.ui.player.listener.ITrackImageListener
import com.melsatra.insta360.frameworks.ui.player.params.Record
import com.melsatra.insta360.frameworks.ui.player.video.VideoPlayerView
import com.melsatra.insta360.frameworks.ui.view.progressbar.PlayerProgressBar
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast

class SmartTrackEditor(
    val activity: FrameworksActivity,
    val smartTrackView: SmartTrackLayout,
    val playerView: VideoPlayerView,
    val progressBar: PlayerProgressBar,
    val trackFinishCallback: () -> Unit,
): ISingleEditor {

    /**
     * Assigned only in bindWork, and only for 360 work. Every other method reads it, so bindWork
     * must succeed first.
     */
    private lateinit var work: EditableWork

    /**
     * Set in startSmartTrack and cleared by stopSmartTrack and leave. It makes a second stop do
     * nothing, such as when a lost-target stop and an auto-stop both arrive.
     */
    @Volatile
    private var isSmartTracking = false

    @Volatile
    private var currentSmartTrack: Record? = null

    /**
     * Source time at which onPlayerProgressChanged stops tracking by itself. It is computed once
     * by getMaxLimitPosition when tracking starts.
     */
    @Volatile
    private var limitPosition = 0L

    /**
     * Angles of the last stored point, which recordSmartTrack compares to skip unchanged frames. A
     * stop that has a camera transform resets both to 0.
     */
    private var lastPitchForSmartTrack = 0f
    private var lastYawForSmartTrack = 0f
    /**
     * Saved in startSmartTrack, together with screenRatioBeforeTrack, so stopSmartTrack can put
     * the player back as it was.
     */
    private var isLoopingBeforeTrack = false
    private var trackConstraint: Constraint? = null
    /**
     * Set true after a stop and false on leave.
     */
    private var isReThinking = false

    /**
     * Constraint at the current time, fetched in enter and again in startSmartTrack. Its
     * defaultFov and defaultDistance go into every recorded point.
     */
    private var recordConstraint: Constraint? = null

    /**
     * Sphere point stored by reThinkEnter and cleared by leave.
     */
    var reThinkCenterStart: DoubleArray? = null

    /** 点击屏幕的初始位置 */
    private var screenPos: FloatArray? = null

    private var screenRatioBeforeTrack: IntArray? = null

    companion object {
        val sLogger: Logger = Logger.getLogger("SmartTrackEditor")
    }

    /**
     * Work that isn't 360 is ignored, so neither work nor trackConstraint is set. trackConstraint
     * is the entry named "wide" in the 1:1 constraint list, matched ignoring case, or null if
     * there is none.
     */
    override fun bindWork(work: EditableWork) {
        if ((work as IWork).isVR360()) {
            this.work = work
            val result = ViewModeUtils.getConstraintResult(work, intArrayOf(1, 1))
            trackConstraint = result?.list?.find { it.name.equals("wide", true) }
        }
    }

    override fun enter(): Boolean {
        // A null constraint at the current time means tracking can't start. enter then returns
        // false and leaves the player untouched.
        recordConstraint = work.freeCaptureDataHelper.getNewRecordConstraint(progressBar.currentSrcTime)
        if (null == recordConstraint) {
            return false
        }

        if (recordConstraint!!.name == "TinyPlanet") { // TinyPlanet视图下不能智能跟踪
            activity.showToast(
                InstaToast().setType(InstaToast.Type.Error)
                    .setInfoText(FrameworksStringUtils.getInstance().getString(R.string.editor_smart_track_failure))
            )
            return false
        }

        startSmartTrack(progressBar.currentSrcTime)
        return true
    }

    /**
     * Clears tracking state and the shared curSmartTrack. Unlike stopSmartTrack, it saves nothing
     * and doesn't restore looping or the screen ratio.
     */
    override fun leave() {
        currentSmartTrack = null
        limitPosition = 0
        work.freeCaptureDataHelper.curSmartTrack = null
        reThinkCenterStart = null
        isReThinking = false
        isSmartTracking = false
    }

    fun setSmartTrackScreenPos(screenPos: FloatArray?) {
        this.screenPos = screenPos
    }

    fun getMaxLimitPosition(curTimeSrc: Long): Long {
        // The result is capped at the trim end. For example, if the last record starts at 10000,
        // AUTO_STOP_LIMIT were 500 and the trim ends at 12000, the result is min(9500, 12000) =
        // 9500.
        val maxPosition = work.freeCaptureDataHelper.findLastRecordStartTime(curTimeSrc) - ViewFinderEditor.AUTO_STOP_LIMIT
        return Math.min(maxPosition, work.curTrimSection.end)
    }

    private fun startSmartTrack(curTimeSrc: Long) {
        isSmartTracking = true

        recordConstraint = work.freeCaptureDataHelper.getNewRecordConstraint(curTimeSrc)

        isLoopingBeforeTrack = playerView.isLooping
        val videoSize = playerView.graphSize
        // Normalizes the tap against the player graph size, so (540, 960) on a 1080x1920 graph
        // gives (0.5, 0.5). screenPos must be set before this runs, or the !! throws.
        val videoPos = floatArrayOf(screenPos!![0] / videoSize.first, screenPos!![1] / videoSize.second)
        screenRatioBeforeTrack = playerView.screenRatio
        playerView.isLooping = false
        playerView.setScreenRatio(intArrayOf(1, 1))

        limitPosition = getMaxLimitPosition(curTimeSrc)
        // New record with an empty point list, tagged with the work's ratio and the constraint
        // name. It is published as curSmartTrack while tracking.
        currentSmartTrack = Record(
            Record.Type.SMARTTRACK,
            work.ratio?.toArray(),
            recordConstraint?.name,
            ArrayList(),
            null
        )
        work.freeCaptureDataHelper.curSmartTrack = currentSmartTrack

        smartTrackView.visibility = View.VISIBLE
        smartTrackView.startTracking()
        // 延迟启动算法
        smartTrackView.postDelayed(
            {
                // The tracker is started 250 later on smartTrackView. videoPos is computed before
                // the delay, so later calls to setSmartTrackScreenPos don't change the target.
                val model = ModelLoader.getSmartTrackModel()
                playerView.startSmartTrack(
                    null,
                    videoPos,
                    model[0],
                    model[1],
                    model[2],
                    model[3],
                    0.3f,
                    false,
                    "",
                    0,
                    0.28f
                )
            },
            250
        )

        playerView.setTrackImageListener(object : ITrackImageListener {
            override fun onTrackStatusNotify(type: Int, fov: Float, rotate: FloatArray?, unsmoothRotate: FloatArray?) {
                when (type) {
                    0 -> {
                        // When stabType is 2, the angles come from the camera transform. Otherwise
                        // the unsmoothRotate quaternion is converted to Euler angles in YXZ order,
                        // with x used as pitch and y as yaw. Roll is always 0.
                        if (playerView.stabType == 2) {
                            val cameraTransform = playerView.cameraTransform!!
                            recordSmartTrack(
                                playerView.currentFrameTime,
                                recordConstraint!!.defaultFov,
                                recordConstraint!!.defaultDistance,
                                cameraTransform.pitch,
                                cameraTransform.yaw,
                                0f,
                                true
                            )
                        } else {
                            val quaternionf = Quaternionf(unsmoothRotate!![0], unsmoothRotate[1], unsmoothRotate[2], unsmoothRotate[3])
                            val angle = quaternionf.getEulerAnglesYXZ(Vector3f())
                            sLogger.i("pitch = ${angle.x} yaw = ${angle.y}")
                            // 记录轨迹
                            recordSmartTrack(
                                playerView.currentFrameTime,
                                recordConstraint!!.defaultFov,
                                recordConstraint!!.defaultDistance,
                                angle.x,
                                angle.y,
                                0f,
                                true
                            )
                        }
                    }
                    1 -> {
                        sLogger.e("onTrackFailed")
                        // The frame time is read at once, but the stop is posted to playerView.
                        // The record's end therefore reflects the moment of loss, not the moment
                        // the posted call runs.
                        val curTime = playerView.currentFrameTime
                        playerView.post {
                            stopSmartTrack(curTime)
                        }
                        NewPlayerUmengAnalytics.PlaybackVideo_StopTrack("loseTarget")
                    }
                }
            }

            override fun onStopTrack(skeletonCount: Long) {

            }

            override fun onTrackStart(obj: String?, isDetectSkeleton: Boolean) {

            }
        })
    }

    /**
     * Synchronized so concurrent callers don't interleave the angle check and the append. Both
     * calls in this class pass forcedRecord true, so every type-0 notification adds a point.
     * Without a current record, nothing is stored.
     */
    @Synchronized
    fun recordSmartTrack(currentTime: Long, fov: Float, distance: Float, pitch: Float, yaw: Float, roll: Float, forcedRecord: Boolean) {
        currentSmartTrack?.apply {
            // 只有在强制记录或相对于上一帧角度有变化时，才记录
            if (forcedRecord || lastPitchForSmartTrack != pitch || lastYawForSmartTrack != yaw) {
                lastPitchForSmartTrack = pitch
                lastYawForSmartTrack = yaw
                pointList.add(
                    createPoint(
                        currentTime,
                        fov,
                        distance,
                        pitch,
                        yaw,
                        roll,
                        null
                    )
                )
            }
        }
    }

    fun stopSmartTrack(timeSrc: Long) {
        // The early return makes repeated stops harmless. timeSrc is used only in the error log.
        if (!isSmartTracking) {
            return
        }
        playerView.stopSmartTrack()
        smartTrackView.trackFinished()

        currentSmartTrack?.apply {
            if (playerView.cameraTransform != null) {
                // Points pass through insertLostTrackPoint first. A record with a duration of 100
                // or less is only logged, not saved, and in both cases the record stays current
                // until leave.
                pointList = RecordPointUtils.insertLostTrackPoint(pointList)
                if (duration > 100) {
                    work.edit().batchAddFreeCaptureRecord(arrayListOf(this))
                    work.edit().batchSave()
                } else {
                    sLogger.e("stopSmartTrack Error. End point is too small, start = $startTime, end = $timeSrc")
                }
                lastPitchForSmartTrack = 0f
                lastYawForSmartTrack = 0f
            }
        }

        // Restoring looping and the saved ratio happens even when nothing was saved.
        // trackFinishCallback runs last, after the player is back to its earlier state.
        isSmartTracking = false
        isReThinking = true
        playerView.isLooping = isLoopingBeforeTrack
        playerView.screenRatio = screenRatioBeforeTrack

        trackFinishCallback()
    }

    fun reThinkEnter() {
        // The screen center (0.5, 0.5) is converted to a sphere point, and that pair is converted
        // again; the second result is what gets stored.
        val centerPos = playerView.screenPointToSpherePoint(doubleArrayOf(0.5, 0.5))
        reThinkCenterStart = playerView.screenPointToSpherePoint(doubleArrayOf(centerPos[0], centerPos[1]))
    }

    fun reThinkEnd() {
        if (null != currentSmartTrack) {
            if (null == reThinkCenterStart) {
                return
            }
        }
    }

    fun onPlayerProgressChanged(srcTime: Long, transform: Transform?) {
        if (!isSmartTracking){
            return
        }
        if (null != currentSmartTrack) {
            // 自动停止轨迹
            if (null != transform && srcTime >= limitPosition) {
                stopSmartTrack(limitPosition)
            }
        }
    }
}
