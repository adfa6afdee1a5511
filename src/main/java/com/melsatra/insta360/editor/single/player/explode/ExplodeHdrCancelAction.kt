/*
 * Cancels an HDR optimize task on the scheduler named "ExplodePlayerAdapter", then runs the
 * optional callback.
 */
package com.melsatra.insta360.editor.single.player.explode

import com.melsatra.insta360.editor.dagtask.scheduler.DagTaskScheduler
import com.melsatra.insta360.editor.single.optimize.WorkOptimizeTask

internal class ExplodeHdrCancelAction(
    private val hdrTask: WorkOptimizeTask,
    private val cb: (() -> Unit)?
) : () -> Unit {

    override fun invoke() {
        DagTaskScheduler.with("ExplodePlayerAdapter").cancelSingle(hdrTask, true)
        // The callback runs only after the cancel request has been issued.
        cb?.invoke()
    }
}
