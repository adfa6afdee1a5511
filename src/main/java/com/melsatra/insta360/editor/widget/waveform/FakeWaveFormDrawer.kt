/*
 * Draws a fixed waveform bitmap over the RecyclerView, tiled across its width and stretched to its
 * height. The source is shifted by the first child's offset, so the picture moves as the list
 * scrolls. One or two drawBitmap calls cover the view.
 */
package com.melsatra.insta360.editor.widget.waveform

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import androidx.recyclerview.widget.RecyclerView
import com.melsatra.insta360.editor.R
import kotlin.math.abs

/**
 * 用静态波形图片平铺绘制的波形
 */
class FakeWaveFormDrawer(context: Context) : RecyclerView.ItemDecoration() {

    private val waveForm: Bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.ic_music_choose_wave)

    private val paint = Paint()

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if ((parent.layoutManager?.childCount ?: 0) > 0) {
            // The first child's left edge is the only measure of scroll used.
            val offsetLeft = abs(parent.getChildAt(0).left)
            val totalWidth = parent.width
            val height = parent.height

            val firstWidth: Int
            // For example, with a 300 px bitmap, an offset of 450 and a 1000 px parent: skipFirst
            // is 150 and firstWidth is min(1150, 300) − 150 = 150, so bitmap columns 150..300 are
            // drawn to 0..150.
            val skipFirst = offsetLeft % waveForm.width
            firstWidth = (totalWidth + skipFirst).coerceAtMost(waveForm.width) - skipFirst
            c.drawBitmap(waveForm,
                    Rect(skipFirst, 0, skipFirst + firstWidth, waveForm.height),
                    Rect(0, 0, firstWidth, height),
                    paint)

            // The rest is filled by one draw whose source starts at bitmap x 0; it is skipped when
            // the first piece already spans the parent.
            if (firstWidth < totalWidth) {
                c.drawBitmap(waveForm,
                        Rect(0, 0, totalWidth - firstWidth, waveForm.height),
                        Rect(firstWidth, 0, totalWidth, height),
                        paint)
            }
        }
    }

}
