/*
 * Wraps one media template so that chosen clips can be slotted into it and merged into a playable
 * project. The constructor builds one empty node proxy per template media item, all with the
 * template's screen ratio. updateContent then fills or replaces slots, and setScreenRatio pushes a
 * new ratio into every slot. getMergeProjectData gathers each slot's merged node into a new
 * ProjectData with the template music, a thumbnail path and transitions. The node proxy list is
 * the shared state: getProjectNodeDataProxyList hands out the live list, while nodeDataList
 * returns a copy.
 */
package com.melsatra.insta360.editor.smart.choose.presenter

import com.melsatra.arvbmg.aieditor.SegmentInfo
import com.melsatra.insta360.editor.fragment.utils.transition.TransitionUtil
import com.melsatra.insta360.editor.model.ProjectConst
import com.melsatra.insta360.editor.model.data.BgmData
import com.melsatra.insta360.editor.model.data.ProjectData
import com.melsatra.insta360.editor.model.data.ProjectNodeData
import com.melsatra.insta360.editor.smart.choose.data.MediaTemplate
import com.melsatra.insta360.editor.smart.choose.data.MediaTemplateBmg
import com.melsatra.insta360.editor.smart.choose.view.ProjectNodeDataProxy
import com.melsatra.insta360.editor.thumb.AppThumbPathGenerator
import com.melsatra.insta360.frameworks.export.task.single.params.image.SimpleExportImageParams

/**
 * 对于每个模版原始的ProjectData，都进行增加一层代理包装。反解替换到ProjectNodeData的过程都在这一层统一处理。
 * 现在先利用这里的input参数处理素材替换问题
 */
data class ProjectDataProxy(private val mMediaTemplate: MediaTemplate) {

    private val mProjectNodeDataProxyList = arrayListOf<ProjectNodeDataProxy>()

    private var mScreenRatio: ScreenRatio? = null

    /**
     * Incremented only when updateContent fills a slot that was empty. Replacing a filled slot
     * leaves it unchanged.
     */
    private var mContentCount = 0

    val mediaTemplate: MediaTemplate
        get() = mMediaTemplate

    /**
     * A shallow copy: adding or removing entries leaves the internal list alone, but the proxies
     * inside are the same objects.
     */
    val nodeDataList: ArrayList<ProjectNodeDataProxy> get() {
        return ArrayList(mProjectNodeDataProxyList)
    }

    /**
     * The ratio is parsed from the template's cropType before the loop, so every proxy starts with
     * it. Each proxy also starts with no node data, not editing, the template's rule array and an
     * empty segment list.
     */
    init {
        mScreenRatio = ScreenRatio.getScreeRatioByTemplate(mMediaTemplate)
        mediaTemplate.mediaItemInfoList.forEach { info ->
            mProjectNodeDataProxyList.add(
                ProjectNodeDataProxy(
                    input = info,
                    projectNodeData = null,
                    screenRatio = mScreenRatio!!,
                    isEditing = false,
                    preProjectRule = mMediaTemplate.mProjectRuleArray,
                    segmentList = arrayListOf()
                )
            )
        }
    }

    fun setScreenRatio(screenRatio: ScreenRatio) {
        mScreenRatio = screenRatio
        for (projectNodeDataProxy in mProjectNodeDataProxyList) {
            projectNodeDataProxy.screenRatio = screenRatio
            // The ratio is written as [width, height] only into slots that already have node data.
            // Empty slots get just the proxy's ratio.
            projectNodeDataProxy.projectNodeData?.playSaveData?.screenRatio =
                screenRatio.toIntArray()
        }
    }

