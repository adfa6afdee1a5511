/*
 * Waits for the project list to change while a current project is pending, then opens that project
 * in the editor and detaches itself.
 */
package com.melsatra.insta360.editor.tinyprogram.skeletonanim

import androidx.lifecycle.Observer
import com.melsatra.insta360.editor.activity.ProjectEditorActivity
import com.melsatra.insta360.editor.model.ProjectRepository
import com.melsatra.insta360.editor.model.data.ProjectData

internal class CurrentProjectObserver(private val activity: SkeletonActivity): Observer<List<ProjectData>> {
    override fun onChanged(t: List<ProjectData>) {
        if (activity.currentProjectData != null) {
            activity.jumpToAnotherPage()
            // Removing the observer and clearing currentProjectData after the launch turns later
            // list updates into no-ops, so each pending project starts the editor once.
            ProjectEditorActivity.startActivity(activity, activity.currentProjectData!!.id)
            ProjectRepository.liveData.removeObserver(this)
            activity.currentProjectData = null
        }
    }
}
