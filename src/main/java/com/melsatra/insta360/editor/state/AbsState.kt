/*
 * State identified by an integer code; its controller assigns sc, checks both canTransform hooks
 * before a switch, then calls onEnter on the new state and onLeave on the old one.
 */
package com.melsatra.insta360.editor.state

abstract class AbsState(val code: Int) {
    /**
     * Set by AbsStateController.init(); reading it before that throws, so isCurrent() cannot be
     * called earlier.
     */
    lateinit var sc: AbsStateController<out AbsState>

    fun isCurrent(): Boolean {
        return code == sc.curState.code
    }

    private var leaveLambda :(()-> Unit)? = null
    private var enterLambda :((absState: AbsState, userData: Any?)-> Unit)? = null
    open fun onEnter(from: AbsState, data: Any?) {
        enterLambda?.invoke(from,data)
    }
    open fun onLeave(toState: AbsState) {
        leaveLambda?.invoke()
    }

    open fun canTransformFrom(preState: Int, condition: Any? = null) = true
    open fun canTransformTo(toState: Int, condition: Any? = null) = true
}
