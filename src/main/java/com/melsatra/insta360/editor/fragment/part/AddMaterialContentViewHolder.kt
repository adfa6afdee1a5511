/*
 * Shows one MaterialTransition as a list item with its name and icon, and marks the icon as
 * selected when its position matches the selected position the adapter passes in.
 */
package com.melsatra.insta360.editor.fragment.part

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.model.data.MaterialTransition

class AddMaterialContentViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val mNameTextView: TextView = view.findViewById(R.id.name_tv)
    private val mIconIv: ImageView = view.findViewById(R.id.icon_iv)

    fun onBind(materialTransition: MaterialTransition, position: Int, selectedPosition: Int) {
        mNameTextView.text = materialTransition.name
        mIconIv.setImageResource(materialTransition.icon)
        // Only the icon carries the selected state, and the name text looks the same either way.
        mIconIv.isSelected = position == selectedPosition
    }
}
