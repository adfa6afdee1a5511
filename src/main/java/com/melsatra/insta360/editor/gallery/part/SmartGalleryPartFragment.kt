/*
 * Shows one gallery of works, picked by a location and type pair, as a three-column grid with
 * sticky group headers and an empty-state view. GalleryViewModel publishes lists through liveData,
 * and the observer hands each list to GoGalleryPartAdapter. The lifecycle drives the view model:
 * load on every resume, onPause on pause, onDestroy when the view is destroyed. Selection updates
 * asked for while a load runs wait in afterDataSet until the next list is set. Callbacks to the
 * host go through a PartFragmentObserver, filled once by the constructor's lambda.
 */
package com.melsatra.insta360.editor.gallery.part

import android.content.Context
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.text.TextPaint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.CallSuper
import androidx.collection.ArrayMap
import androidx.collection.ArraySet
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.gallery.GallerySegmentDialog
import com.melsatra.insta360.editor.gallery.PartFragmentObserver
import com.melsatra.insta360.editor.smart.choose.data.SegmentGalleryInfo
import com.melsatra.insta360.editor.smart.choose.data.SegmentKey
import com.melsatra.insta360.editor.smart.choose.data.SmartGalleryItemData
import com.melsatra.insta360.editor.smart.choose.data.SmartGallerySegmentData
import com.melsatra.insta360.editor.smart.choose.view.ProjectNodeDataProxy
import com.melsatra.insta360.editor.utils.dp2px
import com.melsatra.insta360.editor.utils.getResDimens
import com.melsatra.insta360.editor.utils.kotlind.function.ui.click
import com.melsatra.insta360.editor.utils.kotlind.function.ui.setVisible
import com.melsatra.insta360.editor.utils.kotlind.utils.getS
import com.melsatra.insta360.editor.utils.kotlind.utils.isNotReady
import com.melsatra.insta360.editor.utils.recyclerview.grid
import com.melsatra.insta360.editor.utils.recyclerview.notifyItemChangedSafe
import com.melsatra.insta360.editor.utils.recyclerview.smoothScrollToPositionSafe
import com.melsatra.insta360.editor.utils.recyclerview.tryClosetItemAnim
import com.melsatra.insta360.editor.utils.recyclerview.decoration.StickyHeaderDecor
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
import com.melsatra.insta360.frameworks.log.Logger
import com.melsatra.insta360.frameworks.repository.IWorkRepository
import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment

/**
 * 资源管理的 part Fragment
 */
