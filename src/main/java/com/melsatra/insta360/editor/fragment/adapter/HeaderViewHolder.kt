/*
 * Draws the header row from the adapter's mode. It is hidden while nothing is selected or while
 * dragging. Otherwise it is shown with a white icon, or a yellow one when the header itself is the
 * selection.
 */
package com.melsatra.insta360.editor.fragment.adapter

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.fragment.adapter.EditorFragmentContentAdapter.SelectMode

class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * This container's visibility is switched, while header_iv only takes the tint.
     */
    private val mHeaderView: View = view.findViewById(R.id.add_material_header)
    private val mHeaderIv: ImageView = view.findViewById(R.id.header_iv)

    /**
     * Runs on every full refresh and on notifyItemChanged(0), so the header follows each mode
     * change the adapter announces through those calls.
     */
    fun onBind(selectMode: SelectMode) {
        when (selectMode) {
            SelectMode.NO_SELECT -> {
                mHeaderView.visibility = View.GONE
            }
            SelectMode.SELECT_CONTENT -> {
                mHeaderView.visibility = View.VISIBLE
                mHeaderIv.imageTintList =
                    ColorStateList.valueOf(mHeaderIv.resources.getColor(R.color.white))
            }
            SelectMode.SELECT_ADD_MATERIAL -> {
                mHeaderView.visibility = View.VISIBLE
                mHeaderIv.imageTintList =
                    ColorStateList.valueOf(mHeaderIv.resources.getColor(R.color.white))
            }
            SelectMode.SELECT_ADD_MATERIAL_HEADER -> {
                mHeaderView.visibility = View.VISIBLE
                mHeaderIv.imageTintList =
                    ColorStateList.valueOf(mHeaderIv.resources.getColor(R.color.yellow))
            }
            SelectMode.SELECT_DRAG -> {
                mHeaderView.visibility = View.GONE
            }
        }
    }
}
