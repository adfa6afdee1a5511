/*
 * Contract for the screen-level view. It takes content updates and scroll and jump requests, plus
 * deal* event callbacks for slot selection, fill-in completion, trim lock and unlock, gallery
 * picks, trim editing, preview and confirm. It also covers destroy and back-press handling.
 */
package com.melsatra.insta360.editor.smart.choose.view

import android.widget.ImageView

import com.melsatra.arvbmg.aieditor.SegmentInfo
import com.melsatra.insta360.editor.model.data.ProjectNodeData
import com.melsatra.insta360.editor.smart.choose.data.SmartGalleryItemData
import com.melsatra.insta360.frameworks.repository.IWorkRepository

import java.util.ArrayList

interface IMediatorView {
    /**
     * needJump defaults to true, as in the fill-in part's updateContent.
     */
    fun updateContent(projectNodeData: ProjectNodeData?, segmentList: ArrayList<SegmentInfo>, needJump: Boolean = true)
    fun refreshGalleryItemStatus(projectNodeDataProxy: ProjectNodeDataProxy?, position: Int)
    fun dealFillInItemSelected(projectNodeDataProxy: ProjectNodeDataProxy?, position: Int)
    fun dealFillInItemSelectedBefore()
    fun dealFillInComplete(isComplete: Boolean)
    fun dealTrimLock(projectNodeDaa: ProjectNodeData, projectDataProxy: ProjectNodeDataProxy?)
    fun dealTrimUnLock(projectNodeDaa: ProjectNodeData, projectDataProxy: ProjectNodeDataProxy?)
    fun scrollTo(index: Int)
    fun jumpToNoFillInItem()
    /**
     * from pairs the media's repository location with its repository type.
     */
    fun dealGalleryItemSelected(view: ImageView, smartGalleryItemData: SmartGalleryItemData, from: Pair<IWorkRepository.Location, IWorkRepository.Type>)
    fun dealTrimEditor(view: ImageView, smartGalleryItemData: SmartGalleryItemData, from: Pair<IWorkRepository.Location, IWorkRepository.Type>)
    fun dealTrimEditorCancel()
    fun dealPreview()
    fun dealPreviewCancel()
    fun dealConfirm()
    fun onDestroy()
    fun onBackPressed(): Boolean
}
