/*
 * A RecyclerView adapter that shows ExplodeSegment items as thumbnails. Each item has a duration,
 * a type icon and a numbered multi-selection badge, and while loading is not finished a trailing
 * loading row follows them. setData replaces the shared datas list and renumbers it. Tapping an
 * item's select area toggles that item, reports the new selected count through
 * onSelectCountChanged, then correctionIndexes compacts the badge numbers and redraws everything.
 * Tapping the item body goes through select, which calls onClickListener, records currentSelected
 * for the white thumbnail border and redraws all rows.
 */
package com.melsatra.insta360.editor.single.player.explode

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import com.melsatra.arvbmg.bigboom.TrackerData
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.single.player.widget.formatDuration
import com.melsatra.insta360.editor.utils.kotlind.function.ui.setVisible
import com.melsatra.insta360.editor.widget.DownloadStateView
import com.melsatra.insta360.frameworks.export.glide.SimpleGlideExportable
import com.melsatra.insta360.frameworks.log.Logger
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils
import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView

class ExplodeSegmentAdapter(
    val activity: FragmentActivity,
    val lifecycle: Lifecycle,
    val recyclerView: RecyclerView
) : RecyclerView.Adapter<ExplodeSegmentAdapter.BaseHolder>() {

    companion object {

        val sLogger = Logger.getLogger("ExplodeSegmentAdapter")

        /**
         * Maps tracker object names to icons for explode segments; a name missing from the map
         * hides the icon.
         */
        val sTypeMap by lazy {
            hashMapOf(
                TYPE_HUMAN to R.drawable.icon_bigboom_human,
                TYPE_CAR to R.drawable.icon_bigboom_car,
                TYPE_DOG to R.drawable.icon_bigboom_dog,
                TYPE_BUILDING to R.drawable.icon_bigboom_building
            ) }

        /**
         * View types returned by getItemViewType; they are compared in onCreateViewHolder.
         */
        const val TYPE_NORMAL = 1
        const val TYPE_LOADING = 2
        const val TYPE_HUMAN = "person"
        const val TYPE_CAR = "car"
        const val TYPE_DOG = "dog"
        const val TYPE_BUILDING = "building"

        /**
         * Codes compared against ExplodeSegment.segType in onBindViewHolder to choose the type
         * icon.
         */
        const val SEG_TYPE_EXPLODE = 1  //爆炸
        const val SEG_TYPE_FOWARD_SIGHT = 2 //第一视角
        const val SEG_TYPE_TIMESHIFT_TARGET = 3//时空转移

        /**
         * Border width in pixels, applied only to the thumbnail of currentSelected.
         */
        val BORDER_WIDTH = FrameworksSystemUtils.dp2px(2f)
    }

    val datas: MutableList<ExplodeSegment> = ArrayList()

    /**
     * While false, getItemCount adds one loading row after the segments.
     */
    var isFinished = false
    var currentSelected: ExplodeSegment? = null
    var onSelectCountChanged: ((Int) -> Unit)? = null
    var onClickListener: ((ExplodeSegment) -> Unit)? = null

    val data: List<ExplodeSegment>
        get() = datas

    fun setData(
        list: List<ExplodeSegment>,
        finished: Boolean
    ) {
        sLogger.fd("${list.size}, finished = $finished")
        isFinished = finished
        datas.clear()
        datas.addAll(list)
        // correctionIndexes also calls notifyDataSetChanged, so the new list is drawn without a
        // separate notify.
        correctionIndexes()
    }

    fun notifyChanged(seg: ExplodeSegment) {
        notifyItemChanged(datas.indexOf(seg))
    }

    override fun getItemViewType(position: Int): Int {
        // The loading row sits at position datas.size, so onBindViewHolder never reads datas at
        // that position.
        if (!isFinished && position == itemCount - 1) {
            return TYPE_LOADING
        }
        return TYPE_NORMAL
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder {
        return if (viewType == TYPE_NORMAL) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_explode_segment, parent, false)
            SegmentHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_explode_loading, parent, false)
            LoadingHolder(view)
        }
    }

    override fun getItemCount(): Int {
        return if (isFinished) {
            datas.size
        } else {
            // For example, 3 segments while unfinished give 4 items, and position 3 is the loading
            // row.
            datas.size + 1
        }
    }

    override fun onBindViewHolder(holder: BaseHolder, position: Int) {
        if (holder is SegmentHolder) {
            val data = datas[position]
            holder.selectLayout.setOnClickListener {
                //记录选择的index
                data.selected = !data.selected
                // selected is toggled first, so the tapped item's own old index counts toward the
                // max. For example, with A=1 and B=2 selected, tapping an unselected C whose index
                // is 0 gives C index 3.
                val selectedIndex = (datas.filter { it.selected }.maxByOrNull { it.index }?.index ?: 0) + 1
                data.index = selectedIndex
                onSelectCountChanged?.invoke(datas.count { it.selected })
                // Compacts the numbers after a deselect; for example, A=1, B=2, C=3 with B
                // deselected becomes A=1, C=2.
                correctionIndexes()
            }
            setSelectData(holder, data)
            Glide.with(activity).load(
                SimpleGlideExportable(
                    data.videoParams,
                    data.simpleExportImageParams
                )
            ).into(holder.thumbView)

            // Converts a source time to progress-bar time through the segment's time helper, so
            // the shown duration is the converted end minus the converted start.
            val realPlayProgress2ProgressBar = { progress: Long ->
                data.work.timeHelper().getProgressBarTimeBySrcTime(false, progress)
            }
            holder.duration.text = formatDuration(
                realPlayProgress2ProgressBar(data.endTime()) - realPlayProgress2ProgressBar(
                    data.startTime()
                )
            )

            // Compared by equality, so only the segment last passed to select gets the border.
            if (currentSelected == data) {
                holder.thumbView.setBorderWidth(BORDER_WIDTH.toFloat())
            } else {
                holder.thumbView.setBorderWidth(0f)
            }

            // The text label is always hidden; only the image shows the segment type.
            holder.segTypeTv.setVisible(false)
            data.run {
                when (segType) {
                    SEG_TYPE_EXPLODE -> {
                        val trackerData = extraData as? TrackerData
                        sLogger.fi("追踪目标：${trackerData?.objectName}")
                        // Explode segments need TrackerData in extraData with a non-null
                        // objectName, otherwise the !! throws a NullPointerException.
                        val type = trackerData?.objectName!!
                        val res = sTypeMap[type]
                        if (res != null) {
                            holder.typeImage.setVisible(true)
                            holder.typeImage.setImageResource(res)
                        } else {
                            holder.typeImage.setVisible(false)
                        }
                    }
                    SEG_TYPE_TIMESHIFT_TARGET -> {
                        holder.typeImage.setVisible(true)
                        holder.typeImage.setImageResource(R.drawable.icon_bigboom_building)
                    }
                    SEG_TYPE_FOWARD_SIGHT -> {
                        holder.typeImage.setVisible(true)
                        holder.typeImage.setImageResource(R.drawable.icon_bigboom_forward)
                    }
                    else -> {
                        holder.typeImage.setVisible(false)
                    }
                }
            }

            holder.itemView.setOnClickListener {
                select(data)
            }
        } else if (holder is LoadingHolder) {
            // The loading row always shows the waiting state.
            holder.loadingView.setState(DownloadStateView.State.Waiting)
        }
    }

    fun select(data: ExplodeSegment) {
        // The listener runs before currentSelected changes, so while it runs the field still holds
        // the previous segment.
        onClickListener?.invoke(data)
        currentSelected = data
        notifyDataSetChanged()
    }

    private fun correctionIndexes() {
        // Selected segments keep their relative order by index and are renumbered 1..n; unselected
        // segments keep whatever index they had.
        datas.filter { it.selected }.sortedBy { it.index }.forEachIndexed { index, explodeSegment ->
            explodeSegment.index = index + 1
        }
        notifyDataSetChanged()
    }

    /**
     * Selected items show a yellow badge with their number; unselected items show an empty
     * white-stroked badge.
     */
    private fun setSelectData(holder: SegmentHolder, data: ExplodeSegment) {
        if (data.selected) {
            holder.index.background = activity.getDrawable(R.drawable.bg_radius_7dp_yellow)
            holder.index.text = data.index.toString()
        } else {
            holder.index.background = activity.getDrawable(R.drawable.bg_radius_7dp_white_stroke)
            holder.index.text = ""
        }
    }

    open class BaseHolder(view: View) : RecyclerView.ViewHolder(view)

    class SegmentHolder(view: View) : BaseHolder(view) {

        val index = view.findViewById<TextView>(R.id.select_index)
        val selectLayout = view.findViewById<View>(R.id.select_layout)
        val thumbView = view.findViewById<RoundedImageView>(R.id.thumb_view)
        val duration: TextView = view.findViewById(R.id.duration)
        val segTypeTv: TextView = view.findViewById(R.id.seg_type)
        val typeImage: ImageView = view.findViewById(R.id.type)

        init {
            // The border color is set once here, and onBindViewHolder switches the border on or
            // off only through its width.
            thumbView.setBorderColor(Color.WHITE)
        }
    }

    class LoadingHolder(view: View) : BaseHolder(view) {

        val loadingView = view.findViewById<DownloadStateView>(R.id.loading_view)
    }

    val allSelectedSegment: List<ExplodeSegment>
        get() = datas.filter { it.selected }

    val selectedCount: Int
        get() = allSelectedSegment.size
}
