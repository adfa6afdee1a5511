/*
 * Binds the add-material header row, whose look depends only on the adapter's current selection
 * mode.
 */
package com.melsatra.insta360.editor.fragment.apapter

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.melsatra.insta360.editor.R

class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val mHeaderView: View

    private val mHeaderIv: ImageView

    /**
     * 根据数据修改视图显示
     */
    fun onBind(selectMode: EditorFragmentContentAdapter.SelectMode) {
        // The header is hidden when nothing is selected or a drag is running. It shows white in
        // the two row modes and yellow only while the header itself is selected.
        when(selectMode){
            EditorFragmentContentAdapter.SelectMode.NO_SELECT -> mHeaderView.setVisibility(View.GONE)
            EditorFragmentContentAdapter.SelectMode.SELECT_CONTENT,
            EditorFragmentContentAdapter.SelectMode.SELECT_ADD_MATERIAL -> {
                mHeaderView.setVisibility(View.VISIBLE)
                mHeaderIv.setImageTintList(ColorStateList.valueOf(mHeaderIv.getResources().getColor(R.color.white)))
            }
            EditorFragmentContentAdapter.SelectMode.SELECT_ADD_MATERIAL_HEADER -> {
                mHeaderView.setVisibility(View.VISIBLE)
                mHeaderIv.setImageTintList(
                        ColorStateList.valueOf(
                                mHeaderIv.getResources().getColor(R.color.yellow)))
            }
            EditorFragmentContentAdapter.SelectMode.SELECT_DRAG -> mHeaderView.setVisibility(View.GONE)
            else -> {}
        }
    }

    /**
     * Both child views are looked up once here, so onBind only changes visibility and tint.
     */
    init {
        mHeaderView = view.findViewById(R.id.add_material_header)
        mHeaderIv = view.findViewById(R.id.header_iv)
    }
}
