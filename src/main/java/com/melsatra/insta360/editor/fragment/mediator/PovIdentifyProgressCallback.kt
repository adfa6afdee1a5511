/*
 * Shows analysis progress in a confirm dialog's description, posting each update to the main
 * executor; when the dialog is null, nothing is shown.
 */
package com.melsatra.insta360.editor.fragment.mediator

import com.melsatra.insta360.editor.R
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
import com.melsatra.insta360.frameworks.thread.ThreadManager
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog

internal class PovIdentifyProgressCallback(
    private val confirmDialog: ConfirmDialog?,
) : Function1<Float, Unit> {

    override fun invoke(progress: Float) {
        ThreadManager.getMainExecutor().execute {
            confirmDialog?.setDescription(
                FrameworksStringUtils.getInstance().getString(
                    R.string.direction_analyzing_description,
                    (progress * 100).toInt()
                )
            )
            confirmDialog?.updateUI()
        }
    }
}
