/*
 * Configures a reversed 1920x1080 export with no watermark and passes it, with a path derived from
 * it, to PreviewGenerateRunnable on the UI thread.
 */
package com.melsatra.insta360.editor.tinyprogram.doolyzoom

import com.melsatra.insta360.frameworks.export.task.single.params.video.SimpleExportVideoParams
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams
import kotlin.math.roundToInt

//生成逆序预览视频
class GenerateTurnBackAction(
    val activity: DollyZoomActivity,
    val videoParams: IVideoParams
) : Function0<Unit> {
    override fun invoke() {
        val exportParams = SimpleExportVideoParams()
        exportParams.width = 1920
        exportParams.height = 1080
        exportParams.setApplyWatermark(false)
        exportParams.renderModelType = 1
        // Frame rate follows the original work, rounded to the nearest integer, e.g. 29.97 becomes
        // 30.
        exportParams.fps = activity.originWork.fps.roundToInt()
        exportParams.bitrate = 50 * 1024 * 1024

        exportParams.setTurnBack(true)
        // The path is computed only after all other fields are set, because it receives
        // exportParams.
        val previewPath = activity.genPreviewVideoPath(videoParams, exportParams)
        exportParams.path = previewPath
        activity.runOnUiThread(
            PreviewGenerateRunnable(
                this,
                previewPath,
                exportParams
            )
        )
    }
}
