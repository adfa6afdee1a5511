/*
 * Plays back a list of target timestamps one after another, recording a smart-track camera path
 * for each into the bound work's free-capture data. startTrackLookAt stores the list and seeks to
 * the first entry, and the host must then call onSeekComplete, which works out the start camera
 * and end limit and calls startSmartTrack. The player's track listener appends a point for each
 * tracked frame, and a lost target posts a main-thread message that runs trackNext. A segment also
 * ends when onPlayerProgressChanged sees the source time reach the limit; stopSmartTrack then
 * stores the record and restores looping and screen ratio, and tryTrackNextLookAt moves to the
 * next target or, past the last one, resets and fires the finish callback. mCurrentSmartTrack and
 * mTrackLookAtIndex are the shared state that gate every step.
 */
package com.melsatra.insta360.editor.abseditor.freecapture

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import com.melsatra.graphicpath.render.engine.Transform
import com.melsatra.insbase.joml.Quaternionf
import com.melsatra.insbase.joml.Vector3f
import com.melsatra.insta360.editor.abseditor.EditableWork
import com.melsatra.insta360.editor.single.player.newPlayer.widget.TrackLookAtLayout
import com.melsatra.insta360.editor.single.player.widget.ISingleEditor
import com.melsatra.insta360.editor.single.statistic.player.newplayer.umengAnalytics.NewPlayerUmengAnalytics
import com.melsatra.insta360.editor.single.utils.RecordPointUtils
import com.melsatra.insta360.editor.single.utils.ViewModeUtils
import com.melsatra.insta360.editor.smart.choose.ai.isVR360
import com.melsatra.insta360.editor.utils.ModelLoader
import com.melsatra.insta360.frameworks.log.Logger
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.model.viewconstraint.Constraint
import com.melsatra.insta360.frameworks.ui.player.listener.ITrackImageListener
import com.melsatra.insta360.frameworks.ui.player.params.Record
import com.melsatra.insta360.frameworks.ui.player.params.playstate.StatePoint
import com.melsatra.insta360.frameworks.ui.player.video.VideoPlayerView
import com.melsatra.insta360.frameworks.ui.view.progressbar.PlayerProgressBar

/**
 * bindWork must run before any flow method, because mWork is lateinit and each of them reads it.
 */
