/*
 * Makes a single still image (a screenshot) from a project, video or image player view and writes
 * it to a file. Each screenShoot function calls getExportParams, which uses getWH to pick the
 * output size, fills a SimpleExportImageParams and then asks AppThumbPathGenerator for the output
 * path. The params go into a VideoToImageTask or ImageToImageTask, which is handed to
 * ExportManager. When the export completes, the saved file is sent to the media scanner before the
 * optional listener hears about it. The only shared state is sShootMap, a lookup of fixed output
 * sizes by aspect ratio.
 */
package com.melsatra.insta360.editor.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.melsatra.insta360.editor.ThumbPathParams
import com.melsatra.insta360.editor.abseditor.EditableWork
import com.melsatra.insta360.editor.abseditor.Ratio
import com.melsatra.insta360.editor.thumb.AppThumbPathGenerator
import com.melsatra.insta360.frameworks.app.FrameworksApplication
import com.melsatra.insta360.frameworks.export.ExportManager
import com.melsatra.insta360.frameworks.export.task.single.ISingleExportListener
import com.melsatra.insta360.frameworks.export.task.single.ImageToImageTask
import com.melsatra.insta360.frameworks.export.task.single.VideoToImageTask
import com.melsatra.insta360.frameworks.export.task.single.params.image.SimpleExportImageParams
import com.melsatra.insta360.frameworks.ui.player.image.ImagePlayerView
import com.melsatra.insta360.frameworks.ui.player.project.ProjectPlayerView
import com.melsatra.insta360.frameworks.ui.player.video.VideoPlayerView
import java.io.File

/**
 * Output width and height for non-panorama screenshots, keyed by ratio; for example a work with
 * Ratio(16, 9) is exported at 1920x1080. Lookup goes through HashMap, so it depends on Ratio's
 * equals and hashCode.
 */
private val sShootMap = hashMapOf(
        Ratio(9, 16) to Pair(1008, 1792),
        Ratio(16, 9) to Pair(1920, 1080),
        Ratio(1, 1) to Pair(1280, 1280)
)

/**
 * Returns the map instance itself, not a copy, so any change made through it alters the sizes that
 * every later getWH call uses.
 */
fun getSShootMap() = sShootMap

/**
 * For panorama, a source width of 5760 or more halves both sides, so 5760x2880 becomes 2880x1440
 * while 3840x1920 is kept as is. Otherwise the work's ratio picks a fixed size from sShootMap,
 * falling back to the player's graphSize.
 */
fun getWH(panorama: Boolean, eWork: EditableWork, playerView: ProjectPlayerView): Pair<Int, Int> {
    return if (panorama) {
        if (eWork.width >= 5760) {
            Pair(eWork.width / 2, eWork.height / 2)
        } else {
            Pair(eWork.width, eWork.height)
        }
    } else {
        // Despite its name, this holds the Pair from sShootMap, or null when the ratio has no
        // entry.
        val toMutableMap = sShootMap[eWork.ratio]
        if (toMutableMap != null) {
            Pair(toMutableMap.first, toMutableMap.second)
        } else {
            // Used for any ratio missing from sShootMap, such as 4:3.
            val graphSize = playerView.graphSize
            Pair(graphSize.first, graphSize.second)
        }
    }
}

/**
 * Same rules as the project overload; only the fallback size comes from the VideoPlayerView.
 */
fun getWH(panorama: Boolean, eWork: EditableWork, playerView: VideoPlayerView): Pair<Int, Int> {
    return if (panorama) {
        if (eWork.width >= 5760) {
            Pair(eWork.width / 2, eWork.height / 2)
        } else {
            Pair(eWork.width, eWork.height)
        }
    } else {
        val toMutableMap = sShootMap[eWork.ratio]
        if (toMutableMap != null) {
            Pair(toMutableMap.first, toMutableMap.second)
        } else {
            val graphSize = playerView.graphSize
            Pair(graphSize.first, graphSize.second)
        }
    }
}

/**
 * Unlike the video overloads, a panorama image always keeps the source size, with no halving at
 * any width.
 */
