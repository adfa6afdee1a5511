/*
 * UI state for the generated preview: it re-enables seeking and gestures, builds a work from the
 * path passed as data and plays it.
 */
package com.melsatra.insta360.editor.tinyprogram.skeletonanim

import com.melsatra.insta360.editor.state.AbsState
import com.melsatra.insta360.editor.state.UIState
import com.melsatra.insta360.frameworks.model.work.WorkManager

internal class PreviewState(private val it: Int, values: Array<out Any?>, code: Int, private val activity: SkeletonActivity) : UIState(values, code) {
    override fun onEnter(from: AbsState, data: Any?) {
        super.onEnter(from, data)
        activity.seekBar.isEnabled = true
        activity.playerView.setGestureEnabled(true)
        // data must be the preview path String, as passed by switchToState(STATE_CODE_PREVIEW,
        // previewPath); any other value fails the cast.
        activity.previewWork = WorkManager.getInstance().createByUrl("", data as String)
        activity.play(activity.previewWork!!, true)
    }
}
