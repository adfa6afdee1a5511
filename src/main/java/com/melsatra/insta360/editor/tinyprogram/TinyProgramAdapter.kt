/*
 * Shows TinyProgramData in a RecyclerView. An item equal to NO_MORE_DATA becomes a "no more"
 * footer row, and every other item becomes a clickable row. updateData swaps the list,
 * getItemViewType picks the row type, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills it and reports clicks by index.
 */
package com.melsatra.insta360.editor.tinyprogram

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.tinyprogram.module.TinyProgramData
import com.melsatra.insta360.frameworks.app.FrameworksApplication
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils

class TinyProgramAdapter : RecyclerView.Adapter<TinyProgramAdapter.TinyProgramVH>() {
    /**
     * 无更多数据的type
     */
    private val TYPE_NO_MORE = 0

    /**
     * 普通item
     */
    private val TYPE_NORMAL_DATA = 1

    /**
     * 无更多数据item
     */
    companion object {
        /**
         * A list marks its end by holding this instance, which getItemViewType matches with
         * equals, so any item equal to it also renders as the footer.
         */
        val NO_MORE_DATA = TinyProgramData()
    }

    fun setItemClickListener(listener: (Int) -> Unit) {
        // Rows that are already bound call the new listener, since their click lambdas read this
        // field at click time.
        mItemClickListener = listener
    }

    /**
     * 元素点击
     */
    private var mItemClickListener: ((index: Int) -> Unit)? = null

    /**
     * 数据
     */
    private var mDataList: List<TinyProgramData> = mutableListOf()

    /**
     * 更新数据
     */
    fun updateData(dataList:List<TinyProgramData>){
        // The list is kept as passed, not copied, so later changes to it appear only after another
        // updateData call.
        mDataList = dataList
        // Rebinds every row, which also refreshes the positions captured by the click lambdas.
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        return if(mDataList[position] == NO_MORE_DATA) TYPE_NO_MORE else TYPE_NORMAL_DATA
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TinyProgramVH {
        return if(viewType == TYPE_NO_MORE) {
            // attachToRoot is false because RecyclerView adds the view itself.
            val inflate = LayoutInflater.from(FrameworksApplication.getInstance())
                .inflate(R.layout.editor_smart_template_item_no_more, parent, false)
            TinyProgramNoMoreVH(inflate)
        } else {
            val inflate = LayoutInflater.from(FrameworksApplication.getInstance())
                .inflate(R.layout.item_tiny_program, parent, false)
            TinyProgramNormalVH(inflate)
        }
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: TinyProgramVH, position: Int) {
        val data = mDataList[position]

        if(holder is TinyProgramNormalVH) {
            holder.tinyProgramItemView.updateData(data)
            // position is captured at bind time as the index in mDataList, and footer rows get no
            // listener.
            holder.itemView.setOnClickListener { mItemClickListener?.invoke(position) }

        } else if(holder is TinyProgramNoMoreVH) {
            holder.noMoreText.text = FrameworksStringUtils.getInstance().getString(R.string.editor_no_more)
        }
    }

    open class TinyProgramVH(view: View) : RecyclerView.ViewHolder(view)

    class TinyProgramNormalVH(view: View) : TinyProgramVH(view) {
        /**
         * Kotlin's null check throws when the holder is created if the layout lacks this id.
         */
        val tinyProgramItemView: TinyProgramItemView = view.findViewById(R.id.item_tiny_program_view)
    }

    class TinyProgramNoMoreVH(view: View) : TinyProgramVH(view) {
        val noMoreText: TextView = view.findViewById(R.id.no_more_text)
    }
}
