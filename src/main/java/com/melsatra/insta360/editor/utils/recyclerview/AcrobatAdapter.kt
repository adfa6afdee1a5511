/*
 * Binds a list to rows whose kinds are AcrobatItem objects, mostly built with itemDSL inside the
 * constructor's block. A row's view type is the index of the first kind whose isMeetData accepts
 * its data. onCreateViewHolder inflates that kind's layout, wires its click and keeps the kind in
 * the holder, so binding goes back to the same kind. setData replaces dataList's contents and
 * redraws every row.
 */
package com.melsatra.insta360.editor.utils.recyclerview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melsatra.insta360.editor.utils.kotlind.function.ui.click

/**
 * A list adapter built from item kinds declared in a DSL:
 * `AcrobatAdapter<T> { itemDSL { resId(..); showItem { d, pos, view -> } ; onClick { d, vh -> } } }`.
 */
class AcrobatAdapter<T>(init: AcrobatAdapter<T>.() -> Unit = {}) : RecyclerView.Adapter<AcrobatAdapter.AcroViewHolder<T>>() {

    class AcroViewHolder<T>(view: View, val acrobatItem: AcrobatItem<T>) : RecyclerView.ViewHolder(view)

    /** An item kind whose parts are given as lambdas. */
    class DslItem<T> : AcrobatItem<T>() {
        private var layoutId = 0
        private var show: (T, Int, View) -> Unit = { _, _, _ -> }
        private var showPayload: ((T, Int, View, List<Any>) -> Unit)? = null
        private var create: (ViewGroup, View, AcroViewHolder<T>) -> Unit = { _, _, _ -> }

        fun resId(id: Int) { layoutId = id }
        fun showItem(block: (T, Int, View) -> Unit) { show = block }
        fun showItemPayload(block: (T, Int, View, List<Any>) -> Unit) { showPayload = block }
        fun onViewCreate(block: (ViewGroup, View, AcroViewHolder<T>) -> Unit) { create = block }
        fun onClick(block: (T, AcroViewHolder<T>) -> Unit) { click = { d, vh -> block(d, vh) } }

        override fun getResId(): Int = layoutId
        override fun onViewCreate(parent: ViewGroup, view: View, viewHolder: AcroViewHolder<T>) = create(parent, view, viewHolder)
        override fun showItem(d: T, pos: Int, view: View) = show(d, pos, view)
        override fun showItem(d: T, pos: Int, view: View, payloads: MutableList<Any>) {
            val p = showPayload
            // The payload lambda runs only for a partial rebind. An empty payload list, as
            // RecyclerView passes for a full bind, falls back to the full show lambda.
            if (p != null && payloads.isNotEmpty()) p(d, pos, view, payloads) else show(d, pos, view)
        }
    }

    private val items = ArrayList<AcrobatItem<T>>()
    val dataList = ArrayList<T>()

    // Runs the caller's block after items and dataList are initialised above, so itemDSL calls in
    // it can add kinds.
    init {
        init()
    }

    fun itemDSL(block: DslItem<T>.() -> Unit) {
        items.add(DslItem<T>().apply(block))
    }

    fun setData(data: List<T>): AcrobatAdapter<T> {
        dataList.clear()
        dataList.addAll(data)
        notifyDataSetChanged()
        return this
    }

    override fun getItemCount(): Int = dataList.size

    // Kinds are tried in the order itemDSL added them, so a kind that keeps the default isMeetData
    // of true catches every row after it.
    override fun getItemViewType(position: Int): Int =
        items.indexOfFirst { it.isMeetData(dataList[position], position) }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AcroViewHolder<T> {
        val item = items[viewType]
        val view = LayoutInflater.from(parent.context).inflate(item.resId, parent, false)
        return AcroViewHolder(view, item).apply {
            if (item.click != null) {
                view.click {
                    // The position is read at click time, so it follows moves made since the
                    // holder was created. It is -1 while the holder has no current adapter
                    // position, and then the click is dropped instead of indexing dataList.
                    if (adapterPosition >= 0) item.click?.invoke(dataList[adapterPosition], this)
                }
            }
            item.onViewCreate(parent, view, this)
        }
    }

    override fun onBindViewHolder(holder: AcroViewHolder<T>, position: Int) {
        holder.acrobatItem.showItem(dataList[position], position, holder.itemView)
    }

    override fun onBindViewHolder(holder: AcroViewHolder<T>, position: Int, payloads: MutableList<Any>) {
        holder.acrobatItem.showItem(dataList[position], position, holder.itemView, payloads)
    }
}
