/*
 * Holds one work together with its detection result, failure flag and progress, and derives the
 * duration, video parameters, background track, save data and a thumbnail export request from
 * them. Duration and video parameters come from the result when one is set and otherwise fall back
 * to the work itself. The background track and save data are null until a result exists. The
 * thumbnail request is built from getVideoParams, so setting a result changes its timestamp and
 * path.
 */
package com.melsatra.insta360.editor.tinyprogram.base

import com.melsatra.insta360.editor.ThumbPathParams
import com.melsatra.insta360.editor.model.data.BgmData
import com.melsatra.insta360.editor.single.player.newPlayer.data.PlayerSaveData
import com.melsatra.insta360.editor.single.utils.ParamsCreator
import com.melsatra.insta360.editor.thumb.AppThumbPathGenerator
import com.melsatra.insta360.frameworks.export.task.single.params.image.IExportImageParams
import com.melsatra.insta360.frameworks.export.task.single.params.image.SimpleExportImageParams
import com.melsatra.insta360.frameworks.log.Logger
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams

/**
 * TinyProgram 模型数据
 */
class TinyProgramItemData(
    val work: IWork
) {

    companion object {
        val sLogger = Logger.getLogger(TinyProgramItemData::class.java)

        /**
         * Used both for the exported thumbnail size and for generating its path, so the two stay
         * consistent.
         */
        const val DEFAULT_THUMB_WIDTH = 256
        const val DEFAULT_THUMB_HEIGHT = 256

        const val DEFAULT_THUMB_FOV = 90
        const val DEFAULT_THUMB_DISTANCE = 0
    }

    /**
     * Detect result
     */
    var result: TinyProgramDetectResult? = null

    /**
     * 是否检测失败
     */
    var detectFailed = false

    /**
     * 检测进度
     */
    var progress: Float = 0.0f
        set(value) {
            // The field is stored before the listener runs, so the listener sees the new value if
            // it reads progress; it fires on every assignment, even a repeated value.
            field = value
            onProgressChangeListener?.invoke(value)
        }

    /**
     * 进度回调，进度变化时调用
     */
    var onProgressChangeListener: ((progress: Float) -> Unit)? = null

    /**
     * 获取视频时长
     */
    fun getDuration(): Long {
        return result?.getDuration(work) ?: work.durationInMs
    }

    /**
     * 获取视频处理参数
     */
    fun getVideoParams(ratio: IntArray): IVideoParams {
        // In the fallback branch the ratio is not used.
        return result?.toVideoParams(work, ratio) ?: ParamsCreator.createVideoParams(work)
    }

    /**
     * BGM
     */
    fun getBgm(): BgmData? {
        return result?.bgm
    }

    /**
     * 获取预览存储参数
     */
    fun getPlayerSaveData(ratio: IntArray): PlayerSaveData? {
        return result?.toPlayerSaveData(work, ratio)
    }

    /**
     * 获取导出图片参数
     */
    fun getExportImageParams(ratio: IntArray): IExportImageParams? {
        val videoParams = getVideoParams(ratio)
        val exportImageParams = SimpleExportImageParams()
        exportImageParams.width = DEFAULT_THUMB_WIDTH
        exportImageParams.height = DEFAULT_THUMB_HEIGHT
        exportImageParams.useTransform = false
        exportImageParams.applyWatermark = false
        // The thumbnail is taken at the trim start, e.g. trimStart 2000 from a result gives a
        // frame 2000 in, not the first frame.
        exportImageParams.exportTimestamp = videoParams.trimStart
        exportImageParams.renderModelType = 1
        // The path is built from the same constants, video parameters and export object, so it
        // changes whenever any of them changes.
        exportImageParams.path = AppThumbPathGenerator.generateTimeShiftThumbPath(ThumbPathParams(work, DEFAULT_THUMB_FOV, DEFAULT_THUMB_DISTANCE, DEFAULT_THUMB_WIDTH, DEFAULT_THUMB_HEIGHT, videoParams, exportImageParams))
        return exportImageParams
    }
}
