/*
 * Decides whether a project's nodes refer to remote works and whether those works appear in the
 * repository's work list. A node counts as available when its remoteUrl is blank or when the name
 * taken from its url matches the name of a listed work. createFakeProjectData builds a copy of a
 * project in which every unavailable node is replaced by a placeholder node from
 * ProjectDataCreator.
 */
package com.melsatra.insta360.editor.fragment.utils.remote

import com.melsatra.insta360.editor.model.ProjectDataCreator
import com.melsatra.insta360.editor.model.data.ProjectData
import com.melsatra.insta360.editor.model.data.ProjectNodeData
import com.melsatra.insta360.frameworks.repository.IWorkRepository

object RemoteProjectHelper {
    /**
     * Returns true at the first node with a non-blank remoteUrl, and false for an empty node list.
     */
    fun isContainRemote(projectData: ProjectData): Boolean {
        projectData.projectNodeDataList.forEach {
            if (it.remoteUrl.isNotBlank()) {
                return true
            }
        }

        return false
    }

    /**
     * Returns false at the first unavailable node; an empty node list gives true.
     */
    fun isProjectDataEnable(projectData: ProjectData): Boolean {
        projectData.projectNodeDataList.forEach {
            if (!isProjectNodeDataEnable(it)) {
                return false
            }
        }

        return true
    }

    fun isProjectNodeDataEnable(projectNodeData: ProjectNodeData): Boolean {
        if (projectNodeData.remoteUrl.isNotBlank()) {
            // The work list is fetched again on every call, so checking n remote nodes queries the
            // repository n times.
            val albumNameList = IWorkRepository.getWorkList(IWorkRepository.Location.ALL, IWorkRepository.Type.ALL).map { it.name }
            if (!albumNameList.contains(getRemoteUrlName(projectNodeData.remoteUrl))) {
                return false
            }
        }
        return true
    }

    fun createFakeProjectData(inputProjectData: ProjectData): ProjectData {
        // The copy gets a new node list, so the input's list is not replaced; available nodes are
        // kept as the same objects.
        val projectData: ProjectData = inputProjectData.copy()
        val projectNodeDataList = arrayListOf<ProjectNodeData>()
        projectData.projectNodeDataList.forEach {
            projectNodeDataList.add(if (isProjectNodeDataEnable(it)) it else ProjectDataCreator.createFakeProjectNode(it))
        }
        projectData.projectNodeDataList = projectNodeDataList

        return projectData;
    }

    /**
     * return "IWork name": the last path segment of the url before the first ","
     */
    private fun getRemoteUrlName(remoteUrl: String): String {
        // For example, "a/b/c.mp4,x" gives "c.mp4"; a url without a comma is used whole, and a url
        // ending in "/" gives an empty name.
        val remoteUrlNameInfo = remoteUrl.split(",")
        val url = remoteUrlNameInfo[0]
        val names = url.split("/")
        return names.last()
    }
}
