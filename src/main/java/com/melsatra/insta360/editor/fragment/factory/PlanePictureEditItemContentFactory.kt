/*
 * Supplies edit-panel entries for a flat photo. The edit and graph groups are filled on the first
 * call and reused afterwards. The media group is rebuilt on every call, and the POV group gets no
 * entries here.
 */
package com.melsatra.insta360.editor.fragment.factory

import android.app.Activity
import com.melsatra.insta360.editor.fragment.part.EditEntry
import com.melsatra.insta360.editor.model.data.ProjectData
import com.melsatra.insta360.editor.model.data.ProjectNodeData

class PlanePictureEditItemContentFactory(supportPov: Boolean) : EditItemContentFactory(supportPov) {
    override fun getEditContents(activity: Activity, projectData: ProjectData, projectNodeData: ProjectNodeData, listener: OnContentItemClickListener?): List<EditEntry> {
        // Filled only while empty. Text comes before duration, and both stay bound to the first
        // call's project and node even when later calls pass others.
        if (mEditContents.isEmpty()) {
            mEditContents.add(getTextEditEntry(activity, projectData.id,projectNodeData.id))
            mEditContents.add(getDurationEditEntry(activity, projectData, projectNodeData))
        }
        return mEditContents
    }

    override fun getPovContents(activity: Activity, projectData: ProjectData, projectNodeData: ProjectNodeData, listener: OnContentItemClickListener?): List<EditEntry> {
        return mPovContents
    }

    override fun getGraphContents(activity: Activity, projectData: ProjectData, projectNodeData: ProjectNodeData, listener: OnContentItemClickListener?): List<EditEntry> {
        if (mGraphContents.isEmpty()) {
            mGraphContents.add(getFilterEditEntry(activity, projectData.id,projectNodeData.id))
        }
        return mGraphContents
    }

    override fun getMediaContents(activity: Activity, projectData: ProjectData, projectNodeData: ProjectNodeData, listener: OnContentItemClickListener?): List<EditEntry> {
        // Rebuilt on each call, so copy, delete, fit and replace use the current listener and ids.
        // This group has a fit entry in place of the divide and slip entries that the video
        // factories have.
        mMediaContents.clear()
        mMediaContents.add(getCopyEditEntry(listener))
        mMediaContents.add(getDeleteEditEntry(projectData, listener))
        mMediaContents.add(getFitEditEntry(activity, projectData.id,projectNodeData.id))
        mMediaContents.add(getReplaceEditEntry(activity, projectData.id, projectNodeData.id,listener))
        return mMediaContents
    }

}
