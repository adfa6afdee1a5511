/*
 * Supplies edit-panel entries for a panorama photo. The edit, POV and media groups are cleared and
 * rebuilt on each call from the given project and node. The graph group holds a filter entry that
 * is created once and then reused. Unlike the video factories here, it offers a duration entry
 * instead of trim and speed, and it has no divide or slip entry.
 */
package com.melsatra.insta360.editor.fragment.factory

import android.app.Activity
import com.melsatra.insta360.editor.fragment.part.EditEntry
import com.melsatra.insta360.editor.model.data.ProjectData
import com.melsatra.insta360.editor.model.data.ProjectNodeData

class PanoramaPictureEditItemContentFactory(supportPov: Boolean) : EditItemContentFactory(supportPov) {
    override fun getEditContents(activity: Activity, projectData: ProjectData, projectNodeData: ProjectNodeData, listener: OnContentItemClickListener?): List<EditEntry> {
        mEditContents.clear()
        mEditContents.add(getDurationEditEntry(activity, projectData, projectNodeData))
        mEditContents.add(getTextEditEntry(activity, projectData.id,projectNodeData.id))
        return mEditContents
    }

    override fun getPovContents(activity: Activity, projectData: ProjectData, projectNodeData: ProjectNodeData, listener: OnContentItemClickListener?): List<EditEntry> {
        // Rebuilt on each call with a single reframe entry keyed by the current project and node
        // ids.
        mPovContents.clear()
        mPovContents.add(getReFrameEntry2(activity, projectData.id,projectNodeData.id))
        return mPovContents
    }

    override fun getGraphContents(activity: Activity, projectData: ProjectData, projectNodeData: ProjectNodeData, listener: OnContentItemClickListener?): List<EditEntry> {
        // Filled once, so later calls keep the filter entry tied to the first call's project and
        // node ids.
        if (mGraphContents.isEmpty()) {
            mGraphContents.add(getFilterEditEntry(activity, projectData.id,projectNodeData.id))
        }
        return mGraphContents
    }

    override fun getMediaContents(activity: Activity, projectData: ProjectData, projectNodeData: ProjectNodeData, listener: OnContentItemClickListener?): List<EditEntry> {
        mMediaContents.clear()
        mMediaContents.add(getCopyEditEntry(listener))
        mMediaContents.add(getDeleteEditEntry(projectData, listener))
        mMediaContents.add(getReplaceEditEntry(activity, projectData.id, projectNodeData.id,listener))
        return mMediaContents
    }
}
