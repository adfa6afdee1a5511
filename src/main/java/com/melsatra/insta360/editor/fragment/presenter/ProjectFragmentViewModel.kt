/*
 * Connects the project list screen to the project repository. It exposes the repository's shared
 * LiveData and lets the screen trigger a query, whose results arrive through that LiveData. It
 * creates projects from local paths or from gallery items on the caller's thread, and inserts a
 * project on the database thread.
 */
package com.melsatra.insta360.editor.fragment.presenter

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.melsatra.insta360.editor.model.ProjectDataCreator
import com.melsatra.insta360.editor.model.ProjectRepository
import com.melsatra.insta360.editor.model.data.ProjectData
import com.melsatra.insta360.editor.smart.choose.data.SmartGalleryItemData
import com.melsatra.insta360.frameworks.thread.ThreadManager

class ProjectFragmentViewModel : ViewModel() {

    companion object

    /**
     * This is the repository's own LiveData, so every observer sees the same list.
     */
    val liveData: LiveData<List<ProjectData>> = ProjectRepository.liveData

    fun loadProjects() {
        ProjectRepository.query()
    }

    fun createProjectDataFromLocalPaths(
        context: Context,
        dataList: List<String>
    ): ProjectData? {
        return ProjectDataCreator.createProjectDataFromLocalPaths(context, dataList)
    }

    fun createProjectDataFromAppPaths(
        dataList: List<SmartGalleryItemData>
    ): ProjectData? {
        return ProjectDataCreator.createProjectDataFromAppPaths(dataList)
    }

    fun insertProjectData(projectData: ProjectData) {
        // Runs on the database thread, so the caller is not blocked.
        ThreadManager.getDbOperationThread().execute(Runnable {
            ProjectRepository.insertToDb(projectData)
        })
    }

}
