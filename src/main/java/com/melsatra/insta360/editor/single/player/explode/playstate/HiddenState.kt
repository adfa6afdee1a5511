/*
 * Adds no behavior of its own: entering only runs UIState's onEnter, and leaving uses the
 * inherited onLeave.
 */
package com.melsatra.insta360.editor.single.player.explode.playstate

import com.melsatra.insta360.editor.state.AbsState
import com.melsatra.insta360.editor.state.UIState

class HiddenState(private val outer: NormalStateFactory,
                  code: Int, args: Array<Any>, state: Int)
    : UIState(args, state) {


    override fun onEnter(from: AbsState, data: Any?) {
        super.onEnter(from, data)
    }
}
