package com.melsatra.insta360.editor.smart.choose.gallery

import android.graphics.Point
import android.util.ArrayMap
import androidx.collection.ArraySet
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.melsatra.arvbmg.aieditor.MatchInfo
import com.melsatra.arvbmg.aieditor.SegmentInfo
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.gallery.GalleryCameraStatusMonitor
import com.melsatra.insta360.editor.gallery.GalleryFragment
import com.melsatra.insta360.editor.smart.choose.ai.getCaptureViewType
import com.melsatra.insta360.editor.smart.choose.ai.getVideoKey
import com.melsatra.insta360.editor.smart.choose.ai.matchSegmentInfo
import com.melsatra.insta360.editor.smart.choose.data.AIContentData
import com.melsatra.insta360.editor.smart.choose.data.AIQualityData
import com.melsatra.insta360.editor.smart.choose.data.GalleryEditInfo
import com.melsatra.insta360.editor.smart.choose.data.SmartGalleryItemData
import com.melsatra.insta360.editor.smart.choose.data.compareSegmentInfo
import com.melsatra.insta360.editor.smart.choose.data.isMeetTemplateFillIn
import com.melsatra.insta360.editor.smart.choose.view.IGalleryPartView
import com.melsatra.insta360.editor.smart.choose.view.ProjectNodeDataProxy
import com.melsatra.insta360.editor.gallery.part.SmartGalleryPartFragment
import com.melsatra.insta360.editor.utils.kotlind.function.ui.getLocationOnScreen
import com.melsatra.insta360.editor.utils.kotlind.utils.isValid
import com.melsatra.insta360.editor.utils.kotlind.utils.subListSafe
import com.melsatra.insta360.frameworks.repository.IWorkRepository
import android.widget.ImageView

/**
 * Bridges the smart-choose screen's IGalleryPartView calls to the GalleryFragment in the root
 * fragment's gallery container, mostly by forwarding to whichever part fragment is current.
 */
class IGalleryViewImpl(private val rootFragment: Fragment) : IGalleryPartView {

    /**
     * Looked up once, at construction, so the child GalleryFragment must already be attached; the
     * cast throws if nothing or another fragment type is found.
     */
    private val galleryFragment = rootFragment.childFragmentManager.findFragmentById(R.id.gallery_container) as GalleryFragment
    /**
     * The fill-in slots last passed to updateSortIndex; their position is what updateSelection
     * indexes into.
     */
    private var hasFillInList = arrayListOf<ProjectNodeDataProxy>()
    /**
     * Works that were in the slot list before the latest updateSortIndex call; they are used to
     * work out what has just been removed.
     */
    private var removedSortWorks = arrayListOf< SmartGalleryItemData>()
    /**
     * The last AI header arguments, kept so switching to the REMAIN tab can rebuild that tab's
     * data.
     */
    private var curFillInInfo : Triple<GalleryEditInfo, MatchInfo?, MatchInfo?>? = null
    private var offset: Point? = null
    /**
     * Computed on first request and cached: x is always 0 and y is the on-screen top of the
     * fill-in RecyclerView; it requires the root fragment's view to exist.
     */
    private fun getSegmentOffset() : Point {
        if (offset == null) {
            val view = rootFragment.view!!.findViewById<RecyclerView>(R.id.fill_in_contents_rv)
            offset = Point(0, getLocationOnScreen(view)[1])
        }
        return offset!!
    }

    init {
        galleryFragment.setConfirmVisible(false)
        // On every tab switch the new part fragment gets the current sort order and removed set,
        // then its data where needed, and finally the last selection again without scrolling.
        galleryFragment.onTabPageSelected = { _, type ->
            refreshSortIndex(hasFillInList, removedSortWorks)
            when (type) {
                IWorkRepository.Type.VIDEO, IWorkRepository.Type.STAR -> {
                    galleryFragment.curPartFragment?.reload()
                }

                IWorkRepository.Type.REMAIN -> {
                    curFillInInfo?.run {
                        updateAiHeaderData(first, second, third)
                    }
                }

                else -> {
                }
            }
            updateSelection(curPos, false)
        }
        // The gallery's segment dialog reads its position from the cached fill-in list offset.
        galleryFragment.property.gallerySegmentDialogOffset = {
            getSegmentOffset()
        }
    }

    fun setOnItemClickCallback(itemClickCallback: (ImageView, SmartGalleryItemData, Pair<IWorkRepository.Location, IWorkRepository.Type>) -> Unit) {
        galleryFragment.setOnItemClickCallback(itemClickCallback)
    }

    fun setOnCameraChangedCallback(monitor: GalleryCameraStatusMonitor) {
        galleryFragment.addCameraStatusMonitor(monitor)
    }

    /**
     * Stored here and also passed on to the gallery fragment, which is the one that invokes it.
     */
    var onAlbumChanged: (() -> Unit)? = null
    set(value) {
        galleryFragment.onAlbumChanged = value
        field = value
    }

    private var curPos = -1
    /**
     * curPos is kept so a tab switch can reapply it; an out-of-range pos gives null data, which is
     * passed on unchanged.
     */
    override fun updateSelection(pos: Int, isNeedScroll: Boolean) {
        curPos = pos
        val data = hasFillInList.getOrNull(pos)
        galleryFragment.curPartFragment?.updateSelection(data, isNeedScroll)
    }

    override fun scrollToPos(pos: Int) {

    }

    override fun updateSortIndex(list: ArrayList<ProjectNodeDataProxy>) {
        // The previous list's works are captured before it is replaced, so refreshSortIndex can
        // diff old against new.
        removedSortWorks = ArrayList(hasFillInList.mapNotNull { it.originalData })
        hasFillInList = list
        refreshSortIndex(hasFillInList, removedSortWorks)
    }

