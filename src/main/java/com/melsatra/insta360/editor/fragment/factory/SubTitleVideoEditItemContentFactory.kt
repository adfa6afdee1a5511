/*
 * Supplies the edit entries for a subtitle node by filling and returning lists inherited from the
 * base factory. The edit list is filled only once and then reused. The media list is rebuilt on
 * every call. The POV and graph lists are returned unchanged.
 */
package com.melsatra.insta360.editor.fragment.factory

import android.app.Activity

import com.melsatra.insta360.editor.fragment.part.EditEntry
import com.melsatra.insta360.editor.model.data.ProjectData
import com.melsatra.insta360.editor.model.data.ProjectNodeData

class SubTitleVideoEditItemContentFactory(supportPov: Boolean) : EditItemContentFactory(supportPov) {

    override fun getEditContents(activity: Activity, projectData: ProjectData, projectNodeData: ProjectNodeData, listener: OnContentItemClickListener?): List<EditEntry> {
        // This fills the list only on the first call. Later calls with other project or node ids
        // get back the same list object, which still holds the entry built from the first ids.
        if (mEditContents.isEmpty()) {
            mEditContents.add(getSubTitleTextEditEntry(activity, projectData.id, projectNodeData.id))
        }
        return mEditContents
    }

    override fun getPovContents(activity: Activity, projectData: ProjectData, projectNodeData: ProjectNodeData, listener: OnContentItemClickListener?): List<EditEntry> {
        return mPovContents
    }

    override fun getGraphContents(activity: Activity, projectData: ProjectData, projectNodeData: ProjectNodeData, listener: OnContentItemClickListener?): List<EditEntry> {
        return mGraphContents
    }

    override fun getMediaContents(activity: Activity, projectData: ProjectData, projectNodeData: ProjectNodeData, listener: OnContentItemClickListener?): List<EditEntry> {
        // The list is cleared first so that repeated calls leave exactly two entries, copy then
        // delete, instead of adding them again.
        mMediaContents.clear()
        mMediaContents.add(getCopyEditEntry(listener))
        mMediaContents.add(getDeleteEditEntry(projectData, listener))
        return mMediaContents
    }

}
