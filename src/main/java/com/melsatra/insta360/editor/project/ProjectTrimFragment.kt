/*
 * Runs the trim editing screen on the same base as the filter editor. Inflation fills in the
 * player, progress bar and play button, and builds a trim editor that drives the trim handle and
 * uses the progress bar as its section selector. Starting a drag on either edge pauses playback.
 * Binding passes the work to the trim editor and starts trimming from the left edge. Pressing play
 * ends trimming, commits the edits and resumes playback. Confirm saves and then finishes, and the
 * dirty check reads the work's trim flag.
 */
package com.melsatra.insta360.editor.project

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.abseditor.EditableWork
import com.melsatra.insta360.editor.abseditor.ITrimableModel
import com.melsatra.insta360.editor.single.player.widget.trim.DefaultTrimController
import com.melsatra.insta360.editor.single.player.widget.trim.DefaultTrimEditor
import com.melsatra.insta360.frameworks.ui.abseditor.AbsTrimUI
import com.melsatra.insta360.frameworks.ui.player.video.VideoPlayerView
import com.melsatra.insta360.frameworks.ui.view.progressbar.PlayerProgressBar

/**
 * 功能描述：裁剪
 */
class ProjectTrimFragment : BaseProjectEditFragment() {

    override lateinit var playerView: VideoPlayerView
    override lateinit var progressBar: PlayerProgressBar
    override lateinit var mPlayResumeView: View
    lateinit var trimEditor: DefaultTrimEditor

    override fun inflateAndFindViews(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.editor_fragment_trim_item_editor_new, container, false).apply {
            progressBar = findViewById(R.id.play_pb)
            playerView = findViewById(R.id.player)
            mPlayResumeView = findViewById(R.id.play_iv)
            findViewById<View>(R.id.cancel_iv).setOnClickListener { activity?.onBackPressed() }
            findViewById<View>(R.id.confirm_iv).setOnClickListener {
                save()
                finish()
            }
            // Hides the trim handle's own back button, because this layout's cancel and confirm
            // icons handle leaving the screen.
            val trimController = findViewById<DefaultTrimController>(R.id.trim_handle).apply { setShowBackBtn(false) }
            // The cast throws ClassCastException unless the play_pb view implements
            // AbsTrimUI.TrimSectionSelector.
            trimEditor = object : DefaultTrimEditor(trimController, progressBar as AbsTrimUI.TrimSectionSelector) {
                override fun onStartTrimLeft() {
                    super.onStartTrimLeft()
                    playerView.pause()
                }

                override fun onStartTrimRight() {
                    super.onStartTrimRight()
                    playerView.pause()
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // mPlayResumeView is lateinit, so it must already have been assigned during
        // super.onCreateView, or this access throws.
        mPlayResumeView.setOnClickListener {
            trimEditor.stopTrim()
            // Trimming is ended and the batch is committed before playback resumes. Resume is
            // skipped if the player is already playing.
            save()
            if (!playerView.isPlaying) {
                playerView.resume()
            }
        }
        return view
    }

    override fun isAnythingEdited(): Boolean {
        // With no work bound, eWork is null and this returns false.
        return eWork?.edit()?.isTrimDirty() ?: false
    }

    override fun onBind(eWork: EditableWork) {
        super.onBind(eWork)
        // Throws ClassCastException if the work does not implement ITrimableModel.
        trimEditor.bindTrimableModel(eWork as ITrimableModel)
        trimEditor.startTrimLeft()
    }

    override fun abandon() {
        // Drops every pending edit in the current batch, not only trim changes.
        eWork?.edit()?.batchAbandon()
    }

    override fun save() {
        eWork?.edit()?.batchSave()
    }

}
