/*
 * Shows background music entries in a horizontal list sized so that three fit across the view.
 * update() stores the current selection and the list, refreshes the adapter and scrolls the
 * selection into view. onMeasure computes itemWidth, which the adapter uses to size each inflated
 * item, and the adapter reports no items until that width is known. A tap only reports a different
 * entry to onBGMChangeListener; the view keeps showing the old selection until update() is called
 * again.
 */
package com.melsatra.insta360.editor.widget.bgm

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.utils.dip
import com.melsatra.insta360.editor.utils.recyclerview.AdvanceAdapter
import com.melsatra.insta360.editor.utils.recyclerview.decoration.SpaceItemDecoration
import com.melsatra.insta360.editor.widget.RoundImageView
import com.melsatra.insta360.editor.widget.bgm.data.BGMData
import com.bumptech.glide.Glide

class BGMGalleryView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : RecyclerView(context, attrs, defStyle) {

    inner class Adapter : AdvanceAdapter<VH>(false, false, 0) {

        override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): VH {
            val view = LayoutInflater.from(context).inflate(R.layout.item_view_bgm_gallery, parent, false)
            // Every item gets the width computed in onMeasure.
            view.layoutParams.width = itemWidth
            return VH(view)
        }

        override fun getContentCount(): Int {
            // While itemWidth is still 0, no items are reported, so none is inflated with zero
            // width.
            return if (itemWidth == 0) 0 else bgmList.size
        }

        override fun onBindContentViewHolder(holder: VH, position: Int) {
            holder.bind(bgmList[position])
        }

    }

    inner class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val v_duration: TextView = itemView.findViewById(R.id.v_duration)
        private val v_name: TextView = itemView.findViewById(R.id.v_name)
        private val v_cover: RoundImageView = itemView.findViewById(R.id.v_cover)

        fun bind(data: BGMData) {
            v_name.text = data.name
            // Selection is matched by id only here, while BGMData.equals also compares url.
            v_name.isSelected = data.id == bgmData?.id
            v_duration.text = ms2TimeFormat(data.duration)
            Glide.with(context).load(data.cover).into(v_cover)
            v_cover.setDrawBorder(data.id == bgmData?.id)
        }

    }

    private val adapter: Adapter

    private var itemWidth = 0

    private var bgmData: BGMData? = null
    private var bgmList = listOf<BGMData>()

    private var dividerSpacing: Int
    private var edgeSpacing: Int

    var onBGMChangeListener: OnBGMChangeListener? = null

    init {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.BGMGalleryView)
        // The divider defaults to 12dp, and the edge spacing at both ends is twice the divider.
        dividerSpacing = ta.getDimensionPixelSize(R.styleable.BGMGalleryView_dividerSpacing, dip(12f))
        edgeSpacing = dividerSpacing * 2
        ta.recycle()

        layoutManager = LinearLayoutManager(context, HORIZONTAL, false)
        addItemDecoration(SpaceItemDecoration(edgeSpacing, dividerSpacing))
        adapter = Adapter()
        setAdapter(adapter)
        adapter.setOnItemClickListener(object : AdvanceAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                val targetData = bgmList[position]
                // This uses BGMData.equals, which compares id and url, so tapping the selected
                // entry sends no callback.
                if (targetData != bgmData) {
                    onBGMChangeListener?.onBGMChanged(targetData)
                }
            }
        })
    }

    fun update(bgmData: BGMData?, bgmList: List<BGMData>) {
        this.bgmData = bgmData
        this.bgmList = bgmList
        adapter.notifyDataSetChanged()
        ensureItemVisible(bgmData)
    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        val width = MeasureSpec.getSize(widthSpec)
        if (width != 0) {
            // For example, width 1080 with dividerSpacing 36 and edgeSpacing 72 gives (1080 - 144
            // - 72) / 3 = 288 px per item.
            itemWidth = (width - edgeSpacing * 2 - dividerSpacing * (ITEMS_PER_SCREEN - 1)) / ITEMS_PER_SCREEN
        }
        super.onMeasure(widthSpec, heightSpec)
    }

    private fun ensureItemVisible(data: BGMData?) {
        if (data == null) {
            return
        }
        // indexOf matches by id and url through BGMData.equals.
        val index = bgmList.indexOf(data)
        if (index == -1) {
            return
        }
        // Items 0 to 2 already fit on the first screen; a later one, say index 5, is scrolled so
        // that it sits edgeSpacing from the left edge.
        if (index >= ITEMS_PER_SCREEN) {
            (layoutManager as LinearLayoutManager).scrollToPositionWithOffset(index, edgeSpacing)
        }
    }

    /**
     * Milliseconds are truncated to whole seconds, and hours are shown only from one hour up:
     * 95500 gives "01:35" and 3725000 gives "01:02:05".
     */
    fun ms2TimeFormat(ms: Long): String {
        val s = ms / 1000
        return if (s < 3600) {
            java.lang.String.format("%02d:%02d", s / 60, s % 60)
        } else {
            val hh = s / 3600
            val mm = (s % 3600) / 60
            val ss = (s % 3600) % 60
            java.lang.String.format("%02d:%02d:%02d", hh, mm, ss)
        }
    }

    companion object {

        const val ITEMS_PER_SCREEN = 3

    }

}
