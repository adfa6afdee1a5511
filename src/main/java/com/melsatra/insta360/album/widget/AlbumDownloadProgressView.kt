/*
 * Draws a circular download progress indicator as a white ring outline with a filled white pie
 * slice that grows clockwise from the top as progress rises.
 */
package com.melsatra.insta360.album.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class AlbumDownloadProgressView :View {
    constructor(context: Context) : super(context)
    constructor(context: Context, attr: AttributeSet) : super(context, attr)
    constructor(context: Context, attr: AttributeSet, style: Int) : super(context, attr, style)

    /**
     * Expected range is 0 to 100, where 100 fills the whole circle; each assignment redraws the
     * view.
     */
    var progress: Int = 0
        set(value) {
            field = value
            invalidate()
        }

    private var rectF = RectF()
    private val paint = Paint()
    private var angle:Float = 0.0f

    init{
        paint.isAntiAlias = true
        paint.color = Color.WHITE
        paint.strokeWidth = 2.0f * 2
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        // The bounds are computed only once, from the size at the first draw, and are inset 2 px
        // on each side.
        if (rectF.isEmpty){
            rectF.set(2.0f, 2.0f, width.toFloat() - 2, height.toFloat() - 2)
        }
        // The progress is scaled to degrees, for example 25 gives 360 * 25 / 100 = 90.
        angle = 360 * progress * 1f /100

        paint.style = Paint.Style.STROKE
        canvas?.drawArc(rectF, -90f, 360f, false, paint)
        paint.style = Paint.Style.FILL
        // With useCenter set to true the arc is drawn as a filled wedge back to the center.
        canvas?.drawArc(rectF, -90f, angle, true, paint)
    }
}
