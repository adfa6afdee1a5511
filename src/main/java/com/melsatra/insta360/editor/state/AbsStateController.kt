/*
 * Generic state machine over a fixed array of states looked up by code. init() must run first: it
 * gives every state this controller and enters the initial state. switchToState checks enable,
 * finds the target, asks both states' canTransform hooks, then swaps curState and fires
 * onStateChange, onEnter, onLeave and onSwitchFinished in that order. pushState and popState keep
 * a stack of earlier codes for returning.
 */
package com.melsatra.insta360.editor.state

import com.melsatra.insta360.editor.dagtask.scheduler.DagTaskScheduler
import com.melsatra.insta360.frameworks.log.Logger
import java.util.ArrayDeque

abstract class AbsStateController<State : AbsState>(initState: State, states: Array<State>) {
    companion object {
        val sLogger: Logger = Logger.getLogger("AbsStateController")
    }

    private val objStates: Array<State> = states
    var enable = true
        set(value) {
            field = value
            // Turning it back on re-runs a switch to the current code, so the hooks fire again if
            // the state allows a move to itself.
            if (value) {
                switchToState(curState.code)
            }
        }
    private val allStatesCode: List<Int> = states.map { it.code }

    var curState: State = initState
        private set
    val curStateCode: Int
        @Synchronized get() = curState.code

    private val stateStack = ArrayDeque<Int>()

    init {
        // The set uses the states' equality, which AbsState leaves as identity, so two distinct
        // objects sharing one code pass this check.
        if (states.size != states.toSet().size) {
            sLogger.fe("error states, $states")
        }
    }

    fun init() {
        objStates.onEach { it.sc = this }
        onStateChange(curState, curState)
        // The initial state is passed both as its own 'from' and as the data argument.
        curState.onEnter(curState, curState)
    }

    private fun findState(code: Int): State {
        return objStates.find {
            // When codes repeat, the first matching state in the array is used.
            it.code == code
        } ?: throw NullPointerException()
    }

    fun pushState(state: Int, data: Any? = null) {
        sLogger.fi("[pushState] ${curState.code}")
        // Saves the code, not the object; push adds at the head, which pop and peekFirst read
        // back.
        stateStack.push(curState.code)
        switchToState(state,data)
    }

    fun clearStack() {
        stateStack.clear();
    }

    fun stackTopState(): Int? {
        return try {
            // peekFirst returns null on an empty deque instead of throwing.
            stateStack.peekFirst();
        } catch (e: Exception) {
            null
        }
    }

    fun popState(): Boolean {
        if (!stateStack.isEmpty()) {
            val state = stateStack.pop()
            sLogger.fi("[popState] $state")
            // The code leaves the stack even if the switch is refused; the return value tells
            // whether the switch happened.
            return switchToState(state)
        } else {
            onError()
        }
        return false
    }

    fun postSwitchToState(state: Int, data: Any? = null, condition: Any? = null) {
        // Runs on a later pass of the UI handler, so enable and curState are read then, not at the
        // time of posting.
        DagTaskScheduler.uiHandler.post {
            switchToState(state, data, condition)
        }
    }

    fun switchToState(state: Int, data: Any? = null, condition: Any? = null): Boolean {
        if (!enable) {
            return false
        }
        sLogger.fi("[switchToState] $state")
        if (state in allStatesCode) {
            val to = findState(state)
            if (to.canTransformFrom(curState.code, condition) &&
                curState.canTransformTo(state, condition)
            ) {
                // curState changes before any hook runs, so isCurrent() inside onEnter or onLeave
                // already reports the new state.
                val cur = curState
                curState = to
                onStateChange(cur, to)
                to.onEnter(cur, data)
                cur.onLeave(to)
                onSwitchFinished(cur, to)
                return true
            } else {
                sLogger.fi("[switchToState] unable to transform To state: $state ")
            }
        } else {
            sLogger.fe("[switchToState] try switchToState a error state: $state")
        }
        return false
    }

    open fun onError() {}
    open fun onStateChange(pre: State, to: State) {}
    open fun onSwitchFinished(pre: State, to: State) {}
}
