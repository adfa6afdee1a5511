package com.melsatra.insta360.editor.utils

import android.os.Bundle
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.melsatra.insta360.editor.utils.kotlind.utils.indexOfNull

/**
 * Only the visible fragment reaches RESUMED, and the others stay STARTED.
 */
class ViewPagerAdapter(fm: FragmentManager, private var fragments: MutableList<out Fragment>, private var titles: MutableList<String> = mutableListOf(), private var args: MutableList<Bundle> = mutableListOf()) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private var curFragment: Fragment? = null
    private var curPos = 0
    override fun getItem(position: Int): Fragment {
        val fragment: Fragment = fragments[position]
        // When args is non-empty, it must have an entry for every fragment position.
        if (args.isNotEmpty())
            fragment.arguments = args[position]
        return fragment
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // When titles is non-empty, it must be at least as long as fragments.
        return if (titles.isEmpty()) "" else titles[position]
    }

    /**
     * This is called with the page being shown, which keeps curFragment and curPos in step with
     * the pager.
     */
    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        super.setPrimaryItem(container, position, `object`)
        curFragment = `object` as Fragment
        curPos = position
    }

    fun getCurFragment() = curFragment
    fun getCurPos() = curPos

    /**
     * Return a unique identifier for the item at the given position.
     *
     *
     * The default implementation returns the given position.
     * Subclasses should override this method if the positions of items can change.
     *
     * @param position Position within this adapter
     * @return Unique identifier for the item at position
     */
    override fun getItemId(position: Int): Long {
        // FragmentPagerAdapter tags fragments by this id. Keying on hashCode means a different
        // fragment at the same position gets a new id instead of reusing the old cached one after
        // setData.
        return if (fragments.getOrNull(position) != null) fragments[position].hashCode().toLong() else position.toLong()
    }


    override fun getItemPosition(`object`: Any): Int {
        // A null lookup yields POSITION_NONE, so notifyDataSetChanged removes the page.
        return fragments.indexOfNull(`object`) ?: POSITION_NONE
    }

    /**
     * Remove a page for the given position. The adapter is responsible
     * for removing the view from its container, although it only must ensure
     * this is done by the time it returns from [.finishUpdate].
     *
     * @param container The containing View from which the page will be removed.
     * @param position  The position of the page to be removed.
     * @param object    The same object that was returned by
     * [.instantiateItem].
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        super.destroyItem(container, position, `object`)
    }

    /**
     * Returns a copy, so callers cannot change the adapter's list.
     */
    fun getFragments(): List<out Fragment> {
        return mutableListOf<Fragment>().let {
            it.addAll(fragments)
            it
        }
    }

    fun setData(fs: MutableList<out Fragment>, titleList: MutableList<String> = mutableListOf()) {
        // This clears the lists stored earlier, which may be the caller's own lists, so the new
        // lists are copied first. The new lists are assigned before the notify so that
        // getItemPosition sees them.
        val newFragments = fs.toMutableList()
        val newTitles = titleList.toMutableList()
        this.fragments.clear()
        this.titles.clear()
        this.fragments = newFragments
        this.titles = newTitles
        this.args = mutableListOf()
        notifyDataSetChanged()
    }
}
