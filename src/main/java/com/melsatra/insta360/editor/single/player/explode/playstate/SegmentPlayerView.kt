/*
 * Drives the playback screen for a work cut into segments, using a project player, a multi-clip
 * progress bar, an editor group and a UI state machine that keeps visible controls, playback and
 * orientation in step. The host must call onViewCreated first, which creates the player, the
 * editor group and stateController. Then onBind attaches the work, and onCurrent wires the buttons
 * and starts playback through replay; onHide and release tear it down. Player callbacks, taps and
 * progress-bar drags all go through stateController, whose onEnter hooks pause or resume the
 * player. manualJumpOut and jumpToShare carry a leave-and-return cycle from activity stop to
 * resume, so playback is rebuilt on return.
 */
package com.melsatra.insta360.editor.single.player.explode.playstate

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.melsatra.insta360.editor.Editor
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.abseditor.BatchSaveItem
import com.melsatra.insta360.editor.abseditor.BgmStruct
import com.melsatra.insta360.editor.abseditor.EditableWork
import com.melsatra.insta360.editor.abseditor.Ratio
import com.melsatra.insta360.editor.abseditor.data.NormalData
import com.melsatra.insta360.editor.single.player.base.EditorGroup
import com.melsatra.insta360.editor.single.player.base.viewPageListView.BaseListAdapter
import com.melsatra.insta360.editor.single.player.dialog.ExplodeExportDialog
import com.melsatra.insta360.editor.single.player.explode.AkikoExplodeEditorView
import com.melsatra.insta360.editor.single.player.explode.SegmentSelectActivity
import com.melsatra.insta360.editor.single.player.observers.ExplodePlayerObserver
import com.melsatra.insta360.editor.single.player.setting.SettingItem
import com.melsatra.insta360.editor.single.player.widget.DynamicIconBtnListLayout
import com.melsatra.insta360.editor.single.player.widget.OperationListLayout
import com.melsatra.insta360.editor.single.player.widget.bindExplodePlayerView
import com.melsatra.insta360.editor.single.utils.EditorParamUtils
import com.melsatra.insta360.editor.state.AbsState
import com.melsatra.insta360.editor.state.UIState
import com.melsatra.insta360.editor.state.UIStateController
import com.melsatra.insta360.editor.utils.kotlind.function.ui.setVisible
import com.melsatra.insta360.editor.utils.screenShootProjectVideo
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
import com.melsatra.insta360.frameworks.export.task.single.ISingleExportListener
import com.melsatra.insta360.frameworks.log.Logger
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilterOriginal
import com.melsatra.insta360.frameworks.model.viewconstraint.Constraint
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity
import com.melsatra.insta360.frameworks.ui.player.listener.IBasePlayerViewListener
import com.melsatra.insta360.frameworks.ui.player.listener.IGestureListener
import com.melsatra.insta360.frameworks.ui.player.listener.IProjectPlayerViewListener
import com.melsatra.insta360.frameworks.ui.player.project.IProjectParams
import com.melsatra.insta360.frameworks.ui.player.project.ProjectPlayerView
import com.melsatra.insta360.frameworks.ui.player.project.SrcPosition
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams
import com.melsatra.insta360.frameworks.ui.player.video.SimplePlayVideoParams
import com.melsatra.insta360.frameworks.ui.view.progressbar.IPlayerProgressThumbnailCallback
import com.melsatra.insta360.frameworks.ui.view.progressbar.MultipleClipProgressBar
import com.melsatra.insta360.frameworks.ui.view.progressbar.ProgressRenderParam
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils

/**
 * Also serves as the progress bar's thumbnail and render callback: the bar asks it to map timeline
 * times to source clips through playerView.
 */
