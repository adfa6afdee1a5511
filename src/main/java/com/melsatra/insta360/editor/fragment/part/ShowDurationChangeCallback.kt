/*
 * Each duration the function is invoked with goes unchanged to the mediator's
 * setTransitionDuration.
 */
package com.melsatra.insta360.editor.fragment.part

import com.melsatra.insta360.editor.fragment.view.IProjectEditorMediatorView

internal class ShowDurationChangeCallback(private val mediatorView: IProjectEditorMediatorView) : (Int) -> Unit {
    override fun invoke(duration: Int) {
        mediatorView.setTransitionDuration(duration)
    }
}
