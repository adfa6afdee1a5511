/*
 * Contract for the panel that edits one selected item: it is shown and refreshed from a project
 * and one of its nodes, and it redraws its wide icon from a Constraint.
 */
package com.melsatra.insta360.editor.fragment.view

import com.melsatra.insta360.editor.model.data.ProjectData
import com.melsatra.insta360.editor.model.data.ProjectNodeData
import com.melsatra.insta360.frameworks.model.viewconstraint.Constraint

interface IEditItemPartView {
    /**
     * Both arguments may be null here, unlike showEditItemPartView, which requires both.
     */
    fun updateData(projectData: ProjectData?, projectNodeData: ProjectNodeData?)
    fun showEditItemPartView(projectData: ProjectData, projectNodeData: ProjectNodeData)
    fun hideEditItemPartView()
    fun updateWideIcon(constraint: Constraint)
    fun updateItemPartIcons()
}
