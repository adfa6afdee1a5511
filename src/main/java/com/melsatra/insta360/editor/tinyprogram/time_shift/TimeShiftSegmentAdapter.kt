/*
 * Shows time-shift segments in a RecyclerView, each row with a thumbnail, an mm:ss duration and a
 * selected state. updateData swaps in a new list and redraws every row. A click reports the row
 * position and its current isSelected flag to the listener, but the adapter never changes
 * isSelected itself. The displayed selection therefore changes only when rows are rebound after
 * the data changes, as updateData does.
 */
package com.melsatra.insta360.editor.tinyprogram.time_shift

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.melsatra.insta360.editor.R
import com.melsatra.insta360.frameworks.app.FrameworksApplication
import com.melsatra.insta360.frameworks.export.glide.SimpleGlideExportable
import com.bumptech.glide.Glide

class TimeShiftSegmentAdapter : RecyclerView.Adapter<TimeShiftSegmentAdapter.TimeShiftSegmentVH>() {

    /**
     * Replaced by reference in updateData, not copied.
     */
    private var mDataList: List<TimeShiftSegmentData> = ArrayList()
    /**
     * Stays null until setListener is called; clicks before that are ignored.
     */
    private var mListener: ITimeShiftSegmentAdapterListener? = null

    inner class TimeShiftSegmentVH(view: View) : RecyclerView.ViewHolder(view) {
        val thumbnail: ImageView = view.findViewById(R.id.item_time_shift_segment_thumbnail)
        val selectedView: ImageView = view.findViewById(R.id.item_time_shift_segment_selected)
        val selectedCover: View = view.findViewById(R.id.item_time_shift_segment_selected_cover)
        val duration : TextView = view.findViewById(R.id.item_time_shift_segment_duration)
    }

    class TimeShiftSegmentData {
        /**
         * Invoked on every bind, so the exportable is built at bind time; when null, no thumbnail
         * load is started.
         */
        var thumbnailExportableGetter: (() -> SimpleGlideExportable)? = null
        var isSelected = false //true means the item has been selected
        /**
         * Milliseconds, as onBindViewHolder divides by 1000.
         */
        var duration = 0L
    }

    interface ITimeShiftSegmentAdapterListener {
        /**
         * curCheckStatus: true means selected, false means not selected
         */
        fun onItemClick(position: Int, curCheckStatus: Boolean)
    }

    fun updateData(dataList: List<TimeShiftSegmentData>) {
        mDataList = dataList
        notifyDataSetChanged()
    }

    fun setListener(listener: ITimeShiftSegmentAdapterListener) {
        mListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TimeShiftSegmentVH {
        // Inflates with the application context rather than the parent's context.
        return TimeShiftSegmentVH(LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.item_time_shift_select_segment, parent, false))
    }

    override fun getItemCount(): Int = mDataList.size

    override fun onBindViewHolder(holder: TimeShiftSegmentVH, position: Int) {
        val data = mDataList[position]
        // Example: 125000 ms gives minute 2 and second 5, shown as 02:05; minutes are not wrapped
        // into hours, so 3700000 ms shows 61:40.
        val minute = data.duration/1000/60
        val second = data.duration/1000%60
        holder.duration.text = String.format("%02d:%02d", minute, second)
        data.thumbnailExportableGetter?.let {
            Glide.with(holder.itemView).load(it.invoke()).into(holder.thumbnail)
        }
        if (data.isSelected) {
            holder.selectedView.setImageResource(R.drawable.ic_time_shift_segment_selected)
            holder.selectedCover.visibility = View.VISIBLE
        } else {
            holder.selectedView.setImageResource(R.drawable.ic_time_shift_segment_unselected)
            holder.selectedCover.visibility = View.GONE
        }
        // The lambda captures the position and data from this bind and passes the flag as it was
        // before the click.
        holder.itemView.setOnClickListener {
            mListener?.onItemClick(position, data.isSelected)
        }

    }

}