class SegmentPlayerView(context: Context, akikoView: AkikoExplodeEditorView) :
    BasePlayerState(context, akikoView), MultipleClipProgressBar.IMultipleClipProgressCallback {
    companion object {
        const val STATE_HIDDEN = -1
        const val STATE_NORMAL_PAUSE = 0
        const val STATE_NORMAL_PLAY = 1
        const val STATE_EDIT = 2
        const val STATE_LAND_SCAPE = 3
        const val PLAYER_MARGIN_BOTTOM = 80f
        const val IS_LOOP = false

        /**
         * Builds the fixed playback settings for the project player: gestures on, auto-play after
         * prepare, no looping and no watermark. The render model type depends on whether the work
         * has an offset: 3 when hasOffset() is false, 1 otherwise.
         */
        fun playVideoParams(eWork: EditableWork): SimplePlayVideoParams {
            return SimplePlayVideoParams().apply {
                setGestureEnabled(true)
                setGestureHorizontalEnabled(true)
                setGestureVerticalEnabled(true)
                setApplyPivotPoint(true)
                setAutoPlayAfterPrepared(true)
                setLooping(IS_LOOP)
                setApplyWatermark(false)
                setApplyGridMask(true)
                val renderModelType =
                    if (!eWork.hasOffset())
                        3
                    else
                        1
                setRenderModelType(renderModelType)
                setApplyGridMask(false)
            }
        }
    }

    /**
     * Created on first access, and only then added to progressContainer to fill it. Any first
     * touch, including release() before onLoadingFinish, creates and attaches it.
     */
    val progressBar: MultipleClipProgressBar by lazy {
        MultipleClipProgressBar(context).also {
            akikoView.progressContainer.addView(it, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }
    val playerObserVer = ExplodePlayerObserver()
    /**
     * Holds the video stabilisation type read in onCurrent, so that onHide can write it back onto
     * videoParams.
     */
    private var storeShakeMode: Int? = null
    /**
     * Set when this view releases the player to leave the page; onActivityResume reads it to
     * rebuild playback and then clears it.
     */
    private var manualJumpOut = false
    /**
     * The hash code in the tag separates log lines from several instances alive at once.
     */
    val sLogger = Logger.getLogger("SegmentPlayerView_${hashCode()}")
    lateinit var editModule: EditorGroup
    var loadingFinish = false
    val dialog: ExplodeExportDialog by lazy { ExplodeExportDialog() }
    var jumpToShare = false
    /**
     * Assigned only in replay. Reading it earlier, for example in onShareClicked or
     * setAllConstraint, throws UninitializedPropertyAccessException.
     */
    lateinit var projectParams: IProjectParams
    lateinit var stateController: UIStateController<UIState>
    lateinit var playerView: ProjectPlayerView
    var videoParams: IVideoParams? = null
    /**
     * Maps a progress-bar time on the combined timeline to a clip index and a position inside that
     * clip's source, using the player's conversion.
     */
    override fun getSrcInfo(progressTime: Long): IPlayerProgressThumbnailCallback.SrcInfo {
        return IPlayerProgressThumbnailCallback.SrcInfo().also {
            val srcTime = playerView.convertMediaTimeToSrcTime(progressTime)
            it.clipIndex = srcTime.mIndex
            it.srcTime = srcTime.mPosition
        }
    }

    /**
     * Ignores the time and always uses the first camera transform; it returns null when the player
     * reports none, so the bar draws without a render param.
     */
    override fun getProgressRenderParam(time: Long): ProgressRenderParam? {
        val list = playerView.cameraTransform
        if (list.isNotEmpty()) return ProgressRenderParam(list[0])
        return null
    }

    override fun initView() {
        LayoutInflater.from(context).inflate(R.layout.explode_segments_view, this, true)
    }

    /**
     * Marks the exit before releasing, so the next onActivityResume knows to call replay.
     */
    private fun jumpToAnotherPage() {
        sLogger.fi("[jumpToAnotherPage]")
        manualJumpOut = true
        release()
    }

    /**
     * Releases the progress bar first and then the player's resources. Playback cannot resume
     * until replay sets params again.
     */
    override fun release() {
        progressBar.release()
        playerView.destroyResources(true)
    }

    /**
     * The editor group is always told, but the player is released only when a share confirmation
     * set jumpToShare.
     */
    override fun onActivityStop() {
        sLogger.fi("[onActivityStop] jumpToShare=$jumpToShare")
        editModule.onActivityStop()
        if (jumpToShare) {
            jumpToAnotherPage()
        }
    }

    /**
     * Both flags are reset after every resume, so a later resume without a new exit does not
     * replay again.
     */
    override fun onActivityResume() {
        sLogger.fi("[onActivityResume] manualJumpOut=$manualJumpOut")
        editModule.onActivityResume()
        if (manualJumpOut) {
            replay()
        }
        manualJumpOut = false
        jumpToShare = false
    }

    override fun onShowSetting() {
        playerView.pause()
    }

    override fun onViewCreated() {
        playerView = findViewById(R.id.project_player_view)
        playerView.setProjectPlayerViewListener(object : IProjectPlayerViewListener {
            // Keeps the landscape progress bar visibility in step with playing or paused.
            override fun onPlayStateChanged() {
                updateLandScapeProgressState()
            }

            override fun onProgressChanged(position: Long, length: Long) {
                // Posted to the view's thread, because the player callback may arrive off the UI
                // thread.
                post { progressBar.updateProgressTime(position) }
            }

            override fun onCompletion() {
                sLogger.fi("[onCompletion]")
                // 播放完毕
                stateController.switchToState(STATE_NORMAL_PAUSE)
            }
        })
        // onLoadingFinish rebuilds the progress bar for the loaded project and hooks up user
        // seeking.
        playerView.setBasePlayerViewListener(object : IBasePlayerViewListener {
            override fun onLoadingFinish() {
                loadingFinish = true
                progressBar.release()
                // Each clip's start marker is its trimStart in source time converted to timeline
                // time. For example, clip 1 with trimStart 2000 becomes the timeline time the
                // player gives for SrcPosition(1, 2000).
                progressBar.init(
                    playerView.videoTotalDuration,
                    projectParams.videoParamsList,
                    projectParams.videoParamsList.mapIndexed { index, cameraParams ->
                        playerView.convertSrcTimeToMediaTime(
                            SrcPosition(index, cameraParams.trimStart)
                        )
                    },
                    eWork.containLocalWork(),
                    this@SegmentPlayerView
                )
                progressBar.setMultipleClipProgressListener(object : MultipleClipProgressBar.IMultipleClipProgressListener {
                    override fun onProgressChanged(progress: Long, fromUser: Boolean) {
                        // Only drags by the user seek. Changes driven by the player's own progress
                        // updates are ignored here to avoid seeking back into itself.
                        if (fromUser) {
                            playerView.seekTo(progress)
                            // Seeking while playing drops to the pause state, whose onEnter pauses
                            // the player; the pause state needs no switch.
                            if (stateController.curStateCode == STATE_NORMAL_PLAY) {
                                stateController.switchToState(STATE_NORMAL_PAUSE)
                            }
                        }
                    }
                })
            }

            override fun onLoadingStatusChanged() {
                // While loading, the activity's loading UI is shown; the block passed to
                // showLoading finishes the activity.
                if (playerView.isLoading) {
                    (context as? FrameworksActivity)?.showLoading(true) {
                        (context as? FrameworksActivity)?.finish()
                    }
                } else {
                    (context as? FrameworksActivity)?.hideLoading()
                }
            }

            override fun onFail(errorCode: Int, domain: String?, desc: String?) {
            }
        })
        // Hands the activity lifecycle to the player. The cast throws if context is not a
        // FragmentActivity.
        playerView.setLifecycle((context as FragmentActivity).lifecycle)
        playerView.setGestureListener(object : IGestureListener {
            override fun onTap(e: MotionEvent?): Boolean {
                togglePlay()
                return true
            }
        })
        // The edit group drives the filter and music editors. Leaving edit mode returns to the
        // paused normal state.
        editModule = EditorGroup(context)
        editModule.addFilterEditor(akikoView.filterView)
        editModule.addMusicEditor(akikoView.editIconLayout)
        editModule.setOnExitEdit {
            stateController.switchToState(STATE_NORMAL_PAUSE)
        }
        editModule.configFinished(playerView, akikoView.editIconLayout)

        // The code list is mapped one to one into UIState objects. The first entry, STATE_HIDDEN,
        // is used as the controller's start state below.
        val states = listOf(
            STATE_HIDDEN,
            STATE_HIDDEN,
            STATE_NORMAL_PAUSE,
            STATE_NORMAL_PLAY,
            STATE_EDIT,
            STATE_LAND_SCAPE
        ).map { code ->
            when (code) {
                // A hidden state with no views: entering it changes nothing on screen or in
                // playback.
                STATE_HIDDEN -> object : UIState(mutableListOf<Any>().toTypedArray(), code) {
                    override fun onEnter(from: AbsState, data: Any?) {
                        super.onEnter(from, data)
                    }
                }
                // Paused state lists the full set of normal controls: progress bar, top bar, mask,
                // function row, navigation and explode button.
                STATE_NORMAL_PAUSE -> object : UIState(
                    arrayOf(
                        akikoView.progressBarLayout,
                        akikoView.topNormalView,
                        akikoView.findViewById<View>(R.id.mask_view),
                        akikoView.functionLayout,
                        akikoView.navigationView,
                        akikoView.explodeBtn
                    ), code
                ) {
                    override fun onEnter(from: AbsState, data: Any?) {
                        super.onEnter(from, data)
                        // Pauses only if playing, so entering from the already paused player (as
                        // from togglePlay) does not pause twice.
                        if (playerView.isPlaying) {
                            playerView.pause()
                        }
                        progressBar.setEnabled(true)
                    }

                    override fun showView(view: Any) {
                        super.showView(view)
                    }

                    override fun onLeave(to: AbsState) {
                        super.onLeave(to)
                    }
                }
                // The playing state lists only the progress bar layout, so the other normal
                // controls are not part of it.
                STATE_NORMAL_PLAY -> object : UIState(
                    arrayOf(
                        akikoView.progressBarLayout
                    ),
                    code
                ) {
                    override fun onEnter(from: AbsState, data: Any?) {
                        super.onEnter(from, data)
                        if (!playerView.isPlaying) {
                            playerView.resume()
                        }
                        progressBar.setEnabled(true)
                    }
                }
                STATE_EDIT -> object : UIState(
                    arrayOf(
                        akikoView.progressBarLayout,
                        akikoView.topEditView,
                        akikoView.editIconLayout
                    ),
                    code
                ) {
                    // Edit mode always pauses the player, whatever state it came from.
                    override fun onEnter(from: AbsState, data: Any?) {
                        super.onEnter(from, data)
                        playerView.pause()
                    }

                    // Edit can be entered only from the two normal states, never from hidden or
                    // landscape.
                    override fun canTransformFrom(state: Int, condition: Any?): Boolean {
                        return state == STATE_NORMAL_PAUSE || state == STATE_NORMAL_PLAY
                    }
                }
                STATE_LAND_SCAPE -> object : UIState(
                    mutableListOf<Any>().toTypedArray(),
                    code
                ) {
                    // Entering landscape sets progress bar visibility from the current play state,
                    // then applies the landscape ratio and constraints.
                    override fun onEnter(from: AbsState, data: Any?) {
                        super.onEnter(from, data)
                        updateLandScapeProgressState()
                        setLandScapeUI()
                    }

                    override fun onLeave(to: AbsState) {
                        super.onLeave(to)
                    }
                }
                else -> throw IllegalArgumentException("no such state code=$code")
            }
        }
        // Starts in STATE_HIDDEN. When the controller reports an error, it falls back to the
        // paused normal state.
        stateController = object :
            UIStateController<UIState>(
                states[0],
                *states.toTypedArray()
            ) {
            override fun onError() {
                super.onError()
                switchToState(STATE_NORMAL_PAUSE)
            }
        }
    }

    /**
     * Only acts in landscape: the progress bar shows while paused and hides while playing.
     */
    fun updateLandScapeProgressState() {
        if (stateController.curStateCode == STATE_LAND_SCAPE) {
            akikoView.progressBarLayout.setVisible(!playerView.isPlaying)
        }
    }

    /**
     * Settings menu offers file info, reset (wired to onResetClick) and screenshot.
     */
    override fun getSettingItems(): MutableList<SettingItem> {
        return arrayListOf<SettingItem>(
            akikoView.showFileInfo,
            akikoView.getResetItem { onResetClick() },
            akikoView.screenShotItem
        )
    }

    /**
     * Writes default filter, beauty and music values into the in-memory data. It then diffs
     * persisted data against them, notifies each config listener with one BatchSaveItem of the
     * differing items, and saves. Listeners are notified before batchSave runs.
     */
    fun onResetClick() {
        sLogger.fi("[onResetClick]")
        val editor = eWork.edit()
        //  data initialize
        editor.memoryData.newData.styleFilter = StyleFilterOriginal.getInstance()
        editor.memoryData.newData.styleFilterIntensity = 0.7f
        editor.memoryData.newData.beautyFilterLevel = 0
        editor.memoryData.newData.bgmStruct = BgmStruct.INVALID
        val configItems = editor.persistenceData.diff(editor.memoryData.newData)
        editor.eWork.configListener.forEach { it.onDataChange(BatchSaveItem(*configItems.toTypedArray())) }
        editor.batchSave()
    }

    override fun destroyResource() {
        playerView.destroyResources(true)
    }

    /**
     * In landscape, a tap only toggles playback and progress bar visibility without changing
     * state.
     */
    private fun togglePlay() {
        sLogger.fi("[togglePlay] currentState = ${stateController.curStateCode}")
        if (stateController.curStateCode == STATE_LAND_SCAPE) {
            if (playerView.isPlaying) {
                playerView.pause()
                akikoView.progressBarLayout.setVisible(true)
            } else {
                playerView.resume()
                akikoView.progressBarLayout.setVisible(false)
            }
            return
        }
        // The target state is chosen from the play state before toggling: playing leads to
        // STATE_NORMAL_PAUSE, paused leads to STATE_NORMAL_PLAY.
        val code = if (playerView.isPlaying) STATE_NORMAL_PAUSE else STATE_NORMAL_PLAY
        // Taps are ignored in edit mode, so the player stays paused while editing.
        if (stateController.curStateCode == STATE_EDIT) {
            return
        }
        if (playerView.isPlaying) {
            playerView.pause()
        } else {
            playerView.resume()
        }
        stateController.switchToState(code)
    }

    override fun onShareClicked() {
        // The listener is set after show and replaced on every click. A confirm first marks the
        // share exit and releases the player, then acts on the chosen index.
        dialog.show((context as FragmentActivity).supportFragmentManager, "ExplodeExportDialog")
        dialog.confirmListener = { _, i ->
            sLogger.fi("[onConfirm] i=$i")
            jumpToShare = true
            jumpToAnotherPage()
            when (i) {
                // Indexes 2 and 3 both share the project params and differ only in the boolean
                // passed. Other indexes do nothing after the release, and an empty clip list skips
                // sharing.
                2 -> {
                    val projectParams = projectParams
                    if (projectParams.videoParamsList.isNotEmpty()) {
                        Editor.getInstance().dependency.shareBigBoom(
                            context as? FrameworksActivity, projectParams, false, null
                        )
                    }
                }
                3 -> {
                    val projectParams = projectParams
                    if (projectParams.videoParamsList.isNotEmpty()) {
                        Editor.getInstance().dependency.shareBigBoom(
                            context as? FrameworksActivity, projectParams, true, null
                        )
                    }
                }
            }
        }
    }

    /**
     * Must run before onCurrent and replay, which read eWork. Video params are built from the
     * saved play data with stabilisation type forced to 0.
     */
    override fun onBind(eWork: EditableWork) {
        this.eWork = eWork
        videoParams = EditorParamUtils.buildVideoParams(eWork, (eWork.edit().persistenceData as NormalData).playSaveData)
        videoParams?.stabType = 0
        editModule.bindWork(eWork)
    }

    /**
     * Outside edit mode, cancel just returns to paused normal. Inside edit mode, the edit group
     * discards the edit; its exit callback handles the state change.
     */
    override fun onCancelClicked() {
        if (stateController.curStateCode != STATE_EDIT) {
            stateController.switchToState(STATE_NORMAL_PAUSE)
        } else {
            editModule.abandonEdit()
        }
    }

    private fun isNormalState(): Boolean {
        return stateController.curStateCode == STATE_NORMAL_PAUSE
                || stateController.curStateCode == STATE_NORMAL_PLAY
    }

    /**
     * Only event id 1 is handled; any other returns false so the caller can handle it. In normal
     * or landscape states, an open settings popup is closed first; otherwise the event's own
     * action runs.
     */
    override fun onGlobalUIEvent(event: BaseListAdapter.UiEvent): Boolean {
        sLogger.fi("[onGlobalUIEvent] eventId=$event")
        if (event.event != 1) return false
        if (isNormalState()
            || stateController.curStateCode == STATE_LAND_SCAPE
        ) {
            // 设置面板
            if (akikoView.playerSettingPopupWindow?.isShowing == true) {
                akikoView.dismissPlayerSettingPopupWindow()
            } else {
                event.r?.invoke()
            }
            return true
        } else if (stateController.curStateCode != STATE_EDIT) {
            stateController.switchToState(STATE_NORMAL_PAUSE)
            return true
        }
        // In edit mode, the edit group gets the back press first; if it does not consume it, the
        // view leaves edit for paused normal.
        if (!editModule.onBackPressed()) {
            stateController.switchToState(STATE_NORMAL_PAUSE)
        }
        return true
    }

    /**
     * Mirrors onCancelClicked, except that in edit mode the edit group saves the edit.
     */
    override fun onConfirmClicked() {
        if (stateController.curStateCode != STATE_EDIT) {
            stateController.switchToState(STATE_NORMAL_PAUSE)
        } else {
            editModule.saveEdit()
        }
    }

    /**
     * Project params are built and bound only when the player holds none, with every clip's
     * stabilisation type set to 0. It then starts playback and picks the landscape or normal
     * playing state from the current orientation.
     */
    fun replay() {
        if (playerView.projectParams == null) {
            projectParams = createParams(eWork)
            projectParams.videoParamsList.forEach {
                it.stabType = 0
            }
            bindExplodePlayerView(projectParams, eWork)
            playerView.setParams(projectParams, playVideoParams(eWork))
        }
        playerView.play()
        playerView.resume()
        if (akikoView.isLandScape()) {
            stateController.switchToState(STATE_LAND_SCAPE)
        } else {
            stateController.switchToState(STATE_NORMAL_PLAY)
        }
    }

    /**
     * Runs when this view becomes the current one. It enables the state controller, fills the
     * function row with 24dp icons and wires the explode and edit buttons.
     */
    override fun onCurrent() {
        stateController.enable = true
        val operationItems = getOperationItems()
        val imageSize = FrameworksSystemUtils.dp2px(24f)
        akikoView.functionLayout.setImageBtnSize(imageSize)
        akikoView.functionLayout.setItems(operationItems, object : DynamicIconBtnListLayout.Callback {
            override fun getView(type: Int, parent: ViewGroup): View? {
                return akikoView.getConfigView(type)
            }
        })
        // Re-selecting segments opens the selection activity with EXPLODE_REQUEST_CODE, then
        // releases the player so resume rebuilds it.
        akikoView.explodeBtn.setOnClickListener {
            SegmentSelectActivity.launch(
                context as FrameworksActivity,
                eWork,
                EXPLODE_REQUEST_CODE,
                SegmentSelectActivity.FROM_RE_SELECT
            )
            jumpToAnotherPage()
        }
        akikoView.editBtn.setOnClickListener {
            // Switches state first, so edit mode pauses the player before the edit group enters
            // edit mode.
            stateController.switchToState(STATE_EDIT)
            editModule.enterEditMode()
        }
        val editIconLayout = akikoView.editIconLayout
        editIconLayout.setItems(editModule.editorItems, OperationListLayout.LAYOUT_GAP, 56)
        this.setVisible(true)
        progressBar.setVisible(true)

        akikoView.explodeBtn.background = context.getDrawable(R.drawable.icon_explode_after)
        playerObserVer.subscribeWork(eWork, playerView)
        akikoView.bindUI()

        // Saves the stabilisation type before replay, so that onHide can restore it.
        storeShakeMode = videoParams?.stabType
        replay()
    }

    /**
     * Reverses onCurrent: it restores the stored stabilisation type, disables the state
     * controller, drops the work observer, hides this view and the bar, and releases the player.
     */
    override fun onHide() {
        storeShakeMode?.apply {
            videoParams?.stabType = this
        }
        stateController.enable = false
        playerObserVer.unSubscribe()

        progressBar.setVisible(false)
        this.setVisible(false)
        release()
    }

    /**
     * Needs bigBoomSegments to be set on the work's AI module; the !! throws NullPointerException
     * when it is null. Note that it reads this.eWork for the segments, not the parameter w.
     */
    fun createParams(w: EditableWork): IProjectParams {
        return EditorParamUtils.buildExplodeProjectParams(
            w,
            eWork.aiModule.bigBoomSegments!!
        )
    }

    /**
     * Applies one constraint to every clip index in the current project params.
     */
    private fun setAllConstraint(constraint: Constraint) {
        for (i in 0 until projectParams.videoParamsList.size) {
            playerView.setConstraint(i, constraint)
        }
    }

    /**
     * Uses the landscape default from akikoView. When none is given, it falls back to a 16:9 ratio
     * and leaves constraints unchanged. Any exception is printed and swallowed, leaving the
     * previous ratio in place.
     */
    fun setLandScapeUI() {
        try {
            val pair = akikoView.getViewModeDefaultForLandScape(eWork)
            val ratio = if (pair != null) Ratio.from(pair.first) else Ratio(16, 9)
            pair?.second?.let {
                setAllConstraint(it)
            }
            playerView.setScreenRatio(ratio.toArray())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The given ratio and constraint are not used; the landscape state's onEnter computes its own
     * through setLandScapeUI.
     */
    override fun onEnterFullScreen(ratio: Ratio, constraint: Constraint?) {
        stateController.switchToState(STATE_LAND_SCAPE)
    }

    /**
     * Restores the work's own constraint and ratio where set, then returns to the normal state
     * that matches whether the player is still playing.
     */
    override fun onExitFullScreen() {
        eWork.constraint?.let {
            setAllConstraint(it)
        }
        eWork.ratio?.toArray()?.let {
            playerView.setScreenRatio(it)
        }
        // 根据当前视频的播放状态 决定回到何种状态
        if (playerView.isPlaying) {
            stateController.switchToState(STATE_NORMAL_PLAY)
        } else {
            stateController.switchToState(STATE_NORMAL_PAUSE)
        }
    }

    /**
     * Any non-landscape target is always allowed. For example, portrait returns true at once. A
     * landscape or reverse-landscape target also needs a normal state, canLandScape() and a
     * finished load.
     */
    override fun prepareChangeOrientation(to: Int): Boolean {
        // 现在只有正常暂停 和 正常播放 两个状态 可以进入到全屏播放
        return (to != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE &&
                to != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                ) || (
                isNormalState()
                        && canLandScape()
                        && loadingFinish)
    }
    /**
     * Passes mode 2, so the mode == 1 flag given to screenShootProjectVideo is false.
     */
    override fun onScreenShootClick() {
        screenShoot(2)
    }
    /**
     * Does nothing for an empty clip list. Otherwise it shows loading, and the listener hides it
     * again on error, completion or cancel, with a toast on error or success.
     */
    fun screenShoot(mode: Int) {
        val projectParams = playerView.projectParams
        if (projectParams.videoParamsList.isNotEmpty()) {
            (context as FrameworksActivity).showLoading()
            screenShootProjectVideo(
                context,
                eWork,
                mode == 1,
                playerView,
                object : ISingleExportListener {
                    override fun onFileSizeChanged(
                        exportEventId: Int,
                        outputPath: String?,
                        fileSize: Long
                    ) {
                    }

                    override fun onProgress(exportEventId: Int, progress: Float) {}
                    override fun onError(exportEventId: Int, errorCode: Int, errorDesc: String?) {
                        akikoView.singleHelper.toast(
                            FrameworksStringUtils.getInstance()
                                .getString(R.string.editor_screen_toast_failure)
                        )
                        (context as FrameworksActivity).hideLoading()
                    }

                    override fun onComplete(exportEventId: Int) {
                        akikoView.singleHelper.toast(
                            FrameworksStringUtils.getInstance()
                                .getString(R.string.editor_screen_toast_success)
                        )
                        (context as FrameworksActivity).hideLoading()
                    }

                    override fun onCancel(exportEventId: Int) {
                        (context as FrameworksActivity).hideLoading()
                    }
                })
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    }

}
