/*
 * Holds an integer state from a fixed set and moves to another state when canTransFormTo allows
 * it. On each move it calls the subclass hooks, then every registered listener, with change, leave
 * and enter in that order. Subclasses supply onStateChange and can widen or narrow the allowed
 * transitions.
 */
package com.melsatra.insta360.editor.widget

import com.melsatra.insta360.frameworks.log.Logger

abstract class AbsStateSwitcher(initState: Int, vararg states: Int) {
    companion object {
        val sLogger: Logger = Logger.getLogger("AbsStateSwitcher")
    }

    var curState: Int = initState
        private set
    private val allStates: IntArray = states

    //防御，如果定义了多个一样的状态则会出错
    init {
        // Duplicate states are only logged; construction still goes on.
        if (states.size != states.toSet().size) {
            sLogger.fe("error states, $states")
        }
    }

    //发生状态改变时的回调监听，某一状态进入、离开状态转变到如一状态时，会通知
    interface IStateChangeListener {
        fun onStateChange(pre: Int, to: Int)
        fun onLeaveState(state: Int) {}
        fun onEnterState(state: Int, isRenter: Boolean, data: Any?)
    }

    val listeners = ArrayList<IStateChangeListener>()
    fun addListener(l: IStateChangeListener) {
        if (!listeners.contains(l)) {
            listeners.add(l)
        }
    }

    fun deleteListener(l: IStateChangeListener) {
        listeners.remove(l)
    }

    fun canTransFormTo(to: Int): Boolean {
        return canTransFormTo(curState, to)
    }

    fun switchToState(state: Int, data: Any? = null): Boolean {
        if (!allStates.contains(state)) {
            sLogger.fe("[switchToState] try switchToState a error state: $state")
            return true // 此种情况不应该发生，直接返回true
        }
        // The default rule rejects switching to the current state. Because pre is compared after
        // curState is updated, isRenter below is true only when a subclass allows that kind of
        // switch.
        if (canTransFormTo(curState, state)) {
            val pre = curState
            curState = state
            onStateChange(pre, state)
            onLeaveState(pre)
            onEnterState(state, pre == curState, data)
            for (listener in listeners) {
                listener.onStateChange(pre, state)
                listener.onLeaveState(pre)
                listener.onEnterState(state, pre == curState, data)
            }
            return true
        } else {
            sLogger.fi("[switchToState] unable to transform To state: $state ")
        }
        // Returns true on every path, so a refused or unknown state shows only in the log and in
        // an unchanged curState.
        return true
    }

    /**
     * 状态切换回调
     */
    abstract fun onStateChange(pre: Int, to: Int)

    //状态切换相关回调
    open fun onEnterState(state: Int, isRenter: Boolean, data: Any?) {}

    open fun onLeaveState(state: Int) {}

    open fun canTransFormTo(pre: Int, to: Int): Boolean {
        return pre != to
    }
}
