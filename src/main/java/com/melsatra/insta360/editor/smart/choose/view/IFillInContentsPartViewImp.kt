/*
 * Drives a horizontal strip of template slots that the user fills with media, followed by a
 * preview button at its tail. SmartFillInContentsPresenter holds the slot list and applies each
 * fill, while ContentsPartAdapter tracks which slot is selected; this class keeps the two in step
 * and reports to IMediatorView. Every update goes into the presenter first. The completion state
 * is then pushed to the mediator and the tail button, and a cloned slot list is handed to
 * onDataChanged. updateContent ignores slot indices outside the adapter's current item count.
 */
package com.melsatra.insta360.editor.smart.choose.view

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.view.View
import android.widget.TextView

import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView

import com.melsatra.arvbmg.aieditor.SegmentInfo
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.model.data.ProjectNodeData
import com.melsatra.insta360.editor.smart.choose.data.MediaTemplate
import com.melsatra.insta360.editor.smart.choose.data.SmartAIEditorItemData
import com.melsatra.insta360.editor.smart.choose.data.SmartGalleryItemData
import com.melsatra.insta360.editor.smart.choose.data.genProjectNodeData
import com.melsatra.insta360.editor.smart.choose.presenter.SmartFillInContentsPresenter
import com.melsatra.insta360.editor.utils.dp2px
import com.melsatra.insta360.editor.utils.getResColor
import com.melsatra.insta360.editor.utils.getResDimens
import com.melsatra.insta360.editor.utils.getScreenWidth
import com.melsatra.insta360.editor.utils.kotlind.base.KD
import com.melsatra.insta360.editor.utils.kotlind.function.ui.roundDrawable
import com.melsatra.insta360.editor.utils.kotlind.function.ui.tintSelected
import com.melsatra.insta360.editor.utils.kotlind.function.ui.selectTextColor
import com.melsatra.insta360.editor.utils.kotlind.function.ui.click
import com.melsatra.insta360.editor.utils.kotlind.function.ui.curRectLocation
import com.melsatra.insta360.editor.utils.kotlind.utils.parseColor
import com.melsatra.insta360.editor.utils.kotlind.utils.s
import com.melsatra.insta360.editor.utils.recyclerview.linearHor
import com.melsatra.insta360.editor.utils.recyclerview.tryClosetItemAnim
import com.melsatra.insta360.editor.utils.recyclerview.bindHorTailView
import com.melsatra.insta360.editor.utils.recyclerview.smoothToScrollCenter
import com.melsatra.insta360.editor.utils.recyclerview.notifyItemChangedSafe
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils
import kotlin.math.abs

/**
 * 模板填充内容 View层
 */
