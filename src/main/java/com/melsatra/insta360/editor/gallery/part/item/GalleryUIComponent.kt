/*
 * Styles the two badges of a RecyclerView gallery cell when its view holder is created. The
 * sort-number badge gets a yellow oval background right away. The choose-number badge gets a
 * two-drawable selector, built only after the view has been laid out.
 */
package com.melsatra.insta360.editor.gallery.part.item

import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.utils.kotlind.function.ui.ovalDrawable
import com.melsatra.insta360.editor.utils.kotlind.function.ui.selected
import com.melsatra.insta360.editor.utils.kotlind.utils.parseColor
import com.melsatra.insta360.editor.utils.recyclerview.KDUIComponent

class GalleryUIComponent : KDUIComponent {

    override fun createView(ui: RecyclerView.ViewHolder) {
        val itemView = ui.itemView
        itemView.findViewById<TextView>(R.id.gallery_item_sort_num)
            .setBackground(ovalDrawable(parseColor("#ffd200")))
        // The selector drawables need the measured width, so build them after layout
        itemView.findViewById<TextView>(R.id.gallery_item_choose_num).post {
            // The view is looked up again inside the runnable, which runs after layout has
            // assigned it a width.
            val view = itemView.findViewById<TextView>(R.id.gallery_item_choose_num)
            // The badge's measured width is passed as both width and height of each drawable, so
            // both ovals are sized square to the badge.
            val computeWidth = view.width
            view.selected(
                ovalDrawable(0, 2f, -1, computeWidth, computeWidth),
                ovalDrawable(
                    parseColor("#ffd200"), width = computeWidth, height = computeWidth,
                )
            )
        }
    }
}
