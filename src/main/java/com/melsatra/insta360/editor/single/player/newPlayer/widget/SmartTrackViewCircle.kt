/*
 * Draws only a dashed yellow circle centred in the view, with a radius of half of 75 dp in pixels
 * and a 2 dp stroke. It keeps no state and leaves touch handling to View.
 */
package com.melsatra.insta360.editor.single.player.newPlayer.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils

class SmartTrackViewCircle(context: Context?, attrs: AttributeSet?) : View(context, attrs) {

    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val circleRadius = FrameworksSystemUtils.dp2px(CIRCLE_RADIUS) / 2

    private val dashPathEffect = DashPathEffect(floatArrayOf(10f, 3f), 0f)


    init {
        mPaint.strokeWidth = FrameworksSystemUtils.dp2px(STROKE_WIDTH.toFloat()).toFloat()
        mPaint.style = Paint.Style.STROKE
        mPaint.color = Color.YELLOW
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return super.onTouchEvent(event)
    }

    /**
     * The circle is centred on the current width and height, so it follows size changes without
     * extra code.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
            mPaint.pathEffect = dashPathEffect
            canvas.drawCircle(width / 2f, height / 2f, circleRadius.toFloat(), mPaint)
    }

    companion object {
        private const val CIRCLE_RADIUS = 75f
        private const val STROKE_WIDTH = 2

    }
}
