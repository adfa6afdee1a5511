/*
 * Draws a yellow guide circle at the view's centre and, once tracking is finished, a square box
 * the user can drag. startTracking and trackFinished switch between the two states. In the
 * tracking state touches are not consumed and only the dashed circle is drawn. In the adjust state
 * a press inside the box starts a drag clamped to the view, and a press outside invokes
 * dismissCallback. A release with the box centre still inside the circle animates the box back to
 * the centre through the Scroller, which computeScroll reads on each frame.
 */
package com.melsatra.insta360.editor.single.player.newPlayer.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.RectF
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.Scroller

import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow

class SmartTrackView2(context: Context?, attrs: AttributeSet?) : View(context, attrs) {

    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Radius is half of 75 dp in pixels. It is compared squared against squared centre distances,
     * so no square root is needed.
     */
    private val circleRadius = FrameworksSystemUtils.dp2px(CIRCLE_RADIUS) / 2
    private val rectSize = FrameworksSystemUtils.dp2px(RECT_SIZE).toFloat()

    private var trackState = STATE_TRACKING

    private var touchState = TOUCH_STATE_IDLE
    /**
     * The -1 corners mark an unplaced box; onDraw centres it on the first draw, when width and
     * height are known.
     */
    private val mRect = RectF(-1f, -1f, -1f, -1f)
    private val scroller = Scroller(context)

    private val dashPathEffect = DashPathEffect(floatArrayOf(10f, 3f), 0f)

    var dismissCallback: (() -> Unit)? = null

    init {
        mPaint.strokeWidth = FrameworksSystemUtils.dp2px(STROKE_WIDTH.toFloat()).toFloat()
        mPaint.style = Paint.Style.STROKE
        mPaint.color = Color.YELLOW
    }

    fun trackFinished() {
        trackState = STATE_ADJUST
        invalidate()
    }

    fun startTracking() {
        trackState = STATE_TRACKING
        resetRect()
        invalidate()
    }

    /**
     * Last touch point, updated after each event so ACTION_MOVE deltas measure movement since the
     * previous event.
     */
    var preX = 0f
    var preY = 0f
    var vibrated = false

    private fun resetRect() {
        mRect.set(0f, 0f, rectSize.toFloat(), rectSize.toFloat())
        // Centres the box. In a 1080x1920 view with a 300 px box, the left edge is 390 and the top
        // is 810.
        mRect.offset((width - mRect.width()) / 2, (height - mRect.height()) / 2)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.x
        val y = event.y
        var handled = true
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // A new press stops any return animation so the drag starts from where the box
                // currently is.
                if (!scroller.isFinished) {
                    scroller.abortAnimation()
                }
                vibrated = false
                if (trackState == STATE_TRACKING) {
                    // Returning false for ACTION_DOWN means this view gets no later events of the
                    // gesture, so they pass to views beneath.
                    handled = false
                } else {

                    if (mRect.contains(x, y)) {
                        touchState = TOUCH_STATE_DRAG
                    } else {
                        dismissCallback?.invoke()
                        touchState = TOUCH_STATE_IDLE
                        handled = false
                    }
                }
            }
            MotionEvent.ACTION_MOVE -> {
                if (touchState == TOUCH_STATE_DRAG) {
                    val deltaX = x - preX
                    val deltaY = y - preY
                    var left = mRect.left + deltaX
                    var top = mRect.top + deltaY
                    // Clamps the box inside the view: left stays between 0 and width minus the box
                    // width, and top does the same for height.
                    left = min(max(0f,left),width-mRect.width())
                    top = min(max(0f,top),height-mRect.height())

                    mRect.set(left, top, left + mRect.width(), top + mRect.height())
                    invalidate()
                    // vibrate once when the rect moves out of the circle
                    val squareDis = squareDis(mRect.centerX(), mRect.centerY(), width / 2f, height / 2f)
                    if (squareDis > circleRadius * circleRadius) {
                        if (!vibrated) {
                            vibrated = true
                            vibrate(100)
                        }
                    }
                    preX = x
                    preY = y
                    return true
                } else {
                    handled = false
                }
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                val centerX = mRect.centerX()
                val centerY = mRect.centerY()
                val squareDis = squareDis(centerX, centerY, width / 2f, height / 2f)
                // Only a box released inside the circle is pulled back. The scroll runs from its
                // centre to the view centre over 10000 ms; for example, centre (600, 1000) in a
                // 1080x1920 view moves by (-60, -40).
                if (squareDis < circleRadius * circleRadius) {
                    scroller.startScroll(
                        centerX.toInt(), centerY.toInt(),
                        (width / 2f - centerX).toInt(),
                        (height / 2f - centerY).toInt(), 10000
                    )
                }
            }
            else -> handled = false
        }
        preX = x
        preY = y
        return handled
    }

    fun vibrate(secMill: Long, amplitude: Int = -1) {
        // API 26 and above take a VibrationEffect, where amplitude -1 is
        // VibrationEffect.DEFAULT_AMPLITUDE; older versions use the duration-only call.
        if (Build.VERSION.SDK_INT >= 26) {
            (context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator)
                .vibrate(VibrationEffect.createOneShot(secMill, amplitude))
        } else {
            (context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).vibrate(secMill)
        }
    }

    override fun computeScroll() {
        super.computeScroll()
        if (scroller.computeScrollOffset()) {
            // The scroller tracks the box centre, so half the box size is subtracted to get the
            // top-left corner.
            var left = scroller.currX.toFloat() - mRect.width() / 2
            var top = scroller.currY.toFloat() - mRect.height() / 2
            mRect.set(left, top, left + mRect.width(), top + mRect.height())
            invalidate()
        }
    }

    private fun squareDis(x0: Float, y0: Float, x1: Float, y1: Float): Float {
        return (x0 - x1).pow(2) + (y0 - y1).pow(2)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (mRect.left < 0) {
            resetRect()
        }
        if (trackState == STATE_ADJUST) {
            // In the adjust state the circle uses a finer dash, and the effect is cleared before
            // the box is drawn so its outline is solid.
            mPaint.pathEffect = DashPathEffect(floatArrayOf(3f, 1f), 0f)
            canvas.drawCircle(width / 2f, height / 2f, circleRadius.toFloat(), mPaint)
            mPaint.pathEffect = null
            canvas.drawRoundRect(mRect, 10f, 10f, mPaint)
        } else {
            mPaint.pathEffect = dashPathEffect
            canvas.drawCircle(width / 2f, height / 2f, circleRadius.toFloat(), mPaint)
        }
    }

    companion object {
        private const val CIRCLE_RADIUS = 75f
        private const val RECT_SIZE = 150
        private const val STROKE_WIDTH = 2
        const val STATE_TRACKING = 1
        const val STATE_ADJUST = 2

        const val TOUCH_STATE_IDLE = 1
        const val TOUCH_STATE_DRAG = 2
    }
}
