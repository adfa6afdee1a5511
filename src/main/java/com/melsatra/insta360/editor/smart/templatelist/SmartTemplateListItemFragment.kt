/*
 * Shows the smart templates of one category in a pull-to-refresh vertical list. Loading, refresh,
 * paging and retry are handed to a presenter, and the list is redrawn from the presenter's
 * LiveData. The category id is kept in the fragment arguments and read back in
 * onCreateByFrameworks before the presenter is built. The first load starts only after the refresh
 * layout, list and empty view are bound. Tapping an item passes the tapped template and the whole
 * current list, each as JSON, to the preview screen.
 */
package com.melsatra.insta360.editor.smart.templatelist

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.refreshlayout.BGARefreshLayout

import com.melsatra.insta360.editor.Editor
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.smart.module.TemplateData
import com.melsatra.insta360.editor.smart.module.TemplateDataListWrapper
import com.melsatra.insta360.editor.smart.presenter.SmartTemplateListItemPresenter
import com.melsatra.insta360.editor.smart.preview.SmartTemplatePreviewActivity
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity
import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment
import com.melsatra.insta360.frameworks.ui.view.RefreshViewHolder
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast
import com.melsatra.insta360.frameworks.ui.widget.EmptyView
import com.google.gson.Gson

class SmartTemplateListItemFragment : FrameworksFragment() {
    private var mCategoryId: Long = 0
    lateinit var mRefreshLayout: BGARefreshLayout
    private lateinit var mRefreshViewHolder: RefreshViewHolder
    private lateinit var mTemplateContentsRv: RecyclerView
    lateinit var mEmptyView: EmptyView
    lateinit var mTemplateAdapter: SmartTemplateListContentAdapter
    private lateinit var mPresenter: SmartTemplateListItemPresenter

    /**
     * Writes the id to both the field and the arguments, creating a Bundle if there is none, so a
     * recreated fragment can still read the id back.
     */
    fun setCategoryId(categoryId: Long) {
        mCategoryId = categoryId
        (arguments ?: Bundle().also { arguments = it }).putLong(KEY_CATEGORY_ID, categoryId)
    }

    override fun onCreateByFrameworks(savedInstanceState: Bundle?) {
        super.onCreateByFrameworks(savedInstanceState)
        // Arguments take precedence, and the field is the fallback when there are no arguments or
        // no key. For example, after newInstance(7) the fragment is recreated with the field back
        // at 0, but this still reads 7.
        mCategoryId = arguments?.getLong(KEY_CATEGORY_ID, mCategoryId) ?: mCategoryId
        mPresenter = SmartTemplateListItemPresenter()
        mPresenter.setCategoryId(mCategoryId)
        // The fragment itself is the lifecycle owner, so updates come to mTemplateListObserver
        // while the fragment is started.
        mPresenter.getTemplateListLiveData().observe(this, mTemplateListObserver)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.editor_fragment_smart_template_list_item, container, false)
        initRefreshLayout(view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initContentsRv(view)
        initEmptyView(view)
        // Runs after initContentsRv and initEmptyView, so the adapter and empty view exist when
        // the first result arrives.
        mPresenter.loadTemplateListByCategory()
    }

