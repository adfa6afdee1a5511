/*
 * Lays out a list as one fixed header at adapter position 0 followed by the data, so each data
 * item sits one position down. Subclasses supply the two kinds of holder and work in adapter
 * positions, converting to list indices through these helpers.
 */
package com.melsatra.insta360.editor.fragment.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class SingleHeaderRecyclerViewAdapter<VH : RecyclerView.ViewHolder, Data : Any?> :
    RecyclerView.Adapter<VH>() {
    companion object {
        const val HEADER_POSITION = 0
        const val HEADER_DATA_POSITION = -1
        private const val TYPE_HEADER_ITEM = 1
        private const val TYPE_CONTENT_ITEM = 2
    }

    protected val mDataList = arrayListOf<Data>()

    abstract fun onCreateHeaderViewHolder(parent: ViewGroup): VH
    abstract fun onCreateContentViewHolder(parent: ViewGroup): VH
    final override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return if (viewType == TYPE_HEADER_ITEM) {
            onCreateHeaderViewHolder(parent)
        } else {
            onCreateContentViewHolder(parent)
        }
    }

    open fun setData(data: List<Data>) {
        mDataList.clear()
        mDataList.addAll(data)
        notifyDataSetChanged()
    }

    final override fun getItemCount(): Int {
        // The header row is always counted, so an empty list still shows one row.
        return mDataList.size + 1
    }

    protected fun getItemData(position: Int): Data? {
        // Position 3 reads mDataList[2]. The header has no data and gives null.
        return if (position == HEADER_POSITION) null else mDataList[position - 1]
    }

    protected val dataCount: Int
        get() = mDataList.size

    /**
     * The header maps to 0 here, but to -1 in getItemDataPosition. Other positions map to position
     * - 1 in both.
     */
    protected fun getDataIndex(position: Int) = if (position == HEADER_POSITION) 0 else position - 1

    fun getItemDataPosition(position: Int) = if (position == HEADER_POSITION) HEADER_DATA_POSITION else position - 1

    final override fun getItemViewType(position: Int): Int {
        return if (position == HEADER_POSITION) TYPE_HEADER_ITEM else TYPE_CONTENT_ITEM
    }
}
