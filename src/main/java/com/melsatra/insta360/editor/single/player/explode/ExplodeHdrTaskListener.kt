/*
 * Receives an HDR optimize task's result, logs its error code, and posts ExplodeHdrResultRunnable
 * to the view, which carries out all the view and status updates.
 */
package com.melsatra.insta360.editor.single.player.explode

import com.melsatra.insta360.editor.single.optimize.WorkOptimizeTask

class ExplodeHdrTaskListener(
    val view: AkikoExplodePhotoEditorView,
    val cb: (() -> Unit)?
) : WorkOptimizeTask.IListener {

    override fun onResult(errorCode: Int?, filePaths: Array<String>?) {
        BaseAkikoEditorView.sLogger.fi("executeHdrTask [onResult] errorCode=$errorCode")
        view.post(ExplodeHdrResultRunnable(this, errorCode))
    }
}
