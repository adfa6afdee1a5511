/*
 * Implements the edit-item part view by passing each call to static helpers on
 * ProjectEditorEditItemPartFragment, along with the wrapped fragment's fragmentManager. Only the
 * show call hands the mediator view on. The hide, data, wide-icon and icon updates pass the
 * manager alone.
 */
package com.melsatra.insta360.editor.fragment.mediator

import androidx.fragment.app.Fragment

import com.melsatra.insta360.editor.fragment.part.ProjectEditorEditItemPartFragment
import com.melsatra.insta360.editor.fragment.view.IEditItemPartView
import com.melsatra.insta360.editor.fragment.view.IProjectEditorMediatorView
import com.melsatra.insta360.editor.model.data.ProjectData
import com.melsatra.insta360.editor.model.data.ProjectNodeData
import com.melsatra.insta360.frameworks.model.viewconstraint.Constraint

class IEditItemPartViewImp(private val fragment: Fragment, private val mediatorView: IProjectEditorMediatorView) : IEditItemPartView {

    override fun showEditItemPartView(projectData: ProjectData, projectNodeData: ProjectNodeData) {
        ProjectEditorEditItemPartFragment.show(fragment.fragmentManager, mediatorView, projectData, projectNodeData)
    }

    override fun hideEditItemPartView() {
        ProjectEditorEditItemPartFragment.hide(fragment.fragmentManager)
    }

    /**
     * If projectData is null, the update is skipped entirely. A null projectNodeData is still
     * passed through, so the node can be cleared only when a non-null project comes with it.
     */
    override fun updateData(projectData: ProjectData?, projectNodeData: ProjectNodeData?) {
        if (projectData != null) {
            ProjectEditorEditItemPartFragment.updateData(fragment.fragmentManager, projectData, projectNodeData)
        }
    }

    override fun updateWideIcon(constraint: Constraint) {
        ProjectEditorEditItemPartFragment.updateWideIcon(fragment.fragmentManager, constraint)
    }

    override fun updateItemPartIcons() {
        ProjectEditorEditItemPartFragment.updateItemPartIcons(fragment.fragmentManager)
    }

}
