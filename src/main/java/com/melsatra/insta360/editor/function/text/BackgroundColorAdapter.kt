/*
 * Shows a list of colour swatches with one marked as selected. Each item view stores its holder as
 * a tag, so the adapter itself handles every click. A click records the new position, redraws the
 * old and new items so onBind moves the marker, and passes the clicked colour to the listener set
 * by setOnItemClick. initialPosition chooses the swatch marked at first.
 */
package com.melsatra.insta360.editor.function.text

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorInt
import androidx.recyclerview.widget.RecyclerView
import com.melsatra.insta360.editor.R

class BackgroundColorAdapter(
    private val backgroundColorList: List<Int>,
    initialPosition: Int
) : RecyclerView.Adapter<BackgroundColorAdapter.BackgroundColorViewHolder>(), View.OnClickListener {

    /**
     * onBind shows the marker only on the item at this position. onClick treats
     * RecyclerView.NO_POSITION as no previous selection.
     */
    private var mCurrentSelectedPosition = initialPosition
    private var mOnItemClickListener: OnItemClickListener? = null

    fun setOnItemClick(onItemClickListener: OnItemClickListener) {
        this.mOnItemClickListener = onItemClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BackgroundColorViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.editor_add_title_material_text_color_item, parent, false)
        val holder = BackgroundColorViewHolder(itemView)
        // The tag lets the single adapter-wide onClick find the holder, and so the position, of
        // whichever item was tapped.
        itemView.setTag(R.id.add_title_item_container, holder)
        itemView.setOnClickListener(this)
        return holder
    }

    override fun getItemCount() = backgroundColorList.size

    override fun onBindViewHolder(holder: BackgroundColorViewHolder, position: Int) {
        holder.onBind(backgroundColorList[position], position)
    }

    fun interface OnItemClickListener {
        fun onItemClick(@ColorInt color: Int)
    }

    override fun onClick(v: View?) {
        v ?: return
        val lastPosition = mCurrentSelectedPosition
        val holder = v.getTag(R.id.add_title_item_container) as BackgroundColorViewHolder
        // adapterPosition gives the holder's current place in the adapter rather than the position
        // it was bound at.
        mCurrentSelectedPosition = holder.adapterPosition
        // The previous item is redrawn only when a selection existed, which clears its marker. The
        // new item is always redrawn so its marker appears.
        if (lastPosition != RecyclerView.NO_POSITION && mCurrentSelectedPosition < itemCount) {
            notifyItemChanged(lastPosition)
        }
        notifyItemChanged(mCurrentSelectedPosition)
        // The listener receives the colour value, not the position.
        mOnItemClickListener?.onItemClick(backgroundColorList[mCurrentSelectedPosition])
    }

    inner class BackgroundColorViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val mSelectedView: View = view.findViewById(R.id.text_color_selected_view)
        private val mTextColorView: View = view.findViewById(R.id.text_color_view)

        fun onBind(textColor: Int, position: Int) {
            // Tinting the background colours the swatch while keeping its drawable.
            mTextColorView.backgroundTintList = ColorStateList.valueOf(textColor)
            if (position == mCurrentSelectedPosition) {
                mSelectedView.visibility = View.VISIBLE
            } else {
                mSelectedView.visibility = View.GONE
            }
        }

    }

    companion object

}
