/*
 * Draws a row of evenly spaced vertical sticks and lets a horizontal touch pick a fraction from 0
 * to 1, mapped linearly onto the range given to setValueRange. The stick nearest the fraction is
 * drawn full height and the rest are inset by bulgeHeight, with alpha fading by distance from it.
 * Touches report the mapped value through listener, while setValue moves the marker without
 * calling it.
 */
package com.melsatra.insta360.editor.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.melsatra.insta360.editor.R
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

class DashSeekBar(context: Context?, attrs: AttributeSet?) : View(context, attrs) {
    companion object {
        var minAlpha = 0.3f
            private set
    }

    private val paint: Paint = Paint()
    private val mode = PorterDuff.Mode.DST_IN

    var stickWidth = 6 // 竖杠的宽度
    var stickGap = 20 // 竖杠之间的间隔
    val rect = Rect()
    var bulgeHeight = 12f // 突出的高度
    private var percent = 0.5f // 默认是0.5
    private var start = 0f
    private var end = 0f

    init {
        paint.color = Color.WHITE
        // Dimensions come from XML attributes, and the defaults are raw pixel values.
        val array = context!!.obtainStyledAttributes(attrs, R.styleable.DashSeekBar)
        stickWidth = array.getDimensionPixelOffset(R.styleable.DashSeekBar_stick_width, 6)
        stickGap = array.getDimensionPixelOffset(R.styleable.DashSeekBar_stick_gap, 20)
        bulgeHeight = array.getDimensionPixelOffset(R.styleable.DashSeekBar_stick_bulge, 12)
            .toFloat()
        array.recycle()
    }

    fun setValueRange(start: Float, end: Float) {
        this.start = start
        this.end = end
    }

    fun setValue(value: Float) {
        // Inverse of updateValue, clamped: with a range of 0 to 10, a value of 12 gives percent 1.
        this.percent = correction((value - start) / (end - start))
        updateValue(percent)
        invalidate()
    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        paint.strokeWidth = stickWidth.toFloat()
        paint.color = Color.WHITE
        drawDashLine(canvas)
    }

    fun drawDashLine(canvas: Canvas) {
        val width = stickWidth + stickGap
        // The pitch per stick is its width plus the gap, and a partial stick at the right edge is
        // dropped: a 260 px view with a 6+20 pitch holds 10 sticks.
        val count = this.width / width

        val pivot = percent * count
        // Index of the highlighted stick: percent 0.5 with 10 sticks gives pivot 5 and index 4,
        // and percent 0 still gives index 0.
        val pivotInt = max(1, min(pivot.roundToInt(), count)) - 1

        val startX = stickWidth / 2f
        val aidedStart = height - bulgeHeight * 2
        for (i in 0 until count) {
            var locationX = width * i + startX
            var distance = abs(i - pivot)
            val scale = distance / count
            // Alpha runs from 0.8 of full at the pivot down toward 0.3 at a distance of count
            // sticks.
            paint.alpha = (((1 - scale) / 2 + minAlpha) * 255).toInt()
            if (i == pivotInt) {
                canvas.drawLine(locationX, 0f, locationX, height.toFloat(), paint)
            } else {
                canvas.drawLine(locationX, bulgeHeight, locationX, aidedStart + bulgeHeight, paint)
            }
        }
    }

    var curValue: Float = 0f

    var listener: ((value: Float) -> Unit)? = null

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.x
        when (event.action) {
            MotionEvent.ACTION_DOWN,
            MotionEvent.ACTION_MOVE -> {
                percent = correction(x / width)
                invalidate()
                callback(percent)
            }
        }
        // Consuming every event keeps MOVE events coming after DOWN.
        return true
    }

    private fun correction(p: Float): Float {
        return max(0f, min(p, 1f))
    }

    fun updateValue(p: Float) {
        curValue = p * (end - start) + start
    }

    fun callback(p: Float) {
        updateValue(p)
        listener?.invoke(curValue)
    }
}
