/*
 * Centers a chosen adapter position in an attached RecyclerView by scrolling it by an offset that
 * a subclass computes. attachRecyclerView must run first: it stores the view and turns off item
 * animation timing. snapToPosition records the pending position in mPosition. If that position's
 * view holder already exists it snaps at once; otherwise it scrolls the item into range and lets a
 * one-shot global layout listener call snapToCenter after the next layout pass. snapToCenter
 * consumes mPosition by resetting it to -1.
 */
package com.example.wfeii.recyclerviewcenter

import android.util.Log
import android.view.View
import android.view.ViewTreeObserver

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

abstract class Insta360CenterSnapView {

    companion object{
        private const val TAG = "Insta360CenterSnapView"
    }

    private lateinit var mRecyclerView: RecyclerView

    /**
     * -1 means no snap is pending; snapToPosition sets it and snapToCenter clears it before any
     * scroll.
     */
    private var mPosition = -1

    /**
     * Removes itself on the first layout callback, so each scheduled snap runs at most once.
     */
    private val mGlobalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            mRecyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            snapToCenter()
        }
    }

    open fun attachRecyclerView(recyclerView: RecyclerView) {
        // Attaching the same instance again does nothing; a different RecyclerView replaces the
        // stored one and gets its animator reconfigured.
        if (::mRecyclerView.isInitialized && mRecyclerView === recyclerView) {
            return
        }
        mRecyclerView = recyclerView
        closeDefaultAnimator()
    }

    private fun closeDefaultAnimator() {
        // Add, change, move and remove animations all run with zero duration, and change
        // animations are switched off when the animator is a SimpleItemAnimator.
        mRecyclerView.itemAnimator?.also {
            it.addDuration = 0
            it.changeDuration = 0
            it.moveDuration = 0
            it.removeDuration = 0
        }
        if (mRecyclerView.itemAnimator is SimpleItemAnimator) {
            (mRecyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }
    }

    /**
     * 代码内部实际执行的函数
     */
    private fun snapToCenter() {
        if (mPosition == -1) {
            return
        }
        val centerView: View? = mRecyclerView.findViewHolderForAdapterPosition(mPosition)?.itemView
        // Cleared before the null check, so a failed lookup does not leave a stale request for a
        // later layout pass.
        mPosition = -1
        if (centerView == null) {
            Log.e(TAG, "In snapToPosition method, don't find ViewHolder object by the position")
            return
        }

        Log.e(TAG, "snapToPosition itemView:$centerView")

        val layoutManager = mRecyclerView.layoutManager
        if (layoutManager != null) {
            // The subclass returns [dx, dy]; for example, [120, 0] leads to scrollBy(120, 0) and
            // no vertical movement.
            val snapDistance = calculateDistanceToFinalSnap(layoutManager, centerView)
            Log.e(TAG, "snapToPosition snapDistance:${snapDistance[0]} , ${snapDistance[1]}")

            if (snapDistance[0] != 0 || snapDistance[1] != 0) {
                mRecyclerView.scrollBy(snapDistance[0], snapDistance[1])
            }
        }
    }

    fun snapToPosition(position: Int) {
        if (!::mRecyclerView.isInitialized) {
            throw IllegalStateException("Please invoke attachRecyclerView method to attach RecyclerView");
        }

        Log.e(TAG, "snapToPosition position:$position")

        mPosition = position
        // A null holder means the item is not laid out yet, for example because it is off screen.
        if (mRecyclerView.findViewHolderForAdapterPosition(mPosition)?.itemView == null) {
            // Removing before adding keeps at most one registration when snapToPosition is called
            // again before layout happens.
            mRecyclerView.viewTreeObserver.removeOnGlobalLayoutListener(mGlobalLayoutListener)
            mRecyclerView.viewTreeObserver.addOnGlobalLayoutListener(mGlobalLayoutListener)
            mRecyclerView.scrollToPosition(position)
        } else {
            snapToCenter()
        }
    }

    /**
     * Must return at least two elements, x then y in pixels, because snapToCenter reads indices 0
     * and 1.
     */
    protected abstract fun calculateDistanceToFinalSnap(layoutManager: RecyclerView.LayoutManager, targetView: View): IntArray
}
