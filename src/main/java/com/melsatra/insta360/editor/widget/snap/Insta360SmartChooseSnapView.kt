/*
 * Computes the offset that moves a RecyclerView item's center onto the container's center along
 * each axis the layout manager can scroll. Horizontal and vertical orientation helpers are cached
 * separately and rebuilt when the layout manager changes. distanceToCenter tells the axes apart by
 * checking whether the helper it receives is the cached vertical one. Horizontally the item is
 * measured with a fixed width from resources, vertically with its laid-out height.
 */
package com.melsatra.insta360.editor.widget.snap

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.frameworks.app.FrameworksApplication
import com.example.wfeii.recyclerviewcenter.Insta360CenterSnapView

class Insta360SmartChooseSnapView: Insta360CenterSnapView() {

    private lateinit var mHorizontalHelper: Insta360OrientationHelper

    private lateinit var mVerticalHelper: Insta360OrientationHelper

    /**
     * Read once at construction from the application's resources, so the application instance must
     * exist when this class is created.
     */
    private val mContentsItemWidth = FrameworksApplication.getInstance().resources.getDimensionPixelOffset(R.dimen.editor_smart_choose_file_contents_item_width)

    private fun getVerticalHelper(layoutManager: RecyclerView.LayoutManager?): Insta360OrientationHelper {
        return if (!this::mVerticalHelper.isInitialized || mVerticalHelper.layoutManager !== layoutManager)
            Insta360OrientationHelper.createVerticalHelper(layoutManager).also { mVerticalHelper = it }
        else
            mVerticalHelper
    }

    private fun getHorizontalHelper(layoutManager: RecyclerView.LayoutManager): Insta360OrientationHelper {
        return if (!this::mHorizontalHelper.isInitialized || mHorizontalHelper.layoutManager !== layoutManager)
            Insta360OrientationHelper.createHorizontalHelper(layoutManager).also { mHorizontalHelper = it }
        else
            mHorizontalHelper
    }

    /**
     * Each axis is handled on its own, and an axis the manager cannot scroll gets 0.
     */
    override fun calculateDistanceToFinalSnap(layoutManager: RecyclerView.LayoutManager, targetView: View): IntArray {
        val out = IntArray(2)
        if (layoutManager.canScrollHorizontally()) {
            out[0] = distanceToCenter(layoutManager, targetView, getHorizontalHelper(layoutManager));
        } else {
            out[0] = 0;
        }
        if (layoutManager.canScrollVertically()) {
            out[1] = distanceToCenter(layoutManager, targetView, getVerticalHelper(layoutManager));
        } else {
            out[1] = 0;
        }
        return out
    }

    /**
     * 计算 item 与 center 的距离
     */
    private fun distanceToCenter(layoutManager: RecyclerView.LayoutManager, targetView: View, helper: Insta360OrientationHelper): Int {
        // Horizontally: fixed item width from resources, not the view's own width. Example: left 50, width 120
        // gives childCenter 110. Vertically: the view's top and own height.
        val childCenter = if (this::mVerticalHelper.isInitialized && helper === mVerticalHelper)
            targetView.top + targetView.height / 2
        else
            targetView.left + mContentsItemWidth / 2
        // With clipToPadding the padded area's center is used, otherwise half of the end
        // coordinate. A positive result means the item sits after the center.
        val containerCenter = if (layoutManager.clipToPadding) {
            helper.startAfterPadding + helper.totalSpace / 2
        } else {
            helper.end / 2
        }
        return childCenter - containerCenter
    }

}
