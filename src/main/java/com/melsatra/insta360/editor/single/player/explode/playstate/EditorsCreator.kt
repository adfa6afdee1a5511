/*
 * Builds the editors the player uses and stores each one on the player when this object is invoked
 * as a plain function. The free-capture editors each get their own view plus the shared player
 * view and progress bar. The speed, filter, trim and music editors go into one EditorGroup, which
 * is finalized last. States in this package read fields such as smartTrackEditor and
 * viewFinderEditor when they are entered, so this must run before those states are used.
 */
package com.melsatra.insta360.editor.single.player.explode.playstate

import android.view.View
import com.melsatra.insta360.editor.abseditor.freecapture.SmartTrackEditor
import com.melsatra.insta360.editor.abseditor.freecapture.TrackLookAtEditor
import com.melsatra.insta360.editor.abseditor.freecapture.ViewFinderEditor
import com.melsatra.insta360.editor.single.player.base.EditorGroup
import com.melsatra.insta360.editor.single.player.goPlayer.PivotEditorHelper
import com.melsatra.insta360.editor.single.player.newPlayer.widget.SmartTrackLayout
import com.melsatra.insta360.editor.single.player.newPlayer.widget.TrackLookAtLayout
import com.melsatra.insta360.editor.single.player.newPlayer.widget.ViewFinderControllerBar
import com.melsatra.insta360.editor.single.player.widget.speed.DefaultSpeedSelector
import com.melsatra.insta360.editor.single.player.widget.trim.DefaultTrimController
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity

class EditorsCreator internal constructor(private val player: NormalStatePlayer, private val viewFinderBar: ViewFinderControllerBar,
                                          private val smartTrackView: SmartTrackLayout, private val trackLookAtView: TrackLookAtLayout,
                                          private val speedSelector: DefaultSpeedSelector, private val trimHandle: DefaultTrimController) : () -> Unit {

    override fun invoke() {
        //创建取景器编辑控制器
        player.viewFinderEditor = ViewFinderEditor(viewFinderBar, player.playerView, player.progressBar)
        //创建追踪编辑控制器
        player.smartTrackEditor = SmartTrackEditor(player.context as FrameworksActivity,
                smartTrackView, player.playerView, player.progressBar, ToIdleStateAction(player))
        player.trackLookAtEditor = TrackLookAtEditor(trackLookAtView, player.playerView, player.progressBar, ToIdleStateAction(player))
        player.pivotEditorHelper = PivotEditorHelper(player.pivotPointEditView, player.playerView, player.progressBar)
        // The group is created before any add call, and configFinished runs only after every
        // editor and the exit callback are registered.
        player.editModule = EditorGroup(player.context)
        player.editModule.addSpeedEditor(speedSelector,
                player.progressBar.mPlayerProgress.mPlayerProgressCover, speedSelector, player.playerView, player.progressBar, SpeedArrayProvider(player))
        player.editModule.addFilterEditor(player.akikoView.filterView)
        player.editModule.addTrimEditor(player.progressBar, trimHandle, player.playerView)
        player.editModule.addMusicEditor(player.akikoView.editIconLayout as View)
        // A new ToIdleStateAction is built for each consumer, so the smart-track editor, the
        // look-at editor and the group each hold their own instance.
        player.editModule.setOnExitEdit(ToIdleStateAction(player))
        player.editModule.configFinished(player.playerView, player.akikoView.editIconLayout)
    }

}
