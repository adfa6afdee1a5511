/*
 * State controller for the skeleton screen, holding the state codes that the states, click handler
 * and export callbacks use for their transitions.
 */
package com.melsatra.insta360.editor.tinyprogram.skeletonanim

import com.melsatra.insta360.editor.state.UIState
import com.melsatra.insta360.editor.state.UIStateController

internal class SkeletonStateController(
        private val initState: UIState,
        private val states: List<UIState>,
        mCurrentAbsState: UIState,
        mStateList: Array<UIState>,
) : UIStateController<UIState>(mCurrentAbsState, mStateList) {
    /**
     * ReadyState checks 4 and 5 to decide on replaying, ShareClickListener needs 5, and export
     * outcomes move between 3 and 5.
     */
    companion object {
        const val STATE_CODE_READY = 3
        const val STATE_CODE_GENERATING = 4
        const val STATE_CODE_PREVIEW = 5
    }
}
