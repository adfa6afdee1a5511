/*
 * Horizontal, vertically centered row of clickable icons rebuilt from a list of items. Items are
 * either spread by equal weights or packed with a fixed gap between them.
 */
package com.melsatra.insta360.editor.single.player.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout

import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils

class OperationListLayout(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    companion object {
        /**
         * Layout-type codes for setItems; they are readable everywhere but can only be changed
         * inside this class.
         */
        var LAYOUT_AVERAGE = 1
            private set
        var LAYOUT_GAP = 2
            private set
        val GAP_2_OR_3 = FrameworksSystemUtils.dp2px(60f)
        val GAP_4 = FrameworksSystemUtils.dp2px(60f)
        val IMAGE_SIZE = FrameworksSystemUtils.dp2px(24f)
    }

    data class Item(val resId: Int, val onClick: () -> Unit)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
    }

    /**
     * Replaces any previous icons, and each icon is IMAGE_SIZE square. With LAYOUT_AVERAGE, each
     * icon gets weight 1 out of a weightSum equal to the item count, so leftover width is shared
     * equally. With LAYOUT_GAP, every icon after the first gets a left margin of gapDp converted
     * to pixels; for example, 3 items with gapDp 20 give margins on the second and third icons
     * only. Any other type packs the icons with no weight or margin. An empty list simply clears
     * the row.
     */
    fun setItems(items: List<Item>, layoutType: Int, gapDp: Int) {
        removeAllViews()
        weightSum = items.size.toFloat()
        val gap = FrameworksSystemUtils.dp2px(gapDp)
        items.mapIndexed { index, item ->
            ImageView(context).apply {
                setImageResource(item.resId)
                val params = LinearLayout.LayoutParams(IMAGE_SIZE, IMAGE_SIZE)
                if (layoutType == LAYOUT_AVERAGE) {
                    params.weight = 1f
                } else if (layoutType == LAYOUT_GAP && index > 0) {
                    params.leftMargin = gap
                }
                setOnClickListener { item.onClick() }
                addView(this, params)
            }
        }
    }
}
