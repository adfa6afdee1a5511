/*
 * Starts or skips the preview export on the UI thread. If the cached preview at previewPath can be
 * reused, it goes straight to the preview state. Otherwise it builds a FrameToVideoTask from the
 * prepared params and export params, stores it as the preview task and starts it through
 * ExportManager. The listener drives the states: completion marks the preview generated, saves and
 * opens it, error and cancel save and fall back to ready, and progress fills the circular bar.
 */
package com.melsatra.insta360.editor.tinyprogram.skeletonanim

import com.melsatra.arvbmg.skeletondetect.SkeletonVideoResult
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.abseditor.freecapture.PointData
import com.melsatra.insta360.editor.widget.CircularProgressBar
import com.melsatra.insta360.frameworks.app.FrameworksApplication
import com.melsatra.insta360.frameworks.export.ExportManager
import com.melsatra.insta360.frameworks.export.task.single.FrameToVideoTask
import com.melsatra.insta360.frameworks.export.task.single.ISingleExportListener
import com.melsatra.insta360.frameworks.export.task.single.params.video.IExportVideoParams
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams

internal class StartPreviewExportRunnable(
        private val action: GeneratePreviewAction,
        private val previewPath: String,
        private val points: List<PointData>,
        private val p: IVideoParams,
        private val ret: SkeletonVideoResult
) : Runnable {
    override fun run() {
        if (!action.activity.skeletonAnimResult.previewCacheUsable(previewPath)) {
            SkeletonActivity.sLogger.fi("[startGeneratePreview] points=${points.size}")
            val frameEventId = FrameworksApplication.getInstance().eventId
            // Kept on the activity so GeneratingState can clear it when that state is left.
            action.activity.preViewTask = FrameToVideoTask(
                    frameEventId,
                    p,
                    action.activity.getExportParams(ret, previewPath, action.activity.selectMode) as IExportVideoParams,
                    object : ISingleExportListener {
                        override fun onComplete(exportEventId: Int) {
                            SkeletonActivity.sLogger.fi("[onComplete]")
                            action.activity.skeletonAnimResult.genPreviewSuccess(previewPath)
                            action.activity.saveData()
                            // The path goes along as data because PreviewState casts it to String
                            // to build the work it plays.
                            action.activity.stateController.switchToState(SkeletonStateController.STATE_CODE_PREVIEW, previewPath)
                        }

                        override fun onError(exportEventId: Int, errorCode: Int, errorMsg: String?) {
                            SkeletonActivity.sLogger.fi("[onError]")
                            // saveData runs on completion, error and cancel alike, so data is
                            // saved whatever the outcome.
                            action.activity.saveData()
                            action.activity.stateController.switchToState(SkeletonStateController.STATE_CODE_READY)
                        }

                        override fun onProgress(exportEventId: Int, progress: Float) {
                            SkeletonActivity.sLogger.d("[onProgress] progress=${progress}")
                            // The fraction is scaled by 100 and truncated; for example 0.423 gives
                            // 42.
                            action.activity.findViewById<CircularProgressBar>(R.id.v_detectProgress).progress = (progress * 100).toInt()
                        }

                        override fun onFileSizeChanged(exportEventId: Int, path: String?, fileSize: Long) {

                        }

                        override fun onCancel(exportEventId: Int) {
                            SkeletonActivity.sLogger.fi("[onCancel]")
                            action.activity.saveData()
                            action.activity.stateController.switchToState(SkeletonStateController.STATE_CODE_READY)
                        }

                    }
            )
        } else {
            action.activity.stateController.switchToState(SkeletonStateController.STATE_CODE_PREVIEW, previewPath)
            // Returning here skips startExport, so only a newly built task is exported.
            return
        }
        ExportManager.getInstance().startExport(action.activity.preViewTask)
    }
}
