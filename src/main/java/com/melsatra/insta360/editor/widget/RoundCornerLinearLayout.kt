/*
 * A LinearLayout that clips its children to a rounded rectangle covering the whole view. The
 * corner radius is read once from the radian attribute and defaults to 20dp. onSizeChanged drops
 * the cached path so that dispatchDraw rebuilds it at the new size before clipping.
 */
package com.melsatra.insta360.editor.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.LinearLayout

import com.melsatra.insta360.editor.R
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils

class RoundCornerLinearLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    var path: Path? = null
    val radian: Float

    init {
        val obtainStyledAttributes = context.obtainStyledAttributes(attrs, R.styleable.RoundCornerLinearLayout)
        radian = obtainStyledAttributes.getDimensionPixelSize(R.styleable.RoundCornerLinearLayout_radian, FrameworksSystemUtils.dp2px(20f)).toFloat()
        obtainStyledAttributes.recycle()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        path = null
    }

    override fun dispatchDraw(canvas: Canvas?) {
        // The path is built from the current size at the first draw after each size change.
        if (path == null) {
            path = Path()
            // The eight values are x and y radii for each of the four corners, so every corner
            // gets the same circular radius.
            path!!.addRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()),
                    floatArrayOf(radian, radian, radian, radian, radian, radian, radian, radian),
                    Path.Direction.CW)
        }
        // Clipping before super.dispatchDraw limits the children's drawing; the layout's own
        // background is drawn before dispatchDraw and is not clipped here.
        canvas?.clipPath(path!!)
        super.dispatchDraw(canvas)
    }
}
