/*
 * Lists font choices from dataList, showing each label in its own typeface and marking one
 * selected item. Every item view shares the adapter as its click listener and holds its view
 * holder as a tag. On a click, the selection moves to the tapped position, the previous and new
 * items are rebound, and the matching TextFontData goes to the registered listener.
 */
package com.melsatra.insta360.editor.function.text

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.frameworks.ui.player.widget.text.font.TextFontCreator

class TextFontAdapter(
    private val dataList: MutableList<TextFontData>,
    initSelectedPosition: Int
) : RecyclerView.Adapter<TextFontAdapter.TextFontViewHolder>(), View.OnClickListener {

    interface OnItemClickListener {
        fun onItemClick(textFontData: TextFontData)
    }

    private var mOnItemClickListener: OnItemClickListener? =
        null
    private var mCurrentSelectedPosition = 0


    init {
        mCurrentSelectedPosition = initSelectedPosition
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TextFontViewHolder {
        return TextFontViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.editor_add_title_material_text_font_item, parent, false)
        ).also {
            // The shared onClick reads this tag to find which holder, and so which position, was
            // tapped.
            it.itemView.setTag(R.id.add_title_item_container, it)
            it.itemView.setOnClickListener(this)
        }
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        mOnItemClickListener = onItemClickListener
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: TextFontViewHolder, position: Int) {
        // The holder is a nested class rather than an inner one, so the current selection has to
        // be passed in.
        holder.onBind(dataList[position], position, mCurrentSelectedPosition)
    }

    override fun onClick(v: View?) {
        v ?: return
        val oldSelectedPosition =
            mCurrentSelectedPosition
        val holder = v.getTag(R.id.add_title_item_container) as TextFontViewHolder
        mCurrentSelectedPosition = holder.adapterPosition
        // -1 stands for no selection, and an index past the end of the list is not refreshed. For
        // example, moving from 0 to 3 rebinds items 0 and 3.
        if (oldSelectedPosition != -1 && oldSelectedPosition < itemCount) {
            notifyItemChanged(oldSelectedPosition)
        }
        notifyItemChanged(mCurrentSelectedPosition)
        mOnItemClickListener?.let {
            it.onItemClick(dataList[mCurrentSelectedPosition])
        }
    }

    class TextFontViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val mTextView: TextView = itemView.findViewById(R.id.text_font_tv)
        fun onBind(textFontData: TextFontData, position: Int, currentSelectedPosition: Int) {
            mTextView.setText(textFontData.text)
            // Only the item at the selected position gets the selected view state.
            mTextView.isSelected = position == currentSelectedPosition
            mTextView.typeface =
                TextFontCreator.getTextFont(textFontData.textFontEnum).getTypeface()
        }
    }

}
