/*
 * A horizontal trim bar for one video segment that lays handles, a dimmed out-of-trim area and a
 * playhead over a child thumbnail strip. It does not store the trim points: it reads them from
 * ICallback each time it draws or hit-tests, and reports drags through IListener. It keeps its own
 * state only for the segment range, the playhead and the current gesture. Times are held as source
 * times and converted through the ITimerConverter to segment-relative bar time, and then to pixels
 * by the thumbnail strip. init must be called before touches or drawing do anything, and destroy
 * turns both off again.
 */
package com.melsatra.insta360.editor.single.player.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.frameworks.log.Logger
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams
import com.melsatra.insta360.frameworks.ui.view.progressbar.IPlayerProgressThumbnailCallback
import com.melsatra.insta360.frameworks.ui.view.progressbar.IPlayerProgressThumbnailListener
import com.melsatra.insta360.frameworks.ui.view.progressbar.ITimerConverter
import com.melsatra.insta360.frameworks.ui.view.progressbar.PlayerProgressBar
import com.melsatra.insta360.frameworks.ui.view.progressbar.PlayerProgressThumbnail
import com.melsatra.insta360.frameworks.ui.view.progressbar.ProgressRenderParam
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

@SuppressLint("ViewConstructor")
class SegmentTrimProgressBar : FrameLayout {

    companion object {
        private val sLogger = Logger.getLogger(SegmentTrimProgressBar::class.java)

        // 裁剪按钮的宽度
        private val EDIT_TRIM_BUTTON_WIDTH = FrameworksSystemUtils.dp2px(20f)

        /**
         * The playhead is drawn twice this wide, centred on its position.
         */
        private val PROGRESS_INDICATOR_HALF_WIDTH = FrameworksSystemUtils.dp2px(1f)

        private val PROGRESS_INDICATOR_VERTICAL_PADDING = FrameworksSystemUtils.dp2px(2.5f)

        /**
         * How long, in milliseconds, a trim finger must stay roughly still before the time scale
         * zooms in.
         */
        private var ENLARGE_TIME_SCALE_GESTURE_STAY_TIME: Long = 1000

        /**
         * How far the finger may drift and still count as staying in place; moving further
         * restarts the zoom countdown.
         */
        private val GESTURE_STAY_MAX_DISTANCE = FrameworksSystemUtils.dp2px(6f)

        /**
         * Raw pixel offsets for the trim time label; unlike the other constants they are not
         * converted from dp.
         */
        const val marginLeftAndRight = 16f
        const val marginTop = 12f
    }

    /**
     * Child view that draws the thumbnails and maps between segment-relative time and x positions
     * for every overlay drawn here.
     */
    private val mProgressBar: PlayerProgressThumbnail

    private val mLeftTrimBtnDrawable: Drawable

    private val mRightTrimBtnDrawable: Drawable

    private val mTrimBodyDrawable: Drawable

    private val mProgressIndicatorDrawable: Drawable

    // 画笔
    private val mOutSideTrimShadowPaint: Paint;

    private val mTimePaint: Paint;

    private var mListener: IListener? = null

    private var mCallback: ICallback? = null

    private var mIsInit: Boolean = false

    private var mTimeConverter: ITimerConverter? = null

    /**
     * 当前播放进度
     */
    private var mCurProgressSRC = 0L

    /**
     * 本次分段的范围：[0] -> startTime, [1] -> endTime
     */
    private var mSegmentRangeSRC: LongArray? = null

    /**
     * Set on ACTION_DOWN by hit-testing and reset to NONE on ACTION_UP or ACTION_CANCEL. It
     * decides how moves are handled and which labels are drawn.
     */
    private var mEditStatus: EditStatus = EditStatus.NONE

