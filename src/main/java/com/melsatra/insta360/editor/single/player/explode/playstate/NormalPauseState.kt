/*
 * Keeps playback paused with the progress bar enabled and refreshes the pivot editing state on
 * entry, then hides the pivot edit view on leave. It also overrides showView so that two specific
 * buttons follow the feature config instead of simply being shown.
 */
package com.melsatra.insta360.editor.single.player.explode.playstate

import android.view.View
import com.melsatra.insta360.editor.state.AbsState
import com.melsatra.insta360.editor.state.UIState
import com.melsatra.insta360.editor.utils.kotlind.function.ui.setVisible

class NormalPauseState internal constructor(private val outer: NormalStateFactory,
                                            code: Int, args: Array<Any>, state: Int)
    : UIState(args, state) {

    override fun showView(view: Any) {
        super.showView(view)
        // The parent's showView runs first; for these two views, the config result then sets the
        // final visibility, and other views keep whatever the parent did.
        if (view == outer.player.akikoView.explodeBtn) {
            (view as View).setVisible(outer.player.featureConfig.showExplodeBtn(outer.player.eWork))
        } else if (view == outer.player.tinyProgram) {
            outer.player.tinyProgram.setVisible(outer.player.featureConfig.showTinyProgramBtnInPlayer(outer.player.eWork))
        }
    }

    override fun onEnter(from: AbsState, data: Any?) {
        super.onEnter(from, data)
        if (outer.player.playerView.isPlaying) {
            outer.player.playerView.pause()
        }
        outer.player.progressBar.isEnabled = true
        outer.player.updateProgressPivotEditState()
    }

    override fun onLeave(toState: AbsState) {
        super.onLeave(toState)
        //离开时隐藏Pivot的编辑界面
        outer.player.pivotPointEditView.setVisible(false)
    }
}
