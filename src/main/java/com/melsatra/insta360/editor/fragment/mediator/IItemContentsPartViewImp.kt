/*
 * Drives the editor's horizontal clip strip, where adapter position 0 is a header and clip data
 * index i sits at adapter position i + 1; scrollTo and enterDragMode apply that offset. Clicks the
 * adapter reports go to the mediator with their data index and click type. Dragging starts only
 * through enterDragMode, reports each swap to the mediator before the adapter moves the item, and
 * calls exitItemExchange when the item is let go. The snap view centres items and is moved by
 * setData and scrollTo.
 */
package com.melsatra.insta360.editor.fragment.mediator

import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.fragment.adapter.ClickDataOptionType
import com.melsatra.insta360.editor.fragment.adapter.EditorFragmentContentAdapter
import com.melsatra.insta360.editor.fragment.view.IItemContentsPartView
import com.melsatra.insta360.editor.fragment.view.IProjectEditorMediatorView
import com.melsatra.insta360.editor.model.data.ProjectData
import com.melsatra.insta360.editor.model.data.ProjectNodeData
import com.melsatra.insta360.editor.widget.snap.Insta360ProjectItemSnapView
import com.melsatra.insta360.editor.widget.snap.Insta360ProjectItemState
import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment

/**
 * The project's clip strip: a horizontal list of the clips with a header, tap/long-press
 * selection reported to the mediator, and drag to reorder.
 */
class IItemContentsPartViewImp(
    fragment: FrameworksFragment,
    private val mediator: IProjectEditorMediatorView,
    view: View
) : IItemContentsPartView {

    /**
     * Callback the adapter uses to report a click on a clip with its data index and the kind of
     * click.
     */
    interface ContentItemClickListener {
        fun onItemClick(dataIndex: Int, type: ClickDataOptionType)
    }

    private val mRecyclerView: RecyclerView = view.findViewById(R.id.recycler_view)
    private val mAdapter = EditorFragmentContentAdapter(fragment.lifecycle)
    private val mSnapView = Insta360ProjectItemSnapView()
    /**
     * While true, setData re-centres the strip on the selected item after each data update;
     * setDelayCenterEnable switches that off.
     */
    private var mDelayCenterEnable = true
    /**
     * Drag flags allow left and right moves only; the swipe flags are 0, so no swipe starts and
     * onSwiped stays empty.
     */
    private val mTouchHelper = ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(
        ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, 0
    ) {
        // Long-press drag is off, so a drag begins only when enterDragMode calls startDrag.
        override fun isLongPressDragEnabled() = false

        // Returning false refuses the move; adapterPosition is -1 for a holder with no position,
        // which the same check refuses.
        override fun onMove(rv: RecyclerView, from: RecyclerView.ViewHolder, to: RecyclerView.ViewHolder): Boolean {
            // The header (position 0) never moves.
            if (from.adapterPosition <= 0 || to.adapterPosition <= 0) {
                return false
            }
            // Both data positions are taken before onItemMoved reorders the adapter, since after
            // it the positions point at other items.
            mediator.onContentsItemExchange(
                mAdapter.getItemDataPosition(from.adapterPosition),
                mAdapter.getItemDataPosition(to.adapterPosition)
            )
            mAdapter.onItemMoved(from.adapterPosition, to.adapterPosition)
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        }

        // Runs when the dragged item is released or the drag is cancelled, ending the exchange
        // mode in the mediator.
        override fun clearView(rv: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(rv, viewHolder)
            mediator.exitItemExchange()
        }
    })

    init {
        mRecyclerView.layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.HORIZONTAL, false)
        mRecyclerView.adapter = mAdapter
        mSnapView.attachRecyclerView(mRecyclerView)
        mTouchHelper.attachToRecyclerView(mRecyclerView)
        mAdapter.setContentItemClickListener(object : ContentItemClickListener {
            override fun onItemClick(dataIndex: Int, type: ClickDataOptionType) {
                mediator.dealContentItemClickListener(dataIndex, type)
            }
        })
    }

    override fun onResume() {
        // Rebinds every item, so changes made while the screen was away show on return.
        mAdapter.notifyDataSetChanged()
    }

    override fun setData(projectData: ProjectData) {
        mAdapter.setData(projectData.projectNodeDataList)
        // Read after setData so it reflects the new list; the snap is posted to the view's queue
        // so it runs after this call returns, and position 0, the header, is never snapped to.
        val position = mAdapter.selectPosition
        if (mDelayCenterEnable && position > 0) {
            mRecyclerView.post { mSnapView.snapToPosition(position) }
        }
    }

    override fun setVisibility(visibility: Int) {
        mRecyclerView.visibility = visibility
    }

    override fun setSelectMode(selectMode: EditorFragmentContentAdapter.SelectMode) {
        mAdapter.setSelectMode(selectMode)
    }

    override fun getSelectItem(): ProjectNodeData? = mAdapter.selectItem

    override fun scrollTo(state: Insta360ProjectItemState, dataPosition: Int) {
        mSnapView.setCenterState(state)
        // Converts the data index to an adapter position past the header: clip 0 snaps to position
        // 1.
        mSnapView.snapToPosition(dataPosition + 1)
    }

    override fun enterDragMode(dataIndex: Int) {
        // Only a holder that is currently laid out can be dragged; for a clip scrolled out of view
        // this is null and nothing happens.
        val holder = mRecyclerView.findViewHolderForAdapterPosition(dataIndex + 1) ?: return
        mTouchHelper.startDrag(holder)
    }

    override fun setDelayCenterEnable(enable: Boolean) {
        mDelayCenterEnable = enable
    }
}
