/*
 * Factory functions that turn a state code and its views into the UIState objects
 * NormalStatePlayer switches between. Each function takes the owning NormalStateFactory, the
 * numeric code, the raw view array and an int state, passes the array through views() and builds a
 * new instance of the matching state class. Nothing is cached or shared, so every call returns a
 * fresh state object.
 */
package com.melsatra.insta360.editor.single.player.explode.playstate

import com.melsatra.insta360.editor.state.UIState

/**
 * The states of NormalStatePlayer by code (NormalStatePlayer.STATE_*), each built from its state
 * class: -1 hidden, 0 pause, 1 play, 2 edit, 3 free capture menu, 4 view finder, 5 smart track,
 * 7 track look-at, 9 landscape, 10 play guide. Nulls among the views are dropped.
 */
object NormalState {

    /**
     * filterNotNull keeps the remaining views in their original order, so [a, null, b] becomes [a,
     * b] and the state classes see positions shifted past each dropped null; an array of only
     * nulls yields an empty array.
     */
    private fun views(args: Array<out Any?>): Array<Any> = args.filterNotNull().toTypedArray()

    /**
     * The code and state arguments are forwarded untouched; only the view array is filtered.
     */
    fun hidden(outer: NormalStateFactory, code: Int, args: Array<out Any?>, state: Int): UIState =
            HiddenState(outer, code, views(args), state)

    fun normalPause(outer: NormalStateFactory, code: Int, args: Array<out Any?>, state: Int): UIState =
            NormalPauseState(outer, code, views(args), state)

    fun normalPlay(outer: NormalStateFactory, code: Int, args: Array<out Any?>, state: Int): UIState =
            NormalPlayState(outer, code, views(args), state)

    fun edit(outer: NormalStateFactory, code: Int, args: Array<out Any?>, state: Int): UIState =
            EditState(outer, code, views(args), state)

    fun freeCapture(outer: NormalStateFactory, code: Int, args: Array<out Any?>, state: Int): UIState =
            FreeCaptureState(outer, code, views(args), state)

    fun viewFinder(outer: NormalStateFactory, code: Int, args: Array<out Any?>, state: Int): UIState =
            ViewFinderState(outer, code, views(args), state)

    fun smartTrack(outer: NormalStateFactory, code: Int, args: Array<out Any?>, state: Int): UIState =
            SmartTrackState(outer, code, views(args), state)

    fun trackLookAt(outer: NormalStateFactory, code: Int, args: Array<out Any?>, state: Int): UIState =
            TrackLookAtState(outer, code, views(args), state)

    fun landScape(outer: NormalStateFactory, code: Int, args: Array<out Any?>, state: Int): UIState =
            LandScapeState(outer, code, views(args), state)

    fun playGuide(outer: NormalStateFactory, code: Int, args: Array<out Any?>, state: Int): UIState =
            PlayGuideState(outer, code, views(args), state)
}
