/*
 * Contract for the gallery part: scrolling and selecting by position, reordering by a proxy list,
 * switching tabs, global preview, reacting to a chosen fill-in slot and showing AI match info.
 */
package com.melsatra.insta360.editor.smart.choose.view

import com.melsatra.arvbmg.aieditor.MatchInfo
import com.melsatra.insta360.editor.smart.choose.data.GalleryEditInfo

import java.util.ArrayList

interface IGalleryPartView {
    fun scrollToPos(pos: Int)
    fun updateSortIndex(list: ArrayList<ProjectNodeDataProxy>)
    fun updateSelection(pos: Int, isNeedScroll: Boolean)
    fun setTab(tabIndex: Int, subIndex: Int)
    fun responseGlobalPreview()
    fun onFillContentItemSelected(dataProxy: ProjectNodeDataProxy?)
    fun updateAiHeaderData(galleryEditInfo: GalleryEditInfo, contentData: MatchInfo?, qualityData: MatchInfo?)
}
