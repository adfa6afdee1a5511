/*
 * Draws a trim bar with a white handle at each end, white strips along the top and bottom between
 * them, and the selected duration as text beside the right handle. setRange stores min and max and
 * puts the handles back at the view's edges, and the next draw recomputes the units-per-pixel
 * ratio. Dragging a handle shifts its rectangle by the finger's horizontal delta and clamps it so
 * the handles never overlap or leave the view. Both handle positions are then turned into range
 * values through the ratio and passed to callback with their difference.
 */
package com.melsatra.insta360.editor.single.player.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.melsatra.insta360.frameworks.log.Logger
import com.melsatra.insta360.frameworks.ui.view.progressbar.PlayerProgressBar
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class SegmentTrimWidget(context: Context?, attrs: AttributeSet?) : View(context, attrs) {

    companion object {

        val sLogger = Logger.getLogger("SegmentTrimWidget")

        const val MODE_IDLE = 0
        const val MODE_DRAG_LEFT = 1
        const val MODE_DRAG_RIGHT = 2

        const val HANDLE_WIDTH = 20f

        const val EDGE_HEIGHT = 2f

        const val TEXT_SIZE = 10f

    }

    var leftHandlerRect = RectF()
    var rightHandlerRect = RectF()

    var downX = 0
    var downY = 0

    var max = 0L
    var min = 0L
    val handleWidth = FrameworksSystemUtils.dp2px(HANDLE_WIDTH).toFloat()
    val edgeHeight = FrameworksSystemUtils.dp2px(EDGE_HEIGHT).toFloat()

    /**
     * Position of the previous touch event, so each move is applied as a delta from it rather than
     * from the down point.
     */
    var preX = 0f
    var preY = 0f

    val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Bounds of the sample "00:00" measured in init; its size places the duration text whatever
     * the real string's width.
     */
    var textRect = Rect()

    val textTopMargin = FrameworksSystemUtils.dp2px(5f).toFloat()
    val textRightMargin = FrameworksSystemUtils.dp2px(3f).toFloat()

    var currentSelectDuration = 0L

    /**
     * Receives selectLeft, selectRight and their difference, in range units, after each handle
     * move.
     */
    var callback: ((Long, Long, Long) -> Unit)? = null

    init {
        paint.color = Color.WHITE
        paint.style = Paint.Style.FILL
        paint.textSize = FrameworksSystemUtils.dp2px(TEXT_SIZE).toFloat()
        paint.getTextBounds("00:00", 0, 5, textRect)
    }

    fun setRange(min: Long, max: Long) {
        this.min = min
        this.max = max

        resetHandle()
        invalidate()
    }

    fun resetHandle() {
        // NaN marks the ratio as stale; draw calls computeRatio while it stays NaN.
        ratio = Float.NaN
        leftHandlerRect.set(0f, 0f, handleWidth, height.toFloat())
        // Before layout, width and height are zero, so these rects stay empty until onSizeChanged
        // calls this again.
        rightHandlerRect.set(width - handleWidth, 0f, width.toFloat(), height.toFloat())
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        resetHandle()
    }


    var mode = MODE_IDLE

    var ratio = Float.NaN

    /**
     * Range units per pixel of track, where the track is the width minus both handles. Example:
     * min=1000, max=11000, width=520, handleWidth=60 gives 10000/400 = 25. The ratio stays NaN
     * unless width and max are positive and min is not negative.
     */
    fun computeRatio() {
        if (width > 0 && max > 0 && min >= 0) {
            ratio = (max - min) / (width - 2 * handleWidth)
        }
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)

        // Width is only known after layout, so the ratio is computed here rather than in setRange.
        if (ratio.isNaN()) {
            computeRatio()
        }

        // draw handles
        canvas.drawRect(leftHandlerRect, paint)
        canvas.drawRect(rightHandlerRect, paint)

        // draw edges
        canvas.drawRect(leftHandlerRect.right, 0f, rightHandlerRect.left, edgeHeight, paint)
        canvas.drawRect(leftHandlerRect.right, height.toFloat() - edgeHeight, rightHandlerRect.left, height.toFloat(), paint)

        // draw selected duration
        canvas.drawText(
            PlayerProgressBar.formatTime(currentSelectDuration),
            rightHandlerRect.left - textRect.width() - textRightMargin,
            (edgeHeight + textTopMargin + textRect.height()),
            paint
        )
    }


    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.x
        val y = event.y

        var handled = true

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // preX is overwritten with x at the end of this call, so the first move's delta is
                // measured from the down point.
                preX = 0f
                preY = 0f
                mode = MODE_IDLE
                if (leftHandlerRect.contains(x, y)) {
                    mode = MODE_DRAG_LEFT

                } else if (rightHandlerRect.contains(x, y)) {
                    mode = MODE_DRAG_RIGHT

                } else {
                    // Returning false for a down outside both handles means this view does not get
                    // the rest of that gesture.
                    handled = false
                }
            }

            // Returns true and leaves mode as it is; the next down resets it.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
            }

            MotionEvent.ACTION_MOVE -> {
                if (mode == MODE_DRAG_LEFT || mode == MODE_DRAG_RIGHT) {
                    // Truncated toward zero to whole pixels, so a 0.7px move gives 0 and no
                    // update, while preX still advances.
                    val widthChanged = ((x - preX)).toInt()
                    if (abs(widthChanged) > 0) {
                        if (mode == MODE_DRAG_LEFT) {
                            // Keeps the left handle between 0 and one handle width left of the
                            // right handle, so the two can touch but not overlap.
                            leftHandlerRect.left =
                                min(max(0f, (leftHandlerRect.left + widthChanged)), rightHandlerRect.left - handleWidth)
                            leftHandlerRect.right = leftHandlerRect.left + handleWidth

                        } else {
                            // Mirror clamp: the right edge stays between width and one handle
                            // width past the left handle's right edge.
                            rightHandlerRect.right = max(
                                min(width.toFloat(), (rightHandlerRect.right + widthChanged)),
                                leftHandlerRect.right + handleWidth
                            )
                            rightHandlerRect.left = rightHandlerRect.right - handleWidth
                        }
                        invalidate()

                        notifySelectRange()
                    }
                } else {
                    handled = false
                }
            }

            else -> {
                handled = false
            }
        }

        preX = x
        preY = y
        return handled
    }

    fun notifySelectRange() {
        // left equals leftHandlerRect.left and right is the right handle's left edge minus a
        // handle width, both in track pixels. With min 1000, max 11000, width 520, handleWidth 60
        // (ratio 25) and untouched handles, left 0 gives 1000, right 400 gives 11000, duration
        // 10000.
        val left = leftHandlerRect.right - handleWidth
        val right = rightHandlerRect.left - handleWidth
        val selectLeft = ((left * ratio) + min).toLong()
        val selectRight = ((right * ratio) + min).toLong()

        currentSelectDuration = selectRight - selectLeft

        sLogger.i("[notifySelectRange] l=$left,r=$right,selectLeft=$selectLeft,selectRight=$selectRight,currentSelectDuration=$currentSelectDuration")
        callback?.invoke(selectLeft, selectRight, currentSelectDuration)
    }


}
