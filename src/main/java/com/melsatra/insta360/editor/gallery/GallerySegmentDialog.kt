/*
 * Shows a list of segments in a three-column grid dialog, with one thumbnail per segment loaded
 * through Glide, plus cover, duration, type icon and sort or choose badges. The class acts as a
 * RecyclerView.AdapterDataObserver, so change events from an outer adapter are passed on to the
 * dialog's own grid adapter. It also acts as a GalleryViewModelObserver, which dismisses the
 * dialog on pause, destroy, tab change, fill-in completion and global preview. Glide targets
 * collected while binding are cleared on every dismissal. Build it, set the callbacks, then call
 * show().
 */
package com.melsatra.insta360.editor.gallery

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.collection.ArraySet
import androidx.recyclerview.widget.RecyclerView
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.function.utils.DurationUtils
import com.melsatra.insta360.editor.gallery.part.GalleryViewModelObserver
import com.melsatra.insta360.editor.gallery.part.GoGalleryPartAdapter
import com.melsatra.insta360.editor.gallery.part.item.GalleryUIComponent
import com.melsatra.insta360.editor.smart.choose.data.SegmentGalleryInfo
import com.melsatra.insta360.editor.smart.choose.data.SmartGallerySegmentData
import com.melsatra.insta360.editor.smart.choose.utils.SmartChooseTimeTypeface
import com.melsatra.insta360.editor.smart.choose.view.ProjectNodeDataProxy
import com.melsatra.insta360.editor.utils.dp2px
import com.melsatra.insta360.editor.utils.kotlind.base.KD
import com.melsatra.insta360.editor.utils.kotlind.function.ui.click
import com.melsatra.insta360.editor.utils.kotlind.function.ui.round
import com.melsatra.insta360.editor.utils.kotlind.function.ui.setVisible
import com.melsatra.insta360.editor.utils.kotlind.utils.parseColor
import com.melsatra.insta360.editor.utils.recyclerview.AcrobatAdapter
import com.melsatra.insta360.editor.utils.recyclerview.decoration.DividerGrid
import com.melsatra.insta360.editor.utils.recyclerview.grid
import com.melsatra.insta360.editor.utils.recyclerview.notifyItemChangedSafePayloads
import com.melsatra.insta360.frameworks.export.glide.SimpleGlideExportable
import com.melsatra.insta360.frameworks.log.Logger
import com.melsatra.insta360.frameworks.repository.IWorkRepository
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.ViewTarget
import com.makeramen.roundedimageview.RoundedImageView

/**
 * 分段Dialog
 */
