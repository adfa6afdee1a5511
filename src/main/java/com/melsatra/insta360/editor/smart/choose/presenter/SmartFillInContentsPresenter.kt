/*
 * Keeps the fill-in state for one media template by holding a ProjectDataProxy and forwarding
 * calls to it. updateMediaTemplate must run first, and running it again discards slots already
 * filled. Without a proxy, every other method behaves as if nothing were filled.
 */
package com.melsatra.insta360.editor.smart.choose.presenter

import com.melsatra.arvbmg.aieditor.SegmentInfo
import com.melsatra.insta360.editor.model.data.ProjectData
import com.melsatra.insta360.editor.model.data.ProjectNodeData
import com.melsatra.insta360.editor.smart.choose.data.MediaTemplate
import com.melsatra.insta360.editor.smart.choose.view.ProjectNodeDataProxy
import com.melsatra.insta360.frameworks.log.PrefixLog

/**
 *  presenter主要操作处理，和数据的记录状态管理
 */
class SmartFillInContentsPresenter : ISmartFillInContentsPresenter {

    private var mProjectDataProxy: ProjectDataProxy? = null

    companion object {
        private val mPrefixLog =
            PrefixLog(true, PrefixLog.PrefixEnum.PROJECT, "FillInContentsPresenter")
    }

    fun updateMediaTemplate(mediaTemplate: MediaTemplate) {
        mProjectDataProxy = ProjectDataProxy(mediaTemplate)
    }

    fun getMergeProjectData(): ProjectData? {
        return mProjectDataProxy?.getMergeProjectData()
    }

    fun getProjectDataProxy(): ProjectDataProxy? {
        return mProjectDataProxy
    }


    fun update(
        position: Int, projectNodeData: ProjectNodeData,
        segmentInfos: ArrayList<SegmentInfo>
    ): Boolean {
        // With no proxy the call does nothing and reports false.
        var isChanged: Boolean? = mProjectDataProxy?.updateContent(
            position, projectNodeData,
            segmentInfos
        )
        mPrefixLog.w("update position:${position} projectNodeData:${projectNodeData} isChanged:${isChanged}")
        return isChanged ?: false
    }

    fun getProjectNodeDataProxyList(): ArrayList<ProjectNodeDataProxy> {
        // The cast works on the live list, so changes made through the returned list reach the
        // proxy. Without a proxy a new empty list is returned.
        return mProjectDataProxy?.getProjectNodeDataProxyList() as? ArrayList<ProjectNodeDataProxy> ?: ArrayList()
    }

    /**
     * Gives the index of the first slot without node data, or -1 when every slot is filled or
     * there is no proxy.
     */
    fun getPositionContentIsEmpty(): Int {
        if (mProjectDataProxy == null || mProjectDataProxy?.getProjectNodeDataProxyList() == null) {
            return -1
        } else {
            for (i in 0 until (mProjectDataProxy?.getProjectNodeDataProxyList()?.size ?: 0)) {
                if (null == mProjectDataProxy?.getProjectNodeDataProxyList()?.get(i)?.projectNodeData) {
                    return i
                }
            }
        }
        return -1
    }

    /**
     * True when no slot is empty. It is also true with no proxy or with a template that has no
     * media items, since the loop then never runs.
     */
    fun contentIsNotEmpty(): Boolean {
        mProjectDataProxy?.getProjectNodeDataProxyList()?.forEach {
            if (null == it.projectNodeData) {
                return false
            }
        }
        return true
    }

}
