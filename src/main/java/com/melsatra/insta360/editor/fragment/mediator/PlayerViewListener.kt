/*
 * Receives player callbacks and posts the UI work for most of them to the main executor, wrapping
 * each event in a Runnable that keeps this listener and reaches views and state through its
 * helper. Values handed to a runnable are captured when the callback fires, while the runnable
 * reads player state only when it runs. Block status changes are handled inline, not posted.
 */
package com.melsatra.insta360.editor.fragment.mediator

import com.melsatra.insta360.frameworks.thread.ThreadManager
import com.melsatra.insta360.frameworks.ui.player.listener.IProjectPlayerViewListener

class PlayerViewListener(val helper: ProjectEditorFragmentUiHelper) : IProjectPlayerViewListener {

    override fun onPlayStateChanged() {
        ThreadManager.getMainExecutor().execute(PlayStateRunnable(this))
    }

    override fun onBlockStatusChanged() {
        if (helper.mPlayView.isBlocked) {
            // Cancelling the loading dialog finishes the loading view through BlockCancelListener.
            helper.mILoadingView.showLoading(true, BlockCancelListener(this))
        } else {
            helper.mILoadingView.hideLoading()
        }

    }

    /**
     * index is not used; only progress reaches the runnable.
     */
    override fun onCalculateAntiShakeDataProgress(index: Int, progress: Float) {
        ThreadManager.getMainExecutor().execute(AntiShakeProgressRunnable(this, progress))
    }

    override fun onPlayClip(clipIndex: Int) {
        ThreadManager.getMainExecutor().execute(PlayClipRunnable(this, clipIndex))
    }

    override fun onProgressChanged(position: Long, length: Long) {
        // The player's length is ignored; total duration comes from the helper and is read before
        // posting.
        val videoTotalDuration = helper.getVideoTotalDuration()
        ThreadManager.getMainExecutor().execute(ProgressRunnable(this, position, videoTotalDuration))
    }
}