    private fun initRefreshLayout(view: View) {
        mRefreshLayout = view.findViewById(R.id.template_list_refresh_view)
        mRefreshViewHolder = RefreshViewHolder(context, true)
        mRefreshLayout.setRefreshViewHolder(mRefreshViewHolder)
        mRefreshLayout.setPullDownRefreshEnable(true)
        mRefreshLayout.setDelegate(object : BGARefreshLayout.BGARefreshLayoutDelegate {
            override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout) {
                mPresenter.refreshData()
            }

            // The presenter's hasMore result is returned to the refresh layout, and loadMore is
            // called only when it is true.
            override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout): Boolean {
                return mPresenter.hasMore().apply {
                    if (this) {
                        mPresenter.loadMore()
                    }
                }
            }
        })
    }

    private fun initContentsRv(view: View) {
        mTemplateContentsRv = view.findViewById(R.id.template_list_contents_rv)
        mTemplateAdapter = SmartTemplateListContentAdapter()
        mTemplateContentsRv.adapter = mTemplateAdapter
        mTemplateContentsRv.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        mTemplateAdapter.setOnItemClick(object : SmartTemplateListContentAdapter.OnItemClickListener {
            override fun onItemClick(result: TemplateData) {
                // If the LiveData has no value yet, the tap does nothing, because the preview
                // screen needs the full list as well as the tapped item.
                mPresenter.getTemplateListLiveData().value?.templateDataList?.let {
                    val gson = Gson()
                    SmartTemplatePreviewActivity.startActivity(
                        activity,
                        gson.toJson(result),
                        gson.toJson(it))
                }
            }
        })
        // Puts mItemGap pixels below every item, the last one included, and no space on the other
        // sides.
        mTemplateContentsRv.addItemDecoration(object : RecyclerView.ItemDecoration() {
            private val mItemGap =
                mTemplateContentsRv.resources.getDimensionPixelOffset(R.dimen.editor_smart_template_content_list_item_gap)

            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                outRect.set(0, 0, 0, mItemGap)
            }

        })
    }

    private fun initEmptyView(view: View) {
        mEmptyView = view.findViewById(R.id.template_list_empty_view)
        mEmptyView.setOnErrorClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Retry shows LOADING at once; updateTemplateListUi replaces that status when the
                // next wrapper arrives.
                mEmptyView.setStatus(EmptyView.Status.LOADING)
                mPresenter.loadTemplateDataListFromNet()
            }
        })
    }

    private val mTemplateListObserver = object : Observer<TemplateDataListWrapper> {
        override fun onChanged(wrapper: TemplateDataListWrapper) {
            updateTemplateListUi(wrapper)
        }

    }

    /**
     * Returns without touching any view when the wrapper is null or any of the three views is not
     * yet bound.
     */
    private fun updateTemplateListUi(templateDataListWrapper: TemplateDataListWrapper?) {
        if (templateDataListWrapper == null) return
        if (!this::mEmptyView.isInitialized) return
        if (!this::mTemplateAdapter.isInitialized) return
        if (!this::mRefreshLayout.isInitialized) return

        // Both indicators are ended because the wrapper does not say whether it came from a
        // refresh or a load-more.
        mRefreshLayout.endRefreshing()
        mRefreshLayout.endLoadingMore()

        // On success, an empty list gives the EMPTY state, and a non-empty one hides the empty
        // view and fills the adapter.
        if (templateDataListWrapper.isSuccess) {
            if (templateDataListWrapper.templateDataList.isEmpty()) {
                mEmptyView.visibility = View.VISIBLE
                mEmptyView.setStatus(EmptyView.Status.EMPTY)
            } else {
                mEmptyView.visibility = View.GONE
                mTemplateAdapter.setData(templateDataListWrapper.getAdapterData())
            }
        } else {
            // 没数据显示EmptyView
            if (templateDataListWrapper.templateDataList.isEmpty()) {
                mEmptyView.visibility = View.VISIBLE
                mEmptyView.setStatus(EmptyView.Status.ERROR)
                if (Editor.getInstance().dependency.isConnectCameraAp) {
                    mEmptyView.setErrorText(
                        FrameworksStringUtils.getInstance().getString(R.string.editor_camera_network_error_toast))
                } else {
                    mEmptyView.setErrorText(FrameworksStringUtils.getInstance().getString(R.string.network_error))
                }
            } else {
                mEmptyView.visibility = View.GONE
                mTemplateAdapter.setData(templateDataListWrapper.getAdapterData())
            }

            // 显示Toast
            InstaToast().run {
                if (Editor.getInstance().dependency.isConnectCameraAp) {
                    setInfoText(FrameworksStringUtils.getInstance().getString(R.string.editor_camera_network_error_toast))
                        .setType(InstaToast.Type.Info)
                } else {
                    setInfoText(FrameworksStringUtils.getInstance().getString(R.string.network_error))
                        .setErrorCode(templateDataListWrapper.code)
                }
                (activity as? FrameworksActivity)?.showToast(this)
            }
        }
    }

    companion object {
        private const val KEY_CATEGORY_ID = "category_id"

        /**
         * The factory sets the category id before the fragment is attached, so the id is in the
         * arguments from the start.
         */
        fun newInstance(categoryId: Long): SmartTemplateListItemFragment {
            return SmartTemplateListItemFragment().apply {
                setCategoryId(categoryId)
            }
        }
    }
}
