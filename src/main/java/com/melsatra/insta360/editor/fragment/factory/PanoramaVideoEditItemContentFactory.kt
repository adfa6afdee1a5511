/*
 * Supplies edit-panel entries for a panorama video. The edit, POV and media groups are cleared and
 * rebuilt on each call, so they follow the node passed in. The graph group is filled with a filter
 * entry once and then reused. The POV group depends on the node's work: direction presets are
 * offered only for some clips, and free capture is added at the end in every case.
 */
package com.melsatra.insta360.editor.fragment.factory

import android.app.Activity
import com.melsatra.insta360.editor.fragment.part.EditEntry
import com.melsatra.insta360.editor.model.data.ProjectData
import com.melsatra.insta360.editor.model.data.ProjectNodeData

class PanoramaVideoEditItemContentFactory(supportPov: Boolean) : EditItemContentFactory(supportPov) {
    override fun getEditContents(activity: Activity, projectData: ProjectData, projectNodeData: ProjectNodeData, listener: OnContentItemClickListener?): List<EditEntry> {
        mEditContents.clear()
        mEditContents.add(getTrimEditEntry(activity, projectData, projectNodeData))

        mEditContents.add(getSpeedEditEntry(activity, projectData, projectNodeData))
        mEditContents.add(getTextEditEntry(activity, projectData.id,projectNodeData.id))
        mEditContents.add(getVolumeEditEntry(activity, projectData.id,projectNodeData.id))

        return mEditContents
    }

    override fun getPovContents(activity: Activity, projectData: ProjectData, projectNodeData: ProjectNodeData, listener: OnContentItemClickListener?): List<EditEntry> {
        mPovContents.clear()
        // The direction, camera, front and back entries are added only when the work is not
        // time-lapse and its name does not end in "mp4". A null name counts as not "mp4". For
        // example, a clip named "clip.mp4" that is not time-lapse gets only free capture, one
        // entry in total.
        if(!(projectNodeData.iWork.isTimeLapse()||projectNodeData.iWork.getName()?.endsWith("mp4") == true)){
            mPovContents.add(getForwardDirEditEntry(projectNodeData, listener))
            mPovContents.add(getCameraDirEditEntry(projectNodeData, listener))
            mPovContents.add(getFrontEditEntry(projectNodeData, listener))
            mPovContents.add(getBackEditEntry(projectNodeData, listener))
        }
        mPovContents.add(getFreeCaptureEditEntry(projectNodeData, listener))
        return mPovContents
    }

    override fun getGraphContents(activity: Activity, projectData: ProjectData, projectNodeData: ProjectNodeData, listener: OnContentItemClickListener?): List<EditEntry> {
        // Built once, so the filter entry keeps the first call's ids.
        if (mGraphContents.isEmpty()) {
            mGraphContents.add(getFilterEditEntry(activity, projectData.id,projectNodeData.id))
        }
        return mGraphContents
    }

    override fun getMediaContents(activity: Activity, projectData: ProjectData, projectNodeData: ProjectNodeData, listener: OnContentItemClickListener?): List<EditEntry> {
        mMediaContents.clear()
        mMediaContents.add(getCopyEditEntry(listener))
        mMediaContents.add(getDivideEditEntry(activity, projectData, projectNodeData))
        mMediaContents.add(getDeleteEditEntry(projectData, listener))
        mMediaContents.add(getSlipEditEntry(activity, projectData.id,projectNodeData.id, listener))
        mMediaContents.add(getReplaceEditEntry(activity, projectData.id, projectNodeData.id,listener))
        return mMediaContents
    }
}
