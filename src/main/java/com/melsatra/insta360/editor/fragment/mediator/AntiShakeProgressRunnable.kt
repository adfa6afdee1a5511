/*
 * Runs on the main thread to log anti-shake progress with the player's playing and loading flags,
 * then show that progress in the loading view.
 */
package com.melsatra.insta360.editor.fragment.mediator

import com.melsatra.insta360.editor.R
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils

internal class AntiShakeProgressRunnable(val listener: PlayerViewListener, val progress: Float) : Runnable {
    override fun run() {
        ProjectEditorFragmentUiHelper.mPrefixLog.d("onCalculateAntiShakeDataProgress progress:$progress" +
                " isPlaying:${listener.helper.mPlayView.isPlaying}" +
                " isLoading:${listener.helper.mPlayView.isLoading}")
        // The fraction becomes a truncated percent, e.g. 0.456 gives 45.
        listener.helper.mILoadingView.updateLoadingText(
                FrameworksStringUtils.getInstance().getString(R.string.loading_progress, (progress * 100).toInt())
        )
    }
}
