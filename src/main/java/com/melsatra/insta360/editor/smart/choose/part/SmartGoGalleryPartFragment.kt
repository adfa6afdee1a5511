/*
 * Shows the presenter's gallery items in a three-column grid with sticky section headers, built
 * once the base fragment has inflated its views. Selection and duration limits pushed in from
 * outside are first stored in fields. Values that arrive before the view exists are applied in
 * initRecyclerView, and later ones go straight to the adapter. Item picks reported by the adapter
 * are forwarded to the base class callback. The steps must run in this order: onCreate builds the
 * presenter, then super.onCreateView builds the views, then initRecyclerView runs.
 */
package com.melsatra.insta360.editor.smart.choose.part

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.melsatra.insta360.editor.smart.choose.adapter.GoGalleryPartAdapter
import com.melsatra.insta360.editor.smart.choose.data.SmartGalleryItemData
import com.melsatra.insta360.editor.smart.choose.presenter.ISmartGalleryPresenter
import com.melsatra.insta360.editor.smart.choose.presenter.SmartGoGalleryPresenter
import com.melsatra.insta360.frameworks.log.PrefixLog
import com.melsatra.insta360.frameworks.model.IWork
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration

open class SmartGoGalleryPartFragment : AbsSmartGalleryPartFragment() {

    companion object {
        private val mPrefixLog = PrefixLog(false, PrefixLog.PrefixEnum.PROJECT, "SmartGoGallery")
    }

    private lateinit var mHeadersDecoration: StickyRecyclerHeadersDecoration
    /**
     * Last selection pushed in through updateSelection, kept so that initRecyclerView can reapply
     * it once the adapter exists.
     */
    private var mSelectedIWork: IWork? = null
    lateinit var mGalleryPartAdapter: GoGalleryPartAdapter

    /**
     * Latest limits from updateLimitDuration, handed to the adapter as soon as it is built.
     */
    private var mMinDuration: Long = 0L
    private var mHasSlowDownSpeed = false

    /**
     * 外部通知有选中变动
     */
    override fun updateSelection(iWork: IWork?) {
        mPrefixLog.d("updateSelection: $iWork")
        mSelectedIWork = iWork
        // Before onCreateView the adapter does not exist; the stored mSelectedIWork is applied in
        // initRecyclerView instead.
        if (this::mGalleryPartAdapter.isInitialized) {
            val position = mGalleryPartAdapter.getSelectPositionByIWork(iWork)
            mGalleryPartAdapter.updateSelectPosition(position, false)
            // The selection is updated either way, but scrolling happens only when the adapter
            // found a position other than -1.
            if (position != -1) {
                mRecyclerView.smoothScrollToPosition(position)
            }
        }
    }

    override fun updateLimitDuration(minDuration: Long, hasSlowDownSpeed: Boolean) {
        // Returns early when neither value changed, so a repeated call with the same arguments
        // does not touch the adapter.
        if (mMinDuration == minDuration && hasSlowDownSpeed == mHasSlowDownSpeed) return
        mMinDuration = minDuration
        mHasSlowDownSpeed = hasSlowDownSpeed
        if (this::mGalleryPartAdapter.isInitialized) {
            mGalleryPartAdapter.setLimitParams(minDuration, mHasSlowDownSpeed)
        }
    }

    override fun createPresenter(): ISmartGalleryPresenter<SmartGalleryItemData> {
        return SmartGoGalleryPresenter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Must run first, because it assigns mRecyclerView, which initRecyclerView uses.
        val rootView = super.onCreateView(inflater, container, savedInstanceState)
        initRecyclerView()
        return rootView
    }

    private fun initRecyclerView() {
        mGalleryPartAdapter = GoGalleryPartAdapter(lifecycle)
        mGalleryPartAdapter.setLimitParams(mMinDuration, mHasSlowDownSpeed)
        mRecyclerView.adapter = mGalleryPartAdapter

        val layoutManager = GridLayoutManager(context, 3)
        mRecyclerView.layoutManager = layoutManager
        // span size per position comes from the adapter
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // With three spans, a returned 3 fills a whole row and a returned 1 lets three items
            // sit side by side.
            override fun getSpanSize(position: Int): Int {
                return mGalleryPartAdapter.getSpanSize(position)
            }
        }
        mHeadersDecoration = StickyRecyclerHeadersDecoration(mGalleryPartAdapter)
        mRecyclerView.addItemDecoration(mHeadersDecoration)
        mHeadersDecoration.invalidateHeaders()
        // Keeps the sticky header cache in step with the data: each full notifyDataSetChanged,
        // including the one posted below, reaches onChanged and invalidates the headers.
        mGalleryPartAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                mHeadersDecoration.invalidateHeaders()
            }
        })
        mGalleryPartAdapter.setOnItemSelectedListener(object : GoGalleryPartAdapter.OnItemSelectedListener {
            override fun onItemSelected(smartGalleryItemData: SmartGalleryItemData) {
                mOnItemClickCallback?.onItemClick(smartGalleryItemData)
            }
        })

        // Loaded synchronously on the main thread during view creation.
        val dataList = mPresenter.loadData()
        mGalleryPartAdapter.setData(dataList)
        if (dataList.isNotEmpty()) {
            // 有数据，隐藏空布局
            showEmptyView(false)
        } else {
            // 没有数据，则展示空布局
            showEmptyView(true)
        }
        // Reapplies a selection that was pushed in before the view existed.
        mSelectedIWork?.let {
            val selectionPosition = mGalleryPartAdapter.getSelectPositionByIWork(it)
            mPrefixLog.d("initRecyclerView selectionPosition:$selectionPosition")
            mGalleryPartAdapter.updateSelectPosition(selectionPosition, false)

            if (selectionPosition != -1) {
                if (selectionPosition < mGalleryPartAdapter.itemCount) {
                    // Waits for the next global layout before scrolling, and the listener removes
                    // itself so the scroll happens only once; for example, a selection at 12 of 40
                    // items scrolls a single time after layout.
                    mRecyclerView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            mRecyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                            mRecyclerView.smoothScrollToPosition(selectionPosition)
                        }
                    })
                }
            }
        }

        // Posted so the full rebind runs after the current message. It also reaches the observer
        // above, which refreshes the headers.
        mRecyclerView.post(object : Runnable {
            override fun run() {
                mGalleryPartAdapter.notifyDataSetChanged()
            }
        })


    }


}
