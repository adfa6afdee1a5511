/*
 * Adds a bottom gap under the final row of a grid RecyclerView and paints a black band with
 * centered footer text under the last adapter item. getItemOffsets reserves the gap only for
 * positions in the last spanCount slots that the supplied predicate accepts. onDrawOver then fills
 * that gap, measured from the bottom edge of the last attached child. Both methods use bottomH, so
 * the drawn band is exactly as tall as the reserved gap.
 */
package com.melsatra.insta360.editor.gallery.part

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.text.BoringLayout
import android.text.Layout
import android.text.TextPaint
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.utils.dp2px
import com.melsatra.insta360.editor.utils.kotlind.utils.getS
import com.melsatra.insta360.editor.utils.kotlind.utils.parseColor

/**
 * Reserves space below the last grid row and draws a "no more" footer under the last item.
 */
class NoMoreDecor(private val judgeIsLastRow: (Int) -> Boolean) : RecyclerView.ItemDecoration() {

    /**
     * Pixel height of both the reserved gap and the drawn band; it is assigned to Rect fields, so
     * it is an Int.
     */
    private val bottomH = 62f.dp2px()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        // Without an adapter no offset is set.
        val itemCount = parent.adapter?.itemCount ?: return
        val position = parent.getChildAdapterPosition(view)
        val gm = parent.layoutManager as? GridLayoutManager
        // A layout manager that is not a grid gives -1, which fails the spanCount > 0 test, so
        // nothing is reserved.
        val spanCount = gm?.spanCount ?: -1
        // Example: 10 items and 3 spans make positions 7, 8 and 9 candidates; the predicate
        // settles uneven rows, where 7 and 8 may sit in the row above item 9.
        if (spanCount > 0
            && itemCount - spanCount <= position && itemCount > position
            && judgeIsLastRow(position)
        ) {
            outRect.bottom = bottomH
        }
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)
        if (parent.childCount <= 0) return
        // The last attached child is used as the bottom-most one; the footer appears only when it
        // is the final adapter item, that is, when the list is scrolled to its end.
        val childView = parent.getChildAt(parent.childCount - 1) ?: return
        val childAdapterPosition = parent.getChildAdapterPosition(childView)
        val itemCount = parent.adapter?.itemCount ?: -1
        if (childAdapterPosition == itemCount - 1) {
            val ll = parent.paddingLeft
            val rl = parent.width - parent.paddingRight
            val childBottom = childView.bottom

            // The band spans the padded width, from the child's bottom edge down by bottomH.
            val bounds = Rect(ll, childBottom, rl, childBottom + bottomH)
            val paint = Paint().apply {
                color = Color.BLACK
                style = Paint.Style.FILL
            }
            c.drawRect(bounds, paint)

            val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
                color = "#8CFFFFFF".parseColor()
                textSize = 12f.dp2px().toFloat()
            }
            // Save and restore keep the translation from leaking into later drawing on the same
            // canvas.
            c.save()
            // Moves the origin so the text's top sits 20dp below the last child and the layout can
            // draw at y = 0.
            c.translate(0f, childBottom.toFloat() + 20f.dp2px())
            val textAlign = Layout.Alignment.ALIGN_CENTER
            val textWidth = rl - ll
            BoringLayout(
                getS(R.string.no_more_text),
                textPaint,
                textWidth,
                textAlign,
                0f,
                0f,
                BoringLayout.Metrics().apply {
                    // Metrics are filled directly from the paint's font metrics, so the line
                    // height follows the 12dp text size.
                    val fontMetrics = textPaint.fontMetrics
                    top = fontMetrics.top.toInt()
                    bottom = fontMetrics.bottom.toInt()
                    ascent = fontMetrics.ascent.toInt()
                    descent = fontMetrics.descent.toInt()
                    width = textWidth
                }, false
            ).draw(c)
            c.restore()
        }
    }
}
