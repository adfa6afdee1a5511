/*
 * Shows the gallery choices in a popup list and keeps one row selected. A click on a row finds its
 * holder through a view tag and goes to updateSelected, which redraws the old and new rows and
 * reports the item to the listener only for user operations. Calls from code can move the
 * highlight without firing the callback. The holder marks the selected row as selected with a
 * white tint and gives the other rows a second colour resource.
 */
package com.melsatra.insta360.editor.smart.choose

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.melsatra.insta360.editor.R

class GalleryChoosePopupWindowAdapter(private val listData: List<GalleryChooseItemData>) :
    RecyclerView.Adapter<GalleryChoosePopupWindowAdapter.GalleryChoosePopupWindowViewHolder>(), View.OnClickListener {

    /**
     * Starts at 0, so the first row is highlighted before any selection call.
     */
    private var mSelectedPosition: Int = 0
    private var mOnItemClickListener: GalleryChoosePopupWindow.OnGalleryChooseItemClickListener? = null

    override fun getItemCount(): Int {
        return listData.size
    }

    fun setItemClickListener(onItemClickListener: GalleryChoosePopupWindow.OnGalleryChooseItemClickListener) {
        mOnItemClickListener = onItemClickListener
    }

    fun updateSelected(position: Int, isUserOperation: Boolean) {
        // Choosing the same row again skips the redraw, but a user tap still reports the item
        // again.
        if (position == mSelectedPosition) {
            if (isUserOperation) {
                mOnItemClickListener?.onItemClickListener(getItemData(mSelectedPosition))
            }
            return
        }
        val lastSelectedPosition = mSelectedPosition
        mSelectedPosition = position
        // A previous index of -1, or one past the current list size, is not redrawn.
        if (lastSelectedPosition != -1 && lastSelectedPosition < itemCount) {
            notifyItemChanged(lastSelectedPosition)
        }
        notifyItemChanged(mSelectedPosition)
        if (isUserOperation) {
            mOnItemClickListener?.onItemClickListener(getItemData(mSelectedPosition))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GalleryChoosePopupWindowViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.editor_gallery_choose_popup_item_layout, parent, false)
        return GalleryChoosePopupWindowViewHolder(view).also {
            // The holder is stored on its own item view so that the one shared click listener can
            // find it.
            it.itemView.setTag(R.id.gallery_choose_item_container, it)
            it.itemView.setOnClickListener(this)
        }
    }

    override fun onClick(view: View?) {
        if (view != null) {
            val tag = view.getTag(R.id.gallery_choose_item_container)
            // adapterPosition gives the row's current position, not the one it was bound with.
            updateSelected((tag as GalleryChoosePopupWindowViewHolder).adapterPosition, true)
        }
    }

    override fun onBindViewHolder(holder: GalleryChoosePopupWindowViewHolder, position: Int) {
        holder.onBind(position, mSelectedPosition, getItemData(position))
    }

    private fun getItemData(position: Int): GalleryChooseItemData {
        return listData[position]
    }

    class GalleryChoosePopupWindowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val mIconIv: ImageView = itemView.findViewById(R.id.gallery_choose_item_icon_iv)
        private val mNameTv: TextView = itemView.findViewById(R.id.gallery_choose_item_text_tv)
        private val mCountTv: TextView = itemView.findViewById(R.id.gallery_choose_item_count_tv)

        fun onBind(position: Int, selectedPosition: Int, data: GalleryChooseItemData) {
            mIconIv.setImageResource(data.drawableIcon)
            mNameTv.setText(data.nameText)
            mCountTv.text = data.count
            // The selected flags drive the state-based drawables and colours, and the tint
            // separates the chosen row from the rest.
            if (position == selectedPosition) {
                mIconIv.isSelected = true
                mNameTv.isSelected = true
                mIconIv.imageTintList = mIconIv.resources.getColorStateList(R.color.white)
            } else {
                mIconIv.isSelected = false
                mNameTv.isSelected = false
                mIconIv.imageTintList = mIconIv.resources.getColorStateList(R.color.color_8BFFFFFF)
            }
        }
    }

}