class SmartGalleryPartFragment @JvmOverloads constructor(
    val config: Pair<IWorkRepository.Location, IWorkRepository.Type> =
        IWorkRepository.Location.ALL to IWorkRepository.Type.REMAIN,
    private val initProperty: GalleryInitProperty = GalleryInitProperty(),
    partObserver: PartFragmentObserver.() -> Unit = {}
) : FrameworksFragment() {


    // Filled once by the init block. The adapter gets onChooseWorkSelectedChanged as its value
    // when initRecyclerView runs, while partItemClickCallback is read again on each click.
    private val part = PartFragmentObserver()

    // Invoked after every list passed to the adapter; updateSelection also uses it as a one-shot
    // slot for a deferred update.
    var afterDataSet: (() -> Unit)? = null
    private val logger = Logger.getLogger(this.javaClass)


    // The factory is used only when this fragment's store has no GalleryViewModel yet, so config
    // and initProperty reach the view model only on first creation.
    internal val galleryViewModel: GalleryViewModel by lazy {
        ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return GalleryViewModel(config, initProperty) as T
            }
        }).get(GalleryViewModel::class.java)
    }

    // Runs after part is initialised, because property initialisers and init blocks run in
    // declaration order.
    init {
        partObserver.invoke(part)
    }

    @CallSuper
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // The empty text set here is a placeholder; initEmptyView overwrites both text and icon in
        // onViewCreated.
        return inflater.inflate(
            R.layout.editor_fragment_smart_gallery_part, container, false
        ).apply {
            findViewById<TextView>(R.id.gallery_empty_tv).text =
                FrameworksStringUtils.getInstance().getString(R.string.editor_smart_gallery_empty_str)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run before the observer is registered: galleryAdapter() reads the adapter set here,
        // and without it setData would be skipped by the null-safe call.
        initRecyclerView()
        initEmptyView()
        galleryViewModel.liveData.observe(viewLifecycleOwner, Observer {
            if (isNotReady()) {
                return@Observer
            }
            logger.d("data ready gallery time:" + System.currentTimeMillis())
            // setData runs before afterDataSet, so a deferred selection update looks up positions
            // in the new list.
            galleryAdapter()?.setData(it)
            afterDataSet?.invoke()
            // The empty view is shown only for a zero-size list and hidden again by the next
            // non-empty one.
            setEmptyViewVisible(it.size == 0)
        })

        logger.d("onViewCreated config :${config.first.name} and ${config.second.name}")
    }

    private fun initEmptyView() {
        // Two-level lookup, first by location and then by type, with a default icon and text. For
        // example, (ALL, STAR) with no configured entry gives ic_editor_no_content with
        // gallery_no_collection, and any other type without an entry gives gallery_no_content.
        val resPair = initProperty.galleryEmptyStatusConfig.getOrDefault(
            config.first,
            ArrayMap()
        ).getOrDefault(
            config.second,
            R.drawable.ic_editor_no_content to if (config.second == IWorkRepository.Type.STAR) R.string.gallery_no_collection else R.string.gallery_no_content
        )

        requireView().findViewById<TextView>(R.id.gallery_empty_tv).text = getS(resPair.second)
        requireView().findViewById<TextView>(R.id.gallery_empty_tv)
            .setCompoundDrawablesWithIntrinsicBounds(0, resPair.first, 0, 0)
    }

    override fun onStart() {
        super.onStart()
        logger.d("onStart config :${config.first.name} and ${config.second.name}")
    }

    override fun onResume() {
        super.onResume()
        logger.d("onResume config :${config.first.name} and ${config.second.name}")
        // Called on every resume, not only the first, so returning to the screen reloads the
        // gallery.
        galleryViewModel.load()
    }

    override fun onPause() {
        super.onPause()
        logger.d("onPause config :${config.first.name} and ${config.second.name}")
        galleryViewModel.onPause()
    }

    private fun setEmptyViewVisible(visible: Boolean) {
        requireView().findViewById<FrameLayout>(R.id.gallery_empty_container).setVisible(visible)
    }

    fun updateSelection(dataProxy: ProjectNodeDataProxy?, isNeedScroll: Boolean = false) {
        val updateFun: () -> Unit = {
            galleryAdapter()?.let {
                // The old position is read before updateSelectPosition changes it, so both the
                // previously selected row and the new one are redrawn.
                val lastPos = it.selectedPosition
                val newPos = it.getSelectPositionByIWork(dataProxy)
                it.updateSelectPosition(newPos)
                it.notifyItemChangedSafe(lastPos, newPos)
                if (isNeedScroll) {
                    scrollToPos(newPos)
                }
            }
        }

        // While loading, the update is parked in afterDataSet and runs after the next setData.
        // There is one slot, so a later call replaces an earlier pending one. The slot is
        // cleared when the stored update runs, so it runs once.
        if (galleryViewModel.isLoading) {
            afterDataSet = {
                afterDataSet = null
                updateFun.invoke()
            }
        } else {
            updateFun.invoke()
        }
    }

    fun scrollToPos(pos: Int) {
        requireView().findViewById<RecyclerView>(R.id.gallery_recycler_view)
            .smoothScrollToPositionSafe(pos)
    }

    fun onFillContentItemSelected(dataProxy: ProjectNodeDataProxy?) {
        galleryViewModel.onFillContentItemSelected(dataProxy)
    }


    private fun initRecyclerView() {

        // 吞掉点击，避免点击穿透到下层的 view
        requireView().findViewById<View>(R.id.gallery_faker_click_view).click { }

        // This adapter is what galleryAdapter() later returns, because it is the one installed on
        // the RecyclerView below.
        val mAdapter = GoGalleryPartAdapter(config, initProperty, this@SmartGalleryPartFragment)
        mAdapter.onChooseSelectedChanged = part.onChooseWorkSelectedChanged


        requireView().findViewById<RecyclerView>(R.id.gallery_recycler_view).adapter = mAdapter
        requireView().findViewById<RecyclerView>(R.id.gallery_recycler_view).tryClosetItemAnim()
        requireView().findViewById<RecyclerView>(R.id.gallery_recycler_view).grid(3)


        // Each header's label comes from the adapter's group info for that position. The header is
        // filled black across its bounds, and white 12dp text is drawn 20dp from the left, with
        // its baseline placed so the text's descent ends 8dp above the bottom.
        requireView().findViewById<RecyclerView>(R.id.gallery_recycler_view)
            .addItemDecoration(
                StickyHeaderDecor(
                    requireView().findViewById<RecyclerView>(R.id.gallery_recycler_view),
                    {
                        mAdapter.getGroupInfo(it)
                    },
                    dp2px(8f),
                    true,
                    getResDimens(R.dimen.editor_choose_file_sticker_header_h).toInt(),
                    { canvas, groupInfo, left, top, right, bottom ->
                        val centerRect = Rect(left, top, right, bottom)
                        // The paints are created on every header draw. For example, with bottom =
                        // 120, dp2px(8f) = 24 and descent = 6, the baseline is at y = 90.
                        val bgPaint = Paint().apply {
                            color = 0xFF000000.toInt()
                            style = Paint.Style.FILL
                        }
                        canvas.drawRect(centerRect, bgPaint)
                        val textPaint = TextPaint(TextPaint.ANTI_ALIAS_FLAG).apply {
                            color = 0xFFFFFFFF.toInt()
                            textSize = dp2px(12f).toFloat()
                        }
                        canvas.drawText(
                            groupInfo.data,
                            dp2px(20f).toFloat(),
                            bottom - dp2px(8f) - textPaint.fontMetrics.descent,
                            textPaint
                        )
                    }
                )
            )

        requireView().findViewById<RecyclerView>(R.id.gallery_recycler_view)
            .addItemDecoration(NoMoreDecor { position ->
                val item = mAdapter.getGroupInfo(position)
                // Only items in the last group are considered, and of those only the ones in the
                // final row for the current layout manager. Every other position reports false.
                if (item.data == mAdapter.lastGroupInfo?.data) {
                    item.isLastRow(requireView().findViewById<RecyclerView>(R.id.gallery_recycler_view).layoutManager)
                } else {
                    false
                }
            })


        //选择
        mAdapter.onItemSelectedCallback { view, work ->
            part.partItemClickCallback?.invoke(view, work, config)
        }

        // Does nothing when the fragment has no context, so no dialog is shown while detached.
        mAdapter.onSegmentItemClickCallback = { data ->
            context?.let { showSegmentDialog(it, data, mAdapter) }
        }
    }


    private fun showSegmentDialog(
        context: Context,
        segmentData: SmartGallerySegmentData,
        galleryPartAdapter: GoGalleryPartAdapter
    ) {

        // Outside choose mode on the STAR type, only segments whose key comes at or before
        // CAMERAFACE in enum declaration order are kept. In every other case the full list is
        // passed on.
        val segmentList = if (!initProperty.isChooseModel && config.second == IWorkRepository.Type.STAR) {
            segmentData.list.filter {
                it.key.ordinal <= SegmentKey.CAMERAFACE.ordinal
            }
        } else {
            segmentData.list
        }

        GallerySegmentDialog(
            context,
            galleryPartAdapter,
            segmentList as ArrayList<SegmentGalleryInfo>,
            segmentData,
            initProperty.gallerySegmentDialogOffset?.invoke()
        ).apply {
            onItemClick = { view, work ->
                part.partItemClickCallback?.invoke(view, work, config)
            }
            // The dialog follows both adapter changes and view model events while it is open.
            galleryPartAdapter.registerAdapterDataObserver(this)
            galleryViewModel.addViewModelObservers(this)
            // Unregisters from both sources on dismiss, so a closed dialog receives no further
            // updates.
            onDismissCallback = {
                galleryViewModel.removeViewModelObserver(this)
                galleryPartAdapter.unregisterAdapterDataObserver(this)
            }
            show()
        }

    }

    internal fun galleryAdapter(): GoGalleryPartAdapter? {
        // requireView throws if the view is already destroyed, so callers must only use this while
        // the view exists.
        return requireView().findViewById<RecyclerView>(R.id.gallery_recycler_view).adapter as GoGalleryPartAdapter?
    }


    fun reload() {
        galleryViewModel.reload()
    }

    // 填充好的宫格图
    fun updateSortIndex(list: ArrayList<ProjectNodeDataProxy>) {
        // onFillInComplete is called only when no entry has a null projectNodeData. An empty list
        // therefore also counts as complete.
        list.find {
            it.projectNodeData == null
        } ?: kotlin.run {
            galleryViewModel.onFillInComplete()
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
        logger.d("onDestroyView config :${config.first.name} and ${config.second.name}")
        // Tied to the view's lifetime rather than the fragment's, so the view model is told to
        // clean up each time the view is torn down.
        galleryViewModel.onDestroy()
    }


    fun responseGlobalPreview() {
        galleryViewModel.responseGlobalPreview()
    }

    fun onSelectedWorksChanged(
        clone: ArrayList<SmartGalleryItemData>,
        removedWorks: ArraySet<SmartGalleryItemData>
    ) {
        // Has no effect when the RecyclerView has no adapter.
        galleryAdapter()?.onSelectedWorksChanged(clone, removedWorks)
    }

    fun onTabSelected(position: Int) {
        galleryViewModel.onTabSelected(position)
    }

}
