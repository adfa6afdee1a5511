/*
 * Drives the Go player's edit screen. Three entry views switch the inherited state machine into
 * speed, trim or BGM editing, and each state is backed by a sub-editor registered in init.
 * onStateChange enters the new sub-editor, leaves the old one, toggles which panels are visible
 * and rebuilds the progress bar for speed and trim. Saving, abandoning and progress-bar resets act
 * on the work only after bindWork has supplied it. Both saveEdit and abandonEdit end editing and
 * run the callback set with setOnExitEdit, either directly or after a confirmation dialog.
 */
package com.melsatra.insta360.editor.single.player.goPlayer.adapter

import android.content.Context
import android.view.View

import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.abseditor.EditableWork
import com.melsatra.insta360.editor.abseditor.IBgmEditor
import com.melsatra.insta360.editor.abseditor.ISpeedEditor
import com.melsatra.insta360.editor.abseditor.ITrimEditor
import com.melsatra.insta360.editor.single.player.goPlayer.widget.GoBgmEditor
import com.melsatra.insta360.editor.single.player.goPlayer.widget.GoTrimEditor
import com.melsatra.insta360.editor.single.player.widget.speed.DefaultSpeedSelector
import com.melsatra.insta360.editor.single.player.widget.trim.DefaultTrimController
import com.melsatra.insta360.editor.single.statistic.player.newplayer.umengAnalytics.NewPlayerUmengAnalytics
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
import com.melsatra.insta360.frameworks.log.Logger
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity
import com.melsatra.insta360.frameworks.ui.player.video.VideoPlayerView
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog
import com.melsatra.insta360.frameworks.ui.view.dialog.IConfirmDialog
import com.melsatra.insta360.frameworks.ui.view.progressbar.PlayerProgressBar