    fun getMergeProjectData(): ProjectData? {
        val projectDataNodeList = arrayListOf<ProjectNodeData>()
        // Slots whose merged node is null are skipped, so a template with three slots and one
        // filled yields a project of one node. createType comes from the slot's original data, or
        // 0 when that gives nothing.
        for (projectNodeDataProxy in mProjectNodeDataProxyList) {
            val mergeProjectNodeData = projectNodeDataProxy.mergeProjectNodeData
            if (null != mergeProjectNodeData) {
                mergeProjectNodeData.createType =
                    projectNodeDataProxy.originalData?.getCreateType() ?: 0
                projectDataNodeList.add(mergeProjectNodeData)
            }
        }
        // Returns null rather than a project with no nodes.
        if (projectDataNodeList.isNullOrEmpty()) {
            return null
        }

        // Each call builds a new ProjectData stamped with the current time. A copy of the template
        // music is also kept in extra.originalBgmData.
        var projectData = ProjectData().apply {
            createTime = System.currentTimeMillis()
            duration = 0L
            screenRatio = intArrayOf(mScreenRatio?.width ?: 16, mScreenRatio?.height ?: 9)
            projectNodeDataList
            bgmData = createBgmDataByTemplate(mMediaTemplate.mediaTemplateBmg)
            extra.originalBgmData = bgmData.copy()
            isCreateByTemplate = true
            projectNodeDataList = projectDataNodeList
        }
        // Both calls take the assembled project, so they run only after its nodes and music are
        // set.
        setProjectThumb(projectData)
        TransitionUtil.setTransition(projectData)
        return projectData
    }

    private fun setProjectThumb(projectData: ProjectData) {
        // The thumbnail has the fixed project-thumb size, no transform and no watermark. These
        // settings go to the path generator together with the project.
        var simpleExportVideoParams = SimpleExportImageParams()
        simpleExportVideoParams.width = ProjectConst.WIDTH_PROJECT_THUMB
        simpleExportVideoParams.height = ProjectConst.HEIGHT_PROJECT_THUMB
        simpleExportVideoParams.setUseTransform(false);
        simpleExportVideoParams.applyWatermark = false

        val thumbPathParams =
            AppThumbPathGenerator.generateProjectThumbPathParms(
                projectData,
                simpleExportVideoParams
            )

        projectData.thumbUrl =
            AppThumbPathGenerator.generateProjectThumbPath(
                thumbPathParams
            )
    }

    /**
     * Null template music gives a default BgmData. A null path or name becomes an empty string,
     * while duration, weight and id are copied as they are.
     */
    private fun createBgmDataByTemplate(mediaTemplateBgm: MediaTemplateBmg?): BgmData {
        val bgmData = BgmData()
        if (null == mediaTemplateBgm) {
            return bgmData
        }
        bgmData.apply {
            bgmDuration = mediaTemplateBgm.musicDuration
            bgmUrl = mediaTemplateBgm.musicFilePath ?: ""
            bgmWeight = mediaTemplateBgm.ratio
            bgmName = mediaTemplateBgm.musicName ?: ""
            bgmId = mediaTemplateBgm.musicId
        }
        return bgmData
    }

    /**
     * Returns the live internal list. It is typed as List but is still an ArrayList, so callers
     * that cast it back can change the slots.
     */
    fun getProjectNodeDataProxyList(): List<ProjectNodeDataProxy> {
        return mProjectNodeDataProxyList
    }


    /**
     * Returns true when the slot changed. An out-of-range position gives false, and an empty slot
     * takes the node and its segments. A filled slot is replaced only when the work name differs
     * or, with the same name, when playSaveData's string form differs. Example: filling slot 2
     * returns true, and repeating the same call returns false and leaves the stored segments
     * untouched.
     */
    fun updateContent(
        position: Int, projectNodeData: ProjectNodeData,
        segmentInfos: ArrayList<SegmentInfo>
    ): Boolean {
        if (position < 0 || position >= mProjectNodeDataProxyList.size) {
            return false
        }
        var projectNodeDataProxy = mProjectNodeDataProxyList[position]

        val projectNodeDataExist = projectNodeDataProxy.projectNodeData
        if (projectNodeDataExist == null) {
            mProjectNodeDataProxyList[position].projectNodeData = projectNodeData
            mProjectNodeDataProxyList[position].segmentList = segmentInfos
            mContentCount += 1
            return true
        } else {
            if (projectNodeData.iWork.name != projectNodeDataExist.iWork.name) {
                projectNodeDataProxy.projectNodeData = projectNodeData
                projectNodeDataProxy.segmentList = segmentInfos
                return true
            }
            if (projectNodeDataExist.playSaveData.toString() != projectNodeData.playSaveData.toString()) {
                projectNodeDataProxy.projectNodeData = projectNodeData
                projectNodeDataProxy.segmentList = segmentInfos
                return true
            }
        }
        return false
    }


}
