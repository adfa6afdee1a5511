/*
 * Holds one segment to export: the video name, where its original frames are, its key and relative
 * output folder, its time range, capture view type, target id, source data and an optional
 * callback that adjusts image and export parameters per index.
 */
package com.melsatra.insta360.editor.smart.choose.ai.export

import android.util.Range
import com.melsatra.insta360.frameworks.export.task.single.params.image.IExportImageParams
import com.melsatra.insta360.frameworks.ui.player.image.IImageParams

data class SegmentData(
    // 视频的名字
    val videoName: String,

    // 原始帧的存放路径
    val originalFramesPath: String,

    // 识别的key、考点名字
    val key: String,

    // 视频切分存放的相对路径
    val path: String,

    // 分段的时间信息
    val timeRange: Range<Long>,

    //拍摄视角
    val captureType: Int = 0,

    //targetId
    val targetId: Long = -1,

    //原始类型数据
    val originalData: Any? = null,
    //参数处理回调
    val paramsDeal: ((index: Long, params: IImageParams, exportParams: IExportImageParams) -> Unit)? = null,
)
