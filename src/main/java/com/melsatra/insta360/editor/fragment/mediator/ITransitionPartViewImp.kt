/*
 * Implements the transition part view by passing the show, hide and update calls to static helpers
 * on ProjectEditorTransitionsPartFragment, along with the wrapped fragment's fragmentManager. Only
 * show passes the mediator view.
 */
package com.melsatra.insta360.editor.fragment.mediator

import androidx.fragment.app.Fragment

import com.melsatra.insta360.editor.fragment.part.ProjectEditorTransitionsPartFragment
import com.melsatra.insta360.editor.fragment.view.IProjectEditorMediatorView
import com.melsatra.insta360.editor.fragment.view.ITransitionPartView
import com.melsatra.insta360.frameworks.ui.player.params.CutScene

class ITransitionPartViewImp(private val fragment: Fragment, private val mediatorView: IProjectEditorMediatorView) : ITransitionPartView {

    override fun showTransitionPartView(isShowTransitionsItem: Boolean, minDuration: Long, maxDuration: Long, cutScene: CutScene) {
        // The show helper takes the durations before isShowTransitionsItem. The update helper
        // takes the flag first, matching this interface's order. Keep the two orders apart when
        // editing either call.
        ProjectEditorTransitionsPartFragment.show(fragment.fragmentManager, mediatorView, minDuration, maxDuration, isShowTransitionsItem, cutScene)
    }

    override fun hideTransitionPartView() {
        ProjectEditorTransitionsPartFragment.hide(fragment.fragmentManager)
    }

    override fun updateTransitionItem(isShowTransitionsItem: Boolean, minDuration: Long, maxDuration: Long, cutScene: CutScene) {
        ProjectEditorTransitionsPartFragment.updateTransitionItem(fragment.fragmentManager, isShowTransitionsItem, minDuration, maxDuration, cutScene)
    }

}