class IFillInContentsPartViewImp(
    private val view: View,
    lifecycle: Lifecycle,
    private val mIMediatorView: IMediatorView,
    private val onPreviewClick: () -> Unit = {},
    private val onDataChanged: (ArrayList<ProjectNodeDataProxy>) -> Unit
) : IFillInContentsPartView {

    private val contentsRv: RecyclerView =
        view.findViewById(R.id.fill_in_contents_rv)

    private val contentsAdapter: ContentsPartAdapter

    // Decoded once and reused by onDrawOver as the arrow drawn after each item except the last.
    private var itemDecorBitmap: Bitmap =
        BitmapFactory.decodeResource(
            KD.applicationWrapper().resources,
            R.drawable.editor_smart_choose_file_contents_item_next_ic
        )
    // Gap placed on each side of the arrow. With a 24 px arrow and an 8 px gap, itemDecorWidth
    // comes to 24 + 8 * 2 = 40 px.
    private val itemGapDimen = getResDimens(R.dimen.editor_smart_choose_file_contents_gap)

    //箭头装饰所占宽度
    private val itemDecorWidth = (itemDecorBitmap.width + itemGapDimen * 2).toInt()

    private val fillInPresenter: SmartFillInContentsPresenter =
        SmartFillInContentsPresenter()

    init {
        // The adapter is built before being attached below. The item-selected listener is set
        // after the decorations, and the tail button is set up last.
        contentsAdapter = ContentsPartAdapter(lifecycle)

        contentsRv.linearHor()
        contentsRv.tryClosetItemAnim()
        contentsRv.adapter = contentsAdapter

        // The screen width is halved for the outer insets, so the first and last items can be
        // scrolled to the screen centre.
        val screenSize = FrameworksSystemUtils.getScreenSize()
        val screenPoint = Point(screenSize[0], screenSize[1])

        contentsRv.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                val currentIndex = parent.getChildAdapterPosition(view)
                // The first item gets half a screen of left inset and arrow space on its right. On
                // a 1080 px screen that is 540 px on the left. A lone item takes this branch too.
                if (currentIndex == 0) {
                    outRect.set(screenPoint.x / 2, 0, itemDecorWidth, 0)
                } else {
                    // itemCount is null when no adapter is attached, and outRect is then left
                    // unchanged.
                    val lastIndex = parent.adapter?.itemCount
                    lastIndex?.let {
                        if (currentIndex == it - 1) {
                            // The last item draws no arrow, so instead of arrow space it gets half
                            // a screen of right inset.
                            outRect.set(0, 0, screenPoint.x / 2, 0)
                        } else {
                            outRect.set(0, 0, itemDecorWidth, 0)
                        }
                    }
                }
            }

            override fun onDrawOver(
                c: Canvas,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.onDrawOver(c, parent, state)
                val childCount = parent.childCount
                if (childCount > 0) {
                    // Each arrow sits inside its item's right inset, one gap past the child's
                    // right edge, and is centred vertically. For a 100 px tall child and a 24 px
                    // arrow, it is drawn at top + 38.
                    for (i in 0 until childCount) {
                        val childView = parent.getChildAt(i)
                        val currentIndex = parent.getChildAdapterPosition(childView)
                        //最后一个不绘制箭头
                        if (currentIndex != (parent.layoutManager?.itemCount ?: 0) - 1) {
                            c.drawBitmap(
                                itemDecorBitmap,
                                childView.right + itemGapDimen.toFloat(),
                                childView.top + (childView.height - itemDecorBitmap.height) * 0.5f,
                                null
                            )
                        }
                    }
                }
            }
        })

        contentsAdapter.setItemSelectedListener(object :
            ContentsPartAdapter.ItemSelectedListener {
            override fun onItemSelectedBefore() { //选中之前
                mIMediatorView.dealFillInItemSelectedBefore()
            }

            override fun onItemSelected(
                position: Int,
                projectNodeDataProxy: ProjectNodeDataProxy?
            ) {
                // The chosen item is centred before the mediator hears of it. The proxy passed on
                // may be null.
                contentsRv.smoothToScrollCenter(position)
                mIMediatorView.dealFillInItemSelected(projectNodeDataProxy, position)
            }
        })


        initTailPreviewButton()
    }

    private fun initTailPreviewButton() {
        //自定义尾巴view
        val tailView =
            view.findViewById<TextView>(R.id.fill_in_contents_tail)
        // The button's selected state is set by updateContent from the presenter's
        // contentIsNotEmpty. The click below only previews while it is selected.
        tailView.selectTextColor(
            "#4DFFFFFF".parseColor(),
            Color.BLACK
        )
        tailView.background = 4f.dp2px()
            .roundDrawable()
            .tintSelected(
                "#303033".parseColor(),
                getResColor(R.color.dash_board_item_color_a)
            )
        tailView.text = R.string.preview.s
        tailView.click {
            if (tailView.isSelected) {
                onPreviewClick()
            }
        }

        contentsRv.bindHorTailView(tailView, 35f.dp2px())
    }

    // Loads the template into the presenter and shows the presenter's slot list. It then selects
    // slot 0 with the same true flag that jumpToNoFillInItem uses.
    override fun updateMediaTemplate(mediaTemplate: MediaTemplate) {
        fillInPresenter.updateMediaTemplate(mediaTemplate)
        contentsAdapter.setData(
            fillInPresenter.getProjectNodeDataProxyList()
        )
        contentsAdapter.updateSelectedPosition(0, true)
    }

    // Returns an empty string when no slot is selected or the slot has no tips.
    override val tipsText: String get() {
        return contentsAdapter.getSelectedData()?.tips ?: ""

    }

    // Fills the currently selected slot. The jump runs only if the presenter reports a change and
    // the adapter is not in the middle of a selection.
    override fun updateContent(
        projectNodeData: ProjectNodeData?,
        segmentList: ArrayList<SegmentInfo>,
        needJump: Boolean
    ) {
        updateContent(
            projectNodeData, segmentList, contentsAdapter.getSelectedPosition()
        ) {
            if (needJump && !contentsAdapter.isInSelecting()) //如果不在选择状态滑到没填充内容的item
                jumpToNoFillInItem()
        }
    }

    private fun updateContent(
        projectNodeData: ProjectNodeData?,
        segmentList: ArrayList<SegmentInfo>,
        index: Int,
        itemChanged: () -> Unit = {}
    ) {
        // An out-of-range index returns before the mediator or the tail button are touched.
        if (index < 0 || index >= contentsAdapter.itemCount)
            return

        var updateOcc: Boolean? = null

        // With null data only the selection moves. The presenter is not updated, so updateOcc
        // stays null and itemChanged is not called.
        if (projectNodeData == null) {
            contentsAdapter.updateSelectedPosition(index, false)
        } else {
            updateOcc = fillInPresenter
                .update(
                    index,
                    projectNodeData,
                    segmentList
                )
        }

        // Completion is recomputed on every in-range call, including the null-data case.
        val contentIsNotEmpty = fillInPresenter.contentIsNotEmpty()
        mIMediatorView.dealFillInComplete(contentIsNotEmpty)
        view.findViewById<TextView>(R.id.fill_in_contents_tail)
            .isSelected = contentIsNotEmpty

        val projectNodeDataProxyList = fillInPresenter.getProjectNodeDataProxyList()
        // ArrayList.clone is shallow. The receiver gets its own list, but the proxies inside it
        // are the presenter's own objects.
        @Suppress("UNCHECKED_CAST")
        onDataChanged(projectNodeDataProxyList.clone() as ArrayList<ProjectNodeDataProxy>)

        // The slot is reselected and the callback runs only when the presenter's update returned
        // true.
        if (updateOcc == true) {
            contentsAdapter.updateSelectedPosition(index, false)
            itemChanged()
        }
    }

    override fun unLockContent(projectNodeData: ProjectNodeData) {
        // Acts on the adapter's selected slot, then redraws every item.
        selectedContent?.unLock()
        contentsAdapter.notifyDataSetChanged()
    }

    override fun lockContent(projectNodeData: ProjectNodeData) {
        selectedContent?.lock()
        contentsAdapter.notifyDataSetChanged()
    }

    override val selectedContent get() = contentsAdapter.getSelectedData()

    override val projectData get() = fillInPresenter.getMergeProjectData()

    override val projectDataProxy get() = fillInPresenter.getProjectDataProxy()

    // The view is the selected item's thumb_iv. It is null when that position is not currently
    // laid out by the layout manager.
    override val currentSelection: Pair<Int, View?> get() {
        return Pair(
            contentsAdapter.getSelectedPosition(),
            contentsRv
                .layoutManager
                ?.findViewByPosition(contentsAdapter.getSelectedPosition())
                ?.findViewById<View>(R.id.thumb_iv)
        )
    }

    override fun jumpToNoFillInItem() {
        val positionContentIsEmpty = fillInPresenter.getPositionContentIsEmpty()
        // -1 means every slot has content, and the selection is left as it is.
        if (positionContentIsEmpty != -1)
            contentsAdapter.updateSelectedPosition(positionContentIsEmpty, true)
    }

    override fun setShieldSelection(shield: Boolean) {
        contentsAdapter.setShieldSelection(shield)
    }

    override fun scrollTo(index: Int) {
        // Posted so the scroll runs after any pending layout pass.
        contentsRv.post { contentsRv.smoothToScrollCenter(index) }
    }

    override fun adjustCurrentSelectView(afterAdjust: (View?) -> Unit) {
        val second = currentSelection.second
        // The centred left edge of the thumb is (screenWidth - thumbWidth) / 2. On a 1080 px
        // screen with a 200 px thumb, that is 440 px, so a thumb whose left edge is at 450 px is
        // within 20 px and the callback runs at once.
        if (second != null && abs(
                (getScreenWidth() - second.curRectLocation.right + second.curRectLocation.left) / 2
                        - second.curRectLocation.left
            ) < 20
        ) {
            afterAdjust(currentSelection.second)
            return
        }
        // Otherwise the selected item is scrolled to the centre, and the view is read again 350 ms
        // later. It can be null at that point if the item is not laid out.
        contentsRv.smoothToScrollCenter(contentsAdapter.getSelectedPosition())
        contentsRv.postDelayed({
            afterAdjust(currentSelection.second)
        }, 350)
    }

    //更新模板填充
    override fun updateFillInData() {
        // Any slot whose iWork is present but no longer valid is reset, and only that item is
        // redrawn.
        fillInPresenter.getProjectNodeDataProxyList().forEachIndexed { index, projectNodeDataProxy ->
            val projectNodeData = projectNodeDataProxy.projectNodeData

            if (projectNodeData != null) {
                val iWork = projectNodeData.iWork
                if (iWork != null && !iWork.isValid) {
                    projectNodeDataProxy.reset()
                    contentsAdapter.notifyItemChangedSafe(index)
                }
            }
        }
    }

    override fun autoFillContent(
        items: ArrayList<SmartAIEditorItemData>,
        finished: () -> Unit
    ) {
        // Counts only scheduled tasks, so unlocked slots run 500 ms apart in index order. With
        // slots 0 and 2 unlocked, they fill at 0 ms and 500 ms.
        var delay = 0L

        //查找最后一个未锁定的Project Node
        val projectNodeList = fillInPresenter.getProjectNodeDataProxyList()

        var lastIndex = -1
        // Walks backwards over the nodes that have an item to find the last unlocked one. After
        // previous() returns an element,
        // nextIndex() is that element's own index: with 4 nodes where only index 3 is locked, it
        // stops at index 2, so lastIndex is 2. It stays -1 when none of those nodes is unlocked.
        val listIterator = projectNodeList.listIterator(minOf(projectNodeList.size, items.size))
        while (listIterator.hasPrevious()) {
            if (!listIterator.previous().isLock) {
                lastIndex = listIterator.nextIndex()
                break
            }
        }

        // Items pair with slots by index. Locked slots and items beyond the slot list are skipped.
        items.forEachIndexed { index, smartAIEditorItemData ->
            val projectNodeDataProxy = projectNodeList.getOrNull(index)
            if (projectNodeDataProxy != null && !projectNodeDataProxy.isLock) {
                view.postDelayed({
                    val projectNodeData = projectNodeDataProxy.genProjectNodeData(
                        (smartAIEditorItemData as SmartGalleryItemData)
                    )
                    updateContent(
                        projectNodeData,
                        arrayListOf(smartAIEditorItemData.segmentInfo),
                        index
                    )
                    scrollTo(index)
                    // lastIndex is the highest unlocked paired index, and delays grow with index.
                    // Its task therefore runs after every other fill, which makes it the place to
                    // call finished.
                    if (index == lastIndex) {
                        scrollTo(items.lastIndex)
                        // Selection moves to the last item's index, and the gallery status is
                        // refreshed with the last slot in the list.
                        contentsAdapter.updateSelectedPosition(items.lastIndex, false)
                        projectNodeList.lastOrNull()?.let {
                            mIMediatorView.refreshGalleryItemStatus(
                                it,
                                items.lastIndex
                            )
                        }
                        finished()
                    }
                }, 500 * delay)
                delay++
            }
        }

        // Nothing was scheduled, so finished is called at once.
        if (lastIndex == -1) {
            finished()
        }

    }
}