class GoEditorMain(
        val context: Context,
        private val playerView: VideoPlayerView,
        val progressBar: PlayerProgressBar,
        editSpeed: View,
        editTrim: View,
        editBgmAnchor: View,
        val speedSelector: DefaultSpeedSelector,
        val trimWidget: DefaultTrimController,
        val playerEditBottom: View
) : EditorModule() {

    /**
     * Runs when editing ends through saveEdit, the dialog's primary button or an abandon with
     * nothing dirty; while it is null, nothing runs.
     */
    private var onExitLambda: (() -> Unit)? = null

    private val speedEditor: GoSpeedEditor
    private var work: EditableWork? = null

    companion object {
        private const val DIALOG_EDIT_CLOSED = "dialog_edit_closed"

        val sLogger: Logger = Logger.getLogger("GoEditorMain")
    }


    /**
     * Both the speed and trim back listeners return to EDIT_PREPARE, so onStateChange restores the
     * bottom panel.
     */
    init {
        editSpeed.setOnClickListener {
            switchToState(EditState.EDIT_SPEED)
            NewPlayerUmengAnalytics.PlaybackVideo_ClickSpeed()
        }
        editTrim.setOnClickListener {
            switchToState(EditState.EDIT_TRIM)
            NewPlayerUmengAnalytics.PlaybackVideo_ClickTrim()
        }
        editBgmAnchor.setOnClickListener {
            switchToState(EditState.EDIT_BGM)
            NewPlayerUmengAnalytics.PlaybackVideo_ClickMusic()
        }

        // 调速
        speedEditor = GoSpeedEditor(context, speedSelector, progressBar.mPlayerProgress.mPlayerProgressCover, speedSelector)
        speedEditor.setBackListener {
            switchToState(EditState.EDIT_PREPARE)
        }

        // 裁切
        val trimEditor = GoTrimEditor(trimWidget, progressBar)
        trimEditor.setBackListener {
            switchToState(EditState.EDIT_PREPARE)
        }
        val bgmEditor = GoBgmEditor(context, editBgmAnchor)

        // EDIT_PREPARE gets no editor, so findEditor returns null for it and its enter or leave
        // call is skipped.
        addEditor(EditState.EDIT_SPEED, speedEditor)
        addEditor(EditState.EDIT_TRIM, trimEditor)
        addEditor(EditState.EDIT_BGM, bgmEditor)
    }

    /**
     * The pending speed choice is confirmed before batchSave so that it is included in the save.
     * The state then drops to EDIT_PREPARE and the exit callback runs even when no work is bound.
     */
    override fun saveEdit() {
        if (mState == EditState.EDIT_SPEED) {
            speedEditor.onConfirm()
        }
        work?.edit()?.batchSave()

        switchToState(EditState.EDIT_PREPARE)
        onExitLambda?.invoke()
    }

    /**
     * Cancels a pending speed choice first, then either exits at once or asks for confirmation
     * when any of the trim, BGM, speed or filter dirty flags is set.
     */
    override fun abandonEdit() {
        super.abandonEdit()

        if (mState == EditState.EDIT_SPEED) {
            speedEditor.onCancel()
        }

        showCloseEditDialogIfNeeded()
    }

    fun setOnExitEdit(r: () -> Unit) {
        this.onExitLambda = r
    }

    private fun showCloseEditDialogIfNeeded() {
        // When no work is bound, nothing happens: the state stays and the exit callback does not
        // run. The dialog needs the context to be a FrameworksActivity, because the cast throws
        // for any other Context.
        work?.let { work: EditableWork ->
            if (work.edit().run { isTrimDirty() || isBgmDirty() || isSpeedDirty() || isFilterDirty() }) {
                // 有编辑过, 则显示对话框放弃
                ConfirmDialog()
                        .setTitle(FrameworksStringUtils.getInstance().getString(R.string.exit_edit))
                        .setBtnPrimaryText(FrameworksStringUtils.getInstance().getString(R.string.sure))
                        .setButtonSecondary(FrameworksStringUtils.getInstance().getString(R.string.cancel))
                        .setConfirmDialogButtonClickListener(object : IConfirmDialog.ConfirmDialogButtonClickListener {
                            // Confirming discards all batched edits before returning to
                            // EDIT_PREPARE and exiting. The secondary button leaves both the edits
                            // and the state as they are.
                            override fun onBtnPrimaryClicked() {
                                this@GoEditorMain.work?.edit()?.batchAbandon()

                                NewPlayerUmengAnalytics.PlaybackVideo_OutEdit(false)
                                switchToState(EditState.EDIT_PREPARE)
                                onExitLambda?.invoke()
                            }

                            override fun onBtnSecondaryClicked() {
                            }
                        })
                        .show((context as FrameworksActivity).supportFragmentManager, DIALOG_EDIT_CLOSED)
            } else {
                // 没有编辑过, 直接退出编辑
                exitEdit()
                onExitLambda?.invoke()
            }
        }
    }

    /**
     * Re-enables the play range even when the state is already EDIT_PREPARE, where switchToState
     * returns early and onStateChange does not run.
     */
    private fun exitEdit() {
        sLogger.fi("[exitEdit]")
        switchToState(EditState.EDIT_PREPARE)
        playerView.setPlayRangeEnabled(true)
    }

    /**
     * Forwards the call only while the current editor is the BGM one; in any other state the as?
     * cast yields null and nothing happens.
     */
    fun onStop() {
        (findCurrentEditor() as? GoBgmEditor)?.onStop()
    }

    fun onResume() {
        (findCurrentEditor() as? GoBgmEditor)?.onResume()
    }

    /**
     * The new editor is entered before the old one leaves. The play range is disabled only while
     * trimming, so any other target state turns it back on here.
     */
    override fun onStateChange(pre: EditState, to: EditState) {
        // 进入这个 Stage 相关 Workspace 状态
        findEditor(to)?.enter()
        findEditor(pre)?.leave()

        if (to != EditState.EDIT_TRIM) {
            playerView.setPlayRangeEnabled(true)
        }

        when (to) {
            EditState.EDIT_PREPARE -> {
                backToEditPrepareState()

                // 从调速、裁切返回时，需要destroy后再init ProgressBar
                if (pre == EditState.EDIT_SPEED || pre == EditState.EDIT_TRIM) {
                    // A return from BGM skips the rebuild, because entering BGM never reset the
                    // bar.
                    resetProgressBar(pre.name, to.name)
                }

            }
            EditState.EDIT_SPEED -> {
                playerEditBottom.visibility = View.GONE
                speedSelector.visibility = View.VISIBLE

                trimWidget.visibility = View.GONE

                resetProgressBar(pre.name, to.name)
            }
            EditState.EDIT_TRIM -> {
                playerView.setPlayRangeEnabled(false)

                trimWidget.visibility = View.VISIBLE

                playerEditBottom.visibility = View.GONE
                speedSelector.visibility = View.GONE

                resetProgressBar(pre.name, to.name)
            }
            EditState.EDIT_BGM -> {
                playerEditBottom.visibility = View.GONE
                speedSelector.visibility = View.GONE
                trimWidget.visibility = View.GONE
                (findEditor(to) as GoBgmEditor).setOnDismissListener {
                    switchToState(EditState.EDIT_PREPARE)
                }
            }
            else -> {
            }
        }
    }

    private fun backToEditPrepareState() {
        sLogger.fi("[backToEditPrepareState]")

        playerView.pause()

        speedSelector.visibility = View.GONE
        trimWidget.visibility = View.GONE
        playerEditBottom.visibility = View.VISIBLE
    }

    /**
     * Returns true when back was consumed by leaving a sub-edit state, and false in EDIT_PREPARE.
     */
    fun onBackpressed(): Boolean {
        if (mState != EditState.EDIT_PREPARE) {
            switchToState(EditState.EDIT_PREPARE)
            return true
        } else {
            // consume by activity
            return false
        }
    }

    /**
     * Does nothing when the state is already EDIT_PREPARE, because switchToState ignores a switch
     * to the same state.
     */
    override fun enterEditMode() {
        switchToState(EditState.EDIT_PREPARE)
    }

    /**
     * Rebinding an equal work does nothing. Each sub-editor gets the work and then only the first
     * matching model binding, checked in trim, BGM, speed order, so an editor that implements
     * several of these interfaces is bound only as the first.
     */
    fun bindWork(work: EditableWork) {
        if (this.work != work) {
            this.work = work
            reset()
            mSubEditors.values.forEach {
                it.bindWork(work)
                if (it is ITrimEditor) {
                    it.bindTrimableModel(work)
                } else if (it is IBgmEditor) {
                    it.bindBgmModel(work)
                } else if (it is ISpeedEditor) {
                    it.bindSpeedableModel(work)
                }
            }
        }
    }

    private fun reset() {
    }

    fun updateSpeedInfo() {
        speedEditor.updateSpeedInfo()
    }

    /**
     * Does nothing when no work is bound. The bar is destroyed before it is initialised again, and
     * its start time comes from the work's time helper using the bar's current edit flag.
     */
    private fun resetProgressBar(fromState: String, toState: String) {
        work?.let { work ->
            sLogger.fi("[resetProgressBar] from=${fromState},to=${toState}, needReset=true")

            progressBar.destroy()
            val currentProgressBarTime = (work.timeHelper()).getCurrentProgressBarTime(progressBar.isEditState())
            progressBar.init(playerView.videoParams, work.containLocalWork(), currentProgressBarTime)
        }
    }
}
