/*
 * Binds one category row: an icon loaded by Glide from a URL, the name text, and a cover overlay
 * that marks the selection. The adapter passes its selected position so that each row decides its
 * own state.
 */
package com.melsatra.insta360.editor.smart.templatelist

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.smart.module.TemplateCategoryData
import com.bumptech.glide.Glide

class SmartTemplateListCategoryVH(view: View) : RecyclerView.ViewHolder(view) {

    private val mIconIv: ImageView = view.findViewById(R.id.template_item_category_thumb_iv)
    private val mNameTv: TextView = view.findViewById(R.id.template_item_category_name_tv)
    private val mCoverIv: View = view.findViewById(R.id.template_item_category_cover)

    fun onBind(position: Int, mSelectedPosition: Int, categoryResult: TemplateCategoryData) {
        val context = itemView.context
        // icon
        Glide.with(context)
            .load(categoryResult.iconUrl)
            .into(mIconIv)
        // name
        mNameTv.setText(categoryResult.name)
        // 选中
        if (position == mSelectedPosition) {
            // The selected row hides the cover; for example, with 2 selected, position 2 binds
            // without it and every other row shows it.
            mCoverIv.visibility = View.GONE
        } else {
            mCoverIv.visibility = View.VISIBLE
        }
    }
}