fun getWH(panorama: Boolean, eWork: EditableWork, playerView: ImagePlayerView): Pair<Int, Int> {
    return if (panorama) {
        Pair(eWork.width, eWork.height)
    } else {
        val toMutableMap = sShootMap[eWork.ratio]
        if (toMutableMap != null) {
            Pair(toMutableMap.first, toMutableMap.second)
        } else {
            val graphSize = playerView.graphSize
            Pair(graphSize.first, graphSize.second)
        }
    }
}

/**
 * Size comes first and the path last, because generateScreenShootPath receives the already filled
 * params object along with the size.
 */
fun getExportParams(panorama: Boolean, eWork: EditableWork, playerView: ProjectPlayerView): SimpleExportImageParams {
    val wh = getWH(panorama, eWork, playerView)

    val exportImageParams = SimpleExportImageParams()

    exportImageParams.apply {
        width = wh.first
        height = wh.second
        // Only the first camera transform is used; with an empty list, useTransform and transform
        // keep their defaults.
        if (playerView.cameraTransform.isNotEmpty()) {
            useTransform = true
            transform = playerView.cameraTransform[0]
        }
        applyWatermark = false
        // The player's current position goes through convertMediaTimeToSrcTime, and its mPosition
        // becomes the exported frame's timestamp.
        exportTimestamp = playerView.convertMediaTimeToSrcTime(playerView.videoCurrentPosition).mPosition
        // The same 10-versus-1 choice is made in all three overloads.
        renderModelType = if (panorama) 10 else 1
    }

    exportImageParams.path = AppThumbPathGenerator.generateScreenShootPath(ThumbPathParams(
            eWork, 90, 0, wh.second, wh.first, playerView.projectParams, exportImageParams
    ))

    return exportImageParams
}

fun getExportParams(panorama: Boolean, eWork: EditableWork, playerView: VideoPlayerView): SimpleExportImageParams {
    val wh = getWH(panorama, eWork, playerView)

    val exportImageParams = SimpleExportImageParams()

    exportImageParams.apply {
        width = wh.first
        height = wh.second
        // A null cameraTransform gives useTransform false and passes the null on as transform.
        useTransform = playerView.cameraTransform != null
        transform = playerView.cameraTransform
        applyWatermark = false
        // The video player's current frame time is used directly, with no conversion as in the
        // project overload.
        exportTimestamp = playerView.currentFrameTime
        renderModelType = if (panorama) 10 else 1
    }

    exportImageParams.path = AppThumbPathGenerator.generateScreenShootPath(ThumbPathParams(
            eWork, 90, 0, wh.second, wh.first, playerView.videoParams, exportImageParams
    ))

    return exportImageParams
}

/**
 * No exportTimestamp is set here, so the params keep their default value for a still image.
 */
fun getExportParams(panorama: Boolean, eWork: EditableWork, playerView: ImagePlayerView): SimpleExportImageParams {
    val wh = getWH(panorama, eWork, playerView)

    val exportImageParams = SimpleExportImageParams()
    exportImageParams.apply {
        width = wh.first
        height = wh.second
        useTransform = playerView.cameraTransform != null
        transform = playerView.cameraTransform
        applyWatermark = false
        renderModelType = if (panorama) 10 else 1
    }

    exportImageParams.path = AppThumbPathGenerator.generateScreenShootPath(ThumbPathParams(
            eWork, 90, 0, wh.second, wh.first, playerView.imageParams, exportImageParams
    ))

    return exportImageParams
}

/**
 * The event id comes from the application, and only the first entry of the project's
 * videoParamsList is used as the export source.
 */
