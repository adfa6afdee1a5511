/*
 * Drives the add-material list: a header entry followed by one entry per MaterialTransition, both
 * inflated from the same item layout. A header click goes to onHeaderClick, and an item click goes
 * to onItemContentClick and also moves the single selection kept in mSelectedPosition, which each
 * content holder compares against its own position. Callers can restore a selection with
 * getItemPosition then setSelectedPosition, which redraws without calling the listener; setData
 * clears the selection.
 */
package com.melsatra.insta360.editor.fragment.part

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.fragment.adapter.SingleHeaderRecyclerViewAdapter
import com.melsatra.insta360.editor.model.data.MaterialTransition
import com.melsatra.insta360.frameworks.ui.player.params.CutScene

class AddMaterialFragmentAdapter
    : SingleHeaderRecyclerViewAdapter<RecyclerView.ViewHolder, MaterialTransition>() {

    private var mOnItemClickListener: OnItemClickListener? = null
    // -1 means no item is selected.
    private var mSelectedPosition = -1

    fun setOnItemClick(onItemClickListener: OnItemClickListener) {
        this.mOnItemClickListener = onItemClickListener
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.editor_project_add_material_item_layout, parent, false)
        view.setOnClickListener { mOnItemClickListener?.onHeaderClick() }
        return AddMaterialHeaderViewHolder(view)
    }

    override fun onCreateContentViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.editor_project_add_material_item_layout, parent, false)
        val transitionViewHolder = AddMaterialContentViewHolder(view)
        // The holder is kept as a view tag so the click reads its adapterPosition at click time,
        // not a position captured when the view was created.
        view.setTag(R.id.transition_container, transitionViewHolder)
        view.setOnClickListener {
            val tag =
                view.getTag(R.id.transition_container) as AddMaterialContentViewHolder
            selected(tag.adapterPosition, true)
        }
        return transitionViewHolder
    }

    // Only user clicks reach the listener, and only when data exists at that position; the
    // previous row is redrawn if still in range, then the new one, so only one row shows as
    // selected.
    private fun selected(adapterPosition: Int, isUserOperation: Boolean) {
        val itemData = getItemData(adapterPosition)
        if (isUserOperation && itemData != null) {
            mOnItemClickListener?.onItemContentClick(itemData)
        }

        if (mSelectedPosition != -1 && mSelectedPosition < itemCount) {
            notifyItemChanged(mSelectedPosition)
        }
        mSelectedPosition = adapterPosition
        notifyItemChanged(mSelectedPosition)
    }

    // Matches on cutSceneType alone and the first match wins; the data index is shifted by one, so
    // a match at index 2 gives adapter position 3, and no match gives -1.
    fun getItemPosition(materialTransition: MaterialTransition): Int {
        val cutSceneType: CutScene.Type? = materialTransition.cutSceneType
        var index = -1
        for (i in 0 until mDataList.size) {
            if (mDataList[i].cutSceneType == cutSceneType) {
                index = i
                break
            }
        }
        if (index != -1) {
            return index + 1
        }
        return -1
    }

    fun setSelectedPosition(adapterPosition: Int) {
        if (adapterPosition != -1 && adapterPosition < itemCount) {
            selected(adapterPosition, false)
        }
    }

    override fun setData(data: List<MaterialTransition>) {
        // Reset before loading new data so an index from the old list is not highlighted in the
        // new one.
        mSelectedPosition = -1
        super.setData(data)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is AddMaterialHeaderViewHolder) {
            holder.onBind()
        } else if (holder is AddMaterialContentViewHolder) {
            // Every non-header position is expected to have data; a null here throws.
            holder.onBind(getItemData(position)!!, position, mSelectedPosition)
        }
    }

    interface OnItemClickListener {
        fun onHeaderClick()
        fun onItemContentClick(materialTransition: MaterialTransition)
    }
}
