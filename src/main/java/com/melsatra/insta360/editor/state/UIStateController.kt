/*
 * Adds view visibility to the state machine: the union of every state's views is built once. On
 * each change, views not listed by the new state are set to GONE before the new state's views are
 * shown.
 */
package com.melsatra.insta360.editor.state

import android.view.View

open class UIStateController<State : UIState>(initState: State, states: Array<State>) :
    AbsStateController<State>(initState, states) {
    private val views = ArrayList<Any>()
        .apply {
            for (state in states) {
                addAll(state.views)
            }
        }.toSet()

    public override fun onStateChange(pre: State, to: State) {
        super.onStateChange(pre, to)
        val curStateViews = to.views
        // Membership uses equals, so a view listed by both states is never hidden during the
        // switch.
        views.filterNot { curStateViews.contains(it) }
            .forEach {
                (it as? View)?.visibility = View.GONE
            }
        curStateViews.forEach {
            to.showView(it)
        }
    }

    public override fun onSwitchFinished(pre: State, to: State) {
        super.onSwitchFinished(pre, to)
        (views.firstOrNull() as? View)?.requestLayout()
    }
}
