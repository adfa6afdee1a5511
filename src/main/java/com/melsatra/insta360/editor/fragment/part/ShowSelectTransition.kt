package com.melsatra.insta360.editor.fragment.part

import com.melsatra.insta360.editor.fragment.view.IProjectEditorMediatorView
import com.melsatra.insta360.frameworks.ui.player.params.CutScene

/**
 * A picked transition goes to the mediator; no duration counts as 0.
 */
internal class ShowSelectTransition(private val mediatorView: IProjectEditorMediatorView) :
    (CutScene.Type, Int?) -> Unit {
    override fun invoke(cutSceneType: CutScene.Type, duration: Int?) {
        mediatorView.setTransition(cutSceneType, duration ?: 0)
    }
}
