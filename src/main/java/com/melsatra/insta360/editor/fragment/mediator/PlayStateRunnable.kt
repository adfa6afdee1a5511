/*
 * Updates the UI when play state changes and passes the playing flag and current video position to
 * the music part view.
 */
package com.melsatra.insta360.editor.fragment.mediator

import android.view.View

internal class PlayStateRunnable(val listener: PlayerViewListener) : Runnable {
    override fun run() {
        ProjectEditorFragmentUiHelper.mPrefixLog.d("onPlayStateChanged isPlaying:" + listener.helper.mPlayView.isPlaying())
        if (listener.helper.mPlayView.isPlaying()) {
            listener.helper.mResumePlayView.setVisibility(View.GONE)
            // Auto-play is cleared once playback is seen running and is not set again on pause.
            listener.helper.mIsAutoPlay = false
        } else {
            listener.helper.mResumePlayView.setVisibility(View.VISIBLE)
        }
        listener.helper.mIMusicPartView.updatePlayState(listener.helper.mPlayView.isPlaying(),
                listener.helper.mPlayView.videoCurrentPosition)
    }
}
