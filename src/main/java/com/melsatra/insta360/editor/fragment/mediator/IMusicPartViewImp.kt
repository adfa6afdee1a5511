/*
 * Implements the music part view by passing the show, hide and play-state calls to static helpers
 * on ProjectEditorMusicPartFragment2, along with the wrapped fragment's fragmentManager. The
 * mediator view goes only to show.
 */
package com.melsatra.insta360.editor.fragment.mediator

import androidx.fragment.app.Fragment

import com.melsatra.insta360.editor.fragment.part.ProjectEditorMusicPartFragment2
import com.melsatra.insta360.editor.fragment.view.IMusicPartView
import com.melsatra.insta360.editor.fragment.view.IProjectEditorMediatorView
import com.melsatra.insta360.editor.model.data.BgmData

class IMusicPartViewImp(private val fragment: Fragment, private val mediatorView: IProjectEditorMediatorView) : IMusicPartView {

    override fun showMusicPartView(bgmData: BgmData) {
        ProjectEditorMusicPartFragment2.show(fragment.fragmentManager, mediatorView, bgmData)
    }

    override fun hideMusicPartView() {
        ProjectEditorMusicPartFragment2.hide(fragment.fragmentManager)
    }

    /**
     * Does nothing. Here, the BgmData reaches the part fragment only through showMusicPartView.
     */
    override fun updateMusicPartView(bgmData: BgmData) {
    }

    override fun updatePlayState(isPlaying: Boolean, mediaTime: Long) {
        ProjectEditorMusicPartFragment2.updatePlayState(fragment.fragmentManager, isPlaying, mediaTime)
    }

}
