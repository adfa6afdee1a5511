/*
 * Shows one gallery scope as a tab strip over a no-scroll pager, with one SmartGalleryPartFragment
 * per type in initProperty.singleGalleryShowItem. Every part gets the same location, init property
 * and observer. A page change is reported through onPageChanged and forwarded to the current
 * part's onTabSelected. Views are looked up by id on each access: setCurrentItem and
 * getCurrentItem tolerate a missing view, while viewPagerAdapter and getCurParFragment need one.
 */
package com.melsatra.insta360.editor.gallery

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.gallery.part.GalleryInitProperty
import com.melsatra.insta360.editor.gallery.part.SmartGalleryPartFragment
import com.melsatra.insta360.editor.smart.choose.part.sConfigMap
import com.melsatra.insta360.editor.utils.ViewPagerAdapter
import com.melsatra.insta360.editor.utils.kotlind.function.ui.getSelectedDrawable
import com.melsatra.insta360.editor.utils.kotlind.function.ui.roundHeight
import com.melsatra.insta360.editor.utils.kotlind.function.ui.setCurItemSafe
import com.melsatra.insta360.editor.utils.kotlind.utils.parseColor
import com.melsatra.insta360.editor.widget.NoScrollViewPager
import com.melsatra.insta360.frameworks.repository.IWorkRepository
import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout

class GallerySingleFragment @JvmOverloads constructor(
    val workListLocation: IWorkRepository.Location = IWorkRepository.Location.ALL,
    private val initProperty: GalleryInitProperty = GalleryInitProperty(),
    private val onPageChanged: (GallerySingleFragment, position: Int, workType: IWorkRepository.Type) -> Unit = { _, _, _ -> },
    private val partObserver: PartFragmentObserver.() -> Unit = {}
) : FrameworksFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(R.layout.fragment_gallery_single_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TabLayout>(R.id.project_gallery_single_tab)
            .apply {
                roundHeight("#1b1b1b".parseColor())
            }
        val showItems = initProperty.singleGalleryShowItem
        (requireView().findViewById<NoScrollViewPager>(R.id.project_gallery_single_view_pager).layoutParams as CoordinatorLayout.LayoutParams)
            .let {
                // ScrollingViewBehavior makes the pager lay out below the AppBarLayout and scroll
                // with it inside the CoordinatorLayout.
                it.behavior = AppBarLayout.ScrollingViewBehavior()
                requireView().findViewById<NoScrollViewPager>(R.id.project_gallery_single_view_pager).layoutParams = it
        }
        // A limit equal to the number of types keeps every part fragment alive once it is created;
        // for example, three types give a limit of 3.
        requireView().findViewById<NoScrollViewPager>(R.id.project_gallery_single_view_pager).offscreenPageLimit =
            showItems.size
        requireView().findViewById<NoScrollViewPager>(R.id.project_gallery_single_view_pager)
            .let {
                it.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                    override fun onPageSelected(position: Int) {
                        super.onPageSelected(position)
                        // getOrNull guards a position outside showItems; in that case
                        // onPageChanged is skipped, but the current part is still told.
                        showItems.getOrNull(position)?.also {
                            onPageChanged(this@GallerySingleFragment, position, it)
                        }
                        // This reaches a part only when the adapter's current fragment is a
                        // SmartGalleryPartFragment; otherwise nothing is called.
                        getCurParFragment()?.onTabSelected(position)
                    }
                })
            }
        requireView().findViewById<NoScrollViewPager>(R.id.project_gallery_single_view_pager).adapter =
            ViewPagerAdapter(
                childFragmentManager,
                showItems.map { SmartGalleryPartFragment(workListLocation to it, initProperty, partObserver) } as MutableList<Fragment>)
        requireView().findViewById<TabLayout>(R.id.project_gallery_single_tab).setupWithViewPager(
            requireView().findViewById<NoScrollViewPager>(R.id.project_gallery_single_view_pager)
        )
        // Must run after setupWithViewPager, which rebuilds the tabs from the adapter and would
        // drop icons and words set earlier.
        showItems.forEachIndexed { index, type ->
            requireView().findViewById<TabLayout>(R.id.project_gallery_single_tab).getTabAt(index)
                ?.let {
                    // The !! requires every shown type to have an sConfigMap entry; a type without
                    // one throws here.
                    val (src, unSelectColor) = sConfigMap[type]!!
                    it.icon = getSelectedDrawable(src, unSelectColor)
                    // STAR, PHOTO and VIDEO get their own labels, and any other type is labelled
                    // as all.
                    it.setText(when (type) {
                        IWorkRepository.Type.STAR -> R.string.album_type_star
                        IWorkRepository.Type.PHOTO -> R.string.album_type_photo
                        IWorkRepository.Type.VIDEO -> R.string.album_type_video
                        else -> R.string.album_type_all
                    })
                }
        }
    }

    fun setCurrentItem(index: Int) {
        // The safe call on view means nothing happens before the view exists or after it is
        // destroyed.
        view?.findViewById<ViewPager>(R.id.project_gallery_single_view_pager)?.setCurItemSafe(index)
    }

    // Falls back to page 0 when there is no view.
    fun getCurrentItem(): Int =
        view?.findViewById<ViewPager>(R.id.project_gallery_single_view_pager)?.currentItem ?: 0

    fun getCurParFragment(): SmartGalleryPartFragment? =
        (viewPagerAdapter()?.getCurFragment() as? SmartGalleryPartFragment)

    // Uses requireView, so calling this, or getCurParFragment, without a view throws; it returns
    // null if the adapter is not a ViewPagerAdapter.
    fun viewPagerAdapter(): ViewPagerAdapter? =
        requireView().findViewById<NoScrollViewPager>(R.id.project_gallery_single_view_pager).adapter as? ViewPagerAdapter
}
