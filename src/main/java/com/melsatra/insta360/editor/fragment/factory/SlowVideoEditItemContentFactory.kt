/*
 * Supplies the edit entries for a slow video clip. The edit list holds the same four entries as
 * the plane video factory but is rebuilt on every call. The POV list is returned without anything
 * being added to it. The graph list is filled once and cached, and the media list is rebuilt each
 * call with four fixed entries whatever the flag.
 */
package com.melsatra.insta360.editor.fragment.factory

import android.app.Activity

import com.melsatra.insta360.editor.fragment.part.EditEntry
import com.melsatra.insta360.editor.model.data.ProjectData
import com.melsatra.insta360.editor.model.data.ProjectNodeData

class SlowVideoEditItemContentFactory(supportPov: Boolean) : EditItemContentFactory(supportPov) {

    override fun getEditContents(activity: Activity, projectData: ProjectData, projectNodeData: ProjectNodeData, listener: OnContentItemClickListener?): List<EditEntry> {
        // Cleared on every call, unlike the plane video factory, so a change of node is picked up.
        mEditContents.clear()
        // With POV support, trim leads; without it, trim follows speed, text and volume.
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
        return mEditContents
    }

    override fun getPovContents(activity: Activity, projectData: ProjectData, projectNodeData: ProjectNodeData, listener: OnContentItemClickListener?): List<EditEntry> {
        // Nothing is added; the inherited list is returned as held.
        return mPovContents
    }

    override fun getGraphContents(activity: Activity, projectData: ProjectData, projectNodeData: ProjectNodeData, listener: OnContentItemClickListener?): List<EditEntry> {
        // Cached after the first call, so later calls reuse the filter entry built with the first
        // ids.
        if (mGraphContents.isEmpty()) {
            mGraphContents.add(getFilterEditEntry(activity, projectData.id, projectNodeData.id))
        }
        return mGraphContents
    }

    override fun getMediaContents(activity: Activity, projectData: ProjectData, projectNodeData: ProjectNodeData, listener: OnContentItemClickListener?): List<EditEntry> {
        // mSupportPov is not checked here. There are always four entries, copy, divide, delete and
        // fit, with no slip or replace.
        mMediaContents.clear()
        mMediaContents.add(getCopyEditEntry(listener))
        mMediaContents.add(getDivideEditEntry(activity, projectData, projectNodeData))
        mMediaContents.add(getDeleteEditEntry(projectData, listener))
        mMediaContents.add(getFitEditEntry(activity, projectData.id, projectNodeData.id))
        return mMediaContents
    }
}
