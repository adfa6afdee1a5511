package com.melsatra.insta360.editor.smart.choose.view

import com.melsatra.arvbmg.aieditor.SegmentInfo
import com.melsatra.insta360.editor.model.data.ProjectNodeData
import com.melsatra.insta360.editor.model.data.mediaDuration
import com.melsatra.insta360.editor.smart.choose.data.MediaItemTemplateInfo
import com.melsatra.insta360.editor.smart.choose.data.SmartGalleryItemData
import com.melsatra.insta360.editor.smart.choose.data.hasSlowDownSpeed
import com.melsatra.insta360.editor.smart.choose.data.originalDur
import com.melsatra.insta360.editor.smart.choose.presenter.ScreenRatio
import com.melsatra.insta360.editor.smart.choose.utils.ProjectNodeDataProxyUtil

/**
 * One template slot: the slot's template info (input) and the clip filled into it, if any.
 */
data class ProjectNodeDataProxy(
    val input: MediaItemTemplateInfo,
    var projectNodeData: ProjectNodeData?,
    var screenRatio: ScreenRatio,
    var isEditing: Boolean,
    val preProjectRule: List<String>?,
    var segmentList: ArrayList<SegmentInfo>
) {
    /** The gallery item the slot was filled from. */
    var originalData: SmartGalleryItemData? = null

    var isLock = false
        private set

    val itemTemplate: MediaItemTemplateInfo get() = input

    /** Source length the slot takes from its clip. */
    val originalDuration: Long get() = input.originalDur

    /** Play length of the slot once the template's speed changes apply. */
    val mediaDuration: Long get() = input.mediaDuration()

    val tips: String get() = input.tipKey ?: ""

    fun hasSlowDownSpeed(): Boolean = input.hasSlowDownSpeed

    fun lock() {
        isLock = true
    }

    fun unLock() {
        isLock = false
    }

    /** Empties the slot. */
    fun reset() {
        projectNodeData = null
        originalData = null
        segmentList = arrayListOf()
        isLock = false
    }

    /** A copy of the clip at the slot's screen ratio, for the trim editor. */
    val trimMergeProjectNodeData: ProjectNodeData?
        get() = projectNodeData?.copy()?.apply {
            playSaveData.screenRatio = screenRatio.toIntArray()
        }

    /** A copy of the clip cut to the slot: slot length, screen ratio and the template's transition. */
    val mergeProjectNodeData: ProjectNodeData?
        get() = trimMergeProjectNodeData?.apply {
            duration = mediaDuration
            // A photo plays its trim span (as the duration editor stores it), so it too is cut to the slot.
            playSaveData.trimEnd = playSaveData.trimStart + if (iWork.isVideo) this@ProjectNodeDataProxy.originalDuration else duration
            val config = input.mediaTemplateInfoConfig
            cutScene = ProjectNodeDataProxyUtil.getTransitionFromTemplate(
                config?.transitionType, config?.transitionDurationInMS?.toIntOrNull() ?: 0
            )
        }
}
