/*
 * Shows speed choices as a horizontal list and reports the one the user taps through cb. The inner
 * adapter reads the outer speedList and curSpeedItem directly, so each change to either is
 * followed by notifyDataSetChanged to rebind all rows. A row is highlighted only when highlighting
 * is on and it equals curSpeedItem. The row whose value equals the hyperlapse speed gets a label
 * suffix.
 */
package com.melsatra.insta360.editor.single.player.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.single.player.newPlayer.DividerEditItemDecoration
import com.melsatra.insta360.editor.single.player.newPlayer.SpeedItem
import com.melsatra.insta360.frameworks.app.FrameworksApplication

class SpeedSelectorRecyclerView(context: Context, attributeSet: AttributeSet?) : RecyclerView(context, attributeSet) {
    private val speedAdapter: SpeedAdapter

    /**
     * Filled by setData; the adapter indexes it by adapter position.
     */
    var speedList = arrayListOf<SpeedItem>()

    var cb: ((speedItem: SpeedItem) -> Unit)? = null
        set(value) {
            field = value
        }

    /**
     * Setting this rebinds every row so the highlight follows the new value.
     */
    var curSpeedItem: SpeedItem? = null
        set(value) {
            field = value
            speedAdapter.notifyDataSetChanged()
        }

    init {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        addItemDecoration(DividerEditItemDecoration(context, LinearLayoutManager.HORIZONTAL))

        speedAdapter = SpeedAdapter()
        adapter = speedAdapter
    }

    constructor(context: Context) : this(context, null)

    fun setHighLightSelectItem(b: Boolean) {
        speedAdapter.setHighLightSelectItem(b)
    }

    fun cleanSelect() {
        curSpeedItem = null
    }

    fun select(item: SpeedItem) {
        curSpeedItem = item
        speedAdapter.notifyDataSetChanged()
    }


    /**
     * Replaces the contents in place rather than the list reference, and clears the selection so
     * no item from the old list stays highlighted.
     */
    fun setData(list: List<SpeedItem>, hyperlapseSpeed: Float) {
        speedAdapter.mHyperlapseSpeed = hyperlapseSpeed
        this.speedList.clear()
        this.speedList.addAll(list)

        curSpeedItem = null
        speedAdapter.notifyDataSetChanged()
    }

    /**
     * Only the adapter's flag changes; super.setEnabled is not called. While disabled, taps still
     * move the selection, but cb is not invoked and unhighlighted text turns grey.
     */
    override fun setEnabled(enabled: Boolean) {
        speedAdapter.setEnabled(enabled)
    }

    inner class SpeedAdapter : Adapter<SpeedAdapter.MyViewHolder>() {
        private var mHighLightSelectItem: Boolean = false

        fun setHighLightSelectItem(b: Boolean) {
            mHighLightSelectItem = b
            notifyDataSetChanged()
        }

        private var mEnabled = true
        fun setEnabled(enabled: Boolean) {
            // Skips the full rebind when the flag is unchanged.
            if (mEnabled == enabled) {
                return
            }
            mEnabled = enabled
            notifyDataSetChanged()
        }

        /**
         * Compared with each item's value by exact float equality; 16f applies until setData sets
         * it.
         */
        var mHyperlapseSpeed = 16f

        inner class MyViewHolder(itemView: View) : ViewHolder(itemView) {
            var mText: TextView

            init {
                mText = itemView.findViewById<TextView>(R.id.recycler_view_item_speed)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            // Inflated with the application context rather than the parent's, and attachToRoot
            // false because RecyclerView attaches the row itself.
            val view = LayoutInflater.from(FrameworksApplication.getInstance())
                .inflate(R.layout.recyclerview_item_speed, parent, false)
            return MyViewHolder(view)
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

            val adapterPosition = holder.adapterPosition
            val item = speedList[adapterPosition]
            val text = item.getText()
            holder.mText.text = if (mHyperlapseSpeed == item.value) "$text(hyperlapse)" else text

            // Uses SpeedItem's equality, so the selected item must equal one in the current list
            // to be highlighted.
            if (mHighLightSelectItem && curSpeedItem != null && curSpeedItem == item) {
                holder.mText.setBackgroundResource(R.drawable.bg_white_radius_14) // 白色圆角背景
                holder.mText.setTextColor(Color.BLACK)
            } else {
                holder.mText.background = null
                holder.mText.setTextColor(Color.parseColor(if (mEnabled) "#FFFFFF" else "#666666"))
            }

            // The selection updates whatever the enabled state; only the callback depends on
            // mEnabled.
            holder.itemView.setOnClickListener {
                curSpeedItem = item
                notifyDataSetChanged()
                if (mEnabled) {
                    cb?.invoke(item)
                }
            }

        }

        override fun getItemCount(): Int {
            return speedList.size
        }

    }

}
