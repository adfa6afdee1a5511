/*
 * Contract for the transition panel. Showing it and updating it take the same four values: whether
 * the transitions item is shown, a minimum and maximum duration, and the current CutScene.
 */
package com.melsatra.insta360.editor.fragment.view

import com.melsatra.insta360.frameworks.ui.player.params.CutScene

interface ITransitionPartView {
    fun showTransitionPartView(
        isShowTransitionsItem: Boolean,
        minDuration: Long,
        maxDuration: Long,
        cutScene: CutScene
    )

    fun updateTransitionItem(
        isShowTransitionsItem: Boolean,
        minDuration: Long,
        maxDuration: Long,
        cutScene: CutScene
    )

    fun hideTransitionPartView()
}
