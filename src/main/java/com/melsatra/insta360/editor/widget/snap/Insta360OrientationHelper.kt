package com.melsatra.insta360.editor.widget.snap

import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * The measures of a list along one axis (start after padding, usable space, end), remembering
 * the layout manager it was made for.
 */
class Insta360OrientationHelper private constructor(
    val layoutManager: RecyclerView.LayoutManager?,
    private val helper: OrientationHelper
) {
    val startAfterPadding: Int get() = helper.startAfterPadding
    val totalSpace: Int get() = helper.totalSpace
    val end: Int get() = helper.end

    companion object {
        @JvmStatic
        fun createHorizontalHelper(layoutManager: RecyclerView.LayoutManager): Insta360OrientationHelper =
            Insta360OrientationHelper(layoutManager, OrientationHelper.createHorizontalHelper(layoutManager))

        @JvmStatic
        fun createVerticalHelper(layoutManager: RecyclerView.LayoutManager?): Insta360OrientationHelper =
            Insta360OrientationHelper(layoutManager, OrientationHelper.createVerticalHelper(layoutManager))
    }
}
