/*
 * Supplies the edit-panel entries for a bullet-time video in four groups: edit, POV, graph and
 * media, each held in a list inherited from the base factory. The edit and graph groups are filled
 * on the first call and then reused. The media group is rebuilt on every call. The POV group gets
 * no entries here.
 */
package com.melsatra.insta360.editor.fragment.factory

import android.app.Activity
import com.melsatra.insta360.editor.fragment.part.EditEntry
import com.melsatra.insta360.editor.model.data.ProjectData
import com.melsatra.insta360.editor.model.data.ProjectNodeData

class BulletTimeVideoEditItemContentFactory(supportPov: Boolean) : EditItemContentFactory(supportPov) {
    override fun getEditContents(activity: Activity, projectData: ProjectData, projectNodeData: ProjectNodeData, listener: OnContentItemClickListener?): List<EditEntry> {
        // Filled only while empty, so later calls return the trim, speed and text entries built
        // from the first call's project and node, even if others are passed.
        if (mEditContents.isEmpty()) {
            mEditContents.add(getTrimEditEntry(activity, projectData, projectNodeData))
            mEditContents.add(getSpeedEditEntry(activity, projectData, projectNodeData))
            mEditContents.add(getTextEditEntry(activity, projectData.id,projectNodeData.id))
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
        // Cleared and rebuilt on each call, so the copy, divide, delete, slip and replace entries
        // use the current listener and node.
        mMediaContents.clear()
        mMediaContents.add(getCopyEditEntry(listener))
        mMediaContents.add(getDivideEditEntry(activity, projectData, projectNodeData))
        mMediaContents.add(getDeleteEditEntry(projectData, listener))
        mMediaContents.add(getSlipEditEntry(activity, projectData.id,projectNodeData.id, listener))
        mMediaContents.add(getReplaceEditEntry(activity, projectData.id, projectNodeData.id,listener))
        return mMediaContents
    }
}
