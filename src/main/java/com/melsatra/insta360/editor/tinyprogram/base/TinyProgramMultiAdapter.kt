/*
 * Shows one thumbnail row per work and updates each row as detection callbacks arrive. bind fills
 * items from a work list, and the listener callbacks find an item by work name to store its
 * result, failure flag or progress. Adapter notifications and progress writes are posted to the
 * main looper. onComplete enables item clicks and then picks a row through performClick. VH draws
 * each row's thumbnail, selection-order badge and playing border, and shows either the duration, a
 * mask, or a mask with progress.
 */
package com.melsatra.insta360.editor.tinyprogram.base

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.single.player.widget.formatDuration
import com.melsatra.insta360.editor.utils.recyclerview.AdvanceAdapter
import com.melsatra.insta360.frameworks.export.glide.SimpleGlideExportable
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.ui.widget.CircleProgressBar
import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView

class TinyProgramMultiAdapter : AdvanceAdapter<TinyProgramMultiAdapter.VH>(false, false, 2),
    TinyProgramDetectListener {

    /**
     * Kept in bind order. Lookups by work name stop at the first match, so when two works share a
     * name only the first item is ever updated.
     */
    val items = mutableListOf<TinyProgramItemData>()
    /**
     * Runs adapter notifications and progress writes on the main looper, whatever thread the
     * listener callbacks come from.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * -1 means no row is playing. The setter redraws every row only when the value actually
     * changes, so each row's border foreground stays in step with the playing index.
     */
    var playingIndex = -1
        set(value) {
            if (field != value) {
                field = value
                notifyDataSetChanged()
            }
        }

    init {
        setItemClickable(false)
        // The field already holds -1 here, so this assignment does not trigger a notify.
        playingIndex = -1
    }

    fun get(position: Int): TinyProgramItemData = items[position]

    /**
     * Appends to items without clearing them first, so a second call adds duplicate entries.
     */
    fun bind(workList: List<IWork>) {
        workList.forEach {
            items.add(TinyProgramItemData(it))
        }
        notifyDataSetChanged()
    }

    /**
     * The result is written at once on the calling thread, and only the row refresh is posted. A
     * work whose name matches no item is ignored.
     */
    override fun onSuccess(work: IWork, result: TinyProgramDetectResult) {
        var index = -1
        for ((i, item) in items.withIndex()) {
            if (item.work.name == work.name) {
                index = i
                break
            }
        }
        if (index >= 0) {
            get(index).result = result
            handler.post {
                notifyItemChanged(index)
            }
        }
    }

    /**
     * Unlike onSuccess, the progress write itself is posted, so it takes place on the main thread.
     */
    override fun onProgress(work: IWork, progress: Float) {
        items.find { item -> item.work.name == work.name }?.let { item ->
            handler.post {
                item.progress = progress
            }
        }
    }

    override fun onComplete(failedCount: Int) {
        setItemClickable(true)
        // With 3 items and failedCount 3, this clicks index 2, the last row. Otherwise, when
        // nothing is playing, it clicks the first item that has a result.
        if (failedCount == items.size) {
            performClick(items.size - 1)
        } else if (playingIndex == -1) {
            var firstSuccessIndex = -1
            for ((i, item) in items.withIndex()) {
                if (item.result != null) {
                    firstSuccessIndex = i
                    break
                }
            }
            performClick(firstSuccessIndex)
        }
    }

    /**
     * Marks the item as failed so that bind shows the mask without a progress bar.
     */
    override fun onFailed(work: IWork) {
        var index = -1
        for ((i, item) in items.withIndex()) {
            if (item.work.name == work.name) {
                index = i
                break
            }
        }
        if (index >= 0) {
            get(index).detectFailed = true
            handler.post {
                notifyItemChanged(index)
            }
        }
    }

    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): VH {
        return VH(
            LayoutInflater.from(parent.context).inflate(
                R.layout.tinyprogram_item_view,
                parent,
                false
            )
        )
    }

    override fun onBindContentViewHolder(holder: VH, position: Int) {
        holder.bind(items[position])
    }

    override fun getContentCount() = items.size

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {

        val index = view.findViewById<TextView>(R.id.select_index)
        val selectLayout = view.findViewById<View>(R.id.select_layout)
        val thumbView = view.findViewById<RoundedImageView>(R.id.thumb_view)
        val duration = view.findViewById<TextView>(R.id.duration)
        val progressBar = view.findViewById<CircleProgressBar>(R.id.progress)
        val maskView = view.findViewById<View>(R.id.mask_view)

        private val selectedDrawable = view.resources.getDrawable(
            R.drawable.border_white_small_round
        )

        /**
         * Holds the item this holder last bound, so a recycled holder can tell that a progress
         * callback belongs to an item it no longer shows.
         */
        private var boundItem: TinyProgramItemData? = null

        init {
            selectLayout.setOnClickListener {
                // The NO_POSITION check skips clicks while the row has no adapter position, and
                // items without a result cannot be toggled.
                if (adapterPosition != RecyclerView.NO_POSITION && items[adapterPosition].result != null) {
                    toggleSelection(adapterPosition)
                }
            }
        }

        fun bind(item: TinyProgramItemData) {
            boundItem = item
            Glide.with(itemView.context)
                .load(
                    SimpleGlideExportable(
                        TinyProgramMultiActivity.removeFilter(item.getVideoParams(intArrayOf(1, 1))),
                        item.getExportImageParams(intArrayOf(1, 1))
                    )
                )
                .into(thumbView)

            // The zero-based order is shown one-based: order 0 displays "1" on the yellow
            // background, and a negative order clears the badge.
            getSelectOrder(adapterPosition).also {
                if (it >= 0) {
                    index.text = (it + 1).toString()
                    this.index.setBackgroundResource(R.drawable.bg_radius_7dp_yellow)
                } else {
                    this.index.setBackgroundResource(R.drawable.bg_radius_7dp_white_stroke)
                    index.text = ""
                }
            }
            (itemView as FrameLayout).foreground =
                if (adapterPosition == playingIndex) selectedDrawable else null

            // The listener is replaced on each bind. The identity check drops updates once this
            // holder has been rebound to another item.
            item.onProgressChangeListener = {
                if (boundItem === item) {
                    // Turns the fraction into a percentage: 0.42 becomes 42.
                    progressBar.setProgress((item.progress * 100).toInt())
                }
            }

            // There are three states: a result shows the duration with no overlay, a failure shows
            // only the mask, and a pending item shows the mask plus progress.
            if (item.result != null) {
                duration.text = formatDuration(item.getDuration())
                progressBar.visibility = View.GONE
                maskView.visibility = View.GONE
            } else {
                if (item.detectFailed) {
                    progressBar.visibility = View.GONE
                    maskView.visibility = View.VISIBLE
                    duration.text = ""
                } else {
                    duration.text = ""
                    progressBar.visibility = View.VISIBLE
                    maskView.visibility = View.VISIBLE
                    progressBar.setProgress((item.progress * 100).toInt())
                }
            }
        }
    }
}
