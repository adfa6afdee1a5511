/*
 * Opens a copied file as a new project when the activity has background music. It registers the
 * activity's observer on the repository's live data, builds project data from the single path and
 * that music, and inserts it.
 */
package com.melsatra.insta360.editor.tinyprogram.skeletonanim

import com.melsatra.insta360.editor.model.ProjectDataCreator
import com.melsatra.insta360.editor.model.ProjectRepository

class SkeletonProjectOpener(
    private val activity: SkeletonActivity
) : (String) -> Unit {
    override fun invoke(path: String) {
        // With no music the call does nothing.
        activity.getBgm()?.also {
            ProjectRepository.liveData.observe(activity, activity.observer)
            activity.currentProjectData = ProjectDataCreator.createProjectDataFromPaths(
                arrayListOf(path),
                intArrayOf(16, 9),
                it
            )
            ProjectRepository.insertToDb(activity.currentProjectData ?: throw NullPointerException())
        }
    }
}
