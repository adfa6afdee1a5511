/*
 * Passes requests through to ProjectRepository: one writes a project to the database, the other
 * returns the repository's shared LiveData list of projects.
 */
package com.melsatra.insta360.editor.smart.choose.view

import androidx.lifecycle.LiveData
import com.melsatra.insta360.editor.model.ProjectRepository
import com.melsatra.insta360.editor.model.data.ProjectData

class MediatorPresenterImp : IMediatorPresenter {

    override fun insertData(projectData: ProjectData) {
        ProjectRepository.insertToDb(projectData)
    }

    override fun getProjectDataLiveData(): LiveData<List<ProjectData>> = ProjectRepository.liveData

}
