/*
 * Holds a small state machine for editing in which each EditState can map to one sub-editor.
 * switchToState moves between states, and subclasses can veto a move with canTransFormTo and react
 * to it in onStateChange. It starts in EDIT_PREPARE.
 */
package com.melsatra.insta360.editor.single.player.goPlayer.adapter

import com.melsatra.insta360.editor.single.player.widget.ISingleEditor

import java.util.HashMap

abstract class EditorModule {
    protected var mState = EditState.EDIT_PREPARE

    protected val mSubEditors = HashMap<EditState, ISingleEditor>()

    open fun enterEditMode() {
    }

    fun addEditor(state: EditState, editor: ISingleEditor) {
        // put replaces any editor already registered for the same state.
        mSubEditors.put(state, editor)
    }

    fun findEditor(state: EditState): ISingleEditor? = mSubEditors[state]

    fun findCurrentEditor() = findEditor(mState)

    /**
     * A switch to the current state is ignored. When canTransFormTo refuses, mState stays
     * unchanged and onStateChange is not called.
     */
    open fun switchToState(state: EditState) {
        if (state == mState) {
            return
        }

        if (canTransFormTo(mState, state)) {
            val preState = mState
            mState = state
            onStateChange(preState, state)
        }
    }

    abstract fun onStateChange(pre: EditState, to: EditState)

    open fun canTransFormTo(pre: EditState, to: EditState): Boolean {
        return true
    }

    open fun saveEdit() {

    }

    open fun abandonEdit() {

    }

    enum class EditState {
        EDIT_PREPARE,
        EDIT_SPEED,
        EDIT_TRIM,
        EDIT_BGM
    }

}
