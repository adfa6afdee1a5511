/*
 * Base fragment for one gallery tab. onCreate asks the subclass for its presenter, and
 * onCreateView inflates a shared layout holding an empty-state container, its text and a
 * RecyclerView. Subclasses call super.onCreateView first, then fill the RecyclerView from
 * mPresenter and toggle the empty state through showEmptyView. The click callback set from outside
 * is kept in a protected field for subclasses to invoke when an item is picked.
 */
package com.melsatra.insta360.editor.smart.choose.part

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.CallSuper
import androidx.recyclerview.widget.RecyclerView

import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.smart.choose.data.SmartGalleryItemData
import com.melsatra.insta360.editor.smart.choose.presenter.ISmartGalleryPresenter
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment

abstract class AbsSmartGalleryPartFragment : FrameworksFragment() {
    companion object {
        const val COUNT_SPAN = 3
    }

    protected var mOnItemClickCallback: OnItemClickCallback? = null

    protected lateinit var mPresenter: ISmartGalleryPresenter<SmartGalleryItemData>
    private lateinit var mEmptyView: View
    protected lateinit var mRecyclerView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Built here, before onCreateView, so subclasses can already load data from mPresenter
        // while they build their views.
        mPresenter = createPresenter()
    }

    abstract fun createPresenter(): ISmartGalleryPresenter<SmartGalleryItemData>

    /**
     * Only valid after onCreateView has run, because mEmptyView is a lateinit assigned there and
     * earlier calls throw.
     */
    protected fun showEmptyView(isShow: Boolean) {
        if (isShow) {
            mEmptyView.visibility = View.VISIBLE
        } else {
            mEmptyView.visibility = View.GONE
        }
    }

    /**
     * Subclasses must call through, because this assigns mEmptyView and mRecyclerView; skipping it
     * leaves both uninitialized.
     */
    @CallSuper
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.editor_fragment_smart_gallery_part, container, false)
        mEmptyView = rootView.findViewById(R.id.gallery_empty_container)
        val tv = rootView.findViewById<TextView>(R.id.gallery_empty_tv)
        tv.setText(FrameworksStringUtils.getInstance().getString(R.string.editor_smart_gallery_empty_str))
        mRecyclerView = rootView.findViewById(R.id.gallery_recycler_view)
        return rootView
    }

    fun setOnItemClickCallback(callback: OnItemClickCallback) {
        mOnItemClickCallback = callback
    }

    /**
     * 外部通知有选中变动
     */
    abstract fun updateSelection(iWork: IWork?)

    /**
     * The default does nothing; a tab reacts to duration limits only by overriding this.
     */
    open fun updateLimitDuration(minDuration: Long, hasSlowDownSpeed: Boolean) {

    }


}
