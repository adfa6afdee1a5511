/*
 * Shows gallery items in a RecyclerView, grouped by each item's group content. setData copies the
 * list into dataList and rebuilds groupMap, a map from each group name to its first and last
 * positions, which getGroupInfo then queries (the last item's result is kept in lastGroupInfo).
 * getItemViewType picks the first entry in items that accepts an item, onCreateViewHolder inflates
 * that entry's layout and routes clicks to it, and binding is handed to that entry's show, or to
 * showItem when payloads are present. selectedPosition is passed to every bind but only changes
 * through updateSelectPosition, which does not notify the adapter.
 */
package com.melsatra.insta360.editor.gallery.part

import android.graphics.Point
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.collection.ArrayMap
import androidx.collection.ArraySet
import androidx.recyclerview.widget.RecyclerView
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.gallery.part.item.GalleryContentItem
import com.melsatra.insta360.editor.gallery.part.item.GallerySegmentItem
import com.melsatra.insta360.editor.smart.choose.data.AIContentData
import com.melsatra.insta360.editor.smart.choose.data.SmartGalleryItemData
import com.melsatra.insta360.editor.smart.choose.data.SmartGallerySegmentData
import com.melsatra.insta360.editor.smart.choose.data.sortGalleryDataIndex
import com.melsatra.insta360.editor.smart.choose.view.ProjectNodeDataProxy
import com.melsatra.insta360.editor.utils.kotlind.function.ui.click
import com.melsatra.insta360.editor.utils.kotlind.utils.getReal
import com.melsatra.insta360.editor.utils.recyclerview.AcrobatAdapter.AcroViewHolder
import com.melsatra.insta360.editor.utils.recyclerview.AcrobatItem
import com.melsatra.insta360.editor.utils.recyclerview.decoration.GroupInfo
import com.melsatra.insta360.editor.utils.recyclerview.notifyItemChangedSafePayloads
import com.melsatra.insta360.frameworks.repository.IWorkRepository
import com.makeramen.roundedimageview.RoundedImageView

