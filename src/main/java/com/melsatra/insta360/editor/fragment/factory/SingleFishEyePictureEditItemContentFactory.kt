/*
 * Supplies the edit entries for a single fisheye picture. The edit and media lists are cleared and
 * rebuilt on each call, and the graph list is built once and cached. The POV list is rebuilt only
 * when mSupportPov is set. With POV support, the reframe entry moves out of the edit list and into
 * the POV list. Without it, reframe heads the edit list and duration goes last.
 */
package com.melsatra.insta360.editor.fragment.factory

import android.app.Activity

import com.melsatra.insta360.editor.fragment.part.EditEntry
import com.melsatra.insta360.editor.model.data.ProjectData
import com.melsatra.insta360.editor.model.data.ProjectNodeData

class SingleFishEyePictureEditItemContentFactory(supportPov: Boolean) : EditItemContentFactory(supportPov) {

    override fun getEditContents(activity: Activity, projectData: ProjectData, projectNodeData: ProjectNodeData, listener: OnContentItemClickListener?): List<EditEntry> {
        mEditContents.clear()
        // With POV support there are three entries: duration, wide, text. Without it there are
        // four, with reframe added first and duration last.
        if (mSupportPov) {
            mEditContents.add(getDurationEditEntry(activity, projectData, projectNodeData))
            mEditContents.add(getWideEditEntry(projectNodeData, listener))
            mEditContents.add(getTextEditEntry(activity, projectData.id, projectNodeData.id))
        } else {
            mEditContents.add(getReFrameEntry(activity, projectData.id, projectNodeData.id))
            mEditContents.add(getWideEditEntry(projectNodeData, listener))
            mEditContents.add(getTextEditEntry(activity, projectData.id, projectNodeData.id))
            mEditContents.add(getDurationEditEntry(activity, projectData, projectNodeData))
        }
        return mEditContents
    }

    override fun getPovContents(activity: Activity, projectData: ProjectData, projectNodeData: ProjectNodeData, listener: OnContentItemClickListener?): List<EditEntry> {
        // Without POV support, the list is neither cleared nor filled and is returned as it is
        // held.
        if (mSupportPov) {
            mPovContents.clear()
            mPovContents.add(getReFrameEntry(activity, projectData.id, projectNodeData.id))
        }
        return mPovContents
    }

    override fun getGraphContents(activity: Activity, projectData: ProjectData, projectNodeData: ProjectNodeData, listener: OnContentItemClickListener?): List<EditEntry> {
        // Built once for the first project and node, then reused on later calls.
        if (mGraphContents.isEmpty()) {
            mGraphContents.add(getFilterEditEntry(activity, projectData.id, projectNodeData.id))
        }
        return mGraphContents
    }

    override fun getMediaContents(activity: Activity, projectData: ProjectData, projectNodeData: ProjectNodeData, listener: OnContentItemClickListener?): List<EditEntry> {
        // Rebuilt each call. There are only three entries, copy, delete and replace, with no
        // divide, fit or slip for a picture.
        mMediaContents.clear()
        // Both branches add the same entries, so the flag does not change this list.
        if (mSupportPov) {
            mMediaContents.add(getCopyEditEntry(listener))
            mMediaContents.add(getDeleteEditEntry(projectData, listener))
            mMediaContents.add(getReplaceEditEntry(activity, projectData.id, projectNodeData.id, listener))
        } else {
            mMediaContents.add(getCopyEditEntry(listener))
            mMediaContents.add(getDeleteEditEntry(projectData, listener))
            mMediaContents.add(getReplaceEditEntry(activity, projectData.id, projectNodeData.id, listener))
        }
        return mMediaContents
    }
}
