/*
 * Maps integer state codes to UIState objects for the player's state controller. Each branch calls
 * a NormalState builder with this factory, the code and the views that belong to that state. Most
 * of those views come from the player's akikoView, and some come from the constructor. The code is
 * passed twice, so a built state carries its own code. Codes 6 and 8, and any code outside -1..5,
 * 7, 9 and 10, throw.
 */
package com.melsatra.insta360.editor.single.player.explode.playstate

import android.view.View

import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.single.player.newPlayer.widget.SmartTrackLayout
import com.melsatra.insta360.editor.single.player.newPlayer.widget.TrackLookAtLayout
import com.melsatra.insta360.editor.single.player.newPlayer.widget.ViewFinderControllerBar
import com.melsatra.insta360.editor.single.player.widget.FreeCaptureMenuLayout
import com.melsatra.insta360.editor.state.UIState

/**
 * @see NormalState
 */
class NormalStateFactory(
        val player: NormalStatePlayer,
        val freeCaptureMenuLayout: FreeCaptureMenuLayout,
        private val viewFinderBar: ViewFinderControllerBar,
        private val smartTrackView: SmartTrackLayout,
        private val trackLookAtView: TrackLookAtLayout
) : (Int) -> UIState {

    /**
     * A new UIState and a new view array are built on every call, so a state's views reflect the
     * player's views at switch time; -1 has only the progress bar layout.
     */
    override fun invoke(stateCode: Int): UIState {
        return when (stateCode) {
            -1 -> NormalState.hidden(this, stateCode,
                    arrayOf(player.akikoView.progressBarLayout), stateCode)
            // The paused state owns the most views: the top bar, the mask found by id, navigation,
            // the explode button and the player's tinyProgram.
            0 -> NormalState.normalPause(this, stateCode, arrayOf(
                    player.akikoView.progressBarLayout,
                    player.akikoView.topNormalView,
                    player.akikoView.findViewById<View>(R.id.mask_view),
                    player.akikoView.functionLayout,
                    player.akikoView.navigationView,
                    player.akikoView.explodeBtn,
                    player.tinyProgram
            ), stateCode)
            1 -> NormalState.normalPlay(this, stateCode,
                    arrayOf(player.akikoView.progressBarLayout), stateCode)
            // Edit and viewfinder (4) both use topEditView, while normal states use topNormalView.
            2 -> NormalState.edit(this, stateCode, arrayOf(
                    player.akikoView.progressBarLayout,
                    player.akikoView.topEditView,
                    player.akikoView.editIconLayout
            ), stateCode)
            // States 3, 4, 5 and 7 each pair the progress bar with a panel passed into the
            // constructor rather than one taken from akikoView.
            3 -> NormalState.freeCapture(this, stateCode, arrayOf(
                    player.akikoView.progressBarLayout,
                    freeCaptureMenuLayout)
                    , stateCode)
            4 -> NormalState.viewFinder(this, stateCode, arrayOf(
                    player.akikoView.progressBarLayout,
                    player.akikoView.topEditView,
                    viewFinderBar)
                    , stateCode)
            5 -> NormalState.smartTrack(this, stateCode, arrayOf(
                    player.akikoView.progressBarLayout,
                    smartTrackView)
                    , stateCode)
            7 -> NormalState.trackLookAt(this, stateCode, arrayOf(
                    player.akikoView.progressBarLayout,
                    trackLookAtView)
                    , stateCode)
            // Landscape and play-guide states get no views at all.
            9 -> NormalState.landScape(this, stateCode, arrayOf(), stateCode)
            10 -> NormalState.playGuide(this, stateCode, arrayOf(), stateCode)
            else -> throw IllegalArgumentException("no such state code=$stateCode")
        }
    }
}
