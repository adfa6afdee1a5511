/*
 * Maps each integer state of the editor to a fixed set of visibility, gesture and padding settings
 * on the views of a GoVideoEditorView. onStateChange receives the previous and the target state,
 * but only the target chooses a branch. Each branch sets which panels show, the player view's
 * three gesture flags and, for some states, pauses playback. Each branch then calls
 * setPlayerViewState to pick the padding of playerContainer. States 2 and 4 are the paused editing
 * layouts that pad the container, and every other listed state clears the padding.
 */
package com.melsatra.insta360.editor.single.player.goPlayer.adapter

import android.view.View
import android.view.ViewGroup

import com.melsatra.insta360.editor.abseditor.Ratio
import com.melsatra.insta360.editor.widget.AbsStateSwitcher
import com.melsatra.insta360.frameworks.ui.widget.SelectableWidget

/**
 * playerContainer is the only ViewGroup whose padding this class changes; the states array is
 * spread into the base constructor as varargs next to the initial state.
 */
class GoVideoEditorStateSwitcher(
    private val editorView: GoVideoEditorView,
    private val playerContainer: ViewGroup,
    initialState: Int,
    states: IntArray
) :
    AbsStateSwitcher(initialState, *states) {

    /**
     * A target outside -1..4 matches no branch, so nothing changes except the closing
     * requestLayout.
     */
    override fun onStateChange(pre: Int, to: Int) {
        when (to) {
            // State 0 shows the full normal chrome and progress bar. Player gestures stay on with
            // both directions off, and fakeDragView allows horizontal swipes only when
            // isCurrentRecycle is false; for example, a true value passes false to
            // setEnabledHorizontalGesture.
            0 -> {
                editorView.topNormalView.visibility = View.VISIBLE
                editorView.maskView.visibility = View.VISIBLE
                editorView.operationLayout.visibility = View.VISIBLE
                editorView.topEditView.visibility = View.INVISIBLE
                editorView.editIconLayout.visibility = View.INVISIBLE
                editorView.fakeDragView.visibility = View.VISIBLE
                editorView.fakeDragView.setEnabledHorizontalGesture(!editorView.isCurrentRecycle)
                editorView.playerView.setGestureEnabled(true)
                editorView.playerView.setGestureVerticalEnabled(false)
                editorView.playerView.setGestureHorizontalEnabled(false)
                editorView.filterView.visibility = View.INVISIBLE
                setPlayerViewState(false)
                editorView.progressBar.visibility = View.VISIBLE
                // Unlike the other branches, state 0 never sets pivotPointEditView's visibility
                // directly and calls updateProgressPivotEditState instead.
                editorView.updateProgressPivotEditState()

            }

            -1 -> {
                // State -1 hides every panel, including the progress bar and pivot editor, and
                // takes fakeDragView out of layout with GONE, leaving only the player with general
                // gestures on.
                editorView.topNormalView.visibility = View.INVISIBLE
                editorView.maskView.visibility = View.INVISIBLE
                editorView.operationLayout.visibility = View.INVISIBLE
                editorView.topEditView.visibility = View.INVISIBLE
                editorView.editIconLayout.visibility = View.INVISIBLE
                editorView.fakeDragView.visibility = View.GONE
                editorView.playerView.setGestureEnabled(true)
                editorView.playerView.setGestureVerticalEnabled(false)
                editorView.playerView.setGestureHorizontalEnabled(false)
                editorView.filterView.visibility = View.INVISIBLE
                setPlayerViewState(false)
                editorView.progressBar.visibility = View.INVISIBLE
                editorView.pivotPointEditView.visibility = View.INVISIBLE
            }

            // State 4 is the filter editing layout: the edit header and filterView show, all
            // player gestures are off and playback pauses before the container gets edit padding.
            4 -> {
                editorView.topNormalView.visibility = View.INVISIBLE
                editorView.operationLayout.visibility = View.INVISIBLE
                editorView.topEditView.visibility = View.VISIBLE
                editorView.editIconLayout.visibility = View.INVISIBLE
                editorView.fakeDragView.visibility = View.GONE
                editorView.playerView.setGestureEnabled(false)
                editorView.playerView.setGestureVerticalEnabled(false)
                editorView.playerView.setGestureHorizontalEnabled(false)
                editorView.playerView.pause()
                editorView.filterView.visibility = View.VISIBLE
                setPlayerViewState(true)
                editorView.progressBar.visibility = View.VISIBLE
                editorView.pivotPointEditView.visibility = View.INVISIBLE
            }

            // State 2 matches state 4 except that editIconLayout is shown instead of filterView.
            2 -> {
                editorView.topNormalView.visibility = View.INVISIBLE
                editorView.maskView.visibility = View.INVISIBLE
                editorView.operationLayout.visibility = View.INVISIBLE
                editorView.topEditView.visibility = View.VISIBLE
                editorView.editIconLayout.visibility = View.VISIBLE
                editorView.fakeDragView.visibility = View.GONE
                editorView.playerView.setGestureEnabled(false)
                editorView.playerView.setGestureVerticalEnabled(false)
                editorView.playerView.setGestureHorizontalEnabled(false)
                editorView.playerView.pause()
                editorView.filterView.visibility = View.INVISIBLE
                setPlayerViewState(true)
                editorView.progressBar.visibility = View.VISIBLE
                editorView.pivotPointEditView.visibility = View.INVISIBLE
            }

            // State 3 hides all chrome and pauses playback but enables every player gesture, both
            // vertical and horizontal, while fakeDragView is removed and its horizontal swipe
            // disabled.
            3 -> {
                editorView.topNormalView.visibility = View.INVISIBLE
                editorView.maskView.visibility = View.INVISIBLE
                editorView.operationLayout.visibility = View.INVISIBLE
                editorView.topEditView.visibility = View.INVISIBLE
                editorView.editIconLayout.visibility = View.INVISIBLE
                editorView.fakeDragView.visibility = View.GONE
                editorView.fakeDragView.setEnabledHorizontalGesture(false)
                editorView.playerView.setGestureEnabled(true)
                editorView.playerView.setGestureVerticalEnabled(true)
                editorView.playerView.setGestureHorizontalEnabled(true)
                editorView.playerView.pause()
                editorView.filterView.visibility = View.INVISIBLE
                setPlayerViewState(false)
                editorView.progressBar.visibility = View.VISIBLE
                editorView.pivotPointEditView.visibility = View.INVISIBLE
            }
            // State 1 keeps state 0's gesture setup and visible fakeDragView but hides the top
            // bar, mask, operation layout and progress bar.
            1 -> {
                editorView.topNormalView.visibility = View.INVISIBLE
                editorView.maskView.visibility = View.INVISIBLE
                editorView.operationLayout.visibility = View.INVISIBLE
                editorView.topEditView.visibility = View.INVISIBLE
                editorView.editIconLayout.visibility = View.INVISIBLE
                editorView.fakeDragView.visibility = View.VISIBLE
                editorView.fakeDragView.setEnabledHorizontalGesture(!editorView.isCurrentRecycle)
                editorView.playerView.setGestureEnabled(true)
                editorView.playerView.setGestureVerticalEnabled(false)
                editorView.playerView.setGestureHorizontalEnabled(false)
                editorView.filterView.visibility = View.INVISIBLE
                setPlayerViewState(false)
                editorView.progressBar.visibility = View.INVISIBLE
                editorView.pivotPointEditView.visibility = View.INVISIBLE
            }
        }
        // Runs after every branch, so a single layout pass covers all the visibility and padding
        // changes.
        editorView.requestLayout()
    }

    override fun onLeaveState(state: Int) {
        super.onLeaveState(state)
    }

    override fun onEnterState(state: Int, isRenter: Boolean, data: Any?) {
        super.onEnterState(state, isRenter, data)
    }

    /**
     * 根据状态调整父容器padding
     */
    private fun setPlayerViewState(edit: Boolean) {
        // In edit mode the padding depends on the aspect widget's current bundle. A Ratio equal
        // (by ==) to Ratio(9, 16) copies all four paddings of editorView, and any other ratio
        // keeps only the top and bottom paddings; a null widget, null current or non-Ratio bundle
        // also lands in that else branch. For example, a 1:1 ratio gives (0, top, 0, bottom).
        // Normal mode always resets the padding to zero.
        sLogger.fi("[setPlayerViewState] edit = $edit")
        if (edit) {
            val currentRatio = editorView.aspectWidget?.current?.bundle as? Ratio
            if (currentRatio == Ratio(9, 16)) {
                playerContainer.setPadding(editorView.paddingLeft, editorView.paddingTop, editorView.paddingRight, editorView.paddingBottom)
            } else {
                playerContainer.setPadding(0, editorView.paddingTop, 0, editorView.paddingBottom)
            }
            sLogger.fi("[setPlayerViewState] 切换到编辑状态")
        } else {
            playerContainer.setPadding(0, 0, 0, 0)
            sLogger.fi("[setPlayerViewState] 切换到正常状态")
        }
    }
}