    private fun refreshSortIndex(list: ArrayList<ProjectNodeDataProxy>, last: ArrayList<SmartGalleryItemData>) {
        val allSortedWorks = ArrayList(list.mapNotNull { it.originalData })
        val curRemovedWorks = ArraySet<SmartGalleryItemData>()
        // Anything in the old list that is not in the new one counts as removed; the set drops
        // duplicates.
        last.forEach { oldInfo ->
            if (oldInfo != null && !allSortedWorks.contains(oldInfo)) {
                curRemovedWorks.add(oldInfo)
            }
        }
        galleryFragment.curPartFragment?.updateSortIndex(list)
        galleryFragment.curPartFragment?.onSelectedWorksChanged(allSortedWorks, curRemovedWorks)
    }

    override fun onFillContentItemSelected(dataProxy: ProjectNodeDataProxy?) {
        galleryFragment.curPartFragment?.onFillContentItemSelected(dataProxy)
    }

    override fun responseGlobalPreview() {
        galleryFragment.curPartFragment?.responseGlobalPreview()
    }

    /**
     * Feeds the REMAIN tab's data with AI picks: content groups end up first, then quality picks,
     * then the original items.
     */
    override fun updateAiHeaderData(galleryEditInfo: GalleryEditInfo, contentData: MatchInfo?, qualityData: MatchInfo?) {
        curFillInInfo = Triple(galleryEditInfo, contentData, qualityData)
        galleryFragment.property.galleryEditInfo = galleryEditInfo
        // The handler runs on each part's data before it is shown, but returns at once for any tab
        // other than REMAIN.
        galleryFragment.property.putPartDataHandleBeforeNotify(233) { tabData, data ->
            if (tabData.second != IWorkRepository.Type.REMAIN) return@putPartDataHandleBeforeNotify
            qualityData?.run {
                val list = filterUsefulList(this, data, galleryEditInfo) //筛选之前被移除在列表中的素材
                if (list.isValid()) {
                    if (list.size > 1) { //多个最佳素材时，按分数排序
                        list.sortByDescending { it.avgcore }
                    }
                    // Each top-scored segment is wrapped with the first item whose work matches
                    // it; segments without a matching work are dropped.
                    val qualityList = list.subListSafe(0, 3).map { segment -> //将打分最高的取出素材,并存入数据
                        data.firstOrNull { it.iWork.matchSegmentInfo(segment) }?.let { AIQualityData(it.iWork).apply { snippetsList.add(segment) } }
                    }.filterNotNull()
                    // Quality picks go to the front here; content picks inserted later at index 0,
                    // 1, 2 push them back, e.g. two quality items end at indices 3 and 4 after
                    // three content groups.
                    data.addAll(0, qualityList)
                }
            }
            contentData?.run {
                val list = filterUsefulList(this, data, galleryEditInfo) //筛选之前被移除在列表中的素材
                if (list.isValid()) {
                    val m = ArrayMap<String, ArrayList<SegmentInfo>>()
                    list.forEach { //先分组
                        // Segments are grouped per video key and capture view type, so one video
                        // with two capture types yields two groups.
                        val k = it.getVideoKey() + "*" + it.getCaptureViewType()
                        m.getOrPut(k) { arrayListOf() }.add(it)
                    }
                    //将分组里打分最高的素材取出，存入数据
                    var i = 0
                    for ((k, groupSegments) in m) {
                        if (groupSegments.isEmpty()) {
                            continue
                        }
                        // A fourth non-empty group ends the whole handler; i only counts groups
                        // for which a matching work was found.
                        if (i >= 3) return@putPartDataHandleBeforeNotify
                        if (groupSegments.size > 1) { //多个最佳素材时，按分数排序
                            groupSegments.sortByDescending { it.avgcore }
                        }
                        // The video key is recovered by taking the part of the group key before
                        // the first "*".
                        data.firstOrNull { it.iWork.getVideoKey == k.split("*").firstOrNull() }?.let {
                            data.add(i++, AIContentData(it.iWork, groupSegments))
                        }
                    }
                }
            }
        }
        // Reloading makes the current part fragment rebuild its data through the handler above;
        // the PHOTO tab is left as is.
        galleryFragment.curPartFragment?.takeIf { it.config.second != IWorkRepository.Type.PHOTO }?.reload()
    }

    private fun filterUsefulList(
        matchInfo: MatchInfo,
        data: ArrayList<SmartGalleryItemData>,
        galleryEditInfo: GalleryEditInfo
    ): MutableList<SegmentInfo> {
        val segmentList = arrayListOf<SegmentInfo>()
        matchInfo.segmentInfos.forEach {
            // A segment counts as removed when no current fill-in slot matches it; segments still
            // placed in slots are skipped.
            val isRemoved = hasFillInList.firstOrNull {  proxy -> //在列表中就不移除
                proxy.compareSegmentInfo(it)
            } == null
            if (isRemoved) {
                // Duration is scaled by 1000 and truncated, so 2.5 becomes 2500.
                val time = (it.duration * 1_000).toLong()
                val work = data.firstOrNull { content -> content.iWork.matchSegmentInfo(it)}?.iWork
                // Only segments meeting the template's fill-in rule for this duration and matching
                // work are kept; work is null when no item matches.
                if (isMeetTemplateFillIn(time, work, galleryEditInfo)) {
                    segmentList.add(it)
                }
            }
        }
        return segmentList
    }

    /**
     * Tab and item indices are passed through to the gallery fragment unchanged.
     */
    override fun setTab(tab: Int, item: Int) {
        galleryFragment.setCurItem(tab, item)
    }
}
