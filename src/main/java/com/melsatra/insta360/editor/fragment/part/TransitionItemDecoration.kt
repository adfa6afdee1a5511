/*
 * Adds 8 dp gaps around each transition item, converted to pixels by screen density.
 */
package com.melsatra.insta360.editor.fragment.part

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Even horizontal spacing between the transition items.
 */
internal class TransitionItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val space = (8 * view.resources.displayMetrics.density).toInt()
        // With density 2 the space is 16 px: the first item gets 16 on its left, every other item
        // 8, and each item 8 on its right, so neighbours sit 16 apart like the leading edge.
        outRect.left = if (parent.getChildAdapterPosition(view) == 0) space else space / 2
        outRect.right = space / 2
    }
}
