/*
 * Handles player loading events for SegmentSelectActivity. When loading finishes, it switches to
 * the UI thread. If the activity has no explode task yet, it creates one and submits it to the
 * EXPLODE_TASKS scheduler, so repeated finish callbacks submit it only once. Loading changes show
 * a cancelable dialog, and cancelling it finishes the activity. Failures are logged and shown as
 * an error toast.
 */
package com.melsatra.insta360.editor.single.player.explode

import android.content.DialogInterface

import com.melsatra.insta360.editor.dagtask.scheduler.DagTaskScheduler
import com.melsatra.insta360.editor.single.player.base.BaseEditorView
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity
import com.melsatra.insta360.frameworks.ui.player.listener.IBasePlayerViewListener
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams
import com.melsatra.insta360.frameworks.ui.player.video.VideoPlayerView
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast

class SegmentSelectPlayerListener(private val playerView: VideoPlayerView, private val activity: SegmentSelectActivity) : IBasePlayerViewListener {

    override fun onLoadingFinish() {
        SegmentSelectActivity.sLogger.fi("[onLoadingFinish]")
        activity.runOnUiThread {
            val videoParams = playerView.videoParams as IVideoParams
            BaseEditorView.sLogger.fi("[initProgressBar] videoParams = $videoParams")
            // The check and the creation both run inside the same UI-thread block, so queued
            // callbacks run one after another and a later one sees the task already set.
            if (activity.explodeTask == null) {
                activity.createTask()
                // Relies on createTask having assigned explodeTask; otherwise the !! throws.
                DagTaskScheduler.with("EXPLODE_TASKS").submit(activity.explodeTask!!)
            }
        }
    }

    override fun onLoadingStatusChanged() {
        SegmentSelectActivity.sLogger.fi("[onLoadingStatusChanged] isLoading = ${playerView.isLoading}")
        if (playerView.isLoading) {
            activity.showLoading(true, DialogInterface.OnCancelListener { activity.finish() })
        } else {
            ((playerView.context) as? FrameworksActivity)?.hideLoading()
        }
    }

    override fun onFail(errorCode: Int, domain: String?, desc: String?) {
        SegmentSelectActivity.sLogger.fe("[onFail] errorCode = $errorCode")
        activity.toast(InstaToast.Type.Error, "Play Failed, domain: $domain, desc: $desc", errorCode)
    }
}
