package com.melsatra.insta360.editor.utils.recyclerview.decoration

import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws a header of [headerHeight] px above the first row of each group (groups come from
 * [groupInfo]) through [drawHeader]; with [sticky] the current group's header stays pinned at the
 * top and is pushed up by the next one. Rows are [space] px apart.
 */
class StickyHeaderDecor(
    private val recyclerView: RecyclerView,
    private val groupInfo: (Int) -> GroupInfo,
    private val space: Int,
    private val sticky: Boolean,
    private val headerHeight: Int,
    private val drawHeader: (Canvas, GroupInfo, Int, Int, Int, Int) -> Unit
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position < 0) return
        val info = groupInfo(position)
        outRect.top = if (info.isFirstRow(parent.layoutManager)) headerHeight else space
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = parent.paddingLeft
        val right = parent.width - parent.paddingRight
        var pinnedDrawn = false
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position < 0) continue
            val info = groupInfo(position)
            if (!pinnedDrawn && sticky) {
                pinnedDrawn = true
                // The pinned header is pushed up when the group's last row scrolls past it.
                var bottom = maxOf(headerHeight, child.top)
                if (info.isLastRow(parent.layoutManager) && child.bottom < bottom) {
                    bottom = child.bottom
                }
                drawHeader(c, info, left, bottom - headerHeight, right, bottom)
            } else if (info.index == 0) {
                drawHeader(c, info, left, child.top - headerHeight, right, child.top)
            }
        }
    }
}
