/*
 * Supplies the edit entries for a single fisheye video. The edit, POV and media lists are cleared
 * and rebuilt on every call, so each reflects the current project, node and listener. The graph
 * list is filled once and reused. mSupportPov decides where the reframe entry goes: alone in the
 * POV list, or at the head of the edit list. It also decides whether the media list includes fit.
 */
package com.melsatra.insta360.editor.fragment.factory

import android.app.Activity

import com.melsatra.insta360.editor.fragment.part.EditEntry
import com.melsatra.insta360.editor.model.data.ProjectData
import com.melsatra.insta360.editor.model.data.ProjectNodeData

class SingleFishEyeVideoEditItemContentFactory(supportPov: Boolean) : EditItemContentFactory(supportPov) {

    override fun getEditContents(activity: Activity, projectData: ProjectData, projectNodeData: ProjectNodeData, listener: OnContentItemClickListener?): List<EditEntry> {
        // Cleared so that repeated calls neither duplicate entries nor keep those of an earlier
        // node; the listener is passed on to the wide entry.
        mEditContents.clear()
        if (mSupportPov) {
            // With POV support, the reframe entry is added by getPovContents instead.
            // Trim leads. Without it, reframe leads and trim moves to the end.
            mEditContents.add(getTrimEditEntry(activity, projectData, projectNodeData))
            mEditContents.add(getWideEditEntry(projectNodeData, listener))
            mEditContents.add(getSpeedEditEntry(activity, projectData, projectNodeData))
            mEditContents.add(getTextEditEntry(activity, projectData.id, projectNodeData.id))
            mEditContents.add(getVolumeEditEntry(activity, projectData.id, projectNodeData.id))
        } else {
            // Without POV support there are six entries, reframe, wide, speed, text, volume, trim;
            // with it there are five.
            mEditContents.add(getReFrameEntry(activity, projectData.id, projectNodeData.id))
            mEditContents.add(getWideEditEntry(projectNodeData, listener))
            mEditContents.add(getSpeedEditEntry(activity, projectData, projectNodeData))
            mEditContents.add(getTextEditEntry(activity, projectData.id, projectNodeData.id))
            mEditContents.add(getVolumeEditEntry(activity, projectData.id, projectNodeData.id))
            mEditContents.add(getTrimEditEntry(activity, projectData, projectNodeData))
        }
        return mEditContents
    }

    override fun getPovContents(activity: Activity, projectData: ProjectData, projectNodeData: ProjectNodeData, listener: OnContentItemClickListener?): List<EditEntry> {
        // Rebuilt on every call; holds the reframe entry when POV is supported.
        mPovContents.clear()
        // Without POV support the list stays empty after the clear. The picture factory instead
        // leaves its POV list untouched in that case.
        if (mSupportPov) {
            mPovContents.add(getReFrameEntry(activity, projectData.id, projectNodeData.id))
        }
        return mPovContents
    }

    override fun getGraphContents(activity: Activity, projectData: ProjectData, projectNodeData: ProjectNodeData, listener: OnContentItemClickListener?): List<EditEntry> {
        // Only this list is cached: one filter entry built with the ids from the first call.
        if (mGraphContents.isEmpty()) {
            mGraphContents.add(getFilterEditEntry(activity, projectData.id, projectNodeData.id))
        }
        return mGraphContents
    }

    override fun getMediaContents(activity: Activity, projectData: ProjectData, projectNodeData: ProjectNodeData, listener: OnContentItemClickListener?): List<EditEntry> {
        mMediaContents.clear()
        // With POV support there are six entries, including fit after delete.
        if (mSupportPov) {
            mMediaContents.add(getCopyEditEntry(listener))
            mMediaContents.add(getDivideEditEntry(activity, projectData, projectNodeData))
            mMediaContents.add(getDeleteEditEntry(projectData, listener))
            mMediaContents.add(getFitEditEntry(activity, projectData.id, projectNodeData.id))
            mMediaContents.add(getSlipEditEntry(activity, projectData.id, projectNodeData.id, listener))
            mMediaContents.add(getReplaceEditEntry(activity, projectData.id, projectNodeData.id, listener))
        } else {
            // Without POV support the fit entry is left out, giving five: copy, divide, delete,
            // slip, replace.
            mMediaContents.add(getCopyEditEntry(listener))
            mMediaContents.add(getDivideEditEntry(activity, projectData, projectNodeData))
            mMediaContents.add(getDeleteEditEntry(projectData, listener))
            mMediaContents.add(getSlipEditEntry(activity, projectData.id, projectNodeData.id, listener))
            mMediaContents.add(getReplaceEditEntry(activity, projectData.id, projectNodeData.id, listener))
        }
        return mMediaContents
    }
}
