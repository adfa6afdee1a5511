package com.melsatra.insta360.editor.utils.recyclerview

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

fun RecyclerView.grid(spanCount: Int) {
    layoutManager = GridLayoutManager(context, spanCount)
}

fun RecyclerView.linear() {
    layoutManager = LinearLayoutManager(context)
}

fun RecyclerView.linearHor() {
    layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
}

/** Notifies each position that lies inside the adapter; others are skipped. */
fun RecyclerView.Adapter<*>.notifyItemChangedSafe(vararg positions: Int) {
    positions.forEach { if (it in 0 until itemCount) notifyItemChanged(it) }
}

/** Notifies each (position, payload) whose position lies inside the adapter. */
fun RecyclerView.Adapter<*>.notifyItemChangedSafePayloads(vararg items: Pair<Int, Any?>) {
    items.forEach { if (it.first in 0 until itemCount) notifyItemChanged(it.first, it.second) }
}

fun RecyclerView.smoothScrollToPositionSafe(position: Int) {
    if (position in 0 until (adapter?.itemCount ?: 0)) smoothScrollToPosition(position)
}

/** Smoothly scrolls so that the item at [position] ends up in the middle. */
fun RecyclerView.smoothToScrollCenter(position: Int) {
    val lm = layoutManager ?: return
    if (position !in 0 until (adapter?.itemCount ?: 0)) return
    val scroller = object : LinearSmoothScroller(context) {
        override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int): Int =
            (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2)
    }
    scroller.targetPosition = position
    lm.startSmoothScroll(scroller)
}

/** Turns off the change animation so rebinding an item does not flash. */
fun RecyclerView.tryClosetItemAnim() {
    (itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
}

/**
 * Keeps [tailView] just after the last item of this horizontal list, hidden when the list is
 * empty, and reserves [tailWidth] px at the end so the last item can scroll clear of it.
 */
fun RecyclerView.bindHorTailView(tailView: View, tailWidth: Int) {
    clipToPadding = false
    setPadding(paddingLeft, paddingTop, tailWidth, paddingBottom)
    val update = {
        val lm = layoutManager as? LinearLayoutManager
        val count = adapter?.itemCount ?: 0
        val last = lm?.findViewByPosition(count - 1)
        tailView.visibility = if (count == 0) View.INVISIBLE else View.VISIBLE
        if (count == 0) {
            tailView.translationX = 0f
        } else if (last != null) {
            tailView.translationX = (last.right - tailView.left).toFloat()
        } else {
            tailView.translationX = (width - tailView.left).toFloat()
        }
    }
    addOnScrollListener(object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) = update()
    })
    addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> update() }
}
