/*
 * Contract for a presenter that takes inserted ProjectData and publishes the project list as
 * LiveData.
 */
package com.melsatra.insta360.editor.smart.choose.view

import androidx.lifecycle.LiveData

import com.melsatra.insta360.editor.model.data.ProjectData

interface IMediatorPresenter {
    fun insertData(projectData: ProjectData)
    fun getProjectDataLiveData(): LiveData<List<ProjectData>>
}
