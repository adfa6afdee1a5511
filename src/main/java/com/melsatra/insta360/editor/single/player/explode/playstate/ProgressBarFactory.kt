/*
 * Builds a PlayerProgressBar for the given context and mounts it in the editor view's progress
 * container.
 */
package com.melsatra.insta360.editor.single.player.explode.playstate

import android.content.Context
import android.view.ViewGroup

import com.melsatra.insta360.editor.single.player.explode.AkikoExplodeEditorView
import com.melsatra.insta360.frameworks.ui.view.progressbar.PlayerProgressBar

/**
 * Creates the player progress bar and attaches it to the progress container.
 */
internal class ProgressBarFactory(
        private val context: Context,
        private val akikoView: AkikoExplodeEditorView
) : () -> PlayerProgressBar {

    override fun invoke(): PlayerProgressBar {
        val progressBar = PlayerProgressBar(context)
        // Each call adds another bar to the container, so it should be invoked once per container.
        akikoView.progressContainer.addView(progressBar, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return progressBar
    }
}
