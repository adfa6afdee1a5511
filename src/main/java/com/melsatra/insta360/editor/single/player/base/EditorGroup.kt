/*
 * EditorGroup gathers the player's editing modes into one state machine: a prepare state plus
 * optional speed, filter, trim and music states, each added by its own add method. Every add
 * method puts an operation-list item whose click switches to that state's code, and appends an
 * EditorUIState that ties an editor to the views it shows. The add methods must run before
 * configFinished, because configFinished copies the state list into the controller, and bindWork
 * reaches only the states registered so far. saveEdit, abandonEdit and onBackPressed each bring
 * the controller back to EDIT_PREPARE, and some paths then run the exit callback.
 */
package com.melsatra.insta360.editor.single.player.base

import android.content.Context
import android.view.View

import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.abseditor.EditableWork
import com.melsatra.insta360.editor.abseditor.IBgmModel
import com.melsatra.insta360.editor.abseditor.IFilterModel
import com.melsatra.insta360.editor.abseditor.ISpeedableModel
import com.melsatra.insta360.editor.abseditor.ITrimableModel
import com.melsatra.insta360.editor.abseditor.TrimSaveItem
import com.melsatra.insta360.editor.single.player.goPlayer.widget.GoBgmEditor
import com.melsatra.insta360.editor.single.player.goPlayer.widget.GoTrimEditor
import com.melsatra.insta360.editor.single.player.widget.ISingleEditor
import com.melsatra.insta360.editor.single.player.widget.OperationListLayout
import com.melsatra.insta360.editor.single.player.widget.speed.CommonSpeedEditor
import com.melsatra.insta360.editor.single.player.widget.speed.DefaultSpeedSelector
import com.melsatra.insta360.editor.single.player.widget.trim.DefaultTrimController
import com.melsatra.insta360.editor.single.statistic.player.newplayer.umengAnalytics.NewPlayerUmengAnalytics
import com.melsatra.insta360.editor.smart.choose.ai.identify.IdentifyResultRepository
import com.melsatra.insta360.editor.state.AbsState
import com.melsatra.insta360.editor.state.UIState
import com.melsatra.insta360.editor.state.UIStateController
import com.melsatra.insta360.editor.widget.FilterBeautyView
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
import com.melsatra.insta360.frameworks.log.Logger
import com.melsatra.insta360.frameworks.ui.abseditor.AbsSpeedEditorUI
import com.melsatra.insta360.frameworks.ui.abseditor.AbsTrimUI
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity
import com.melsatra.insta360.frameworks.ui.player.IVideoPlayer
import com.melsatra.insta360.frameworks.ui.player.video.VideoPlayerView
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog
import com.melsatra.insta360.frameworks.ui.view.dialog.IConfirmDialog
import com.melsatra.insta360.frameworks.ui.view.progressbar.PlayerProgress
import com.melsatra.insta360.frameworks.ui.view.progressbar.PlayerProgressBar

class EditorGroup(val context: Context) {
    companion object {
        /**
         * State codes that switchToState matches against each EditorUIState's code. EDIT_PREPARE
         * is the base state that every editor returns to.
         */
        const val EDIT_PREPARE = 1
        const val EDIT_SPEED = 2  // 变速
        const val EDIT_TRIM = 3  // 剪辑
        const val EDIT_BGM = 4  // 音乐
        const val EDIT_FILTER = 5  // 滤镜

        /**
         * Fragment tag for the exit-confirmation dialog.
         */
        private const val DIALOG_EDIT_CLOSED = "dialog_edit_closed"
        val sLogger: Logger = Logger.getLogger("GoEditorMain")  // 解释：这是一个 Logger 静态字段，用于打印日志。
    }

    /**
     * Assigned only in configFinished. Any item click or back listener that fires before then
     * throws UninitializedPropertyAccessException.
     */
    lateinit var stateController: UIStateController<EditorUIState>

    /**
     * Holds states in the order they were added, and configFinished puts the prepare state last.
     */
    private val states = arrayListOf<EditorUIState>()

    // editor item on operation list
    val editorItems = arrayListOf<OperationListLayout.Item>()

    /**
     * Stays null until bindWork. While it is null, saving, abandoning and the exit dialog leave
     * the work alone.
     */
    var eWork: EditableWork? = null

    var enable = false

