/*
 * Shows the tracked box's width and height as text. It reads the first four floats as two corners
 * x0, y0, x1, y1.
 */
package com.melsatra.insta360.editor.tinyprogram.doolyzoom

import android.widget.TextView
import com.melsatra.insta360.editor.R

// 显示目标框的宽高
class RatioUpdateRunnable(private val callback: DollyZoomRectCallback, private val rects: FloatArray) : Runnable {
    override fun run() {
        val x0 = rects[0]
        val y0 = rects[1]
        val x1 = rects[2]
        val y1 = rects[3]
        // Absolute values keep the sizes positive whichever corner comes first, e.g. corners (0.5,
        // 0.7) and (0.2, 0.3) give about 0.3 and 0.4.
        val difWidth = Math.abs(x1 - x0)
        val difHeight = Math.abs(y1 - y0)

        val ratio_x: TextView = callback.activity.findViewById<TextView>(R.id.ratio_x)
        ratio_x.text = "ratio_x:$difWidth"

        val ratio_y: TextView = callback.activity.findViewById<TextView>(R.id.ratio_y)
        ratio_y.text = "ratio_y:$difHeight"
    }

}
