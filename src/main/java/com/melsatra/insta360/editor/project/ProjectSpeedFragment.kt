/*
 * Speed editing screen for a work in the project editor. inflateAndFindViews builds the layout,
 * wires the cancel and confirm buttons and creates a GoSpeedEditor. onBind then gives that editor
 * the work and its speed model and starts editing. Confirm saves the speed and finishes, while
 * cancel goes through the activity's back handling.
 */
package com.melsatra.insta360.editor.project

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.abseditor.EditableWork
import com.melsatra.insta360.editor.abseditor.ISpeedableModel
import com.melsatra.insta360.editor.single.player.goPlayer.adapter.GoSpeedEditor
import com.melsatra.insta360.editor.single.player.widget.speed.DefaultSpeedSelector
import com.melsatra.insta360.frameworks.ui.abseditor.AbsSpeedEditorUI
import com.melsatra.insta360.frameworks.ui.player.video.VideoPlayerView
import com.melsatra.insta360.frameworks.ui.view.progressbar.PlayerProgressBar

class ProjectSpeedFragment : BaseProjectEditFragment() {

    override lateinit var progressBar: PlayerProgressBar
    override lateinit var playerView: VideoPlayerView
    override lateinit var mPlayResumeView: View

    private lateinit var speedEditor: GoSpeedEditor

    override fun inflateAndFindViews(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(
            R.layout.editor_fragment_speed_item_editor,
            container,
            false
        )

        progressBar = view.findViewById(R.id.play_pb)
        playerView = view.findViewById(R.id.player)
        mPlayResumeView = view.findViewById(R.id.play_iv)
        view.findViewById<View>(R.id.cancel_iv).setOnClickListener {
            activity?.onBackPressed()
        }
        view.findViewById<View>(R.id.confirm_iv).setOnClickListener {
            save()
            finish()
        }

        val speedSelector = view.findViewById<DefaultSpeedSelector>(R.id.speed_selector)
        // The progress bar's cover must be a SpeedSectionSelector or the cast throws, and
        // context!! requires the fragment to be attached.
        speedEditor = GoSpeedEditor(
            context!!, speedSelector, progressBar.mPlayerProgress.mPlayerProgressCover as
                    AbsSpeedEditorUI.SpeedSectionSelector, speedSelector
        )
        speedEditor.setShowBackBtn(false)
        return view
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // mPlayResumeView is read right after this call returns, so it must already be assigned by
        // then, or the lateinit access throws.
        val view = super.onCreateView(
            inflater, container,
            savedInstanceState
        )
        // Stops and resets the speed editor and saves before playing, so playback uses the saved
        // speeds. resume is skipped if the player is already playing.
        mPlayResumeView.setOnClickListener {
            speedEditor.stopAndReset()
            save()
            if (!playerView.isPlaying) playerView.resume()
        }
        return view
    }

    /**
     * Returns false when no work is bound, because the null-safe chain yields null.
     */
    override fun isAnythingEdited(): Boolean {
        return eWork?.edit()?.isSpeedDirty() == true
    }

    override fun onBind(eWork: EditableWork) {
        super.onBind(eWork)
        speedEditor.bindWork(eWork)
        // The work must implement ISpeedableModel, or this cast throws.
        speedEditor.bindSpeedableModel(eWork as ISpeedableModel)
        speedEditor.enter()
    }

    /**
     * Both abandon and save do nothing when no work is bound.
     */
    override fun abandon() {
        eWork?.edit()?.abandonSpeed()
    }

    override fun save() {
        eWork?.edit()?.saveSpeed()
    }
}