class GoGalleryPartAdapter(
    val config: Pair<IWorkRepository.Location, IWorkRepository.Type>,
    val initProperty: GalleryInitProperty,
    private val smartGalleryPartFragment: SmartGalleryPartFragment
) : RecyclerView.Adapter<AcroViewHolder<SmartGalleryItemData>>() {
    private var dataList: ArrayList<SmartGalleryItemData> = arrayListOf()
    // 分组名 -> 该分组在列表中的起止位置
    private val groupMap: ArrayMap<String, Point> by lazy { ArrayMap() }
    /**
     * -1 means no selection; callers must trigger their own rebind after changing it.
     */
    var selectedPosition: Int = -1
        private set
    private var onItemSelectedCallback: ((ImageView, SmartGalleryItemData) -> Unit)? = null
    var onSegmentItemClickCallback: (SmartGallerySegmentData) -> Unit = { _ -> }
    var onChooseSelectedChanged: (Int, Boolean, SmartGalleryItemData) -> Unit = { _, _, _ -> }

    // 存储最后一项所在分组的信息
    var lastGroupInfo: GroupInfo? = null

    fun onItemSelectedCallback(itemCallback: (ImageView, SmartGalleryItemData) -> Unit) {
        this.onItemSelectedCallback = itemCallback
    }

    /**
     * ArrayList.clone is shallow, so callers get their own list but share the item objects.
     */
    fun getData() = dataList.clone() as ArrayList<SmartGalleryItemData>

    fun setData(
        newData: ArrayList<SmartGalleryItemData>,
        beforeNotify: () -> Unit = {}
    ) {
        groupMap.clear()
        dataList.clear()
        dataList.addAll(newData)
        updateGroupInfo(dataList)
        // Runs after the data and group ranges are replaced but before the refresh, so a caller
        // can already use getGroupInfo here.
        beforeNotify()
        notifyDataSetChanged()
    }

    private fun updateGroupInfo(
        data: ArrayList<SmartGalleryItemData>
    ) {
        groupMap.clear()
        if (data.isEmpty()) return
        // Ranges are built in one pass: for groups A, A, B the map ends as A=(0,1) and B=(2,2). A
        // group name that comes back later, after another group, overwrites its earlier range.
        var key = ""
        data.forEachIndexed { index, crop ->
            val curGroupContent = crop.getGroupContent()
            if (key != curGroupContent) {
                if (key.isNotBlank()) {
                    // Closes the previous group at the item before the one where the group
                    // changes.
                    groupMap[key]!!.y = index - 1
                }
                groupMap[curGroupContent] = Point(index, index)
                key = curGroupContent
            }
            // Moves the current group's end forward on every item, so the last group is closed
            // without an extra step after the loop.
            groupMap[key]!!.y = index
        }
        lastGroupInfo = getGroupInfo(data.lastIndex)
    }

    fun getGroupInfo(position: Int): GroupInfo {
        // Scans every group range, so the cost grows with the number of groups; a position outside
        // all ranges falls through to the default.
        val groupInfo = groupMap.filter { position in it.value.x..it.value.y }
        return if (groupInfo.isNotEmpty()) {
            val group = groupInfo.keys.first().getReal()
            val startY = groupInfo.values.first()
            // For position 4 in a group spanning (3,6), index is 1 and subCount is 4.
            val index = position - startY.x
            val subCount = startY.y - startY.x + 1
            GroupInfo(
                index = index,
                subCount = subCount,
                groupName = group
            )
        } else {
            // Treats an ungrouped position as a one-item group with no name.
            GroupInfo(
                index = 0,
                subCount = 1,
                groupName = ""
            )
        }
    }

    /**
     * Returns the position of the first item whose iWork name matches the node's. Because
     * indexOfFirst stops at that match, only segments up to and including it have curSelectedPos
     * recomputed.
     */
    fun getSelectPositionByIWork(nodeDataProxy: ProjectNodeDataProxy?): Int {
        if (nodeDataProxy?.projectNodeData == null) {
            // With no node, clears the in-segment selection on every segment so no sub-item stays
            // highlighted.
            dataList.filterIsInstance<SmartGallerySegmentData>().forEach {
                it.curSelectedPos = -1
            }
            return RecyclerView.NO_POSITION
        }
        if (dataList.isEmpty()) {
            return RecyclerView.NO_POSITION
        }
        return dataList.indexOfFirst {
            when (it) {
                is SmartGallerySegmentData -> {
                    // 记录片段中属于当前节点的位置
                    it.curSelectedPos = it.list.indexOfFirst { cropItemData ->
                        cropItemData.belongToOther(nodeDataProxy.originalData)
                    }
                    it.iWork.name == nodeDataProxy.projectNodeData?.iWork?.name
                }

                is AIContentData -> {
                    // AI content items can never become the selected position.
                    false
                }

                else -> {
                    it.iWork.name == nodeDataProxy.projectNodeData?.iWork?.name
                }
            }
        }
    }

    fun updateSelectPosition(position: Int) {
        selectedPosition = position
    }

    override fun getItemCount(): Int = dataList.size

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): AcroViewHolder<SmartGalleryItemData> {
        // viewType is an index into items, as produced by getItemViewType.
        val item = items[viewType]
        val view = LayoutInflater.from(parent.context).inflate(item.resId, parent, false)
        return AcroViewHolder<SmartGalleryItemData>(view, item).apply {
            if (item.click != null) {
                view.click {
                    item.click?.also {
                        // adapterPosition is negative while the holder is not bound to a row, so
                        // clicks during removal or layout changes are ignored.
                        if (this.adapterPosition >= 0) {
                            it.invoke(dataList[this.adapterPosition], this)
                        }
                    }
                }
            }
            item.onViewCreate(parent, view, this)
        }
    }

    override fun onBindViewHolder(
        holder: AcroViewHolder<SmartGalleryItemData>,
        position: Int
    ) {
        val item = dataList[position]
        // Falls back to no minimum and no slow-down when galleryEditInfo is absent.
        val minDuration = initProperty.galleryEditInfo?.minDuration ?: 0L
        val hasSlowDownSpeed = initProperty.galleryEditInfo?.hasSlowDownSpeed ?: false
        // Segment data gets the same edit limits that are passed to show, so later code reading
        // editInfo sees matching values.
        if (item is SmartGallerySegmentData) {
            item.editInfo.apply {
                this.minDuration = minDuration
                this.hasSlowDownSpeed = hasSlowDownSpeed
            }
        }
        (holder.acrobatItem as AbsGalleryItem).show(
            holder.itemView,
            item,
            minDuration,
            hasSlowDownSpeed,
            selectedPosition,
            position
        )
    }

    override fun onBindViewHolder(
        holder: AcroViewHolder<SmartGalleryItemData>,
        position: Int,
        payloads: MutableList<Any?>
    ) {
        if (payloads.isEmpty()) {
            // With no payloads, the base class forwards to the two-argument full bind.
            super.onBindViewHolder(holder, position, payloads)
        } else {
            val item = dataList[position]
            (holder.acrobatItem as AbsGalleryItem).showItem(
                item,
                position,
                holder.itemView,
                payloads
            )
        }
    }

    /**
     * The first matching entry wins, so the order of items decides the type.
     */
    override fun getItemViewType(position: Int): Int {
        items.forEachIndexed { index, item ->
            if (item.isMeetData(dataList[position], position)) {
                return index
            }
        }
        return -1
    }

    abstract class AbsGalleryItem : AcrobatItem<SmartGalleryItemData>() {
        abstract fun show(
            view: View, d: SmartGalleryItemData,
            minDuration: Long,
            hasSlowDownSpeed: Boolean,
            selectPosition: Int,
            position: Int
        )

        /**
         * Sealed as a no-op so subclasses draw through show, or through showItem with payloads.
         */
        final override fun showItem(d: SmartGalleryItemData, pos: Int, view: View) {
        }
    }

    fun onSelectedWorksChanged(
        clone: ArrayList<SmartGalleryItemData>,
        removedWorks: ArraySet<SmartGalleryItemData>
    ) {
        @Suppress("UNCHECKED_CAST")
        val changedLists = dataList.sortGalleryDataIndex(clone as ArrayList<SmartGalleryItemData?>) { i, d ->
            notifyItemChanged(i, d)
        }.toMutableList()
        // Adds the positions of removed works; indexOf gives -1 for works no longer in dataList.
        changedLists.addAll(removedWorks.map {
            dataList.indexOf(it)
        })
        // The set drops duplicate positions, and each remaining one is refreshed with payload 1.
        notifyItemChangedSafePayloads(
            *(changedLists.toMutableSet().map { it to 1 }).toTypedArray()
        )
    }

    /**
     * Lazy because the entries capture this adapter and its callbacks. The click lambdas read the
     * callback properties only when a click happens, so callbacks set after creation still apply.
     */
    private val items by lazy {
        arrayOf<AbsGalleryItem>(
            GalleryContentItem(
                this
            ) { smartGalleryPartFragment }.apply {
                click = { d, viewHolder ->
                    onItemSelectedCallback?.invoke(
                        viewHolder.itemView.findViewById<RoundedImageView>(R.id.gallery_item_thumb_iv),
                        d
                    )
                }
            },
            GallerySegmentItem().apply {
                click = { d, _ ->
                    onSegmentItemClickCallback(d as SmartGallerySegmentData)
                }
            }
        )
    }
}
