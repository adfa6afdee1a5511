/*
 * Applies a super night task result when run, after ExplodeSuperNightTaskListener posts it through
 * view.post. It hides the task loading state, stores isSuperNightOn in the work's saved status and
 * shows the success or failure dialog, replaying the view only on success, then runs the
 * listener's callback. Unlike the HDR result path, it posts no WorkUpdateEvent.
 */
package com.melsatra.insta360.editor.single.player.explode

import com.melsatra.insta360.editor.single.model.WorkStatusController
import com.melsatra.insta360.frameworks.model.IWork

internal class ExplodeSuperNightResultRunnable(
    private val listener: ExplodeSuperNightTaskListener,
    private val errorCode: Int?
) : Runnable {

    override fun run() {
        listener.view.hideTaskLoading()
        // Only an error code of 0 counts as success
        if (errorCode != null && errorCode == 0) {
            // The status is read, changed and saved back, so its other stored fields keep their
            // values.
            val status = WorkStatusController.getInstance()
                .queryWorkStatus(listener.view.editableWork as IWork)
            status.isSuperNightOn = true
            WorkStatusController.getInstance()
                .saveWorkStatus(listener.view.editableWork as IWork, status)
            listener.view.showTaskSuccessDialog()
            listener.view.rePlay()
        } else {
            // A null error code also lands here and marks super night off.
            val status = WorkStatusController.getInstance()
                .queryWorkStatus(listener.view.editableWork as IWork)
            status.isSuperNightOn = false
            WorkStatusController.getInstance()
                .saveWorkStatus(listener.view.editableWork as IWork, status)
            listener.view.showTaskFailureDialog(errorCode)
        }
        listener.cb?.invoke()
    }
}
