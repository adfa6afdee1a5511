/*
 * Either reuses a reversed preview file already on disk or exports a new one. Both cases end by
 * turning the file into reverseWork and switching the state controller to state 4 with the path. A
 * fresh export is stored in preViewTask and started through ExportManager. Its listener reports
 * progress as a percentage. On cancel or error, it saves data and unchecks the reverse switch.
 */
package com.melsatra.insta360.editor.tinyprogram.doolyzoom

import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.single.player.widget.SpeedSelectorRecyclerView
import com.melsatra.insta360.editor.widget.CircularProgressBar
import com.melsatra.insta360.frameworks.app.FrameworksApplication
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
import com.melsatra.insta360.frameworks.export.ExportManager
import com.melsatra.insta360.frameworks.export.task.single.ISingleExportListener
import com.melsatra.insta360.frameworks.export.task.single.VideoToVideoTask
import com.melsatra.insta360.frameworks.export.task.single.params.video.SimpleExportVideoParams
import com.melsatra.insta360.frameworks.model.work.WorkManager
import java.io.File

class PreviewGenerateRunnable(
    private val action: GenerateTurnBackAction,
    private val previewPath: String,
    private val exportParams: SimpleExportVideoParams
) : Runnable {
    override fun run() {
        val f = File(previewPath)
        // A missing file triggers generation. An existing file at this path is reused rather than
        // exported again.
        if (!f.exists()) {
            DollyZoomActivity.sLogger.fi("[startGenerateTurnBack] points=" + action.videoParams.recordList.size)
            action.activity.findViewById<SpeedSelectorRecyclerView>(R.id.speed_selector)
                .let {
                    it.curSpeedItem = DollyZoomActivity.DEFAULT_SPEED
                }
            //预览视频生成任务
            action.activity.preViewTask = VideoToVideoTask(
                FrameworksApplication.getInstance().eventId,
                action.videoParams,
                exportParams,
                object : ISingleExportListener {
                    // Completion takes the same steps as the branch for an existing file.
                    override fun onComplete(exportEventId: Int) {
                        DollyZoomActivity.sLogger.fi("[onComplete]")
                        // reverseWork is set before the switch, so it is already in place when the
                        // next state enters.
                        action.activity.reverseWork = WorkManager.getInstance()
                            .createByUrl("", previewPath)
                        action.activity.stateController.switchToState(
                            4,
                            previewPath
                        )
                    }

                    override fun onCancel(exportEventId: Int) {
                        DollyZoomActivity.sLogger.fi("[onCancel]")
                        action.activity.saveData()
                        if (!action.activity.isDestroyed && !action.activity.isFinishing) {
                            val toggle =
                                action.activity.findViewById<SwitchCompat>(R.id.switch_reverse)
                            // Unchecking the reverse switch marks the reversed preview as not
                            // produced.
                            toggle.isChecked = false
                        }
                    }

                    override fun onProgress(exportEventId: Int, progress: Float) {
                        DollyZoomActivity.sLogger.d("[onProgress] progress=$progress")
                        // Progress is scaled to a whole percent by truncation, e.g. 0.456 becomes
                        // 45. That value drives both the circular bar and the tip text.
                        val p = (progress * 100).toInt()
                        action.activity.findViewById<CircularProgressBar>(R.id.v_detectProgress).progress =
                            p
                        action.activity.findViewById<TextView>(R.id.v_loadingTip1).text =
                            FrameworksStringUtils.getInstance()
                                .getString(R.string.time_shift_analysing_tip1) + p + "%"
                    }

                    override fun onError(exportEventId: Int, errorCode: Int, errorMsg: String?) {
                        DollyZoomActivity.sLogger.fi("[onError]")
                        action.activity.saveData()
                        val toggle = action.activity.findViewById<SwitchCompat>(R.id.switch_reverse)
                        toggle.isChecked = false
                    }

                    override fun onFileSizeChanged(exportEventId: Int, path: String?, fileSize: Long) {

                    }

                })
        } else {
            action.activity.reverseWork = WorkManager.getInstance()
                .createByUrl("", previewPath)
            action.activity.stateController.switchToState(
                4,
                previewPath
            )
            // Returning here skips startExport, because no task was created on this path.
            return
        }
        // Runs only after the task with its listener has been assigned to preViewTask.
        ExportManager.getInstance().startExport(action.activity.preViewTask)
    }
}
