/*
 * Binds one thumbnail cell of the smart gallery grid for every data item that is not a
 * SmartGallerySegmentData. onViewCreate wires the choose toggle once per view holder and reports
 * each change to goAdapter.onChooseSelectedChanged. show then fills the cell on each bind: Glide
 * thumbnail, enabled state, duration, type badge, AI sub-count and highlight count. Both paths
 * read goAdapter.initProperty.isChooseModel. In choose mode the choose badge carries the item's
 * sortNodeIndex; otherwise a separate sort badge and the selected cover are used. showItem also
 * re-runs updateIndex when payloads arrive, so numbering can be refreshed through a payload
 * update.
 */
package com.melsatra.insta360.editor.gallery.part.item

import android.view.View
import android.view.ViewGroup

import com.melsatra.insta360.editor.Editor
import com.melsatra.insta360.editor.IEditorDependency
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.function.utils.DurationUtils
import com.melsatra.insta360.editor.gallery.part.GoGalleryPartAdapter
import com.melsatra.insta360.editor.gallery.part.SmartGalleryPartFragment
import com.melsatra.insta360.editor.smart.choose.ai.isVR360
import com.melsatra.insta360.editor.smart.choose.data.AIContentData
import com.melsatra.insta360.editor.smart.choose.data.GalleryEditInfo
import com.melsatra.insta360.editor.smart.choose.data.SmartGalleryItemData
import com.melsatra.insta360.editor.smart.choose.data.SmartGallerySegmentData
import com.melsatra.insta360.editor.smart.choose.utils.SmartChooseTimeTypeface
import com.melsatra.insta360.editor.utils.kotlind.function.ui.click
import com.melsatra.insta360.editor.utils.kotlind.function.ui.setVisible
import com.melsatra.insta360.editor.utils.kotlind.utils.getS
import com.melsatra.insta360.editor.utils.recyclerview.AcrobatAdapter
import com.melsatra.insta360.frameworks.export.glide.MagicBallAlphaTransformation
import com.melsatra.insta360.frameworks.export.glide.RawAlphaTransformation
import com.melsatra.insta360.frameworks.export.glide.SimpleGlideExportable
import com.melsatra.insta360.frameworks.repository.IWorkRepository
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import kotlinx.android.synthetic.main.editor_smart_gallery_item_layout.view.*

class GalleryContentItem(private val goAdapter: GoGalleryPartAdapter, private val callFragment: () -> SmartGalleryPartFragment) : GoGalleryPartAdapter.AbsGalleryItem() {

    override fun getResId(): Int {
        return R.layout.editor_smart_gallery_item_layout
    }

    // Matches every data type except segment entries, so AIContentData items are bound here too.
    override fun isMeetData(d: SmartGalleryItemData, pos: Int): Boolean {
        return d !is SmartGallerySegmentData
    }

    // The click listener is set once per holder, so it reads the holder's current adapterPosition
    // at click time rather than a position captured at creation.
    override fun onViewCreate(parent: ViewGroup, view: View, viewHolder: AcrobatAdapter.AcroViewHolder<SmartGalleryItemData>) {
        super.onViewCreate(parent, view, viewHolder)
        GalleryUIComponent().createView(viewHolder)
        // The choose layout is shown only in choose mode; show() later relies on this visibility
        // to decide whether to enable it.
        view.gallery_item_choose_layout.setVisible(goAdapter.initProperty.isChooseModel)
        view.gallery_item_choose_layout.click {
            // Deselecting always goes through; selecting a new item needs isEnableChoose, so while
            // that flag is false only deselection works.
            if (view.gallery_item_choose_num.isSelected || goAdapter.initProperty.isEnableChoose) {
                // A negative adapterPosition means the holder is not currently tied to a data row,
                // so the toggle and callback are skipped.
                if (viewHolder.adapterPosition < 0) {
                    return@click
                }
                // Toggles locally first. A deselected badge is cleared right away, while a
                // selected one keeps its text until updateIndex writes the sortNodeIndex.
                view.gallery_item_choose_num.isSelected = !view.gallery_item_choose_num.isSelected
                if (!view.gallery_item_choose_num.isSelected) {
                    view.gallery_item_choose_num.text = ""
                }
                // getOrNull keeps a position past the end of the data list from throwing; the
                // callback then receives the new selected state.
                val item = goAdapter.getData().getOrNull(viewHolder.adapterPosition)
                if (item != null) {
                    goAdapter.onChooseSelectedChanged.invoke(viewHolder.adapterPosition, view.gallery_item_choose_num.isSelected, item)
                }
            }
        }
    }

