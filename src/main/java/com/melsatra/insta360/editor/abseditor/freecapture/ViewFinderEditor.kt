/*
 * Records a hand-driven camera path over video playback and hands each finished path to the work's
 * free-capture helper. Pressing the controller bar starts a Record at the current frame and
 * resumes playback. Each progress callback then appends a point, until the bar is released or
 * playback passes the allowed section, and either way the stop pauses the player and stores the
 * record. The bar's 0..1 value maps linearly onto the constraint's fov and distance ranges, and
 * its top third also tilts pitch toward a pole. enter() must run before recording and leave()
 * afterwards to restore looping and the view.
 */
package com.melsatra.insta360.editor.abseditor.freecapture

import com.melsatra.graphicpath.render.engine.Transform
import com.melsatra.insta360.editor.abseditor.EditableWork
import com.melsatra.insta360.editor.abseditor.Section
import com.melsatra.insta360.editor.single.player.newPlayer.widget.ViewFinderControllerBar
import com.melsatra.insta360.editor.single.player.widget.ISingleEditor
import com.melsatra.insta360.frameworks.log.Logger
import com.melsatra.insta360.frameworks.ui.player.params.Record
import com.melsatra.insta360.frameworks.ui.player.video.VideoPlayerView
import com.melsatra.insta360.frameworks.ui.view.progressbar.PlayerProgressBar
import kotlin.math.max
import kotlin.math.min

/**
 * Wires the bar's press and slide callbacks in init, so the player and bar must be ready at
 * construction, while work is set only by bindWork.
 */
