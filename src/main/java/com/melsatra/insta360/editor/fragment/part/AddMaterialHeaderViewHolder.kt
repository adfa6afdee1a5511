/*
 * Binds the leading entry of the add-material list, which has no data item behind it, so it always
 * shows the same localized name and the same add-material icon.
 */
package com.melsatra.insta360.editor.fragment.part

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.melsatra.insta360.editor.R
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils

class AddMaterialHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val mNameTextView: TextView = view.findViewById(R.id.name_tv)
    private val mIconTextView: ImageView = view.findViewById(R.id.icon_iv)

    fun onBind() {
        // The label is resolved through the framework string helper instead of the view's context.
        mNameTextView.text = FrameworksStringUtils.getInstance().getString(
            R.string.editor_project_editor_add_material_name
        )
        mIconTextView.setImageResource(R.drawable.editor_project_editor_add_material_icon)
    }
}
