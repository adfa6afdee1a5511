/*
 * Puts one fixed header at adapter position 0 in front of a data list, so material i sits at
 * position i + 1. Subclasses supply the two holder types. The view-type and count methods are
 * final, so every subclass keeps this mapping.
 */
package com.melsatra.insta360.editor.fragment.apapter

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

/**
 * 让列表拥有单个header功能
 *
 * 使用需要重写
 *
 */
abstract class SingleHeaderRecyclerViewAdapter<VH : RecyclerView.ViewHolder, Data : Any?> : RecyclerView.Adapter<VH>() {

    protected val mDataList = ArrayList<Data>()

    /**
     * Replaces the whole list and redraws every row. The caller's list is copied, so later changes
     * to it do not reach the adapter.
     */
    open fun setData(data: List<Data>){
        mDataList.clear()
        mDataList.addAll(data)
        notifyDataSetChanged()
    }

    final override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return if (viewType == TYPE_HEADER_ITEM) {
            onCreateHeaderViewHolder(parent)
        } else onCreateContentViewHolder(parent)
    }

    abstract fun onCreateHeaderViewHolder(parent: ViewGroup): VH

    abstract fun onCreateContentViewHolder(parent: ViewGroup): VH

    /**
     * The header is counted even with no data, so an empty list still shows one row.
     */
    final override fun getItemCount(): Int {
        return mDataList.size + 1
    }


    protected fun getItemData(position: Int): Data? {
        return if (position == HEADER_POSITION) {
            // Position 3 reads mDataList[2]. A position past the end throws.
            null
        } else mDataList.get(position - 1)
    }

    protected fun getDataCount(): Int {
        return mDataList.size
    }

    /**
     * 根据position获取data中存储的索引
     */
    protected fun getDataIndex(position: Int): Int {
        // The header gives 0 here, the same as the first material, while getItemDataPosition gives
        // -1 for it. For example, position 3 gives 2 in both.
        return if (position == HEADER_POSITION) {
            HEADER_POSITION
        } else position - 1
    }

    /**
     * 将item的position转成数据在mDataList中的索引
     *
     * 给头部position返回-1
     */
    fun getItemDataPosition(position: Int): Int {
        return if (position == HEADER_POSITION) HEADER_DATA_POSITION else position - 1
    }

    final override fun getItemViewType(position: Int): Int {
        return if (position == HEADER_POSITION) {
            TYPE_HEADER_ITEM
        } else {
            TYPE_CONTENT_ITEM
        }
    }

    companion object {
        private const val TYPE_HEADER_ITEM = 1
        private const val TYPE_CONTENT_ITEM = 2

        const val HEADER_POSITION = 0
        const val HEADER_DATA_POSITION = -1
    }
}