class GallerySegmentDialog constructor(
    context: Context,
    private val goAdapter: GoGalleryPartAdapter? = null,
    private val segmentList: ArrayList<SegmentGalleryInfo>,
    private val originalData: SmartGallerySegmentData,
    private val offset: Point? = null
) : RecyclerView.AdapterDataObserver(), GalleryViewModelObserver {
    private val logger = Logger.getLogger(javaClass)

    /**
     * Set true once an onItemRangeChanged without payload has forced a full refresh, and reset by
     * onChanged. Only the first such range change after each onChanged redraws the grid.
     */
    private var isRefreshIndexed = false

    /**
     * Inflated without a parent, so the layout params of the XML root are not applied; the window
     * size comes from the setLayout call in init.
     */
    private val rootView: View = LayoutInflater.from(context).inflate(R.layout.dialog_gallery_segment_show, null)

    private val dialog: Dialog = Dialog(context)

    /**
     * Holds every Glide target created by showItem, so the dismiss listener can cancel and release
     * those loads through the application-scoped Glide.
     */
    private val controllerLoadTarget: ArraySet<ViewTarget<ImageView, Drawable>> by lazy { ArraySet<ViewTarget<ImageView, Drawable>>() }

    /**
     * Called from the dismiss listener after the Glide targets are cleared, so it runs for every
     * way the dialog closes.
     */
    var onDismissCallback: () -> Unit = {}

    /**
     * Receives the item's thumbnail view and its data; by default it does nothing.
     */
    var onItemClick: (ImageView, SegmentGalleryInfo) -> Unit = { _, _ ->

    }

    init {
        // Android requires window features to be requested before setContentView, so this order
        // must stay.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(rootView)
        dialog.window?.apply {
            attributes?.apply {
                // With an offset, the window sits at the top at y = offset.x with no dimming;
                // without one it is centered and keeps the default dim.
                offset?.let {
                    gravity = Gravity.TOP
                    y = it.x
                    dimAmount = 0f
                } ?: let {
                    gravity = Gravity.CENTER
                }
            }
        }
        // Top inset taken off the height: 0 when the owner is a full-screen FrameworksActivity,
        // otherwise the status bar height.
        val st: Int = (dialog.ownerActivity as? FrameworksActivity)?.takeIf { it.isFullScreen() }?.let { 0 } ?: FrameworksSystemUtils.getStatusBarHeight()
        // Height spans from offset.x to offset.y minus the inset, e.g. offset (200, 1400) and
        // inset 60 give 1140 px; -2 is WRAP_CONTENT.
        val h = offset?.let { it.y - it.x - st } ?: -2
        // -1 is MATCH_PARENT, so the dialog fills the width.
        dialog.window?.setLayout(-1, h)
        // A transparent window lets only the rounded content_layout show.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        offset?.apply {
            // Only the anchored variant lets touches outside the dialog reach the window behind
            // it.
            dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
        }
        initDialog(rootView, dialog)
    }

    fun show() {
        dialog.show()
    }

    /**
     * Wires the close button, the cleanup on dismiss and the grid adapter, whose item binding
     * reads originalData and goAdapter each time it runs.
     */
    private fun initDialog(dialogView: View, dialog: Dialog) {
        dialogView.findViewById<ImageView>(R.id.dialog_gallery_segment_close).click {
            dialog.dismiss()
        }
        // Outside touches never cancel the dialog; only the close button or the observer callbacks
        // dismiss it.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setOnDismissListener {
            controllerLoadTarget.iterator().forEach {
                Glide.with(KD.applicationWrapper()).clear(it)
            }
            controllerLoadTarget.clear()
            onDismissCallback.invoke()
        }
        dialogView.findViewById<LinearLayout>(R.id.content_layout)
            .round(12f, "#ff1a1a1a".parseColor())
        // Three columns with 8 dp dividers, filled from segmentList.
        dialogView.findViewById<RecyclerView>(R.id.dialog_gallery_segment_recycler).let { rc ->
            rc.grid(3)
            rc.addItemDecoration(DividerGrid(dp2px(8f), false))
            rc.adapter = AcrobatAdapter<SegmentGalleryInfo> {
                itemDSL {
                    resId(R.layout.editor_smart_gallery_item_layout)
                    // Full bind: the old bitmap is cleared first so a recycled view does not show
                    // a stale thumbnail, then a load is started whose key includes the position.
                    showItem { d, pos, v ->
                        v.findViewById<RoundedImageView>(R.id.gallery_item_thumb_iv)
                            .setImageBitmap(null)
                        val target = Glide.with(rootView)
                            .load(
                                SimpleGlideExportable(
                                    d.getGlideLoadKey(pos.toString()),
                                    SimpleGlideExportable.IGetMediaParamsCallback { d.getMediaParams() },
                                    SimpleGlideExportable.IGetExportImageParamsCallback { d.getExportParams() }
                                )
                            )
                            .apply(
                                RequestOptions()
                                    .placeholder(R.drawable.loading_and_error_place_holder)
                                    .error(R.drawable.loading_and_error_place_holder)
                            )
                            .into(v.findViewById<RoundedImageView>(R.id.gallery_item_thumb_iv))
                        controllerLoadTarget.add(target)
                        // Items rejected by originalData.editInfo are disabled and covered.
                        val itemEnable = d.isItemEnable(originalData.editInfo)
                        v.isEnabled = itemEnable
                        v.findViewById<View>(R.id.gallery_not_enable_cover).setVisible(itemEnable.not())
                        // Only the item at originalData.curSelectedPos gets the selected cover.
                        v.findViewById<View>(R.id.gallery_selected_cover_view).setVisible(originalData.curSelectedPos == pos)
                        v.findViewById<TextView>(R.id.gallery_item_duration_tv).typeface = SmartChooseTimeTypeface.timeTextTypeface
                        v.findViewById<TextView>(R.id.gallery_item_duration_tv).text = DurationUtils.getShowTime(d.getDuration())
                        v.findViewById<ImageView>(R.id.gallery_item_type_iv).setImageResource(d.imgId)
                        // Star mode is browse mode (not choose mode) with a STAR repository type;
                        // a null goAdapter gives false.
                        val isStarModel = goAdapter?.initProperty?.isChooseModel == false && goAdapter.config.second == IWorkRepository.Type.STAR
                        if (isStarModel) {
                            val s = originalData.defUsefulPlayerSaveData
                            // Counts highlights inside the inclusive trim range, e.g. highlights
                            // [1, 5, 9] with trim 2..9 give "2". No matches gives "" and hides the
                            // icon. The count comes from originalData, so every item shows the
                            // same number.
                            val h = s.highlightList?.filter {
                                it in s.trimStart..s.trimEnd
                            }?.takeIf {
                                it.isNotEmpty()
                            }?.run { this.size.toString() } ?: ""
                            v.findViewById<TextView>(R.id.gallery_item_highlight_num).text = h
                            v.findViewById<ImageView>(R.id.gallery_item_highlight_icon).setVisible(h.isNotBlank())
                        }
                        refreshIndex(v, d)
                    }
                    // Payload binds only refresh the badges, without reloading the thumbnail.
                    showItemPayload { d, _, v, _ ->
                        refreshIndex(v, d)
                    }
                    // The choose toggle is visible only in choose mode; a null goAdapter means
                    // browse mode.
                    onViewCreate { _, view, vh ->
                        val galleryUIComponent = GalleryUIComponent()
                        galleryUIComponent.createView(vh)
                        view.findViewById<FrameLayout>(R.id.gallery_item_choose_layout)
                            .setVisible(goAdapter?.initProperty?.isChooseModel ?: false)
                        // 点击切换选中状态
                        view.findViewById<FrameLayout>(R.id.gallery_item_choose_layout).click {
                            // Selecting is blocked when isEnableChoose is false, but deselecting
                            // always works; a null goAdapter counts as enabled.
                            if (!(view.findViewById<TextView>(R.id.gallery_item_choose_num).isSelected)
                                && !(goAdapter?.initProperty?.isEnableChoose ?: true)
                            ) {
                                return@click
                            }
                            // The adapter position is -1 while the holder is detached or being
                            // removed.
                            if (vh.adapterPosition < 0) {
                                return@click
                            }
                            // Flips the selected state and clears the number when the item is
                            // deselected. The new number comes later from refreshIndex, through
                            // sortNodeIndex. The change is reported with the item taken from
                            // originalData.list at the same position.
                            view.findViewById<TextView>(R.id.gallery_item_choose_num).isSelected =
                                !(view.findViewById<TextView>(R.id.gallery_item_choose_num).isSelected)
                            if (!view.findViewById<TextView>(R.id.gallery_item_choose_num).isSelected) {
                                view.findViewById<TextView>(R.id.gallery_item_choose_num).text = ""
                            }
                            (originalData.list.getOrNull(vh.adapterPosition))?.let { d ->
                                goAdapter?.onChooseSelectedChanged?.invoke(
                                    vh.adapterPosition,
                                    view.findViewById<TextView>(R.id.gallery_item_choose_num).isSelected,
                                    d
                                )
                            }
                        }
                    }
                    // A tap anywhere on the item passes its thumbnail view to onItemClick, for
                    // example as a transition source.
                    onClick { d, vh ->
                        onItemClick.invoke(
                            vh.itemView.findViewById<RoundedImageView>(R.id.gallery_item_thumb_iv),
                            d
                        )
                    }
                }
            }.setData(segmentList)
        }

    }

    /**
     * In browse mode the sort badge shows sortNodeIndex when isShowSortIndex is set. In choose
     * mode a positive index selects the toggle and shows it, e.g. 3 shows "3", while 0 leaves it
     * unselected and blank.
     */
    @SuppressLint("SetTextI18n")
    private fun refreshIndex(v: View, d: SegmentGalleryInfo) {
        val chooseModel = goAdapter?.initProperty?.isChooseModel ?: false
        v.findViewById<FrameLayout>(R.id.gallery_item_sort).setVisible(chooseModel.not() && d.isShowSortIndex)
        if (chooseModel.not()) {
            v.findViewById<TextView>(R.id.gallery_item_sort_num).text = d.sortNodeIndex.toString()
        }
        if (chooseModel) {
            val tvChooseNum = v.findViewById<TextView>(R.id.gallery_item_choose_num)
            tvChooseNum.isSelected = d.sortNodeIndex > 0
            if (tvChooseNum.isSelected) {
                tvChooseNum.text = if (d.sortNodeIndex > 0) d.sortNodeIndex.toString() else ""
            } else {
                tvChooseNum.text = ""
            }
        }
    }

    /**
     * A full change from the outer adapter redraws the whole grid and re-arms the one-shot range
     * refresh.
     */
    override fun onChanged() {
        super.onChanged()
        logger.d("onChanged")
        rootView.findViewById<RecyclerView>(R.id.dialog_gallery_segment_recycler)?.apply {
            if (this.adapter != null) {
                this.adapter!!.notifyDataSetChanged()
            }
        }
        isRefreshIndexed = false
    }

    /**
     * Repeated range changes without payload do only one full refresh until the next onChanged.
     */
    override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
        super.onItemRangeChanged(positionStart, itemCount)
        if (isRefreshIndexed.not()) {
            logger.d("onItemRangeChanged")
            rootView.findViewById<RecyclerView>(R.id.dialog_gallery_segment_recycler)?.apply {
                if (this.adapter != null) {
                    this.adapter!!.notifyDataSetChanged()
                }
            }
            isRefreshIndexed = true
        }
    }

    /**
     * Expects a Pair of SmartGallerySegmentData and an Iterable of positions, and acts only when
     * the iWork name matches this dialog's data. Positions are deduplicated and sent with payload
     * 1, so only the badges rebind, e.g. [2, 2, 5] notifies 2 and 5.
     */
    override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) {
        (payload as? Pair<*, *>)?.apply {
            if ((this.first as? SmartGallerySegmentData)?.iWork?.name == originalData.iWork.name) {
                @Suppress("UNCHECKED_CAST")
                val positions = this.second as Iterable<Int>
                rootView.findViewById<RecyclerView>(R.id.dialog_gallery_segment_recycler)?.apply {
                    if (this.adapter != null) {
                        this.adapter!!.notifyItemChangedSafePayloads(
                            *positions.toMutableSet().map {
                                Pair(it, 1)
                            }.toTypedArray()
                        )
                    }
                }
            }
        }
    }

    /**
     * Returns early on a null proxy or null projectNodeData. Otherwise the dialog is dismissed
     * when no item in originalData.list belongs to the selected proxy's data.
     */
    override fun onFillContentItemSelected(dataProxy: ProjectNodeDataProxy?) {
        super.onFillContentItemSelected(dataProxy)
        dataProxy ?: kotlin.run { return }
        dataProxy.projectNodeData ?: kotlin.run { return }
        val selected = originalData.list.firstOrNull {
            it.belongToOther(dataProxy.originalData as? SegmentGalleryInfo)
        }
        if (selected == null) {
            dialog.dismiss()
        }
    }

    /**
     * Pausing, destroying, finishing the fill-in, the global preview and any tab change all close
     * the dialog, which runs the same cleanup through the dismiss listener.
     */
    override fun onPause() {
        super.onPause()
        dialog.dismiss()
    }

    override fun onDestroy() {
        super.onDestroy()
        dialog.dismiss()
    }

    override fun onFillInComplete() {
        dialog.dismiss()
    }

    override fun responseGlobalPreview() {
        dialog.dismiss()
    }

    override fun onTabSelected(pos: Int) {
        super.onTabSelected(pos)
        dialog.dismiss()
    }
}
