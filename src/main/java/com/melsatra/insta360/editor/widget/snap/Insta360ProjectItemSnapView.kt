/*
 * Computes the horizontal scroll offset that moves a RecyclerView item onto the container's
 * center, where the point on the item treated as its center depends on a state set from outside.
 * attachRecyclerView reads three pixel sizes from resources, and calculateDistanceToFinalSnap then
 * picks one of three anchor formulas by the current Insta360ProjectItemState. Each anchor is
 * measured from the item's left edge using those fixed sizes, not the view's own width. The
 * orientation helper is cached and rebuilt only when the layout manager changes, and the vertical
 * offset is always zero.
 */
package com.melsatra.insta360.editor.widget.snap

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.frameworks.log.PrefixLog
import com.example.wfeii.recyclerviewcenter.Insta360CenterSnapView

class Insta360ProjectItemSnapView : Insta360CenterSnapView() {

    /**
     * Cached by getHorizontalHelper and replaced whenever a different layout manager is passed in,
     * so positions are read against the manager being snapped.
     */
    private lateinit var mHorizontalHelper : Insta360OrientationHelper

    /**
     * Starts as CONTENT, so the content-area anchor is used until setCenterState is called.
     */
    private var mState = Insta360ProjectItemState.CONTENT

    /**
     * These stay 0 until attachRecyclerView runs, which would make every anchor collapse to the
     * item's left edge.
     */
    private var mContentWidth = 0
    private var mContentTransitionLeft = 0
    private var mContentTransitionWidth = 0

    private val mPrefixLog = PrefixLog(true, PrefixLog.PrefixEnum.PROJECT, "Insta360ProjectItemSnapView")

    /**
     * Only changes which anchor later snap calculations use; it does not start a snap itself.
     */
    fun setCenterState(state: Insta360ProjectItemState) {
        mPrefixLog.d("setCenterState state:$state")
        mState = state
    }

    override fun attachRecyclerView(recyclerView: RecyclerView) {
        super.attachRecyclerView(recyclerView)
        mContentWidth = recyclerView.resources.getDimensionPixelOffset(R.dimen.editor_project_editor_content_width)
        mContentTransitionLeft = recyclerView.resources.getDimensionPixelOffset(R.dimen.editor_project_editor_content_transition_margin_left)
        mContentTransitionWidth = recyclerView.resources.getDimensionPixelOffset(R.dimen.editor_project_editor_content_transition_width)
    }

    override fun calculateDistanceToFinalSnap(layoutManager: RecyclerView.LayoutManager, targetView: View): IntArray {
        mPrefixLog.d("calculateDistanceToFinalSnap mState:$mState")
        val out = when (mState) {
            Insta360ProjectItemState.BEFORE -> calculateDistanceByBeforeState(layoutManager, targetView)
            Insta360ProjectItemState.CONTENT -> calculateDistanceByContentState(layoutManager, targetView)
            Insta360ProjectItemState.CONTENT_TRANSITION -> calculateDistanceByContentTransitionState(layoutManager, targetView)
        }
        return out
    }

    private fun calculateDistanceByBeforeState(layoutManager: RecyclerView.LayoutManager, targetView: View): IntArray {
        mPrefixLog.d("calculateDistanceByBeforeState")
        val out = IntArray(2)
        if (layoutManager.canScrollHorizontally()) {
            out[0] = distanceToCenter(layoutManager, targetView, getHorizontalHelper(layoutManager))
        } else {
            out[0] = 0
        }
        out[1] = 0
        return out
    }

    private fun calculateDistanceByContentState(layoutManager: RecyclerView.LayoutManager, targetView: View): IntArray {
        mPrefixLog.d("calculateDistanceByContentState")
        // out[1] is never set here, but IntArray starts zeroed, so the vertical distance is 0.
        val out = IntArray(2)
        if (layoutManager.canScrollHorizontally()) {
            out[0] = distanceToCenterContent(layoutManager, targetView, getHorizontalHelper(layoutManager))
        } else {
            out[0] = 0
        }
        return out
    }

    private fun calculateDistanceByContentTransitionState(layoutManager: RecyclerView.LayoutManager, targetView: View): IntArray {
        mPrefixLog.d("calculateDistanceByContentTransitionState")
        val out = IntArray(2)
        if (layoutManager.canScrollHorizontally()) {
            out[0] = distanceToCenterContentTransition(layoutManager, targetView, getHorizontalHelper(layoutManager))
        } else {
            out[0] = 0
        }
        return out
    }

    private fun distanceToCenterContent(layoutManager: RecyclerView.LayoutManager, targetView: View, helper: Insta360OrientationHelper): Int {
        // Anchor is the middle of the fixed content width, e.g. left 100 with content width 400
        // gives 300.
        val childCenter = targetView.left + mContentWidth / 2
        val containerCenter: Int
        // With clipToPadding the center of the padded area is used, e.g. start padding 20 and
        // total space 1000 give 520; otherwise half of the end coordinate. A positive result means
        // the anchor lies right of center.
        if (layoutManager.clipToPadding) {
            containerCenter = helper.startAfterPadding + helper.totalSpace / 2
        } else {
            containerCenter = helper.end / 2
        }
        return childCenter - containerCenter
    }

    private fun distanceToCenterContentTransition(layoutManager: RecyclerView.LayoutManager, targetView: View, helper: Insta360OrientationHelper): Int {
        // Anchor is the middle of the transition area placed after the content, e.g. left 100,
        // content 400, margin 20 and transition width 60 give 100 + 400 + 20 + 30 = 550.
        val childCenter = targetView.left + mContentWidth + mContentTransitionLeft + mContentTransitionWidth / 2
        val containerCenter: Int
        if (layoutManager.clipToPadding) {
            containerCenter = helper.startAfterPadding + helper.totalSpace / 2
        } else {
            containerCenter = helper.end / 2
        }
        return childCenter - containerCenter
    }

    private fun distanceToCenter(layoutManager: RecyclerView.LayoutManager, targetView: View, helper: Insta360OrientationHelper): Int {
        // Anchor is half the transition width from the left edge, e.g. left 100 with width 60
        // gives 130.
        val childCenter = targetView.left + mContentTransitionWidth / 2
        val containerCenter: Int
        if (layoutManager.clipToPadding) {
            containerCenter = helper.startAfterPadding + helper.totalSpace / 2
        } else {
            containerCenter = helper.end / 2
        }
        return childCenter - containerCenter
    }

    private fun getHorizontalHelper(layoutManager: RecyclerView.LayoutManager): Insta360OrientationHelper {
        if (!this::mHorizontalHelper.isInitialized || mHorizontalHelper.layoutManager !== layoutManager) {
            mHorizontalHelper = Insta360OrientationHelper.createHorizontalHelper(layoutManager)
        }
        return mHorizontalHelper
    }

}
