/*
 * Draws a ring: a translucent white full circle as the track and a white arc over it for progress
 * out of max. The arc starts at 12 o'clock and sweeps clockwise. Setting either progress or max
 * redraws the view at once.
 */
package com.melsatra.insta360.editor.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils

class CircularProgressBar : View {
    companion object {
        private val STROKE_WIDTH = FrameworksSystemUtils.dp2px(2f)
        /**
         * Shapes are inset by half the stroke so the 2 dp line stays inside the view bounds.
         */
        private val HALF_STROKE_WIDTH = STROKE_WIDTH / 2f
    }

    private val mPaint = Paint()

    var progress = 0
        set(value) {
            field = value
            invalidate()
        }
    var max = 100
        set(value) {
            field = value
            invalidate()
        }


    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, -1)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    )

    override fun onDraw(canvas: Canvas?) {
        if (canvas != null) {
            mPaint.style = Paint.Style.STROKE
            mPaint.strokeWidth = STROKE_WIDTH.toFloat()
            mPaint.isAntiAlias = true

            mPaint.color = Color.parseColor("#66FFFFFF")
            // The radius comes from the width alone, inset by half the stroke so the outer edge
            // touches the sides.
            canvas.drawCircle(width / 2f, height / 2f, width / 2f - HALF_STROKE_WIDTH, mPaint)
            mPaint.color = Color.WHITE
            canvas.drawArc(
                HALF_STROKE_WIDTH,
                HALF_STROKE_WIDTH,
                width - HALF_STROKE_WIDTH,
                height - HALF_STROKE_WIDTH,
                -90f,
                progress / max.toFloat() * 360,
                false,
                mPaint
            )
        }
    }
}
