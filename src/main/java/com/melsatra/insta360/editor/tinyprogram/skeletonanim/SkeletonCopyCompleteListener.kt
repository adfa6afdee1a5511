/*
 * Handles the result of copying a work to copyTargetPath. On error it hides loading and shows the
 * message; on completion it hides loading and passes the copied path to the opener on the UI
 * thread. Cancel and progress events are ignored.
 */
package com.melsatra.insta360.editor.tinyprogram.skeletonanim

import com.melsatra.insta360.editor.IEditorDependency

class SkeletonCopyCompleteListener(
    private val copyTargetPath: String,
    private val activity: SkeletonActivity,
    private val previewProjectAction: SkeletonProjectOpener
) : IEditorDependency.ICopyListener {
    override fun onError(errorCode: Int, message: String?) {
        activity.hideLoading()
        activity.showToast(message)
    }

    override fun onComplete() {
        activity.hideLoading()
        activity.runOnUiThread {
            previewProjectAction(copyTargetPath)
        }
    }

    override fun onCancel() {
    }

    override fun onCopyProgress(progress: Float) {
    }

}
