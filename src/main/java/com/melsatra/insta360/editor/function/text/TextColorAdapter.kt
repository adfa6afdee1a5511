/*
 * Shows a row of color swatches from textColorList and keeps one selected position, which is drawn
 * as a visible marker on that swatch. The adapter itself is the click listener for every item
 * view, and each view carries its holder as a tag so that onClick can find the tapped position. A
 * click moves the selection, rebinds the old and new items, then reports the chosen color to the
 * listener set through setOnItemClickListener.
 */
package com.melsatra.insta360.editor.function.text

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorInt
import androidx.recyclerview.widget.RecyclerView
import com.melsatra.insta360.editor.R

class TextColorAdapter(
    private val textColorList: MutableList<Int>,
    initSelectedPosition: Int
) : RecyclerView.Adapter<TextColorAdapter.TextColorViewHolder>(), View.OnClickListener {

    interface OnItemClickListener {
        fun onItemClick(@ColorInt color: Int)
    }

    companion object

    private var mOnItemClickListener: OnItemClickListener? =
        null
    private var mCurrentSelectedPosition = 0


    init {
        mCurrentSelectedPosition = initSelectedPosition
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TextColorViewHolder {
        return TextColorViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.editor_add_title_material_text_color_item, parent, false)
        ).also {
            // The tag lets the shared onClick get back this holder, and with it the holder's
            // current adapter position, from the clicked view.
            it.itemView.setTag(R.id.add_title_item_container, it)
            it.itemView.setOnClickListener(this)
        }
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        mOnItemClickListener = onItemClickListener
    }

    override fun onClick(v: View?) {
        v ?: return
        val oldSelectedPosition =
            mCurrentSelectedPosition
        val holder = v.getTag(R.id.add_title_item_container) as TextColorViewHolder
        mCurrentSelectedPosition = holder.adapterPosition
        // A value of -1 means nothing was selected, and the size check skips an old index that no
        // longer fits the list. For example, tapping item 5 while item 2 is selected rebinds both,
        // which hides the marker on 2 and shows it on 5.
        if (oldSelectedPosition != -1 && oldSelectedPosition < itemCount) {
            notifyItemChanged(oldSelectedPosition)
        }
        notifyItemChanged(mCurrentSelectedPosition)
        mOnItemClickListener?.let {
            it.onItemClick(textColorList[mCurrentSelectedPosition])
        }
    }

    override fun getItemCount(): Int {
        return textColorList.size
    }

    override fun onBindViewHolder(holder: TextColorViewHolder, position: Int) {
        holder.onBind(textColorList[position], position)
    }

    /**
     * It is an inner class, so onBind reads the adapter's current selection directly.
     */
    inner class TextColorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val mSelectedView: View = itemView.findViewById(R.id.text_color_selected_view)
        private val mTextColorView: View = itemView.findViewById(R.id.text_color_view)

        fun onBind(@ColorInt textColor: Int, position: Int) {
            mTextColorView.backgroundTintList = ColorStateList.valueOf(textColor)

            mSelectedView.visibility = if (position == mCurrentSelectedPosition) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }

}