    // Each bind resets or overwrites every badge it touches, because views are recycled between
    // items of different kinds.
    override fun show(view: View, d: SmartGalleryItemData, minDuration: Long, hasSlowDownSpeed: Boolean, selectPosition: Int, position: Int) {
        val options = RequestOptions()
        options.placeholder(R.drawable.loading_and_error_place_holder)
        options.error(R.drawable.loading_and_error_place_holder)
        // AI tag items skip both alpha transformations; only plain works get the VR360 or raw
        // treatment.
        val isAiTag = d is AIContentData
        //AI标签的缩略图不做任何处理
        if (!isAiTag && d.iWork.isVR360()) {
            options.transform(MagicBallAlphaTransformation())
        }
        if (!isAiTag && d.iWork.isRaw) {
            options.transform(RawAlphaTransformation())
        }
        // Media and export params are wrapped in lambdas, so they are computed only when the
        // loader asks. The bind position is passed into the load key.
        val mediaParams = { d.getMediaParams() }
        val target = Glide.with(callFragment.invoke())
                .load(SimpleGlideExportable(
                        d.getGlideLoadKey(position.toString()),
                        mediaParams,
                        { d.getExportParams() }))
                .apply(options)
                .into(view.gallery_item_thumb_iv)
        // The Glide target returned by into() is passed to GalleryCoreRepository so it can act on
        // the item's pending load.
        GalleryCoreRepository.controlItemLoadTarget(target)
        //5.3K视频不可用
        val canEnable = if (d.iWork.isVideo && d.iWork.width in 5001..5499) false else d.isItemEnable(GalleryEditInfo(minDuration, hasSlowDownSpeed))
        view.isEnabled = canEnable
        // The choose layout's enabled state is only updated while it is visible, that is, in
        // choose mode.
        if (view.gallery_item_choose_layout.visibility == View.VISIBLE) {
            view.gallery_item_choose_layout.isEnabled = canEnable
        }
        view.gallery_not_enable_cover.setVisible(!canEnable)
        view.gallery_item_duration_tv.setVisible(d.isVideo())
        if (d.isVideo()) {
            view.gallery_item_duration_tv.typeface = SmartChooseTimeTypeface.timeTextTypeface
            view.gallery_item_duration_tv.text = DurationUtils.getShowTime(d.getDuration())
        }
        // The selected cover appears only outside choose mode, on the one position equal to
        // selectPosition.
        view.gallery_selected_cover_view.setVisible(!goAdapter.initProperty.isChooseModel && selectPosition == position)
        val iv = view.gallery_item_type_iv
        // Clearing the drawable first stops a recycled cell from showing the previous item's
        // badge.
        iv.setImageDrawable(null)
        val work = d.iWork
        // The checks run in priority order and the first true flag wins, e.g. a photo that is both
        // night and HDR shows the night badge.
        if (work.isPhoto) {
            if (work.isSuperNight) {//夜景
                iv.visibility = View.VISIBLE
                iv.setImageResource(R.drawable.editor_ic_album_super_night)
            } else if (work.isHDRPhoto) {//HDR
                iv.visibility = View.VISIBLE
                iv.setImageResource(R.drawable.editor_ic_album_hdr)
            } else if (work.isIntervalShooting) {//延时
                iv.visibility = View.VISIBLE
                iv.setImageResource(R.drawable.editor_ic_album_interval)
            } else if (work.isBurst) {//连拍
                iv.visibility = View.VISIBLE
                iv.setImageResource(R.drawable.editor_ic_album_burst)
            } else if (work.isRaw) {//RAW
                iv.visibility = View.VISIBLE
                iv.setImageResource(R.drawable.editor_ic_album_raw)
            } else {
                iv.visibility = View.GONE
            }
        }
        if (work.isVideo) {
            if (work.isBulletTime) {//子弹时间
                iv.visibility = View.VISIBLE
                iv.setImageResource(R.drawable.editor_ic_album_bullettime)
            } else if (work.isHDRVideo) {//HDR
                iv.visibility = View.VISIBLE
                iv.setImageResource(R.drawable.editor_ic_album_hdr)
            } else if (work.isStaticTimeLapse) {//固定延时
                iv.visibility = View.VISIBLE
                iv.setImageResource(R.drawable.editor_ic_album_timelapse)
            } else if (work.isTimeLapse) {//动态延时
                iv.visibility = View.VISIBLE
                iv.setImageResource(R.drawable.editor_ic_album_hyperlapse)
            } else if (work.isTimeShift) {
                // The time-shift badge is only used in the AKIKO style; other styles hide the
                // icon.
                if (Editor.getInstance().dependency.style == IEditorDependency.Style.AKIKO) {
                    iv.visibility = View.VISIBLE
                    iv.setImageResource(R.drawable.editor_ic_album_timeshift)
                } else {
                    iv.setVisible(false)
                }
            } else if (work.isLog) {//Log
                iv.visibility = View.VISIBLE
                iv.setImageResource(R.drawable.editor_ic_album_log)
            } else if (work.fps >= 90) {//慢动作
                iv.visibility = View.VISIBLE
                iv.setImageResource(R.drawable.editor_ic_album_slowmo)
            } else if (Editor.getInstance().dependency.style == IEditorDependency.Style.AKIKO) {
                // Resolution badges follow the same ordering. 5760 is matched exactly, then two
                // ranges, and the final >= 3500 branch catches the rest, e.g. a 3840-wide video
                // gets the 4K badge.
                if (work.width == 5760) {
                    iv.visibility = View.VISIBLE
                    iv.setImageResource(R.drawable.editor_ic_album_5_7k)
                } else if (work.width in 5001..5499) {//5.3K
                    iv.visibility = View.VISIBLE
                    iv.setImageResource(R.drawable.editor_ic_album_5_3k)
                } else if (work.width in 2501..3499) {//2.7K
                    iv.visibility = View.VISIBLE
                    iv.setImageResource(R.drawable.editor_ic_album_2_7k)
                } else if (work.width >= 3500) {//4K
                    iv.visibility = View.VISIBLE
                    iv.setImageResource(R.drawable.editor_ic_album_4k)
                } else {
                    iv.visibility = View.GONE
                }
            } else {
                iv.setVisible(false)
            }
        }
        // Hidden by default each bind, then shown only for AI items that report sub videos.
        view.gallery_item_sub_num_tv.setVisible(false)
        if (isAiTag) {
            (d as AIContentData).let {
                view.gallery_item_sub_num_tv.setVisible(it.hasSubVideo())
                // Counts above 9 are replaced by the def_segment_nums string, e.g. 12 shows that
                // string while 7 shows "7".
                view.gallery_item_sub_num_tv.text = if (it.getSubNum() > 9) {
                    getS(R.string.def_segment_nums)
                } else {
                    it.getSubNum().toString()
                }
            }
        }
        // Highlight text and icon are reset before the conditional fill below, so non-matching
        // items never keep stale values.
        view.gallery_item_highlight_num.text = ""
        view.gallery_item_highlight_icon.setVisible(false)
        // Highlight counts are shown only for videos in the STAR repository type, outside choose
        // mode.
        if (!goAdapter.initProperty.isChooseModel && goAdapter.config.second == IWorkRepository.Type.STAR && d.isVideo()) {
            d.defPlayerSaveData?.let { data ->
                val text = data.highlightList?.filter {
                    data.trimStart <= it && data.trimEnd >= it
                }?.takeIf { it.isNotEmpty() }?.size?.toString() ?: ""
                view.gallery_item_highlight_num.text = text
                view.gallery_item_highlight_icon.setVisible(text.isNotBlank())
            }
        }

        updateIndex(d, position, view)
    }

    // With payloads present, the index is refreshed in addition to whatever the base class does.
    override fun showItem(d: SmartGalleryItemData, pos: Int, view: View, payloads: MutableList<Any>) {
        super.showItem(d, pos, view, payloads)
        if (payloads.isNotEmpty()) {
            updateIndex(d, pos, view)
        }
    }

    // A sortNodeIndex of zero or less means the item has no order and shows empty text.
    private fun updateIndex(d: SmartGalleryItemData, pos: Int, view: View) {
        view.gallery_item_sort.setVisible(!goAdapter.initProperty.isChooseModel && d.isShowSortIndex)
        if (!goAdapter.initProperty.isChooseModel) {
            view.gallery_item_sort_num.text = if (d.sortNodeIndex <= 0) "" else d.sortNodeIndex.toString()
        }
        if (goAdapter.initProperty.isChooseModel) {
            // In choose mode the selected state is derived from sortNodeIndex and overrides
            // whatever the click handler set locally.
            view.gallery_item_choose_num.isSelected = d.sortNodeIndex > 0
            view.gallery_item_choose_num.text = if (d.sortNodeIndex <= 0) "" else d.sortNodeIndex.toString()
        }
    }

}
