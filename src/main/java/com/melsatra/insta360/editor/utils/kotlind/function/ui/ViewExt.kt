package com.melsatra.insta360.editor.utils.kotlind.function.ui

import android.graphics.Rect
import android.view.View
import androidx.viewpager.widget.ViewPager

/** Sets a click listener; the block gets the clicked view. */
fun View.click(block: (View) -> Unit) {
    setOnClickListener { block(it) }
}

/** VISIBLE when [visible], else GONE. */
fun View?.setVisible(visible: Boolean) {
    this?.visibility = if (visible) View.VISIBLE else View.GONE
}

@JvmName("setVisibleOf")
fun setVisible(view: View?, visible: Boolean) {
    view.setVisible(visible)
}

/** VISIBLE when [visible], else INVISIBLE (keeps its space). */
fun View?.setVisibleOrInVisible(visible: Boolean) {
    this?.visibility = if (visible) View.VISIBLE else View.INVISIBLE
}

/** The view's on-screen position as (x, y). */
fun View.getLocationOnScreen(): IntArray {
    val location = IntArray(2)
    getLocationOnScreen(location)
    return location
}

@JvmName("locationOnScreenOf")
fun getLocationOnScreen(view: View): IntArray = view.getLocationOnScreen()

/** The view's rectangle in screen coordinates. */
fun View.getCurRectLocation(): Rect {
    val location = getLocationOnScreen()
    return Rect(location[0], location[1], location[0] + width, location[1] + height)
}

val View.curRectLocation: Rect
    @JvmName("curRectLocationOf") get() = getCurRectLocation()

/** Makes the view's height [ratio] times its width once it is laid out. */
fun computeHeightWithW(view: View, ratio: Float) {
    view.post {
        val lp = view.layoutParams ?: return@post
        val h = (view.width * ratio).toInt()
        if (lp.height != h) {
            lp.height = h
            view.layoutParams = lp
        }
    }
}

/** Moves to [index] when the adapter has that page. */
fun ViewPager.setCurItemSafe(index: Int) {
    val count = adapter?.count ?: 0
    if (index in 0 until count) {
        currentItem = index
    }
}