    /**
     * Forwards the work to each state in the list at call time, so a state added later never gets
     * it unless bindWork is called again.
     */
    fun bindWork(work: EditableWork) {
        eWork = work
        states.forEach { it.bindWork(work) }
    }

    /**
     * Builds the base state, which has no editor and shows editIconLayout. It then creates and
     * initialises the controller with that state as the initial one.
     */
    fun configFinished(playerView: IVideoPlayer, editIconLayout: OperationListLayout) {
        val state = object : EditorUIState(null, editIconLayout, code = EDIT_PREPARE) {
            override fun onEnter(from: AbsState, data: Any?) {
                super.onEnter(from, data)
                // Playback is paused every time editing returns to the base state.
                playerView.pause()

            }

            override fun bindWork(work: EditableWork) {
            }
        }

        states.add(state)

        // toTypedArray copies the list, so states added after this call are unknown to the
        // controller.
        stateController = UIStateController(state, states.toTypedArray())
        stateController.init()

    }

    /**
     * 新增变速编辑
     */
    fun addSpeedEditor(speedSelector: DefaultSpeedSelector,
                       sectionSelector: AbsSpeedEditorUI.SpeedSectionSelector,
                       motionBlurWidget: AbsSpeedEditorUI.IMotionBlurWidget,
                       playerView: VideoPlayerView,
                       progressBar: PlayerProgressBar,
                       c: () -> FloatArray) {
        editorItems.add(OperationListLayout.Item(R.drawable.ic_player_new_edit_speed) {
            stateController.switchToState(EDIT_SPEED)
        })

        val speedEditor = CommonSpeedEditor(context, speedSelector, sectionSelector, speedSelector as AbsSpeedEditorUI.IMotionBlurWidget, c)
        // The editor's back action leaves speed editing without confirming or cancelling.
        speedEditor.setBackListener {
            stateController.switchToState(EDIT_PREPARE)
        }

        // Tears down the progress bar and builds it again from the bound work's time helper, so
        // the bar matches the timeline of the state being entered or left. The state codes it
        // receives are not read.
        val resetProgressBar: (fromStateCode: Int, toStateCode: Int) -> Unit = { fromStateCode, toStateCode ->
            val work = speedEditor.work
            progressBar.destroy()
            val editState = progressBar.isEditState()
            val currentProgressBarTime = work.timeHelper().getCurrentProgressBarTime(editState)
            progressBar.init(playerView.videoParams, work.containLocalWork(), currentProgressBarTime)
        }
        val speedState = object : EditorUIState(speedEditor, motionBlurWidget, code = EDIT_SPEED) {
            override fun bindWork(work: EditableWork) {
                super.bindWork(work)

                // The cast throws ClassCastException if the work does not implement
                // ISpeedableModel. The same holds for the other editors' model casts.
                speedEditor.bindSpeedableModel(work as ISpeedableModel)
            }

            override fun onConfirm() {
                speedEditor.onConfirm()
            }

            override fun onCancel() {
                speedEditor.onCancel()
            }

            override fun onEnter(from: AbsState, data: Any?) {
                super.onEnter(from, data)
                // Free capture stays hidden only while speed editing is active. onLeave shows it
                // again.
                progressBar.hideFreeCapture()
                resetProgressBar(from.code, this.code)
            }

            override fun onLeave(toState: AbsState) {
                super.onLeave(toState)
                progressBar.showFreeCapture()
                resetProgressBar(this.code, toState.code)
            }
        }
        states.add(speedState)

        // This listener stays registered for the group's lifetime, so it checks isCurrent to
        // refresh speed info only while the speed state is active.
        progressBar.addProgressBarListener(object : PlayerProgress.IProgressListener {
            override fun onProgressChanged(currentTime: Long, endVideo: Boolean) {
                if (speedState.isCurrent()) {
                    speedEditor.updateSpeedInfo()
                }
            }
        })
    }

