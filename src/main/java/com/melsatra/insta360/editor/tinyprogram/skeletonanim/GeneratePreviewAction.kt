/*
 * Builds a skeleton preview. It posts the generating state, turns the usable tracked segments into
 * points, and either reports too few points or prepares 16:9 video params with pivot-point
 * records. It then hands those params to StartPreviewExportRunnable, and UI work is posted through
 * runOnUiThread.
 */
package com.melsatra.insta360.editor.tinyprogram.skeletonanim

import com.melsatra.insta360.editor.abseditor.Ratio
import com.melsatra.insta360.editor.abseditor.explode.toPoints
import com.melsatra.insta360.editor.single.utils.ViewModeUtils
import com.melsatra.insta360.frameworks.ui.player.params.Record

internal class GeneratePreviewAction(val activity: SkeletonActivity) : () -> Unit {
    override fun invoke() {
        activity.stateController.postSwitchToState(SkeletonStateController.STATE_CODE_GENERATING)
        // Works on a clone of the player's params, so the ratio, constraint and records set below
        // go on the copy.
        val p = activity.playerView.videoParams.clone()
        // Segments whose file is not usable are dropped before analysis.
        val ret = activity.analyzeTrack(activity.skeletonAnimResult.segList.filter { it.isFileUsable() }, activity.selectMode)
        val points = ret.toPoints()
        // Fewer than 15 points, for example 14, stops here: a toast is shown and the state goes
        // back to ready.
        if (points.size < 15) {

            activity.runOnUiThread(
                    ShowNotEnoughFramesRunnable(this)
            )
            return
        }
        val screenRatio = Ratio(16, 9)
        val constraint = ViewModeUtils.getConstraint(activity.eWork, screenRatio.toArray(), "Super")
        p.screenRatio = screenRatio.toArray()
        p.constraint = constraint
        p.recordList = activity.eWork.freeCaptureDataHelper.convertToRecordsForConstraint(
                points,
                Record.Type.PIVOTPOINT,
                false,
                p.constraint!!,
                screenRatio
        )
        val previewPath = activity.genPreviewVideoPath(p)
        activity.runOnUiThread(
                StartPreviewExportRunnable(this, previewPath, points, p, ret)
        )
    }
}
