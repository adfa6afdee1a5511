/*
 * Receives a super night optimize task's result, logs its error code, and posts
 * ExplodeSuperNightResultRunnable to the view, which carries out all the view and status updates.
 */
package com.melsatra.insta360.editor.single.player.explode

import com.melsatra.insta360.editor.single.optimize.WorkOptimizeTask

class ExplodeSuperNightTaskListener(
    val view: AkikoExplodePhotoEditorView,
    val cb: (() -> Unit)?
) : WorkOptimizeTask.IListener {

    override fun onResult(errorCode: Int?, filePaths: Array<String>?) {
        BaseAkikoEditorView.sLogger.fi("executeSuperNightTask [onResult] errorCode=$errorCode")
        view.post(ExplodeSuperNightResultRunnable(this, errorCode))
    }
}
