/*
 * Applies an HDR task result when run, after ExplodeHdrTaskListener posts it through view.post. It
 * hides the task loading state, records whether HDR is on in the work's saved status, and shows a
 * success or failure dialog, replaying the view only on success. It then runs the listener's
 * callback and posts a WorkUpdateEvent for the work on the default EventBus.
 */
package com.melsatra.insta360.editor.single.player.explode

import com.melsatra.insta360.editor.single.model.WorkStatusController
import com.melsatra.insta360.frameworks.event.WorkUpdateEvent
import com.melsatra.insta360.frameworks.model.IWork

import org.greenrobot.eventbus.EventBus

internal class ExplodeHdrResultRunnable(
    private val listener: ExplodeHdrTaskListener,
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
            status.isHdrOn = true
            WorkStatusController.getInstance()
                .saveWorkStatus(listener.view.editableWork as IWork, status)
            listener.view.showTaskSuccessDialog()
            listener.view.rePlay()
        } else {
            // A null error code also lands here, so HDR is marked off and the dialog receives
            // null.
            val status = WorkStatusController.getInstance()
                .queryWorkStatus(listener.view.editableWork as IWork)
            status.isHdrOn = false
            WorkStatusController.getInstance()
                .saveWorkStatus(listener.view.editableWork as IWork, status)
            listener.view.showTaskFailureDialog(errorCode)
        }
        // Runs on both paths, after the dialog has been shown.
        listener.cb?.invoke()
        val event = WorkUpdateEvent(-110)
        event.setWork(listener.view.work)
        event.setIsWorkInnerChanged(false)
        EventBus.getDefault().post(event)
    }
}
