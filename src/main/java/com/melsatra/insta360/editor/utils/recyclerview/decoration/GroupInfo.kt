package com.melsatra.insta360.editor.utils.recyclerview.decoration

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Where an item sits in its group: its [index] inside the group, the group's size [subCount]
 * and name [groupName] (also [data], the header text).
 */
data class GroupInfo(val index: Int, val subCount: Int, val groupName: String) {
    val data: String get() = groupName

    private fun span(layoutManager: RecyclerView.LayoutManager?): Int =
        (layoutManager as? GridLayoutManager)?.spanCount ?: 1

    fun isFirstRow(layoutManager: RecyclerView.LayoutManager?): Boolean = index < span(layoutManager)

    /** Whether the item is in the group's last row under [layoutManager]'s span count. */
    fun isLastRow(layoutManager: RecyclerView.LayoutManager?): Boolean {
        val span = span(layoutManager)
        val lastRowSize = (subCount - 1) % span + 1
        return index >= subCount - lastRowSize
    }
}
