/*
 * Contract for the part that lists content slots. It exposes the current project data, the tips
 * text and the selected slot with its view, and takes commands to scroll, refresh, fill slots from
 * matched segments or AI items, lock or unlock slots, and shield the selection.
 */
package com.melsatra.insta360.editor.smart.choose.view

import android.view.View

import com.melsatra.arvbmg.aieditor.SegmentInfo
import com.melsatra.insta360.editor.model.data.ProjectData
import com.melsatra.insta360.editor.model.data.ProjectNodeData
import com.melsatra.insta360.editor.smart.choose.data.MediaTemplate
import com.melsatra.insta360.editor.smart.choose.data.SmartAIEditorItemData
import com.melsatra.insta360.editor.smart.choose.presenter.ProjectDataProxy

import java.util.ArrayList

interface IFillInContentsPartView {
    val tipsText: String
    val projectData: ProjectData?
    val projectDataProxy: ProjectDataProxy?
    val selectedContent: ProjectNodeDataProxy?
    val currentSelection: Pair<Int, View?>
    fun scrollTo(index: Int)
    fun updateFillInData()
    /**
     * needJump defaults to true when callers omit it.
     */
    fun updateContent(projectNodeData: ProjectNodeData?, segmentList: ArrayList<SegmentInfo>, needJump: Boolean = true)
    fun jumpToNoFillInItem()
    fun autoFillContent(items: ArrayList<SmartAIEditorItemData>, finished: () -> Unit)
    fun lockContent(projectNodeData: ProjectNodeData)
    fun unLockContent(projectNodeData: ProjectNodeData)
    fun adjustCurrentSelectView(afterAdjust: (View?) -> Unit)
    fun updateMediaTemplate(mediaTemplate: MediaTemplate)
    fun setShieldSelection(shieldSelection: Boolean)
}
