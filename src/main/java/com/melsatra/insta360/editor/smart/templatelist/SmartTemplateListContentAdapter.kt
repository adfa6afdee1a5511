/*
 * Adapter for template cards plus a closing "no more" row, with the row type chosen per item by
 * its runtime class. The caller supplies the whole list through setData, including any end marker.
 * Only card rows get the click listener, and a tap reports the item's template data to the
 * registered listener. Holders are stored as view tags so the single click listener can recover
 * the tapped position.
 */
package com.melsatra.insta360.editor.smart.templatelist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.smart.module.TemplateData

class SmartTemplateListContentAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
        View.OnClickListener {

    companion object {
        /**
         * 普通item布局 type
         * */
        private const val COMMON_ITEM = 1

        /**
         * 没有更多item布局 type
         * */
        private const val NO_MORE_ITEM = 2
    }

    private var mResultList: List<ITemplateAdapterItemData> = arrayListOf()
    private var mOnItemClickListener: OnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any type other than COMMON_ITEM, including NO_MORE_ITEM, yields the end row.
        if (viewType == COMMON_ITEM) {
            return createCommonViewHolder(parent)
        }
        return createNoMoreItemViewHolder(parent)
    }

    override fun getItemViewType(position: Int): Int {
        // Only TemplateAdapterItemData entries render as cards; any other ITemplateAdapterItemData
        // implementation shows the no-more row.
        return if (getItemData(position) is TemplateAdapterItemData) COMMON_ITEM else NO_MORE_ITEM
    }

    private fun createCommonViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.editor_smart_template_list_contents_item, parent, false)
        // The adapter itself handles clicks for every card view; no-more rows get no listener.
        view.setOnClickListener(this)
        val holder = SmartTemplateListContentsVH(view)
        view.setTag(R.id.template_list_item_container, holder)
        return holder
    }

    private fun createNoMoreItemViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.editor_smart_template_item_no_more, parent, false)
        return NoMoreItemVH(view)
    }

    override fun onClick(v: View?) {
        if (v == null) {
            return
        }
        val holder = v.getTag(R.id.template_list_item_container)
                as SmartTemplateListContentsVH
        val adapterPosition = holder.adapterPosition
        // -1 means the holder was removed or is not laid out yet, so there is no item to read.
        if (adapterPosition == -1) {
            return
        }
        // If an item has no templateData or no listener is registered, the tap does nothing.
        getItemData(adapterPosition).templateData?.let {
            mOnItemClickListener?.onItemClick(it)
        }
    }

    fun setData(list: List<ITemplateAdapterItemData>) {
        this.mResultList = list
        notifyDataSetChanged()
    }

    /**
     * 设置点击listener
     */
    fun setOnItemClick(onItemClickListener: OnItemClickListener) {
        this.mOnItemClickListener = onItemClickListener
    }

    override fun getItemCount(): Int {
        return mResultList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Dispatching on the holder class matches the type chosen in getItemViewType.
        if (holder is SmartTemplateListContentsVH) {
            holder.onBind(position, getItemData(position))
        } else if (holder is NoMoreItemVH) {
            holder.onBind()
        }
    }

    private fun getItemData(position: Int): ITemplateAdapterItemData {
        return mResultList[position]
    }

    /**
     * 模板recyclerView点击回调接口
     */
    interface OnItemClickListener {
        fun onItemClick(result: TemplateData)
    }
}
