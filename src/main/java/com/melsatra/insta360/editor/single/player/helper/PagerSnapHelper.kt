/*
 * Extends LinearSnapHelper so a RecyclerView settles with one item centred and reports which item
 * is selected. A scroll listener, added in attachToRecyclerView, finds the snapped view and passes
 * its position to notifyPageChanged, which calls onPageSelected only when the position differs
 * from the last one. With isScrollNotify true this check runs on every scroll step along the
 * chosen axis; otherwise it runs only when scrolling goes idle. smoothScrollToPosition and
 * scrollToPosition need attachToRecyclerView to have been called first, since both read the
 * lateinit recyclerView.
 */
package com.melsatra.insta360.editor.single.player.helper

import android.util.DisplayMetrics
import android.view.View
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

class PagerSnapHelper(val orientation: Int = RecyclerView.HORIZONTAL, val isScrollNotify: Boolean = true) : LinearSnapHelper() {

    private lateinit var recyclerView: RecyclerView
    private val onScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            if (!isScrollNotify) {
                return
            }
            // Scroll steps with no movement along the configured axis are ignored, so vertical
            // motion does not re-check a horizontal pager.
            if ((dx == 0 && orientation == RecyclerView.HORIZONTAL)
                || (dy == 0 && orientation == RecyclerView.VERTICAL)
            ) return
            onPageChangeListener ?: return
            notifyPageChanged(recyclerView)
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (isScrollNotify) {
                return
            }
            // State 0 is RecyclerView.SCROLL_STATE_IDLE, so in this mode the selection is reported
            // once, after a drag or fling has settled.
            if (newState == 0) {
                notifyPageChanged(recyclerView)
            }
        }
    }
    /**
     * Starts at 0, so a snapped position of 0 before any other selection produces no callback.
     */
    private var lastCenterPosition = 0
    var onPageChangeListener: OnPageChangeListener? = null

    override fun attachToRecyclerView(recyclerView: RecyclerView?) {
        // Removes the listener from any earlier RecyclerView so scroll events from a replaced list
        // stop reaching this helper.
        if (this::recyclerView.isInitialized) {
            this.recyclerView.removeOnScrollListener(onScrollListener)
        }
        super.attachToRecyclerView(recyclerView)
        recyclerView?.addOnScrollListener(onScrollListener)
        this.recyclerView = recyclerView ?: return
    }

    fun smoothScrollToPosition(position: Int): Boolean {
        if (position == RecyclerView.NO_POSITION) {
            return false
        }
        // createScroller returns null when the layout manager cannot supply scroll vectors; in
        // that case nothing scrolls and false is returned.
        createScroller(recyclerView.layoutManager!!)?.apply {
            targetPosition = position
            recyclerView.layoutManager!!.startSmoothScroll(this)
            return true
        }
        return false
    }

    fun scrollToPosition(position: Int): Boolean {
        if (position == RecyclerView.NO_POSITION) {
            return false
        }
        recyclerView.layoutManager!!.scrollToPosition(position)
        // scrollToPosition only brings the item into the layout; after the next layout pass the
        // item is shifted by its snap distance so it sits centred. The listener removes itself so
        // this runs once.
        recyclerView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                val view = recyclerView.findViewHolderForAdapterPosition(position)?.itemView ?: return
                val array = calculateDistanceToFinalSnap(recyclerView.layoutManager!!, view)!!
                recyclerView.scrollBy(array[0], array[1])
                notifyPageChanged(position)
            }
        })
        return true
    }

    override fun createScroller(layoutManager: RecyclerView.LayoutManager): RecyclerView.SmoothScroller? {
        if (layoutManager !is RecyclerView.SmoothScroller.ScrollVectorProvider) {
            return null
        }
        // Override calculateSpeedPerPixel to control the scrolling speed
        return object : LinearSmoothScroller(recyclerView.context) {
            /**
             * Replaces the default stop point with the snap distance, so the smooth scroll ends
             * with the target centred; the duration comes from the larger of the two axis
             * distances.
             */
            override fun onTargetFound(targetView: View, state: RecyclerView.State, action: Action) {
                super.onTargetFound(targetView, state, action)
                val layoutManager = recyclerView.layoutManager ?: return
                val snapDistances = calculateDistanceToFinalSnap(layoutManager, targetView)
                val dx = snapDistances!![0]
                val dy = snapDistances[1]
                val time = calculateTimeForDeceleration(Math.abs(dx).coerceAtLeast(Math.abs(dy)))
                if (time > 0) {
                    action.update(dx, dy, time, mDecelerateInterpolator);
                }
            }

            /**
             * Milliseconds per pixel, at 100 ms per inch, which is slower than
             * LinearSmoothScroller's default of 25. At 400 dpi that is 0.25 ms per pixel, so 800
             * px take about 200 ms.
             */
            override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                return 100f / displayMetrics.densityDpi
            }
        }
    }

    private fun notifyPageChanged(recyclerView: RecyclerView) {
        recyclerView.layoutManager?.run {
            findSnapView(this)?.apply {
                val position = getPosition(this)
                notifyPageChanged(position)
            }
        }
    }

    private fun notifyPageChanged(position: Int) {
        if (lastCenterPosition != position) {
            lastCenterPosition = position
            onPageChangeListener?.onPageSelected(lastCenterPosition)
        }
    }
}
