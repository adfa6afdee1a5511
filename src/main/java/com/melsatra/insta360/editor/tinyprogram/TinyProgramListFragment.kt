/*
 * Shows the program list page by page. The lazily built loader's callback stores each delivered
 * list and pushes it to the adapter. When the loader has no further page, it appends an end
 * marker. Scrolling down to the last row asks the loader for the next page, and a tap opens the
 * preview with the stored list and the tapped index.
 */
package com.melsatra.insta360.editor.tinyprogram

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.tinyprogram.module.TinyProgramData
import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment

/**
 * Effect-program tab: the list of programs, paged from the server; a tap opens the preview.
 */
class TinyProgramListFragment : FrameworksFragment() {
    private val mAdapter = TinyProgramAdapter()
    /**
     * Holds the loader's list without the end marker, so an index from the adapter maps directly
     * into it for the preview.
     */
    private var mDataList: List<TinyProgramData> = emptyList()
    private val mLoader: TinyProgramDataLoader by lazy {
        TinyProgramDataLoader { _, dataList ->
            mDataList = dataList
            // With 20 programs and no next page the adapter gets 21 entries, the last being
            // NO_MORE_DATA; while more pages exist no marker is shown.
            mAdapter.updateData(if (mLoader.hasNext()) dataList else dataList + TinyProgramAdapter.NO_MORE_DATA)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.editor_fragment_tiny_program_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val rv = view.findViewById<RecyclerView>(R.id.tiny_program_list_rv)
        val layoutManager = LinearLayoutManager(context)
        rv.layoutManager = layoutManager
        rv.adapter = mAdapter
        mAdapter.setItemClickListener { index ->
            context?.let { TinyProgramPreviewActivity.launch(it, mDataList, index) }
        }
        rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only downward scrolls count; the last-item test includes the marker, and hasNext
                // stops requests once the final page has arrived.
                if (dy > 0 && layoutManager.findLastVisibleItemPosition() >= mAdapter.itemCount - 1 && mLoader.hasNext()) {
                    mLoader.loadMoreData()
                }
            }
        })
        // This first access creates the lazy loader and requests the first page.
        mLoader.loadTinyProgramDataList()
    }
}
