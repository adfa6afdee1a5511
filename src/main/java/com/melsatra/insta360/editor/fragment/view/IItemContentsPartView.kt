/*
 * Contract for the strip that lists a project's items. It is filled from ProjectData and switched
 * between selection modes. It reports the selected node, and it can scroll to an item, start
 * dragging one, or toggle delayed centring.
 */
package com.melsatra.insta360.editor.fragment.view

import com.melsatra.insta360.editor.fragment.adapter.EditorFragmentContentAdapter
import com.melsatra.insta360.editor.model.data.ProjectData
import com.melsatra.insta360.editor.model.data.ProjectNodeData
import com.melsatra.insta360.editor.widget.snap.Insta360ProjectItemState

interface IItemContentsPartView {
    fun onResume()
    fun setData(projectData: ProjectData)
    fun setVisibility(visibility: Int)
    fun setSelectMode(selectMode: EditorFragmentContentAdapter.SelectMode)
    /**
     * Nullable result, so callers must handle the case where the view returns no node.
     */
    fun getSelectItem(): ProjectNodeData?
    fun scrollTo(state: Insta360ProjectItemState, dataPosition: Int)
    fun enterDragMode(dataIndex: Int)
    fun setDelayCenterEnable(enable: Boolean)
}
