/*
 * Binds an EditEntry to a toolbar item: label, icon, click action, and a look chosen from
 * clickAble and isActivated.
 */
package com.melsatra.insta360.editor.fragment.part

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.melsatra.insta360.editor.R
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils

class EditEntryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val mTextView = itemView.findViewById<TextView>(R.id.text_tv)
    private val mIconView = itemView.findViewById<ImageView>(R.id.icon_iv)
    private val mItemContainer = itemView.findViewById<View>(R.id.item_container)

    public fun onBind(editEntry: EditEntry) {
        // The icon resource goes to the background. The tint set below applies to the background
        // as well.
        mIconView.setBackgroundResource(editEntry.icon)
        mTextView.text = FrameworksStringUtils.getInstance().getString(editEntry.text)
        // Each bind replaces the listener, so a recycled view runs only the current entry's
        // action.
        mItemContainer.setOnClickListener {
            editEntry.clickAction.invoke()
        }
        // A disabled container takes no clicks, so clickAble false also blocks clickAction.
        mItemContainer.isEnabled = editEntry.clickAble
        mTextView.isEnabled = editEntry.clickAble
        mIconView.isSelected = editEntry.isActivated
        // Activated entries get a yellow label and all others a white one; the icon's selected
        // state follows the same flag.
        if (editEntry.isActivated) {
            mTextView.setTextColor(Color.parseColor("#FFD200"))
        } else {
            mTextView.setTextColor(Color.WHITE)
        }

        // Clickable entries tint the icon background white; the rest use the color_8CFFFFFF
        // resource.
        if (editEntry.clickAble) {
            mIconView.backgroundTintList =
                mIconView.resources.getColorStateList(R.color.white)
        } else {
            mIconView.backgroundTintList =
                mIconView.resources.getColorStateList(R.color.color_8CFFFFFF)
        }
    }
}