class ViewFinderEditor(val viewFinderBar: ViewFinderControllerBar,
                       val playerView: VideoPlayerView,
                       val progressBar: PlayerProgressBar) :
    ISingleEditor {
    companion object {
        val sLogger = Logger.getLogger("ViewFinderEditor")
        /**
         * Together with FREE_CAPTURE_SEEK_BAR_DIVIDE this puts the little-star threshold at 2 / 3
         * of the bar value.
         */
        val FREE_CAPTURE_SEEK_BAR_ALL = 3f
        val FREE_CAPTURE_SEEK_BAR_DIVIDE = 2f
        val MODE_NOT_INIT = -1
        val MODE_NORMAL = 0
        val MODE_LITTLE_STAR = 1
        /**
         * Subtracted from the start time of the following record so a new recording stops this
         * many time units before it.
         */
        val AUTO_STOP_LIMIT = 34
    }

    /**
     * Non-null only while recording; written from the bar callbacks and from progress callbacks,
     * hence volatile.
     */
    @Volatile
    var curRecord: Record? = null
    lateinit var work: EditableWork
    /**
     * Star mode seen on the previous status update, used to detect entering and leaving
     * little-star mode.
     */
    private var preStarMode = MODE_NOT_INIT
    private var mCurrentPitch: Double = 0.toDouble()
    private var mFirstPitch: Double = 0.toDouble()
    private var mFirstRoll: Double = 0.toDouble()
    private var mFirstPercent: Double = 0.toDouble()
    /**
     * Last little-star fraction, used to notice when the bar moves back down.
     */
    private var mLastPercent: Double = 0.toDouble()
    private var mTargetPitch: Double = 0.toDouble()
    private var mTargetRoll: Double = 0.toDouble()
    var loopingStore: Boolean = false
    /**
     * Source-time window the current recording may cover; reset to Section(0, 0) when idle.
     */
    var limitSection: Section = Section(0, 0)

    init {
        viewFinderBar.setCallback(object : ViewFinderControllerBar.Callback {
            override fun onPressStatusChange(pressed: Boolean) {
                if (pressed) {
                    // Starts only when the current frame lies before the limit; otherwise the
                    // press does nothing.
                    if (canEnter()) {
                        val curTime = playerView.getCurrentFrameTime()
                        limitSection = Section(curTime, getMaxLimitPosition(curTime))
                        sLogger.fi("limitSection=$limitSection")
                        val info = playerView.getCameraTransform()
                        info?.run {
                            startViewFinder(
                                curTime,
                                info.fov.toDouble(),
                                info.distance.toDouble(),
                                info.pitch,
                                info.yaw,
                                0.0f
                            )
                        }
                    }
                } else {
                    // Release stops with the player's current frame and camera; with no camera
                    // transform nothing is stopped.
                    val info = playerView.getCameraTransform()
                    if (info != null) {
                        stopViewFinder(
                            playerView.getCurrentFrameTime(),
                            info.fov.toDouble(),
                            info.distance.toDouble(),
                            info.pitch,
                            info.yaw,
                            0.0f
                        )
                    }
                }
            }

            override fun onValueChange(value: Float) {
                val info = playerView.getCameraTransform()
                info?.run {
                    onControllerValueChanged(value, info.pitch.toDouble())
                }
            }

        })
    }

    override fun bindWork(work: EditableWork) {
        this.work = work
    }

    fun isViewFinding(): Boolean {
        return curRecord != null
    }

    /**
     * The srcTime parameter is shadowed below, so the player's current frame time is what gets
     * checked and recorded.
     */
    fun onPlayerProgressChanged(srcTime: Long, transform: Transform?) {
        if (isViewFinding() && transform != null) {
            val srcTime = playerView.getCurrentFrameTime()
            if (!limitSection.inRange(srcTime)) {
                sLogger.fi("[onPlayerProgressChanged] limitSection=$limitSection, srcTime=$srcTime")
                // The stop is queued through the bar's post, and the bar is disabled so a new
                // press cannot start inside the section just reached.
                viewFinderBar.post {
                    // The final point is stamped at limitSection.end rather than the actual frame
                    // time, keeping the record inside its window.
                    stopViewFinder(
                        limitSection.end,
                        transform.fov.toDouble(),
                        transform.distance.toDouble(),
                        transform.pitch,
                        transform.yaw,
                        0.0f
                    )
                    viewFinderBar.setEnabled(false)
                }
            } else {
                updateCurRecord(srcTime, transform.fov.toDouble(), transform.distance.toDouble(), transform.pitch, transform.yaw, 0.0f);
            }
        }
    }

    /**
     * Keeps the bar and star mode in step when fov or distance change by gesture during a
     * recording; ignored when idle.
     */
    fun onFovDistanceChanged(transform: Transform) {
        curRecord?.run {
            val value = getViewFinderControllerValueByFovDistance(transform.fov, transform.distance)
            updateViewFinderStatus(value, transform.pitch.toDouble(), 0.0)
            viewFinderBar.setValue(value)
        }
    }

    /**
     * Also clears the helper's current view finder, so it no longer sees an in-progress record.
     */
    private fun resetData() {
        sLogger.fi("[resetData]")
        curRecord = null
        limitSection = Section(0, 0)
        work.freeCaptureDataHelper.curViewFinder = curRecord
    }

    /**
     * The record starts with exactly one point; the helper only sees it after the first
     * updateCurRecord.
     */
    fun startViewFinder(curTimeSrc: Long, fov: Double, distance: Double, pitch: Float, yaw: Float, roll: Float) {
        val point = createPoint(curTimeSrc, fov.toFloat(), distance.toFloat(), pitch, yaw, roll, null)
        curRecord = Record(
            Record.Type.VIEWFINDER,
            work.ratio?.toArray(),
            work.constraint?.name,
            arrayListOf(point),
            null
        )
        playerView.resume()
    }

    /**
     * Synchronized because points arrive from progress callbacks and from stopViewFinder; does
     * nothing once curRecord is null.
     */
    @Synchronized
    private fun updateCurRecord(
        curTimeSrc: Long,
        fov: Double,
        distance: Double,
        pitch: Float,
        yaw: Float,
        roll: Float
    ) {
        curRecord?.run {
            val point = createPoint(curTimeSrc, fov.toFloat(), distance.toFloat(), pitch, yaw, roll, null)
            pointList.add(point)
            work.freeCaptureDataHelper.curViewFinder = this
        }
    }

    /**
     * Pausing first stops further progress points; the final point is appended, then the record is
     * stored and cleared. Called twice, the second call finds curRecord null and stores nothing.
     */
    fun stopViewFinder(curTimeSrc: Long, fov: Double, distance: Double, pitch: Float, yaw: Float, roll: Float) {
        sLogger.fi("[stopViewFinder] curTimeSrc=$curTimeSrc")
        playerView.pause()
        updateCurRecord(curTimeSrc, fov, distance, pitch, yaw, roll)
        curRecord?.run {
            work.freeCaptureDataHelper.addViewFinder(this)
        }
        resetData()
    }

    /**
     * Clamps the bar value to 0..1; with value 0.5, minFov 60 and maxFov 120, fov becomes 90, and
     * distance is interpolated the same way.
     */
    fun onControllerValueChanged(v: Float, pitch: Double) {
        if (isViewFinding()) {
            val value = max(0f, min(v, 1f))
            updateViewFinderStatus(value, pitch, 0.0)
            val fov = getViewFinderFovByControllerValue(value)
            val distance = getViewFinderDistanceByControllerValue(value)
            playerView.setGestureFov(fov.toDouble())
            playerView.setGestureDistance(distance.toDouble())
        }
    }

    /**
     * Below 2 / 3 the mode is normal. Above it, ex = value * 3 - 2 maps the top third onto 0..1,
     * e.g. value 0.8 gives ex 0.4, and pitch moves 40% of the way from the first pitch to the
     * target.
     */
    private fun updateViewFinderStatus(value: Float, pitch: Double, roll: Double) {
        val curStarMode =
            if (value >= (FREE_CAPTURE_SEEK_BAR_DIVIDE / FREE_CAPTURE_SEEK_BAR_ALL)) MODE_LITTLE_STAR else MODE_NORMAL
        if (curStarMode == MODE_LITTLE_STAR) {
            var ex = value * FREE_CAPTURE_SEEK_BAR_ALL - FREE_CAPTURE_SEEK_BAR_DIVIDE
            // At value 1, ex would be 1 and is held at 0.999 so the target pole is never quite
            // reached.
            if (ex >= 1) {
                ex = 0.999f
            }
            // On entering the mode the current pitch is kept as is and the target becomes 89
            // degrees in radians, with the sign of the current pitch.
            if (preStarMode != MODE_LITTLE_STAR) {
                mCurrentPitch = pitch
                mFirstPitch = pitch
                mFirstRoll = roll
                mFirstPercent = 0.0
                mLastPercent = mFirstPercent
                mTargetPitch =
                    if (mCurrentPitch >= 0) Math.toRadians(89.0) else (-Math.toRadians(89.0))
                mTargetRoll = 0.0
            } else {
                // When the bar moves back down, the start is rebased to the current pitch, so
                // further moves interpolate from where the view is now.
                if (ex.toDouble() < mLastPercent) {
                    mFirstPitch = pitch
                    mFirstRoll = roll
                }
                mLastPercent = ex.toDouble()
                mCurrentPitch =
                    mFirstPitch + ex * (mTargetPitch - mFirstPitch)
            }
            playerView.enterViewFinderLittleStarMode(mCurrentPitch, 0.0)
        } else if (preStarMode == MODE_LITTLE_STAR) {
            playerView.leaveViewFinderLittleStarMode()
        }
        preStarMode = curStarMode
    }

    /**
     * Without a constraint, fov and distance fall back to 0.
     */
    private fun getViewFinderFovByControllerValue(value: Float): Float {
        val constraint = work.constraint
        return constraint?.run {
            return minFov + (maxFov - minFov) * value
        } ?: 0f
    }

    private fun getViewFinderDistanceByControllerValue(value: Float): Float {
        val constraint = work.constraint
        return constraint?.run {
            return minDistance + (maxDistance - minDistance) * value
        } ?: 0f
    }

    /**
     * Inverse of the fov mapping. It uses the distance range when the fov range is empty and
     * returns 0 when both are, clamped to 0..1.
     */
    private fun getViewFinderControllerValueByFovDistance(fov: Float, distance: Float): Float {
        val constraint = work.constraint
        constraint?.run {
            val value = if (maxFov != minFov) {
                (fov - minFov) / (maxFov - minFov)
            } else if (maxDistance != minDistance) {
                (distance - minDistance) / (maxDistance - minDistance)
            } else {
                0f
            }
            return max(0f, min(value, 1f))
        }
        return 0f
    }

    fun canEnter(): Boolean {
        val curTime = playerView.getCurrentFrameTime()
        return curTime < getMaxLimitPosition(curTime)
    }

    /**
     * With the next record starting at 5000 and the trim ending at 8000, the limit is min(5000 -
     * 34, 8000) = 4966.
     */
    private fun getMaxLimitPosition(curTimeSrc: Long): Long {
        val lastRecordStartSrcTime = work.freeCaptureDataHelper.findLastRecordStartTime(curTimeSrc)
        return min(lastRecordStartSrcTime - AUTO_STOP_LIMIT, work.curTrimSection.end)
    }

    /**
     * Looping is turned off for recording and saved for leave(). The bar is enabled only where no
     * free capture exists yet, and its value is capped at 2 / 3 so entry starts in normal mode.
     * Returns false when the player has no camera transform.
     */
    override fun enter(): Boolean {
        loopingStore = playerView.isLooping()
        playerView.setLooping(false)
        playerView.enterViewFinder()
        viewFinderBar.setEnabled(!work.freeCaptureDataHelper.isPositionFreeCaptured(playerView.getCurrentFrameTime()))
        val info = playerView.getCameraTransform()
        info?.run {
            val value = getViewFinderControllerValueByFovDistance(info.fov, info.distance)
            viewFinderBar.setValue(min(value, FREE_CAPTURE_SEEK_BAR_DIVIDE / FREE_CAPTURE_SEEK_BAR_ALL))
            return true
        }
        return false
    }

    /**
     * Restores looping and the view angle and drops any unfinished record without storing it.
     */
    override fun leave() {
        playerView.setLooping(loopingStore)
        playerView.leaveViewFinder()
        playerView.resetViewAngle()
        resetData()
    }

}
