/*
 * Concrete speed list adapter in which each row shows one text view. Row clicks are forwarded to
 * the listener with the row's position and matching item.
 */
package com.melsatra.insta360.editor.function.speed

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.single.player.newPlayer.SpeedItem

class SpeedItemAdapter(imageResIdList: List<SpeedItem>, hyperlapseSpeed: Float, private val listener: AbsSpeedAdapter.IOnItemClickListener) : AbsSpeedAdapter(imageResIdList, hyperlapseSpeed) {

    private class SpeedItemHolder(itemView: View) : SpeedViewHolder(itemView) {
        private val textView: TextView = itemView.findViewById(R.id.speed_tv)

        override fun onBind(isEnable: Boolean, hyperlapseSpeed: Float, speedItem: SpeedItem) {
            var text = speedItem.getText()
            // Uses exact float equality. For example, a hyperlapse speed of 2.0 and an item value
            // of 2.0 give "<text>(hyperlapse)", and any other value leaves the text as it is.
            text = if (hyperlapseSpeed == speedItem.value) "$text(hyperlapse)" else text
            textView.text = text
            // Enabled rows are drawn white (#FFFFFF) and disabled rows grey (#666666).
            textView.setTextColor(Color.parseColor(if (isEnable) "#FFFFFF" else "#666666"))
        }
    }

    override fun onCreateSpeedViewHolder(parent: ViewGroup, viewType: Int): SpeedViewHolder {
        val root = LayoutInflater.from(parent.context).inflate(R.layout.editor_speed_item_rv_item_layout, parent, false)
        val speedItemHolder = SpeedItemHolder(root)
        root.setOnClickListener { v ->
            val viewHolder = v.getTag(R.id.speed_tv) as SpeedViewHolder
            val position = viewHolder.adapterPosition
            // Ignores clicks on a row with no adapter position, or on one whose position is past
            // the end of the list.
            if (position == RecyclerView.NO_POSITION || position >= itemCount) {
                return@setOnClickListener
            }
            listener.onItemClick(position, getData()[position])
        }
        root.setTag(R.id.speed_tv, speedItemHolder)
        return speedItemHolder
    }
}