    // 滤镜组件
    fun addFilterEditor(filterView: FilterBeautyView) {
        editorItems.add(OperationListLayout.Item(R.drawable.ic_go_player_filter) {
            stateController.switchToState(EDIT_FILTER)
        })

        // 监听点击返回，直接返回之前的编辑状态
        filterView.setShowBackBtn(true)
        // Back in the filter panel goes straight to the base state. No confirm or cancel runs
        // here, because this state keeps the default no-op hooks.
        filterView.filterBeautyListener = object : FilterBeautyView.IFilterBeautySelectListener {
            override fun onBackClicked(isSelectStrength: Boolean) {
                super.onBackClicked(isSelectStrength)
                stateController.switchToState(EDIT_PREPARE)
            }
        }
        // Adapts FilterBeautyView to ISingleEditor. Entering always refreshes the view and returns
        // true, and leaving does nothing.
        val filterEditor = object : ISingleEditor {
            override fun bindWork(work: EditableWork) {
                filterView.bindFilterModel(work as IFilterModel)
            }

            override fun enter(): Boolean {
                filterView.update()
                return true
            }

            override fun leave() {
                // 滤镜当前没有多余操作
            }

        }
        val state = object : EditorUIState(filterEditor, filterView, code = EDIT_FILTER) {}
        states.add(state)
    }

    /**
     * 新增剪辑编辑
     */
    fun addTrimEditor(progressBar: PlayerProgressBar, trimWidget: DefaultTrimController, playerView: VideoPlayerView) {
        editorItems.add(OperationListLayout.Item(R.drawable.ic_player_new_edit_trim) {
            stateController.switchToState(EDIT_TRIM)
        })
        // The progress bar also serves as the trim section selector, so it must implement
        // AbsTrimUI.TrimSectionSelector or this cast throws.
        val trimEditor = GoTrimEditor(trimWidget, progressBar as AbsTrimUI.TrimSectionSelector)
        trimEditor.setBackListener(View.OnClickListener {
            stateController.switchToState(EDIT_PREPARE)
        })

        // Unlike the speed version, this reads the group's eWork and does nothing while no work is
        // bound.
        val resetProgressBar: (fromStateCode: Int, toStateCode: Int) -> Unit = { fromStateCode, toStateCode ->
            eWork?.let { work ->
                progressBar.destroy()
                val editState = progressBar.isEditState()
                val currentProgressBarTime = work.timeHelper().getCurrentProgressBarTime(editState)
                progressBar.init(playerView.videoParams, work.containLocalWork(), currentProgressBarTime)
            }
        }

        val trimState = object : EditorUIState(trimEditor, trimWidget, code = EDIT_TRIM) {
            override fun bindWork(work: EditableWork) {
                super.bindWork(work)
                trimEditor.bindTrimableModel(work as ITrimableModel)
            }

            override fun onEnter(from: AbsState, data: Any?) {
                super.onEnter(from, data)
                resetProgressBar(from.code, this.code)
                // The play range is switched off while trimming and switched back on when the trim
                // state is left.
                playerView.setPlayRangeEnabled(false)
            }

            override fun onLeave(toState: AbsState) {
                super.onLeave(toState)
                resetProgressBar(this.code, toState.code)
                playerView.setPlayRangeEnabled(true)
            }
        }
        states.add(trimState)
    }

    /**
     * 新增BGM编辑
     */
    fun addMusicEditor(anchor: View) {
        editorItems.add(OperationListLayout.Item(R.drawable.ic_player_new_edit_music) {
            stateController.switchToState(EDIT_BGM)
        })
        val bgmEditor = GoBgmEditor(context, anchor)
        // Closing the music popup is how the user leaves music editing.
        bgmEditor.setOnDismissListener {
            stateController.switchToState(EDIT_PREPARE)
        }
        val bgmState = object : EditorUIState(bgmEditor, anchor, code = EDIT_BGM) {
            override fun bindWork(work: EditableWork) {
                super.bindWork(work)
                bgmEditor.bindBgmModel(work as IBgmModel)
            }

            // Called only while the music state is current, because the group forwards activity
            // lifecycle to the current state alone.
            override fun onActivityStop() {
                bgmEditor.onStop()
            }

            override fun onActivityResume() {
                bgmEditor.onResume()
            }
        }
        states.add(bgmState)
    }

    fun saveEdit() {
        // Confirm runs first so the active editor commits its pending change into memory data
        // before the diff below.
        stateController.curState.onConfirm()
        eWork?.edit()?.let {
            // Compares persisted data with the new in-memory data and takes the first
            // TrimSaveItem, if any. The recognition results for the work then get the new trimmed
            // section as their range before saving.
            it.persistenceData.diff(it.memoryData.newData).firstOrNull { it is TrimSaveItem }?.let { item ->
                (item as? TrimSaveItem)?.let { trimItem ->
                    IdentifyResultRepository().changeIWorkRange(eWork!!.getWork(), trimItem.section)
                }
            }
            // Saving happens after the range update, so the diff above still sees the unsaved
            // trim.
            it.batchSave()
        }
        stateController.switchToState(EDIT_PREPARE)
        // The exit callback runs after the return to the base state.
        onExitLambda?.invoke()
    }

