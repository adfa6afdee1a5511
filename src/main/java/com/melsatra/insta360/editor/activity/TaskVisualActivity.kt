/*
 * Shows two tabbed pages in a ViewPager linked to a PagerSlidingTabStrip. The inner adapter
 * supplies the pages and titles and also acts as the strip's red-dot provider and reselect
 * listener. Tapping the already selected tab therefore refreshes that page's data and shows a
 * toast. The adapter tracks the page instances the pager actually attached, so refreshes reach the
 * live fragments.
 */
package com.melsatra.insta360.editor.activity

import android.os.Bundle
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.fragment.StepVisualFragment
import com.melsatra.insta360.editor.fragment.TaskVisualFragment
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity
import com.melsatra.insta360.frameworks.ui.widget.PagerSlidingTabStrip

class TaskVisualActivity : FrameworksActivity() {
    /**
     * The array's size sets the page count (2), and each entry is the tab title for its position.
     */
    val TITLE = arrayOf("Task视图", "Step视图")
    /**
     * Created once per activity; getItem returns these same instances, while onReselect refreshes the
     * pages the adapter actually shows, which may be restored instances.
     */
    val taskFragment = TaskVisualFragment()
    val stepFragment = StepVisualFragment()
    override fun onCreateByFrameworks(savedInstanceState: Bundle?) {
        super.onCreateByFrameworks(savedInstanceState)
        setContentView(R.layout.activity_task_visual)
        val tabs = findViewById<PagerSlidingTabStrip>(R.id.task_tab)
        val pager = findViewById<ViewPager>(R.id.task_view_pager)
        pager.adapter = PagerAdapter(supportFragmentManager)
        tabs.setViewPager(pager)
    }

    private inner class PagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm),
        PagerSlidingTabStrip.RedDotProvider, PagerSlidingTabStrip.ReselectListener {
        /**
         * These start as the activity's own fragments and are replaced in instantiateItem by
         * whatever instance the pager attaches.
         */
        private var taskPage: TaskVisualFragment = taskFragment
        private var stepPage: StepVisualFragment = stepFragment
        /**
         * Positions other than 0 and 1 do nothing, and page 1 refreshes both its task summary and
         * its pool info.
         */
        override fun onReselect(position: Int) {
            if(position == 0) {
                showToast("刷新任务列表")
                taskPage.refreshList()
            }
            if(position == 1) {
                showToast("刷新线程池信息")
                stepPage.refreshTaskSummary()
                stepPage.refreshPoolsInfo()
            }
        }

        override fun getCount(): Int {
            return TITLE.size
        }

        override fun getItem(position: Int): Fragment {
            // Any position other than 0 maps to the step page.
            return if (position == 0) taskFragment else stepFragment
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return TITLE[position]
        }

        /**
         * No tab ever shows a red dot.
         */
        override fun hasRedDot(position: Int): Boolean {
            return false
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // The base adapter may reuse a fragment already held by the FragmentManager instead of
            // calling getItem, so the type check records that instance.
            val item = super.instantiateItem(container, position)
            when (item) {
                is TaskVisualFragment -> taskPage = item
                is StepVisualFragment -> stepPage = item
            }
            return item
        }

        override fun setPrimaryItem(container: ViewGroup, position: Int, item: Any) {
            super.setPrimaryItem(container, position, item)
        }
    }
}
