package com.melsatra.insta360.editor.smart.templatelist

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * With this behavior only the visible page reaches RESUMED; the other pages stop at STARTED.
 */
internal class TemplateListViewPageAdapter(fragmentManager: FragmentManager) :
    FragmentPagerAdapter(fragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    private var mFragments: List<Fragment> = ArrayList()

    /**
     * Keeps the given list as is, so later changes to that list change the pages.
     */
    fun setFragmentList(fragments: List<Fragment>) {
        mFragments = fragments
        notifyDataSetChanged()
    }

    override fun getItem(position: Int): Fragment {
        return mFragments[position]
    }

    override fun getCount(): Int {
        return mFragments.size
    }

    // Always report items as changed so the pager rebuilds pages after notifyDataSetChanged()
    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }

    // Ties each page's tag to its fragment instance rather than its position
    override fun getItemId(position: Int): Long {
        return System.identityHashCode(mFragments[position]).toLong()
    }
}