fun screenShootProjectVideo(context: Context, eWork: EditableWork, panorama: Boolean,
                            playerView: ProjectPlayerView,
                            listener: ISingleExportListener? = null) {
    val exportImageParams = getExportParams(panorama, eWork, playerView)

    val task = VideoToImageTask(FrameworksApplication.getInstance().eventId,
            playerView.projectParams.videoParamsList[0],
            exportImageParams,
            object : ISingleExportListener {
                // Reads exportImageParams.path at completion, so it scans the path that
                // getExportParams generated.
                override fun onComplete(eventId: Int) {
                    // notify the media scanner about the saved screenshot
                    val file = File(exportImageParams.path)
                    val fileUri = Uri.fromFile(file)
                    // Asks the media scanner to index the new file so that it shows up for other
                    // apps.
                    context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri))

                    // The scan broadcast is sent before the caller's listener is notified.
                    listener?.onComplete(eventId)
                }

                // The remaining callbacks are passed through unchanged; with a null listener they
                // are dropped.
                override fun onCancel(eventId: Int) {
                    listener?.onCancel(eventId)
                }

                override fun onProgress(eventId: Int, progress: Float) {
                    listener?.onProgress(eventId, progress)
                }

                override fun onFileSizeChanged(eventId: Int, path: String?, fileSize: Long) {
                    listener?.onFileSizeChanged(eventId, path, fileSize)
                }

                override fun onError(eventId: Int, errorCode: Int, errorMsg: String?) {
                    listener?.onError(eventId, errorCode, errorMsg)
                }
            }
    )
    // After this call, progress and results reach the caller only through the listener callbacks.
    ExportManager.getInstance().startExport(task)
}

/**
 * Same flow as screenShootProjectVideo, but the source is the video player's own videoParams.
 */
fun screenShootVideo(context: Context, eWork: EditableWork, panorama: Boolean,
                     playerView: VideoPlayerView,
                     listener: ISingleExportListener? = null) {
    val exportImageParams = getExportParams(panorama, eWork, playerView)

    val task = VideoToImageTask(FrameworksApplication.getInstance().eventId,
            playerView.videoParams,
            exportImageParams,
            object : ISingleExportListener {
                override fun onComplete(eventId: Int) {
                    // notify the media scanner about the saved screenshot
                    val file = File(exportImageParams.path)
                    val fileUri = Uri.fromFile(file)
                    context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri))

                    listener?.onComplete(eventId)
                }

                override fun onCancel(eventId: Int) {
                    listener?.onCancel(eventId)
                }

                override fun onProgress(eventId: Int, progress: Float) {
                    listener?.onProgress(eventId, progress)
                }

                override fun onFileSizeChanged(eventId: Int, path: String?, fileSize: Long) {
                    listener?.onFileSizeChanged(eventId, path, fileSize)
                }

                override fun onError(eventId: Int, errorCode: Int, errorMsg: String?) {
                    listener?.onError(eventId, errorCode, errorMsg)
                }
            }
    )
    ExportManager.getInstance().startExport(task)
}

/**
 * Same flow, but it uses ImageToImageTask with the image player's imageParams.
 */
fun screenShootImage(context: Context, eWork: EditableWork, panorama: Boolean,
                     playerView: ImagePlayerView,
                     listener: ISingleExportListener? = null) {
    val exportImageParams = getExportParams(panorama, eWork, playerView)

    val task = ImageToImageTask(FrameworksApplication.getInstance().eventId,
            playerView.imageParams,
            exportImageParams,
            object : ISingleExportListener {
                // Like the video variants, it scans the saved file before forwarding completion.
                override fun onComplete(eventId: Int) {
                    // notify the media scanner about the saved screenshot
                    val file = File(exportImageParams.path)
                    val fileUri = Uri.fromFile(file)
                    context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri))

                    listener?.onComplete(eventId)
                }

                override fun onCancel(eventId: Int) {
                    listener?.onCancel(eventId)
                }

                override fun onProgress(eventId: Int, progress: Float) {
                    listener?.onProgress(eventId, progress)
                }

                override fun onFileSizeChanged(eventId: Int, path: String?, fileSize: Long) {
                    listener?.onFileSizeChanged(eventId, path, fileSize)
                }

                override fun onError(eventId: Int, errorCode: Int, errorMsg: String?) {
                    listener?.onError(eventId, errorCode, errorMsg)
                }
            }
    )
    // The image export is started the same way, with results reported only through the listener.
    ExportManager.getInstance().startExport(task)
}