    /**
     * Cancel reverts the active editor. The dialog check then decides whether the user must
     * confirm discarding other dirty edits.
     */
    fun abandonEdit() {
        stateController.curState.onCancel()
        showCloseEditDialogIfNeeded()
    }

    private var onExitLambda: (() -> Unit)? = null

    fun setOnExitEdit(r: () -> Unit) {
        onExitLambda = r
    }

    /**
     * Does nothing when no work is bound.
     */
    private fun showCloseEditDialogIfNeeded() {
        eWork?.let {
            if (anythingEdited()) {
                ConfirmDialog()
                        .setTitle(FrameworksStringUtils.getInstance().getString(R.string.exit_edit))
                        .setBtnPrimaryText(FrameworksStringUtils.getInstance().getString(R.string.sure))
                        .setButtonSecondary(FrameworksStringUtils.getInstance().getString(R.string.cancel))
                        .setConfirmDialogButtonClickListener(object : IConfirmDialog.ConfirmDialogButtonClickListener {
                            // Confirming discards every pending edit, records the exit in
                            // analytics, and leaves editing through the same steps as a save.
                            override fun onBtnPrimaryClicked() {
                                eWork?.edit()?.batchAbandon()
                                NewPlayerUmengAnalytics.PlaybackVideo_OutEdit(false)
                                stateController.switchToState(EDIT_PREPARE)
                                onExitLambda?.invoke()
                            }

                            // Choosing the secondary button keeps the editing session as it is.
                            override fun onBtnSecondaryClicked() {

                            }

                        })
                        .show((context as FrameworksActivity).supportFragmentManager, DIALOG_EDIT_CLOSED)
            } else {
                // With nothing dirty, the exit is immediate and needs no dialog.
                exitEdit()
                onExitLambda?.invoke()
            }
        }
    }

    private fun exitEdit() {
        sLogger.fi("[exitEdit]")
        stateController.switchToState(EDIT_PREPARE)
    }

    fun onActivityStop() {
        stateController.curState.onActivityStop()
    }

    fun onActivityResume() {
        stateController.curState.onActivityResume()
    }

    /**
     * Returns true when the back press was handled. For example, from EDIT_TRIM it returns to
     * EDIT_PREPARE and returns true. From EDIT_PREPARE with a dirty speed edit it shows the dialog
     * and returns true. Otherwise it returns false, and the caller handles back.
     */
    fun onBackPressed(): Boolean {
        if (stateController.curState.code != EDIT_PREPARE) {
            stateController.switchToState(EDIT_PREPARE)
            return true
        }
        if (anythingEdited()) {
            showCloseEditDialogIfNeeded()
            return true
        }
        return false
    }

    /**
     * Reports true when any of the four areas is dirty, and also when no work is bound, because of
     * the elvis fallback.
     */
    private fun anythingEdited(): Boolean {
        return eWork?.edit()?.let {
            it.isBgmDirty() || it.isTrimDirty() || it.isSpeedDirty() || it.isFilterDirty()
        } ?: true
    }

    /**
     * Entering edit mode means switching to the base state, which pauses playback.
     */
    fun enterEditMode() {
        stateController.switchToState(EDIT_PREPARE)
    }

    /**
     * Base for every editing state. The views passed in become the state's visible views. Enter
     * and leave go to the optional editor, so subclasses that override them must call super to
     * keep that. The confirm, cancel and lifecycle hooks do nothing by default.
     */
    abstract class EditorUIState(
            val editor: ISingleEditor?
            ,vararg visibleViews: Any
            ,code: Int
    ) : UIState(visibleViews, code = code) {

        open fun bindWork(work: EditableWork) {
            editor?.bindWork(work)
        }

        override fun onEnter(from: AbsState, data: Any?) {
            // The Boolean that enter returns is ignored here.
            editor?.enter()
        }

        override fun onLeave(toState: AbsState) {
            editor?.leave()
        }

        open fun onConfirm() {}

        open fun onCancel() {}

        open fun onActivityResume() {}

        open fun onActivityStop() {}
    }

}