    // 手势在同一位置的停留时间内，执行一些操作
    private var mLastGestureStayPosX = -1f
    /**
     * True while the strip is zoomed to 5x, so enlarge and reduce each run at most once per
     * gesture.
     */
    private var mIsEnlargeTimeScale = false
    /**
     * Remembered so that zooming back out uses the same centre the zoom-in used.
     */
    private var mTimeScaleCenterTime = 0L

    /**
     * Starts at -1 so the first throttled thumbnail refresh goes through.
     */
    private var mLastUpdateProgressThumbnailTime = -1L

    /**
     * Posted after a trim finger has stayed still for the dwell time. It zooms around the handle
     * being dragged and does nothing if the gesture has already become a progress drag or ended.
     */
    private val mEnlargeTimeScaleRunnable = Runnable {
        when {
            mEditStatus == EditStatus.TRIM_START -> {
                enlargeTimeScale(srcTimeToSegmentProgress(mCallback!!.getTrimStartSRC()))
            }
            mEditStatus == EditStatus.TRIM_END -> {
                enlargeTimeScale(srcTimeToSegmentProgress(mCallback!!.getTrimEndSRC()))
            }
        }
    }

    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, -1)

    /**
     * The thumbnail strip fills the whole view, because -1 means MATCH_PARENT, and it is added
     * first so every overlay is drawn over it.
     */
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        mProgressBar = PlayerProgressThumbnail(context)
        mProgressBar.setEnabled(false)
        addView(mProgressBar, -1, -1)
        mLeftTrimBtnDrawable = resources.getDrawable(R.drawable.ic_play_progress_trim_record_left, null)
        mRightTrimBtnDrawable = resources.getDrawable(R.drawable.ic_play_progress_trim_record_right, null)
        mTrimBodyDrawable = resources.getDrawable(R.drawable.ic_segment_trim_progress_trim_body, null)
        mProgressIndicatorDrawable = resources.getDrawable(R.drawable.ic_segment_trim_progress_indicator, null)
        mOutSideTrimShadowPaint = Paint()
        mOutSideTrimShadowPaint.color = Color.parseColor("#A3000000")
        mTimePaint = Paint()
        mTimePaint.textSize = 48f
        mTimePaint.color = Color.WHITE
        // Clears the FrameLayout default that skips the view's own drawing pass.
        setWillNotDraw(false)
    }

    /**
     * May be called again for a new segment, since the strip is released before it is set up
     * again. The last argument is the segment length in bar time divided by the width left after
     * both buttons. For example, with 6000 ms and a 640 px view that has 40 px buttons, it is 6000
     * / 560, about 10.7. It uses the width at call time.
     */
    fun init(videoParams: IVideoParams, segmentRangeSRC: LongArray, isLocal: Boolean, timeConverter: ITimerConverter,
             callback: ICallback) {
        mIsInit = true
        mTimeConverter = timeConverter
        mCallback = callback
        mSegmentRangeSRC = segmentRangeSRC
        val startTime = mTimeConverter!!.getProgressBarTimeBySrcTime(true, segmentRangeSRC[0])
        val endTime = mTimeConverter!!.getProgressBarTimeBySrcTime(true, segmentRangeSRC[1])
        mProgressBar.release()
        mProgressBar.init(endTime - startTime, videoParams, EDIT_TRIM_BUTTON_WIDTH, isLocal,
                (endTime - startTime) / (width - EDIT_TRIM_BUTTON_WIDTH * 2f))
        // The strip asks for data in segment-relative time, so each request is shifted back to
        // source or total bar time before it is answered.
        mProgressBar.setPlayerProgressThumbnailCallback(object : IPlayerProgressThumbnailCallback {
            override fun getSrcInfo(progressTime: Long): IPlayerProgressThumbnailCallback.SrcInfo {
                return IPlayerProgressThumbnailCallback.SrcInfo(0, segmentProgressToSrcTime(progressTime))
            }

            override fun getProgressRenderParam(time: Long): ProgressRenderParam? {
                return mCallback!!.getProgressRenderParam(segmentProgressToTotalProgress(time))
            }

            override fun filterDistance(distance: Float): Float {
                return distance
            }
        })
        mProgressBar.setPlayerProgressThumbnailListener(object : IPlayerProgressThumbnailListener {
            override fun onScroll(distance: Float) {

            }

            override fun onScrollStateChange(currentState: IPlayerProgressThumbnailListener.ScrollState?) {

            }

            @SuppressLint("NewApi")
            override fun onTimeScaleChange() {
                invalidate()
            }
        })
        invalidate()
    }

    fun destroy() {
        mIsInit = false
        mProgressBar.release()
        mIsEnlargeTimeScale = false
        mTimeScaleCenterTime = 0
        mLastGestureStayPosX = -1f
        removeCallbacks(mEnlargeTimeScaleRunnable)
    }

    fun setListener(listener: IListener) {
        mListener = listener
    }

    /**
     * Playback updates are ignored while the user drags the playhead, so the player cannot pull it
     * away from the finger.
     */
    fun updateProgress(timeSRC: Long) {
        if (mEditStatus == EditStatus.DRAG_PROGRESS) {
            return
        }
        mCurProgressSRC = timeSRC
        updateProgressThumbnailThrottle()
        invalidate()
    }

    fun updateProgressThumbnail() {
        mProgressBar.updateView(true)
    }

    /**
     * Refreshes thumbnails at most once every 500 ms of uptime, no matter how often progress
     * changes.
     */
    fun updateProgressThumbnailThrottle() {
        if (SystemClock.uptimeMillis() - mLastUpdateProgressThumbnailTime > 500) {
            updateProgressThumbnail()
            mLastUpdateProgressThumbnailTime = SystemClock.uptimeMillis()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Before init, or while disabled, touches are not consumed and fall through to views
        // below.
        if (!mIsInit || !isEnabled) {
            return false
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN -> return onGestureDown(event)
            MotionEvent.ACTION_MOVE -> return onGestureScroll(event)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> return onGestureFinish()
            else -> return super.onTouchEvent(event)
        }
    }

    /**
     * The left button covers the open interval from start-W to start, and the right one covers end
     * to end+W, where W is the button width. Start is tested first. A touch on neither button
     * becomes a playhead drag. onTrimPrepare fires only when no gesture was already active.
     */
    private fun onGestureDown(event: MotionEvent): Boolean {
        val startPosition = mProgressBar.getDrawingOffset(srcTimeToSegmentProgress(mCallback!!.getTrimStartSRC()))
        val endPosition = mProgressBar.getDrawingOffset(srcTimeToSegmentProgress(mCallback!!.getTrimEndSRC()))
        if (event.x > startPosition - EDIT_TRIM_BUTTON_WIDTH && event.x < startPosition) {
            if (mEditStatus == EditStatus.NONE) {
                mListener?.onTrimPrepare()
            }
            mEditStatus = EditStatus.TRIM_START
            resetGestureStayIfNeed(event)
            return true
        }
        if (event.x > endPosition && event.x < endPosition + EDIT_TRIM_BUTTON_WIDTH) {
            if (mEditStatus == EditStatus.NONE) {
                mListener?.onTrimPrepare()
            }
            mEditStatus = EditStatus.TRIM_END
            resetGestureStayIfNeed(event)
            return true
        }
        mEditStatus = EditStatus.DRAG_PROGRESS
        return onDragProgress(event.x)
    }

    /**
     * The dragged time is clamped so start stays between the segment start and the current trim
     * end. For example, with segment [1000, 9000] and trim end 7000, a drag to 500 gives 1000 and
     * a drag to 8000 gives 7000. End is clamped the same way between trim start and segment end.
     * The listener must update what ICallback returns, or the handle will not move when redrawn.
     */
    private fun onGestureScroll(event: MotionEvent): Boolean {
        if (mEditStatus == EditStatus.TRIM_START) {
            val time = mProgressBar.convertPositionToTime((mProgressBar.drawingStartPosition + event.x).toFloat())
            val srcTime = segmentProgressToSrcTime(time)
            val startTime = min(mCallback!!.getTrimEndSRC(), max(mSegmentRangeSRC!![0], srcTime))
            mListener?.onTrimStart(startTime)
            resetGestureStayIfNeed(event)
            invalidate()
            return true
        } else if (mEditStatus == EditStatus.TRIM_END) {
            val time = mProgressBar.convertPositionToTime((mProgressBar.drawingStartPosition + event.x).toFloat())
            val srcTime = segmentProgressToSrcTime(time)
            val endTime = max(mCallback!!.getTrimStartSRC(), min(mSegmentRangeSRC!![1], srcTime))
            mListener?.onTrimEnd(endTime)
            resetGestureStayIfNeed(event)
            invalidate()
            return true
        } else if (mEditStatus == EditStatus.DRAG_PROGRESS) {
            onDragProgress(event.x)
            return true
        }
        return false
    }

    /**
     * onTrimFinished fires only for handle drags. Every gesture zooms back out and cancels any
     * pending zoom.
     */
    private fun onGestureFinish(): Boolean {
        if (mEditStatus != EditStatus.NONE) {
            if (mEditStatus == EditStatus.TRIM_START || mEditStatus == EditStatus.TRIM_END) {
                mListener?.onTrimFinished()
            }
            mEditStatus = EditStatus.NONE
            reduceTimeScale()
            removeCallbacks(mEnlargeTimeScaleRunnable)
            mLastGestureStayPosX = -1f
            return true
        }
        return false
    }

    /**
     * Re-arms the dwell timer only when the finger first lands or moves more than the drift limit
     * from the last anchor. Small jitter therefore leaves the countdown running.
     */
    private fun resetGestureStayIfNeed(event: MotionEvent) {
        if (mLastGestureStayPosX == -1f || abs(mLastGestureStayPosX - event.x) > GESTURE_STAY_MAX_DISTANCE) {
            mLastGestureStayPosX = event.x
            removeCallbacks(mEnlargeTimeScaleRunnable)
            // 停留1秒后放大时间尺
            postDelayed(mEnlargeTimeScaleRunnable, ENLARGE_TIME_SCALE_GESTURE_STAY_TIME)
        }
    }

    /**
     * The zoom is animated over 250 ms around the given segment-relative time.
     */
    private fun enlargeTimeScale(centerTime: Long) {
        if (!mIsEnlargeTimeScale) {
            mIsEnlargeTimeScale = true
            mTimeScaleCenterTime = centerTime
            mProgressBar.changeToTimeScale(5f, centerTime, 250)
        }
    }

    private fun reduceTimeScale() {
        if (mIsEnlargeTimeScale) {
            mIsEnlargeTimeScale = false
            mProgressBar.changeToTimeScale(1f, mTimeScaleCenterTime, 250)
            mTimeScaleCenterTime = 0
        }
    }

    /**
     * 处理拖动进度条事件
     * @return 是否需要消费该事件
     */
    private fun onDragProgress(x: Float): Boolean {
        val startTime = mCallback!!.getTrimStartSRC()
        val endTime = mCallback!!.getTrimEndSRC()
        val startDrawingPositionX = mProgressBar.getDrawingOffset(srcTimeToSegmentProgress(startTime))
        val endDrawingPositionX = mProgressBar.getDrawingOffset(srcTimeToSegmentProgress(endTime))
        if ((startDrawingPositionX > x || endDrawingPositionX < x) && mEditStatus != EditStatus.DRAG_PROGRESS) {
            // 超出trim范围，不消费该事件
            return false
        }
        // The new playhead is clamped into the current trim range, so dragging past a handle pins
        // it at that handle. The listener and redraw run only when the value really changes.
        val progress = max(startTime, min(endTime, segmentProgressToSrcTime(mProgressBar.convertPositionToTime(x - EDIT_TRIM_BUTTON_WIDTH))))
        if (progress != mCurProgressSRC) {
            mCurProgressSRC = progress
            updateProgressThumbnailThrottle()
            mListener?.onProgressChagne(mCurProgressSRC)
            invalidate()
        }
        return true
    }

    /**
     * Drawing order matters: thumbnails first, then the shadow, then the playhead, then the
     * handles, so the handles cover the playhead at the edges.
     */
    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        if (!mIsInit) {
            return
        }
        drawOutSideTrimShadow(canvas)
        drawIndicator(canvas)
        drawTrimSelector(canvas)
    }

    /**
     * Darkens the span from segment start to trim start, and from trim end to segment end.
     */
    private fun drawOutSideTrimShadow(canvas: Canvas) {
        var x1 = mProgressBar.getDrawingOffset(
                srcTimeToSegmentProgress(mSegmentRangeSRC!![0])).toFloat()
        var x2 = mProgressBar.getDrawingOffset(
                srcTimeToSegmentProgress(mCallback!!.getTrimStartSRC())).toFloat()
        canvas.drawRect(Rect(x1.toInt(), 0, x2.toInt(), height), mOutSideTrimShadowPaint)

        x1 = mProgressBar.getDrawingOffset(
                srcTimeToSegmentProgress(mSegmentRangeSRC!![1])).toFloat()
        x2 = mProgressBar.getDrawingOffset(
                srcTimeToSegmentProgress(mCallback!!.getTrimEndSRC())).toFloat()
        canvas.drawRect(Rect(x1.toInt(), 0, x2.toInt(), height), mOutSideTrimShadowPaint)
    }

    /**
     * The body fills the space between the handles, and each button sits just outside its edge.
     * While a handle is dragged, its time is shown inside the selection next to that handle.
     * Subtracting bounds.top, which is negative, puts the top of the text at marginTop rather than
     * its baseline.
     */
    private fun drawTrimSelector(canvas: Canvas) {
        var startPositionX = mProgressBar.getDrawingOffset(
                srcTimeToSegmentProgress(mCallback!!.getTrimStartSRC()))
        val endTimeX = mProgressBar.getDrawingOffset(
                srcTimeToSegmentProgress(mCallback!!.getTrimEndSRC()))
        mTrimBodyDrawable.bounds = Rect(startPositionX, 0, endTimeX, height)
        mTrimBodyDrawable.draw(canvas)
        mLeftTrimBtnDrawable.bounds = Rect(startPositionX - EDIT_TRIM_BUTTON_WIDTH, 0, startPositionX, height)

        if (mEditStatus == EditStatus.TRIM_START) {
            var time = mTimeConverter!!.getProgressBarTimeBySrcTime(true, mCallback!!.getTrimStartSRC())
            var text = PlayerProgressBar.formatTime(time)
            val bounds = Rect()
            mTimePaint.getTextBounds(text, 0, text.length, bounds)
            canvas.drawText(text, (startPositionX + marginLeftAndRight - bounds.left),
                    marginTop - bounds.top, mTimePaint)
        } else if (mEditStatus == EditStatus.TRIM_END) {
            val time = mTimeConverter!!.getProgressBarTimeBySrcTime(true, mCallback!!.getTrimEndSRC())
            val text = PlayerProgressBar.formatTime(time)
            val bounds = Rect()
            mTimePaint.getTextBounds(text, 0, text.length, bounds)
            canvas.drawText(text, endTimeX - bounds.width() - marginLeftAndRight,
                    marginTop - bounds.top, mTimePaint)
        }

        mLeftTrimBtnDrawable.draw(canvas)

        mRightTrimBtnDrawable.bounds = Rect(endTimeX, 0,
                endTimeX + EDIT_TRIM_BUTTON_WIDTH, height)
        mRightTrimBtnDrawable.draw(canvas)
    }

    /**
     * The playhead is hidden outside the trim range. During a drag, its time is centred over it,
     * with the baseline at mid-height.
     */
    private fun drawIndicator(canvas: Canvas) {
        if (mCurProgressSRC < mCallback!!.getTrimStartSRC() || mCurProgressSRC > mCallback!!.getTrimEndSRC()) {
            return
        }
        val indicatorPositionX = mProgressBar.getDrawingOffset(srcTimeToSegmentProgress(mCurProgressSRC))
        mProgressIndicatorDrawable.bounds = Rect(
                (indicatorPositionX - PROGRESS_INDICATOR_HALF_WIDTH),
                (PROGRESS_INDICATOR_VERTICAL_PADDING),
                (indicatorPositionX + PROGRESS_INDICATOR_HALF_WIDTH),
                (height - PROGRESS_INDICATOR_VERTICAL_PADDING))
        mProgressIndicatorDrawable.draw(canvas)
        if (mEditStatus == EditStatus.DRAG_PROGRESS) {
            var text = PlayerProgressBar.formatTime(
                    mTimeConverter!!.getProgressBarTimeBySrcTime(true, mCurProgressSRC))
            var bounds = Rect()
            mTimePaint.getTextBounds(text, 0, text.length, bounds)
            canvas.drawText(text, indicatorPositionX - bounds.width() / 2f, height / 2f, mTimePaint)
        }
    }

    /**
     * 输入为SRC段视频中的播放时间位置，输出为本分段进度条的时间位置
     */
    private fun srcTimeToSegmentProgress(srcTime: Long): Long {
        // For example, if the segment start maps to bar time 10000 and the source time maps to
        // 12500, the result is 2500.
        return totalProgressToSegmentProgress(
                mTimeConverter!!.getProgressBarTimeBySrcTime(true, srcTime))
    }

    /**
     * 输入为本分段进度条的时间位置，输出为SRC段视频中的播放时间位置
     */
    private fun segmentProgressToSrcTime(segmentProgressTime: Long): Long {
        // Inverse of srcTimeToSegmentProgress: it adds the segment's bar-time offset back, then
        // converts to source time.
        return mTimeConverter!!.getSrcTimeByProgressBarTime(true,
                segmentProgressToTotalProgress(segmentProgressTime))
    }

    /**
     * 输入为globalProgress的时间位置，输出为本分段进度条的时间位置
     */
    private fun totalProgressToSegmentProgress(totalProgressTime: Long): Long {
        return totalProgressTime - mTimeConverter!!.getProgressBarTimeBySrcTime(true,
                mSegmentRangeSRC!![0])
    }

    /**
     * 输入为本分段进度条的时间位置，输出为globalProgress的时间位置
     */
    private fun segmentProgressToTotalProgress(segmentProgressTime: Long): Long {
        return segmentProgressTime + mTimeConverter!!.getProgressBarTimeBySrcTime(true,
                mSegmentRangeSRC!![0])
    }

    /**
     * Gesture state: at most one handle or the playhead is being dragged at a time.
     */
    private enum class EditStatus {
        /**
         * 无trim状态
         */
        NONE,

        /**
         * 正在trim开始
         */
        TRIM_START,

        /**
         * 正在trim结束
         */
        TRIM_END,

        /**
         * 正在拖放播放进度
         */
        DRAG_PROGRESS
    }

    /**
     * Receives user edits as source times. The trim callbacks may fire many times per gesture,
     * between one onTrimPrepare and one onTrimFinished.
     */
    interface IListener {

        fun onTrimPrepare()

        fun onTrimStart(trimStartSRC: Long)

        fun onTrimEnd(trimEndSRC: Long)

        fun onProgressChagne(timeSRC: Long)

        fun onTrimFinished()
    }

    /**
     * Supplies the current trim points as source times, read again on every draw and touch.
     */
    interface ICallback {
        fun getTrimStartSRC(): Long
        fun getTrimEndSRC(): Long
        fun getProgressRenderParam(time: Long): ProgressRenderParam?
    }
}