class TrackLookAtEditor(
    private val mTrackLookAtLayout: TrackLookAtLayout,
    private val mPlayerView: VideoPlayerView,
    private val mProgressBar: PlayerProgressBar,
    /**
     * 跟随镜头结束回调
     */
    private val mTrackFinishCallback: (() -> Unit)? = null
) : ISingleEditor {

    val sLogger: Logger = Logger.getLogger("TrackLookAtEditor")
    private lateinit var mWork: EditableWork
    /**
     * Looping and screen ratio are saved in startSmartTrack before being overridden, so
     * stopSmartTrack can put them back; the ratio stays null until the first segment starts.
     */
    private var mScreenRatioBeforeTrack: IntArray? = null
    private var mIsLoopingBeforeTrack = false
    /**
     * Targets as (mode, source time) pairs. In onSeekComplete, mode 4 selects stabilizer camera
     * variant 1 and any other mode selects 0; the time is where this segment starts and where the
     * previous one ends.
     */
    private var mTrackLookAtDataList: List<Pair<Int, Long>> = ArrayList()
    /**
     * -1 means idle. tryTrackNextLookAt pre-increments it, so the first target is index 0 and
     * isTracking turns true as soon as a run starts, before the first seek completes.
     */
    private var mTrackLookAtIndex = -1

    companion object {
        /**
         * Message code the handler reacts to; it is also used to avoid queuing duplicates and to
         * cancel pending next-target requests.
         */
        var MSG_TRACK_NEXT = 1
    }

    /**
     * Bound to the main looper, so trackNext and the player and view calls it makes run on the
     * main thread, whatever thread the listener reports a loss on.
     */
    val handler: Handler = @SuppressLint("HandlerLeak")
    object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                MSG_TRACK_NEXT -> {
                    trackNext()
                }
            }
        }
    }

    /********************************flow control*******************************/

    override fun bindWork(work: EditableWork) {
        // mTrackConstraint is only assigned for VR360 works.
        this.mWork = work
        if (work.isVR360()) {
            mTrackConstraint = ViewModeUtils.getConstraint(
                work as IWork?,
                intArrayOf(1, 1),
                "Wide"
            )
        }
    }

    override fun enter(): Boolean {
        sLogger.fi("[enter]")
        return true
    }

    override fun leave() {
        sLogger.fi("[leave]")
        resetData()
    }

    /**
     * With an empty list, the first tryTrackNextLookAt call finds index 0 not below size 0 and
     * finishes at once through resetData and the finish callback.
     */
    fun startTrackLookAt(timeStampList: List<Pair<Int, Long>>) {
        sLogger.fi("[startTrackLookAt] timeStampList=${timeStampList}")
        mTrackLookAtDataList = timeStampList
        mTrackLookAtIndex = -1
        mPlayerView.setTrackImageListener(object : ITrackImageListener {
            override fun onTrackStatusNotify(
                status: Int,
                width: Float,
                rotate: FloatArray?,
                invertRotate: FloatArray?
            ) {
                // Status 0 is a tracked frame and 1 a lost target; other values are ignored.
                when (status) {
                    0 -> {
                        // With stabType 2 the angles come from the player's camera transform;
                        // otherwise they come from the inverse rotation quaternion passed by the
                        // tracker.
                        if (mPlayerView.stabType == 2) {
                            val transform: Transform = mPlayerView.cameraTransform!!
                            // forcedRecord is true, so every reported frame adds a point even when
                            // pitch and yaw match the previous one; the !! on mRecordConstraint
                            // relies on startSmartTrack having already run.
                            recordSmartTrack(
                                mPlayerView.currentFrameTime,
                                mRecordConstraint!!.defaultFov,
                                mRecordConstraint!!.defaultDistance,
                                transform.pitch,
                                transform.yaw,
                                0f,
                                true
                            )
                        } else {
                            // YXZ Euler angles of the inverse rotation; x is stored as pitch and y
                            // as yaw, and roll is recorded as 0.
                            val camera2World = Quaternionf(
                                invertRotate!![0],
                                invertRotate[1],
                                invertRotate[2],
                                invertRotate[3]
                            ).getEulerAnglesYXZ(Vector3f())
                            SmartTrackEditor.sLogger.i("pitch = ${camera2World.x} yaw = ${camera2World.y}")
                            recordSmartTrack(
                                mPlayerView.currentFrameTime,
                                mRecordConstraint!!.defaultFov,
                                mRecordConstraint!!.defaultDistance,
                                camera2World.x,
                                camera2World.y,
                                0f,
                                true
                            )
                        }
                    }
                    1 -> {
                        // A loss reported between segments, when no record is active, is ignored.
                        if (mCurrentSmartTrack == null) {
                            return
                        }
                        sLogger.e("onTrackFailed")
                        // The hasMessages check stops repeated loss reports from queuing more than
                        // one trackNext before it runs.
                        if (!handler.hasMessages((MSG_TRACK_NEXT))) {
                            handler.sendEmptyMessage(MSG_TRACK_NEXT)
                        }
                        // 埋点
                        NewPlayerUmengAnalytics.PlaybackVideo_StopTrack("loseTarget")
                    }
                }
            }

            override fun onTrackStart(s: String?, b: Boolean) {
                sLogger.d("track start")
            }

            override fun onStopTrack(skeletonLength: Long) {}
        })
        tryTrackNextLookAt()
    }

    /**
     * Aborts the whole run: the current segment is stopped as in trackNext, but abandonFreeCapture
     * is called instead of batchSave, and the finish callback fires without visiting the remaining
     * targets.
     */
    fun cancelTrackLookAt() {
        sLogger.fi("[cancelTrackLookAt] ")
        stopSmartTrack(mProgressBar.currentSrcTime, mPlayerView.cameraTransform)
        mWork.edit().abandonFreeCapture()
        resetData()
        mTrackFinishCallback?.invoke()
    }

    /**
     * 当前目标跟随结束 / 跟丢了
     */
    fun trackNext() {
        // Reached from the lost-target message; it saves the finished segment with batchSave
        // before asking for the next target.
        sLogger.fi("[trackNext] ")
        stopSmartTrack(mProgressBar.currentSrcTime, mPlayerView.cameraTransform)
        mWork.edit().batchSave()
        tryTrackNextLookAt()
    }

    fun isTracking(): Boolean {
        return mTrackLookAtIndex >= 0
    }

    /**
     * 尝试跟随下一个目标，如果目标处于跟随状态则不跟随下一个
     */
    @Synchronized
    private fun tryTrackNextLookAt() {
        sLogger.fi("[tryTrackNextLookAt] mTrackLookAtIndex=$mTrackLookAtIndex,size=${mTrackLookAtDataList.size}, mCurrentSmartTrack=$mCurrentSmartTrack")
        if (mCurrentSmartTrack != null) {
            return
        }
        mTrackLookAtIndex++
        if (mTrackLookAtIndex < mTrackLookAtDataList.size) {
            // Targets are held in source time while seekTo takes media time, so the value is
            // converted; the segment itself begins in onSeekComplete.
            mPlayerView.seekTo(mWork.timeHelper().convertSrcTimeToMediaTime(mTrackLookAtDataList[mTrackLookAtIndex].second))
        } else {
            resetData()
            mTrackFinishCallback?.invoke()
        }
    }

    fun onSeekComplete() {
        sLogger.fi("[onSeekComplete] mTrackLookAtIndex=$mTrackLookAtIndex")
        // Seek completions outside a run, when the index is -1, are ignored.
        if (mTrackLookAtIndex >= 0) {
            var transform: Transform = mPlayerView.cameraTransform!!

            // For VR360 works the start camera is rebuilt from the constraint's default fov and
            // distance plus the stabilizer's angles at the target time, instead of reusing the
            // current camera.
            if (mTrackConstraint != null) {
                val stabRotation = when (mTrackLookAtDataList[mTrackLookAtIndex].first) {
                    3 -> {
                        mPlayerView.videoParams.stabilizer.getEulerAnglesForRenderCamera(
                            mTrackLookAtDataList[mTrackLookAtIndex].second,
                            0
                        )
                    }
                    4 -> {
                        mPlayerView.videoParams.stabilizer.getEulerAnglesForRenderCamera(
                            mTrackLookAtDataList[mTrackLookAtIndex].second,
                            1
                        )
                    }
                    else -> {
                        mPlayerView.videoParams.stabilizer.getEulerAnglesForRenderCamera(
                            mTrackLookAtDataList[mTrackLookAtIndex].second,
                            0
                        )
                    }
                }

                transform = Transform()
                transform.fov = mTrackConstraint!!.defaultFov
                transform.distance = mTrackConstraint!!.defaultDistance
                transform.pitch = stabRotation.x
                transform.yaw = stabRotation.y
            }

            val startTime = mTrackLookAtDataList[mTrackLookAtIndex].second
            // Each segment runs until the next target's time and the last one until the work's
            // duration; for example, targets at 1000 and 5000 in a 9000 work give limits of 5000
            // and 9000.
            val endTime = if (mTrackLookAtIndex + 1 < mTrackLookAtDataList.size) {
                mTrackLookAtDataList[mTrackLookAtIndex + 1].second
            } else {
                mWork.durationInMs
            }

            startSmartTrack(startTime, transform, endTime)
        }
    }

    /**
     * @param srcTime 当前拖动条对应的原时间戳
     * @param transform 当前视频的cameraTransform
     */
    fun onPlayerProgressChanged(srcTime: Long, transform: Transform?) {
        // Once progress reaches the limit, the segment is closed and the next target is requested;
        // a null transform or an idle editor skips the check.
        if (mCurrentSmartTrack != null && transform != null) {
            if (srcTime >= mLimitPosition) {
                sLogger.fi("[onPlayerProgressChanged]  reach limited position")
                stopSmartTrack(mLimitPosition, transform)
                tryTrackNextLookAt()
            }
        }
    }

    /********************************Smart Track*******************************/

    /**
     * 传入初始画面的相机参数
     */
    private fun startSmartTrack(curTimeSrc: Long, transform: Transform, limit: Long) {
        sLogger.fi("[startSmartTrack] curTimeSrc=$curTimeSrc, index=$mTrackLookAtIndex")
        // 获取并设置约束
        mRecordConstraint = ViewModeUtils.getConstraint(mWork, mWork.ratio!!.toArray(), "wide")
        // 记录和设置基础播放参数
        mIsLoopingBeforeTrack = mPlayerView.isLooping
        mScreenRatioBeforeTrack = mPlayerView.screenRatio
        mPlayerView.isLooping = false
        mPlayerView.screenRatio = intArrayOf(1, 1)
        // 设置当前录制状态
        mLimitPosition = limit
        // Starts with an empty point list for the listener to fill; handing it to
        // freeCaptureDataHelper makes the in-progress path visible to the work.
        mCurrentSmartTrack =
            Record(Record.Type.SMARTTRACK, mWork.ratio?.toArray(), mRecordConstraint?.name, ArrayList<StatePoint>(), null)
        mTrackLookAtLayout.visibility = View.VISIBLE
        mWork.freeCaptureDataHelper.curSmartTrack = mCurrentSmartTrack
        // 设置进度显示
        mTrackLookAtLayout.updateIndex(mTrackLookAtIndex + 1, mTrackLookAtDataList.size)

        // The camera is set and the tracker started 200 ms later through the layout's postDelayed,
        // using the four smart-track model values from ModelLoader plus fixed arguments.
        mTrackLookAtLayout.postDelayed({
            mPlayerView.setCameraTransform(transform)
            val floats = ModelLoader.getSmartTrackModel()
            mPlayerView.startSmartTrack(
                null, floatArrayOf(0.5f, 0.5f),
                floats[0], floats[1], floats[2], floats[3],
                0.3f, false,
                "", 0, 0.28f
            )
        }, 200)
    }

    /**
     * 结束智能追踪
     */
    private fun stopSmartTrack(timeSrc: Long, transform: Transform?) {
        sLogger.fi("[stopSmartTrack] curTimeSrc=$timeSrc, index=$mTrackLookAtIndex")
        // Drops any pending next-target message so a stale loss report cannot advance the run
        // again after this stop.
        handler.removeMessages(MSG_TRACK_NEXT)
        mPlayerView.stopSmartTrack()
        val record = mCurrentSmartTrack
        val constraint = mWork.constraint
        // The record is only finalised when the work has a constraint and a transform was passed;
        // otherwise it is discarded when mCurrentSmartTrack is cleared below.
        if (record != null && constraint != null && transform != null) {
            val points = record.pointList
            // insertLostTrackPoint rewrites the point list before the record is stored.
            record.pointList = RecordPointUtils.insertLostTrackPoint(points)
            // Records with a duration of 100 or less are logged and not added.
            if (record.duration > 100) {
                mWork.edit().batchAddFreeCaptureRecord(arrayListOf(record))
            } else {
                sLogger.e("stopSmartTrack Error. End point is too small, start = " + record.startTime + ", end = " + timeSrc)
            }

            // Clears the duplicate-filter state used by recordSmartTrack before the next segment.
            lastPitchForSmartTrack = 0f
            lastYawForSmartTrack = 0f
        }
        mCurrentSmartTrack = null

        // 恢复之前的播放参数
        mPlayerView.isLooping = mIsLoopingBeforeTrack
        // Looping is always restored, and is false if no segment saved it; the screen ratio is
        // restored only when one was saved.
        if (mScreenRatioBeforeTrack != null)
            mPlayerView.screenRatio = mScreenRatioBeforeTrack
    }

    /**
     * Last recorded angles; recordSmartTrack skips an unforced point that repeats both.
     */
    private var lastPitchForSmartTrack: Float = 0f
    private var lastYawForSmartTrack: Float = 0f

    /**
     * Synchronized on this editor, like tryTrackNextLookAt; no point is added when no record is
     * active.
     */
    @Synchronized
    private fun recordSmartTrack(
        currentTime: Long,
        fov: Float,
        distance: Float,
        pitch: Float,
        yaw: Float,
        roll: Float,
        forcedRecord: Boolean
    ) {
        mCurrentSmartTrack?.let {
            if (!forcedRecord && lastPitchForSmartTrack == pitch && lastYawForSmartTrack == yaw) {
                return
            }
            lastPitchForSmartTrack = pitch; lastYawForSmartTrack = yaw
            it.pointList.add(createPoint(currentTime, fov, distance, pitch, yaw, roll, null))
        }
    }

    /**
     * Returns to idle without restoring looping or screen ratio, which only stopSmartTrack does;
     * leave and the end of a run both rely on it.
     */
    private fun resetData() {
        sLogger.fi("[resetData]  index=$mTrackLookAtIndex")
        handler.removeMessages(MSG_TRACK_NEXT)
        mCurrentSmartTrack = null
        mLimitPosition = 0
        mWork.freeCaptureDataHelper.curSmartTrack = null
        mTrackLookAtIndex = -1
        mTrackLookAtDataList = ArrayList<Pair<Int, Long>>()
    }


    /**********************************Property*********************************/
    private var mRecordConstraint: Constraint? = null

    /**
     * 当前追踪路径
     */
    @Volatile
    var mCurrentSmartTrack: Record? = null

    /**
     * 智能追踪路径停止记录的位置
     */
    @Volatile
    private var mLimitPosition: Long = 0

    /**
     * When set, onSeekComplete builds the start camera from the stabilizer rather than using the
     * player's current transform.
     */
    private var mTrackConstraint: Constraint? = null
}
