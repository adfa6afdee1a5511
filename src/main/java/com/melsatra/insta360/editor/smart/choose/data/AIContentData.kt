/*
 * Supplies a smart-gallery item built from AI-detected video segments: its group label, playback
 * params and a thumbnail export config. The first snippet decides both the create type and the
 * trim start, and its record list goes into the video params. getMediaParamsInternal calls
 * getCreateType and getTrimStart. The thumbnail path is built from getMediaParams(). With no
 * snippets, the create type is 0 and the saved player trim start is used.
 */
package com.melsatra.insta360.editor.smart.choose.data

import com.melsatra.arvbmg.aieditor.SegmentInfo
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.single.utils.EditorParamUtils
import com.melsatra.insta360.editor.smart.choose.ai.getCaptureViewType
import com.melsatra.insta360.editor.utils.kotlind.utils.arrayXMapOf
import com.melsatra.insta360.editor.utils.kotlind.utils.getS
import com.melsatra.insta360.frameworks.export.task.single.params.image.IExportImageParams
import com.melsatra.insta360.frameworks.export.task.single.params.image.SimpleExportImageParams
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.ui.player.IMediaParams
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams

/**
 * snippetsList defaults to empty; media params, getTrimStart and getCreateType all tolerate an
 * empty list.
 */
open class AIContentData(val work: IWork, val snippetsList: ArrayList<SegmentInfo> = ArrayList()) : SmartGalleryItemData(work) {

    override fun getGroupContent(): String {
        return getS(R.string.ai_content)
    }

    /**
     * True only when at least two snippets exist.
     */
    open fun hasSubVideo(): Boolean {
        return getSubNum() > 1
    }

    open fun getSubNum(): Int {
        return snippetsList.size
    }

    override fun getMediaParamsInternal(): IMediaParams {
        return EditorParamUtils.buildVideoParams(work, defUsefulPlayerSaveData, getCreateType()).apply {
            // Trim start and record list are set only when the builder returns video params; with
            // no snippets, recordList keeps the builder's value.
            if (this is IVideoParams) {
                trimStart = getTrimStart()
                snippetsList.firstOrNull()?.let {
                    recordList = it.genRecordList(work, defUsefulPlayerSaveData.screenRatio)
                }
            }
        }
    }

    // Capture view type 4 starts at the segment's own start time
    open fun getTrimStart(): Long = when (snippetsList.firstOrNull()?.getCaptureViewType()) {
        // A startTime of 2.5 is multiplied by 1000 and truncated, giving 2500.
        4 -> {
            (snippetsList.first().startTime * 1000).toLong()
        }
        else -> {
            defUsefulPlayerSaveData.trimStart
        }
    }

    override fun getExportParamsInternal(): IExportImageParams {
        return SimpleExportImageParams().apply {
            width = 256
            height = 256
            renderModelType = 0
            applyWatermark = false
            // Width, height and the other fields are already set when this object is passed to
            // genSmartThumbPath.
            path = genSmartThumbPath(iWork, getMediaParams(), this)
        }
    }

    // Maps the capture view type of the first snippet to a create type
    override fun getCreateType(): Int {
        snippetsList.firstOrNull()?.let {
            val captureViewType = it.getCaptureViewType()
            return arrayXMapOf(
                0 to 0,
                4 to 5,
                1 to 3,
                2 to 4,
                5 to 1,
                6 to 2,
            ).run {
                // Unlisted types fall back to 0, so 3 gives 0 while 4 gives 5; the value is read
                // before the map is cleared.
                getOrDefault(captureViewType, 0).also {
                    clear()//小工具用过释放clear
                }
            }
        }
        // An empty snippet list also yields create type 0.
        return 0
    }
}
