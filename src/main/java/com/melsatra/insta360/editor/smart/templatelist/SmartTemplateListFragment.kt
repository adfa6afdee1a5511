/*
 * Connects a horizontal category RecyclerView and a ViewPager so each follows the other. Tapping a
 * category moves the pager; changing the page marks that category selected and scrolls the row to
 * it. Categories arrive through the presenter's LiveData, and onCategories rebuilds both the row
 * and the pages, one item fragment per category id. It then restores the current page within the
 * new range.
 */
package com.melsatra.insta360.editor.smart.templatelist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.smart.module.TemplateCategoryListWrapper
import com.melsatra.insta360.editor.smart.presenter.SmartTemplateListPresenter
import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment

/**
 * Template tab: a row of categories above one page of templates per category.
 */
class SmartTemplateListFragment : FrameworksFragment() {
    private val mPresenter = SmartTemplateListPresenter()
    private val mCategoryAdapter = SmartTemplateCategoryListAdapter()
    /**
     * Set in onViewCreated before the LiveData observer is registered, since onCategories reads
     * both lateinit fields.
     */
    private lateinit var mPageAdapter: TemplateListViewPageAdapter
    private lateinit var mViewPager: ViewPager

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.editor_fragment_smart_template_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val categoryRv = view.findViewById<RecyclerView>(R.id.template_category_rv)
        categoryRv.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        categoryRv.adapter = mCategoryAdapter
        mViewPager = view.findViewById(R.id.template_list_vp)
        mPageAdapter = TemplateListViewPageAdapter(childFragmentManager)
        mViewPager.adapter = mPageAdapter
        // Setting currentItem to a different page triggers the page-change listener below, which
        // then updates the row's selection.
        mCategoryAdapter.setOnItemSelectedListener(object : SmartTemplateCategoryListAdapter.OnItemSelectedListener {
            override fun onItemSelected(position: Int) {
                mViewPager.currentItem = position
            }
        })
        mViewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                mCategoryAdapter.updateSelectedPosition(position)
                // Keeps the selected category on screen when the user swipes to a page whose tab
                // is scrolled out of view.
                categoryRv.smoothScrollToPosition(position)
            }
        })
        // Observing with viewLifecycleOwner stops updates when the view is destroyed, and a
        // recreated view gets a new observer.
        mPresenter.getTemplateCategoryWrapperLiveData().observe(viewLifecycleOwner, Observer { onCategories(it) })
        mPresenter.loadTemplateCategoryList()
    }

    private fun onCategories(wrapper: TemplateCategoryListWrapper) {
        val categories = wrapper.templateCategoryList
        mCategoryAdapter.setData(categories)
        // Pages are built in the same order as the category row, so page i always belongs to
        // category i.
        mPageAdapter.setFragmentList(categories.map { SmartTemplateListItemFragment.newInstance(it.id) })
        if (categories.isNotEmpty()) {
            // coerceIn clamps a stale position to the new list: current page 5 with three
            // categories becomes 2; the empty check is needed because coerceIn(0, -1) would throw.
            val position = mViewPager.currentItem.coerceIn(0, categories.size - 1)
            mViewPager.currentItem = position
            // Called directly because keeping the same page fires no page-change callback, which
            // would leave the row unselected.
            mCategoryAdapter.updateSelectedPosition(position)
        }
    }
}
