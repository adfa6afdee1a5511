/*
 * Adapter for the template categories that tracks one selected position, or -1 when none is
 * selected. Row clicks and outside callers both go through updateSelectedPosition, which repaints
 * the old and new rows and then notifies the listener. setData clears the selection without a
 * callback. Each holder is stored as a view tag so the shared click listener can find its row's
 * current position.
 */
package com.melsatra.insta360.editor.smart.templatelist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.smart.module.TemplateCategoryData

class SmartTemplateCategoryListAdapter : RecyclerView.Adapter<SmartTemplateListCategoryVH>(),
    View.OnClickListener {

    private var mResultData: List<TemplateCategoryData> = arrayListOf()
    /**
     * -1 means no category is selected; every bound row compares its own position against this
     * value.
     */
    private var mSelectedPosition: Int = -1
    private var mOnItemSelectedListener: OnItemSelectedListener? = null

    fun setData(resultData: List<TemplateCategoryData>) {
        mResultData = resultData
        // The old index may not exist in the new list, so it is cleared and no listener call
        // follows.
        mSelectedPosition = -1
        notifyDataSetChanged()
    }

    fun setOnItemSelectedListener(selectedListener: OnItemSelectedListener) {
        mOnItemSelectedListener = selectedListener
    }

    /**
     * 更新选中Item
     */
    fun updateSelectedPosition(position: Int) {
        // Unchanged, -1 and out-of-range positions return without notifying anyone; for example,
        // if 1 is selected, then 3 redraws rows 1 and 3 and the listener receives 3.
        if (mSelectedPosition == position) {
            return
        }
        if (position == -1) {
            return
        }
        if(position >= itemCount){
            return
        }
        val lastSelectedPositionTemp = mSelectedPosition
        mSelectedPosition = position
        // 通知数据改变
        if (lastSelectedPositionTemp != -1 && lastSelectedPositionTemp < itemCount) {
            notifyItemChanged(lastSelectedPositionTemp)
        }
        notifyItemChanged(mSelectedPosition)

        // 回调
        mOnItemSelectedListener?.onItemSelected(mSelectedPosition)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SmartTemplateListCategoryVH {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.editor_smart_template_list_category_item, parent, false)
        view.setOnClickListener(this)
        val holder = SmartTemplateListCategoryVH(view)
        // The tag lets onClick map the tapped view back to its holder and that holder's current
        // adapter position.
        view.setTag(R.id.template_item_category_container, holder)
        return holder
    }

    override fun onClick(v: View?) {
        if (v == null) {
            return
        }
        val tag = v.getTag(R.id.template_item_category_container)
                as SmartTemplateListCategoryVH
        // A holder that is not laid out yet reports -1, which updateSelectedPosition ignores.
        updateSelectedPosition(tag.adapterPosition)
    }

    override fun getItemCount(): Int {
        return mResultData.size
    }

    override fun onBindViewHolder(holder: SmartTemplateListCategoryVH, position: Int) {
        holder.onBind(position, mSelectedPosition, getItemData(position))
    }

    private fun getItemData(position: Int): TemplateCategoryData {
        return mResultData[position]
    }

    interface OnItemSelectedListener {
        fun onItemSelected(position: Int)
    }
}
