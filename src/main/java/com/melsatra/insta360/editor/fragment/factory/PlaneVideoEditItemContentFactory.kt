/*
 * Builds the grouped lists of edit entries for a plane video clip: edit, POV, graph and media
 * lists, each held in a field inherited from EditItemContentFactory and returned directly to the
 * caller. The edit and graph lists are filled only on the first call and then reused, so their
 * entries keep the ids from that first call. The media list is rebuilt on every call. mSupportPov
 * changes only the order of the edit entries.
 */
package com.melsatra.insta360.editor.fragment.factory

import android.app.Activity

import com.melsatra.insta360.editor.fragment.part.EditEntry
import com.melsatra.insta360.editor.model.data.ProjectData
import com.melsatra.insta360.editor.model.data.ProjectNodeData

class PlaneVideoEditItemContentFactory(supportPov: Boolean) : EditItemContentFactory(supportPov) {

    override fun getEditContents(activity: Activity, projectData: ProjectData, projectNodeData: ProjectNodeData, listener: OnContentItemClickListener?): List<EditEntry> {
        // Filled only while empty, so a later call with a different project or node gets back the
        // entries built for the first one; the listener argument is not used here.
        if (mEditContents.isEmpty()) {
            // With POV support, trim leads the list; without it, trim moves to the end, after
            // speed, text and volume.
            if (mSupportPov) {
                mEditContents.add(getTrimEditEntry(activity, projectData, projectNodeData))
                mEditContents.add(getSpeedEditEntry(activity, projectData, projectNodeData))
                mEditContents.add(getTextEditEntry(activity, projectData.id, projectNodeData.id))
                mEditContents.add(getVolumeEditEntry(activity, projectData.id, projectNodeData.id))
            } else {
                mEditContents.add(getSpeedEditEntry(activity, projectData, projectNodeData))
                mEditContents.add(getTextEditEntry(activity, projectData.id, projectNodeData.id))
                mEditContents.add(getVolumeEditEntry(activity, projectData.id, projectNodeData.id))
                mEditContents.add(getTrimEditEntry(activity, projectData, projectNodeData))
            }
        }
        return mEditContents
    }

    /**
     * Nothing is added here; the inherited list is returned exactly as it is held.
     */
    override fun getPovContents(activity: Activity, projectData: ProjectData, projectNodeData: ProjectNodeData, listener: OnContentItemClickListener?): List<EditEntry> {
        return mPovContents
    }

    override fun getGraphContents(activity: Activity, projectData: ProjectData, projectNodeData: ProjectNodeData, listener: OnContentItemClickListener?): List<EditEntry> {
        // Cached the same way as the edit list: a single filter entry is built for the first
        // project and node seen.
        if (mGraphContents.isEmpty()) {
            mGraphContents.add(getFilterEditEntry(activity, projectData.id, projectNodeData.id))
        }
        return mGraphContents
    }

    override fun getMediaContents(activity: Activity, projectData: ProjectData, projectNodeData: ProjectNodeData, listener: OnContentItemClickListener?): List<EditEntry> {
        // Cleared first so repeated calls do not pile up duplicates, and the entries use this
        // call's project, node and listener.
        mMediaContents.clear()
        // Both branches add the same six entries in the same order, so the flag has no effect on
        // this list.
        if (mSupportPov) {
            mMediaContents.add(getCopyEditEntry(listener))
            mMediaContents.add(getDivideEditEntry(activity, projectData, projectNodeData))
            mMediaContents.add(getDeleteEditEntry(projectData, listener))
            mMediaContents.add(getFitEditEntry(activity, projectData.id, projectNodeData.id))
            mMediaContents.add(getSlipEditEntry(activity, projectData.id, projectNodeData.id, listener))
            mMediaContents.add(getReplaceEditEntry(activity, projectData.id, projectNodeData.id, listener))
        } else {
            mMediaContents.add(getCopyEditEntry(listener))
            mMediaContents.add(getDivideEditEntry(activity, projectData, projectNodeData))
            mMediaContents.add(getDeleteEditEntry(projectData, listener))
            mMediaContents.add(getFitEditEntry(activity, projectData.id, projectNodeData.id))
            mMediaContents.add(getSlipEditEntry(activity, projectData.id, projectNodeData.id, listener))
            mMediaContents.add(getReplaceEditEntry(activity, projectData.id, projectNodeData.id, listener))
        }

        return mMediaContents
    }


}
