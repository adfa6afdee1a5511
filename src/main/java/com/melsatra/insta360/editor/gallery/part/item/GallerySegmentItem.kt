/*
 * Binds one gallery grid cell for segment data. It shows up to four thumbnails loaded through
 * Glide from SimpleGlideExportable sources, plus a selection cover, a sort-number badge and a
 * disabled cover. isMeetData routes SmartGallerySegmentData to this item type and getResId
 * supplies its layout. onViewCreate applies data-independent styling once per created view, and
 * show does the full per-item binding. showItem with a non-empty payload list additionally redraws
 * only the sort badge through refreshIndex, the same helper show uses.
 */
package com.melsatra.insta360.editor.gallery.part.item

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.gallery.part.GoGalleryPartAdapter
import com.melsatra.insta360.editor.smart.choose.data.SmartGalleryItemData
import com.melsatra.insta360.editor.smart.choose.data.SmartGallerySegmentData
import com.melsatra.insta360.editor.utils.kotlind.function.ui.ovalDrawable
import com.melsatra.insta360.editor.utils.kotlind.function.ui.computeHeightWithW
import com.melsatra.insta360.editor.utils.kotlind.function.ui.round
import com.melsatra.insta360.editor.utils.kotlind.function.ui.setVisible
import com.melsatra.insta360.editor.utils.kotlind.utils.parseColor
import com.melsatra.insta360.editor.utils.kotlind.utils.subListSafe
import com.melsatra.insta360.editor.utils.recyclerview.AcrobatAdapter
import com.melsatra.insta360.frameworks.export.glide.SimpleGlideExportable
import com.melsatra.insta360.frameworks.export.task.single.params.image.IExportImageParams
import com.melsatra.insta360.frameworks.ui.player.IMediaParams
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class GallerySegmentItem : GoGalleryPartAdapter.AbsGalleryItem() {

    override fun isMeetData(d: SmartGalleryItemData, pos: Int): Boolean {
        return d is SmartGallerySegmentData
    }

    override fun getResId(): Int {
        return R.layout.item_gallery_segment
    }

    override fun show(
        view: View,
        d: SmartGalleryItemData,
        minDuration: Long,
        hasSlowDownSpeed: Boolean,
        selectPosition: Int,
        position: Int
    ) {
        // The cast holds only when show receives data that isMeetData accepted; any other
        // SmartGalleryItemData type would throw ClassCastException here.
        d as SmartGallerySegmentData
        val itemView = view as ViewGroup
        // Only the first four segments get a thumbnail
        val subListSafe = d.list.subListSafe(0, 4)
        arrayOf<ImageView>(
            view.findViewById(R.id.gallery_segment_item_iv_0),
            view.findViewById(R.id.gallery_segment_item_iv_1),
            view.findViewById(R.id.gallery_segment_item_iv_2),
            view.findViewById(R.id.gallery_segment_item_iv_3)
        )
            .forEachIndexed { index, imageView ->
                val itemData = subListSafe.getOrNull(index)
                // With fewer than four segments, getOrNull returns null for the extra slots. For
                // example, two segments fill slots 0 and 1, and slots 2 and 3 are cleared.
                if (itemData == null) {
                    // Recycled views may still carry a pending Glide request or an old bitmap from
                    // an earlier item, so both are cleared rather than left showing stale content.
                    Glide.with(view).clear(imageView)
                    imageView.setImageBitmap(null)
                } else {
                    // The load key is built with the slot index, so each of the four slots gets a
                    // distinct Glide key even from similar segment data. The same placeholder
                    // drawable covers both the loading and the failed states.
                    GalleryCoreRepository.controlItemLoadTarget(
                        Glide.with(view)
                            .load(
                                SimpleGlideExportable(
                                    itemData.getGlideLoadKey(index.toString()),
                                    object : SimpleGlideExportable.IGetMediaParamsCallback {
                                        // The media and export parameters are read through
                                        // callbacks when SimpleGlideExportable asks for them, not
                                        // computed at bind time.
                                        override fun getMediaParams(): IMediaParams {
                                            return itemData.getMediaParams()
                                        }
                                    },
                                    object :
                                        SimpleGlideExportable.IGetExportImageParamsCallback {
                                        override fun getExportImageParams(): IExportImageParams {
                                            return itemData.getExportParams()
                                        }
                                    }
                                )
                            )
                            .apply(
                                RequestOptions()
                                    .placeholder(R.drawable.loading_and_error_place_holder)
                                    .error(R.drawable.loading_and_error_place_holder)
                            )
                            .into(imageView)
                    )
                }
            }
        // Exactly one cell, the one whose adapter position equals selectPosition, shows the
        // selected cover.
        view.findViewById<View>(R.id.gallery_segment_selected_cover_view)
            .setVisible(position == selectPosition)
        refreshIndex(view, d)
        // When the item is disabled, the whole cell is disabled and the not-enable cover is shown.
        // Both are set on every bind, so a recycled cell never keeps the previous item's state.
        val itemEnable = d.isItemEnable(d.editInfo)
        itemView.isEnabled = itemEnable
        view.findViewById<View>(R.id.gallery_segment_not_enable_cover).setVisible(!itemEnable)
    }

    override fun onViewCreate(
        parent: ViewGroup,
        view: View,
        viewHolder: AcrobatAdapter.AcroViewHolder<SmartGalleryItemData>
    ) {
        super.onViewCreate(parent, view, viewHolder)
        // Styling here depends only on the view, not on item data, so it is not repeated on each
        // bind.
        view.round(4f, Color.BLACK)
        view.findViewById<TextView>(R.id.gallery_segment_item_sort_num)
            .setBackground(ovalDrawable(parseColor("#ffd200")))
        computeHeightWithW(view, 1f)
    }

    override fun showItem(
        d: SmartGalleryItemData,
        pos: Int,
        view: View,
        payloads: MutableList<Any>
    ) {
        super.showItem(d, pos, view, payloads)
        // A non-empty payload list signals a partial rebind. On that path this class re-applies
        // only the sort badge, after whatever super.showItem does.
        if (payloads.isNotEmpty()) {
            refreshIndex(view, d)
        }
    }

    /**
     * Badge visibility comes from isShowSortIndex and its text from sortNodeIndex. Because the
     * badge is rewritten on both full and payload binds, its number stays current when only the
     * ordering changes.
     */
    private fun refreshIndex(view: View, d: SmartGalleryItemData) {
        view.findViewById<FrameLayout>(R.id.gallery_segment_item_sort).setVisible(d.isShowSortIndex)
        view.findViewById<TextView>(R.id.gallery_segment_item_sort_num).text =
            d.sortNodeIndex.toString()
    }
}
