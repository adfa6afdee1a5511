/*
 * Base RecyclerView adapter for a fixed list of SpeedItem values. It owns the list, an enabled
 * flag and the hyperlapse speed, and passes all three to each holder's onBind, while subclasses
 * only create the holders. Calling setEnabled rebinds every row through notifyDataSetChanged.
 */
package com.melsatra.insta360.editor.function.speed

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.melsatra.insta360.editor.single.player.newPlayer.SpeedItem

abstract class AbsSpeedAdapter(imageResIdList: List<SpeedItem>, hyperlapseSpeed: Float) : RecyclerView.Adapter<AbsSpeedAdapter.SpeedViewHolder>() {

    /**
     * The list is held by reference, and getData returns this same instance, so click handlers
     * index into exactly what the adapter shows.
     */
    private val mSpeedItemList: List<SpeedItem> = imageResIdList
    private val mHyperlapseSpeed: Float = hyperlapseSpeed

    /**
     * Starts false, so rows bind as disabled until setEnabled(true) is called.
     */
    private var mEnabled = false

    fun setEnabled(enabled: Boolean) {
        mEnabled = enabled
        notifyDataSetChanged()
    }

    fun getData(): List<SpeedItem> {
        return mSpeedItemList
    }

    abstract fun onCreateSpeedViewHolder(parent: ViewGroup, viewType: Int): SpeedViewHolder

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SpeedViewHolder {
        return onCreateSpeedViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: SpeedViewHolder, position: Int) {
        // Reads the item at the holder's adapterPosition, not at the position argument.
        val speedItem = mSpeedItemList[holder.adapterPosition]
        holder.onBind(mEnabled, mHyperlapseSpeed, speedItem)
    }

    override fun getItemCount(): Int {
        return mSpeedItemList.size
    }

    abstract class SpeedViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun onBind(isEnable: Boolean, hyperlapseSpeed: Float, speedItem: SpeedItem)
    }

    interface IOnItemClickListener {
        fun onItemClick(position: Int, speedItem: SpeedItem)
    }
}
