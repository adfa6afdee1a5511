package com.melsatra.insta360.editor.single.player.explode.playstate

import com.melsatra.insta360.editor.state.UIState

/**
 * The states of NormalStatePlayer by code (NormalStatePlayer.STATE_*), each built from its lifted
 * class: -1 hidden, 0 pause, 1 play, 2 edit, 3 free capture menu, 4 view finder, 5 smart track,
 * 7 track look-at, 9 landscape, 10 play guide. Nulls among the views are dropped.
 */
object NormalState {

    private fun views(args: Array<out Any?>): Array<Any> = args.filterNotNull().toTypedArray()

    fun Minus1(outer: NormalStateFactory, code: Int, args: Array<out Any?>, state: Int): UIState =
            NormalStatePlayerViewCreated11State1(outer, code, views(args), state)

    fun State0(outer: NormalStateFactory, code: Int, args: Array<out Any?>, state: Int): UIState =
            NormalStatePlayerViewCreated11State3(outer, code, views(args), state)

    fun State1(outer: NormalStateFactory, code: Int, args: Array<out Any?>, state: Int): UIState =
            NormalStatePlayerViewCreated11State4(outer, code, views(args), state)

    fun State2(outer: NormalStateFactory, code: Int, args: Array<out Any?>, state: Int): UIState =
            NormalStatePlayerViewCreated11State5(outer, code, views(args), state)

    fun State3(outer: NormalStateFactory, code: Int, args: Array<out Any?>, state: Int): UIState =
            NormalStatePlayerViewCreated11State6(outer, code, views(args), state)

    fun State4(outer: NormalStateFactory, code: Int, args: Array<out Any?>, state: Int): UIState =
            NormalStatePlayerViewCreated11State7(outer, code, views(args), state)

    fun State5(outer: NormalStateFactory, code: Int, args: Array<out Any?>, state: Int): UIState =
            NormalStatePlayerViewCreated11State8(outer, code, views(args), state)

    fun State7(outer: NormalStateFactory, code: Int, args: Array<out Any?>, state: Int): UIState =
            NormalStatePlayerViewCreated11State9(outer, code, views(args), state)

    fun State9(outer: NormalStateFactory, code: Int, args: Array<out Any?>, state: Int): UIState =
            NormalStatePlayerViewCreated11State10(outer, code, views(args), state)

    fun State10(outer: NormalStateFactory, code: Int, args: Array<out Any?>, state: Int): UIState =
            NormalStatePlayerViewCreated11State2(outer, code, views(args), state)
}
