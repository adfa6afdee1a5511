/*
 * Switches an image player's overlay between three states by setting the visibility of the top
 * bar, mask, optional fake drag view, operation menu and filter layout. It starts in IMMSERSE, and
 * currentState can change only through switchToState, which also requests a layout.
 */
package com.melsatra.insta360.editor.single.player.goPlayer.widget

import android.view.View

import com.melsatra.insta360.frameworks.ui.player.image.ImagePlayerView

class ImageUIStateSwitcher(
    val fakeDragView: View?,
    val playerView: ImagePlayerView,
    val operationMenu: View,
    val filterLayout: View,
    val topNormal: View,
    val maskView: View
) {

    enum class State {
        IMMSERSE, NORMAL, FILTER
    }

    var currentState: State = State.IMMSERSE
        private set

    /**
     * IMMSERSE also counts as normal here, so only FILTER returns false.
     */
    fun isInNormalState(): Boolean {
        return currentState == State.NORMAL || currentState == State.IMMSERSE
    }

    fun canSwitchTo(state: State): Boolean {
        return transformValid(currentState, state)
    }

    private fun transformValid(from: State, to: State): Boolean {
        return true
    }

    /**
     * A state equal to the current one is reapplied as well, so all visibilities are set again.
     * The method returns false without changing anything only when the states differ and
     * transformValid rejects the move.
     */
    fun switchToState(state: State): Boolean {
        if (currentState == state || transformValid(
                currentState,
                state
            )
        ) {
            when (state) {
                State.NORMAL -> {
                    topNormal.visibility = View.VISIBLE
                    maskView.visibility = View.VISIBLE
                    // fakeDragView may be null, so its update is skipped in that case.
                    fakeDragView?.visibility = View.VISIBLE
                    operationMenu.visibility = View.VISIBLE
                    filterLayout.visibility = View.INVISIBLE
                }

                State.IMMSERSE -> {
                    topNormal.visibility = View.INVISIBLE
                    maskView.visibility = View.INVISIBLE
                    fakeDragView?.visibility = View.VISIBLE
                    operationMenu.visibility = View.INVISIBLE
                    filterLayout.visibility = View.INVISIBLE
                }

                State.FILTER -> {
                    topNormal.visibility = View.INVISIBLE
                    maskView.visibility = View.INVISIBLE
                    fakeDragView?.visibility = View.INVISIBLE
                    operationMenu.visibility = View.INVISIBLE
                    filterLayout.visibility = View.VISIBLE
                }
            }
            currentState = state
            // Layout is requested on topNormal only, once all five visibilities and currentState
            // are set.
            topNormal.requestLayout()
            return true
        }
        return false
    }
}
