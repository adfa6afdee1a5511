/*
 * Lets the user drag out a rectangle on top of other content and reports it, or reports a
 * long-pressed point instead, depending on mode. onTouchEvent records the down point, updates
 * rectF while the finger moves and redraws, then on release hands rectF to the listener if the
 * finger went past the slop. onDraw strokes rectF as a yellow rounded outline. updateRect and
 * clear let callers set or empty the rectangle from outside.
 */
package com.melsatra.insta360.editor.tinyprogram.dollyzoom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils
import kotlin.math.abs

class DollyZoomGestureView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    /**
     * Shared by touch handling, onDraw, clear and updateRect; onSelectFinish receives this same
     * instance.
     */
    private var rectF = RectF()
    private var paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var path = Path()
    private var mDownX = 0f
    private var mDownY = 0f
    /**
     * Only mode 1 updates the rectangle and calls onSelectFinish; any other mode only reports long
     * presses.
     */
    var mode = 1 // 1框选模式
    private var mRectSelectListener: IRectSelectListener? = null
    private var isReleased = false
    private var isMoved = false
    private var roundCorner = FrameworksSystemUtils.dp2px(4f).toFloat()
    private var isClear = false

    /**
     * Runs after the long-press timeout unless ACTION_UP or a move past TOUCH_SLOP removes it
     * first.
     */
    private val mLongPressRunnable = Runnable {
        if (mRectSelectListener != null) {
            if (mode != 1) mRectSelectListener!!.onLongPressPoint(mDownX, mDownY)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                mDownX = event.x
                mDownY = event.y
                if (mRectSelectListener != null) {
                    mRectSelectListener!!.onStartSelect()
                }
                isReleased = false
                isMoved = false
                postDelayed(mLongPressRunnable, ViewConfiguration.getLongPressTimeout().toLong())
            }

            MotionEvent.ACTION_MOVE -> {
                val x = event.x
                val y = event.y
                if (y > x) {

                } else if (y == x) {

                } else {

                }
                // Kotlin's indexed set stores left=down x, top=down y, right=x, bottom=y. A drag
                // up or left gives an inverted rect, which sort() puts back in order so onDraw
                // draws it.
                if (mode == 1) { rectF[mDownX, mDownY, x] = y; rectF.sort() }
                invalidate()

                // With the down point at (100,100), a move to (130,145) differs by 45 on y, which
                // exceeds 40, so the long press is cancelled.
                if (abs(x - mDownX) > TOUCH_SLOP || abs(y - mDownY) > TOUCH_SLOP) {
                    isMoved = true
                    removeCallbacks(mLongPressRunnable)
                }

            }

            MotionEvent.ACTION_UP -> {
                Log.d("DollyZoomGestureView", "gesture view$isMoved")
                // A tap that never passed the slop finishes no selection, even in mode 1.
                if (mRectSelectListener != null && isMoved) {
                    if (mode == 1) mRectSelectListener!!.onSelectFinish(rectF)
                }
                isReleased = true
                removeCallbacks(mLongPressRunnable)
            }
        }
        // Returning true for every event keeps the MOVE and UP events of the gesture coming to
        // this view.
        return true
    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // When isClear is true, the whole canvas is wiped instead of drawing the outline.
        if (isClear) canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        else {
            if (!rectF.isEmpty) {
                path.reset()
                path.addRoundRect(rectF, roundCorner, roundCorner, Path.Direction.CW)
                canvas.drawPath(path, paint)
            }
        }

    }

    init {
        paint.color = Color.parseColor("#FFEE00")
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = FrameworksSystemUtils.dp2px(1f).toFloat()
    }

    fun setRectSelectListener(rectSelectListener: IRectSelectListener) {
        mRectSelectListener = rectSelectListener
    }

    interface IRectSelectListener {
        fun onStartSelect()
        fun onSelectFinish(rectF: RectF)
        fun onLongPressPoint(x: Float, y: Float)
    }

    fun clear() {
        // An all-zero rect is empty, so onDraw skips the outline.
        rectF[0f, 0f, 0f] = 0f
        postInvalidate()
    }

    fun updateRect(l: Float, t: Float, r: Float, b: Float) {
        // Stored as given, without sort(), so callers must pass left ≤ right and top ≤ bottom for
        // onDraw to draw it.
        rectF[l, t, r] = b
        isClear = false
        postInvalidate()
    }

    companion object {
        /**
         * Pixels, compared directly against raw touch coordinates.
         */
        private var TOUCH_SLOP = 40
    }
}
