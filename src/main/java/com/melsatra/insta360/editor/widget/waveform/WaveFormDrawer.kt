/*
 * Draws min/max pairs from audioFrames as vertical lines across the RecyclerView. Each sample is
 * shifted up by 32767 and scaled so the full 16-bit range maps onto the parent's height. Nothing
 * is drawn while audioFrames is null.
 */
package com.melsatra.insta360.editor.widget.waveform

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import androidx.recyclerview.widget.RecyclerView

/**
 * 根据音频帧数据绘制波形
 */
class WaveFormDrawer : RecyclerView.ItemDecoration() {

    /**
     * Applied to the paint on every draw, so a change shows on the next redraw.
     */
    var color = Color.WHITE

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Laid out as min0, max0, min1, max1 and so on, the same form the decoder's listener delivers.
     */
    var audioFrames: ShortArray? = null

    // 音频数据为16位，范围在 [-32768, 32767] 之间
    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        paint.color = color

        audioFrames?.let { audioFrames ->
            val totalWidth = parent.width
            val height = parent.height

            // i is both the array index and the x offset, so pair k lands at x = 2k +
            // paddingStart.
            for (i in 0 until totalWidth * 2 step 2) {
                if (i >= audioFrames.size) {
                    break
                }
                // Adding 32767 makes values non-negative: 32767 maps to y near 0 at the top, 0 to
                // about height / 2, and −32768 to just below height.
                val min = audioFrames[i] + Short.MAX_VALUE
                val max = audioFrames[i + 1] + Short.MAX_VALUE
                c.drawLine((i + parent.paddingStart).toFloat(),
                        (height - min * height / ((Short.MAX_VALUE + 1) * 2)).toFloat(),
                        (i + parent.paddingStart).toFloat(),
                        (height - max * height / ((Short.MAX_VALUE + 1) * 2)).toFloat(),
                        paint)
            }
        }
    }

}
