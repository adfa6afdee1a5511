/*
 * Runs the explode editor's playback screen. onViewCreated builds a VideoPlayerView, wires gesture
 * and progress callbacks, and registers a fixed list of UI states with a UIStateController. Taps,
 * drags, long presses, progress seeks and cancel, confirm and back events then switch between
 * those states. onBind attaches the EditableWork to the player, progress bar and editors.
 * onCurrent subscribes the observers and calls replay, and onHide unsubscribes and releases the
 * player. The shared state is eWork, stateController.curStateCode and progressBar.currentSrcTime.
 * onViewCreated must run before onBind and onCurrent, because it assigns playerView,
 * progressBarObserver and stateController, which those methods read.
 */
package com.melsatra.insta360.editor.single.player.explode.playstate

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentActivity
import com.melsatra.insta360.editor.Editor
import com.melsatra.insta360.editor.IEditorDependency
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.abseditor.BatchSaveItem
import com.melsatra.insta360.editor.abseditor.DashBoardChangeItem
import com.melsatra.insta360.editor.abseditor.EditableWork
import com.melsatra.insta360.editor.abseditor.FreeCaptureSaveItem
import com.melsatra.insta360.editor.abseditor.HighLightListChangeItem
import com.melsatra.insta360.editor.abseditor.Ratio
import com.melsatra.insta360.editor.abseditor.data.NormalData
import com.melsatra.insta360.editor.abseditor.freecapture.SmartTrackEditor
import com.melsatra.insta360.editor.abseditor.freecapture.TrackLookAtEditor
import com.melsatra.insta360.editor.abseditor.freecapture.ViewFinderEditor
import com.melsatra.insta360.editor.single.player.base.BaseEditorView
import com.melsatra.insta360.editor.single.player.base.EditorGroup
import com.melsatra.insta360.editor.single.player.base.HIGH_LIGHT
import com.melsatra.insta360.editor.single.player.base.viewPageListView.BaseListAdapter
import com.melsatra.insta360.editor.single.player.explode.AkikoExplodeEditorView
import com.melsatra.insta360.editor.single.player.explode.SegmentSelectActivity
import com.melsatra.insta360.editor.single.player.goPlayer.PivotEditorHelper
import com.melsatra.insta360.editor.single.player.newPlayer.widget.SmartTrackLayout
import com.melsatra.insta360.editor.single.player.newPlayer.widget.TrackLookAtLayout
import com.melsatra.insta360.editor.single.player.newPlayer.widget.ViewFinderControllerBar
import com.melsatra.insta360.editor.single.player.observers.ProgressbarObserver
import com.melsatra.insta360.editor.single.player.observers.VideoPlayerObserver
import com.melsatra.insta360.editor.single.player.program.TinyProgramActivity
import com.melsatra.insta360.editor.single.player.setting.SettingItem
import com.melsatra.insta360.editor.single.player.widget.FreeCaptureMenuLayout
import com.melsatra.insta360.editor.single.player.widget.OperationListLayout
import com.melsatra.insta360.editor.single.player.widget.speed.DefaultSpeedSelector
import com.melsatra.insta360.editor.single.player.widget.trim.DefaultTrimController
import com.melsatra.insta360.editor.single.statistic.player.newplayer.serverAnalytics.NewPlayerServerAnalyticsUtils
import com.melsatra.insta360.editor.single.statistic.player.newplayer.umengAnalytics.NewPlayerUmengAnalytics
import com.melsatra.insta360.editor.single.utils.EditorParamUtils
import com.melsatra.insta360.editor.smart.choose.ai.isVR360
import com.melsatra.insta360.editor.state.UIState
import com.melsatra.insta360.editor.state.UIStateController
import com.melsatra.insta360.editor.utils.screenShootVideo
import com.melsatra.insta360.editor.utils.kotlind.function.ui.setVisible
import com.melsatra.insta360.editor.widget.FeatureConfig
import com.melsatra.insta360.editor.widget.PivotPointEditView
import com.melsatra.insta360.editor.widget.VideoView
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
import com.melsatra.insta360.frameworks.export.task.single.ISingleExportListener
import com.melsatra.insta360.frameworks.log.Logger
import com.melsatra.insta360.frameworks.model.FileType
import com.melsatra.insta360.frameworks.model.anchor.AnchorData
import com.melsatra.insta360.frameworks.model.lutfilter.LutFilterOriginal
import com.melsatra.insta360.frameworks.model.viewconstraint.Constraint
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity
import com.melsatra.insta360.frameworks.ui.player.listener.IGestureListener
import com.melsatra.insta360.frameworks.ui.player.params.Record
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams
import com.melsatra.insta360.frameworks.ui.player.video.SimplePlayVideoParams
import com.melsatra.insta360.frameworks.ui.player.video.VideoPlayerView
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog
import com.melsatra.insta360.frameworks.ui.view.dialog.IConfirmDialog
import com.melsatra.insta360.frameworks.ui.view.progressbar.PlayerProgress
import com.melsatra.insta360.frameworks.ui.view.progressbar.PlayerProgressBar
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils
import kotlin.concurrent.thread

/**
 * As a progress listener it pauses playback when the user drags. As a config observer it refreshes
 * the pivot, highlight and layout UI after saved edits of the bound work.
 */
class NormalStatePlayer(context: Context, akikoView: AkikoExplodeEditorView) :
    BasePlayerState(context, akikoView), PlayerProgress.IProgressListener, EditableWork.IConfigObserver {

    /**
     * Created on first access by invoking the ProgressBarFactory. onViewCreated hands it to the
     * ProgressbarObserver, so it exists from then on.
     */
    val progressBar: PlayerProgressBar by lazy { ProgressBarFactory(context, akikoView)() }
    val playerContainer: FrameLayout by lazy { findViewById<FrameLayout>(R.id.player_container) }
    val tinyProgram: ImageView by lazy { findViewById<ImageView>(R.id.tiny_program) }
    val pivotPointEditView: PivotPointEditView by lazy { findViewById<PivotPointEditView>(R.id.pivot_edit_view) }
    /**
     * Subscribed to eWork and playerView in onCurrent and unsubscribed in onHide.
     */
    private val playerObserver = VideoPlayerObserver()
    val featureConfig = FeatureConfig()
    /**
     * The hashCode suffix lets log lines from several instances be told apart.
     */
    val sLogger: Logger = Logger.getLogger("NormalStatePlayer_${hashCode()}")

    // 数据模块
    lateinit var editModule: EditorGroup
    /**
     * Assigned at the end of onViewCreated. Every state switch and every curStateCode check goes
     * through it.
     */
    lateinit var stateController: UIStateController<UIState>
    /**
     * Constructed in onViewCreated before any listener is attached to it. release and
     * destroyResource free its resources but keep the object.
     */
    lateinit var playerView: VideoPlayerView
    lateinit var viewFinderEditor: ViewFinderEditor
    lateinit var smartTrackEditor: SmartTrackEditor
    lateinit var trackLookAtEditor: TrackLookAtEditor

    /**
     * Holds the [x, y] of the long press that opened STATE_SMART_TRACK. It is set just before the
     * switch so the state can read it.
     */
    internal var longPressEventAxis: FloatArray? = null

    /**
     * Set by jumpToAnotherPage. onActivityResume replays only when this is true and then clears
     * it.
     */
    private var manualJumpOut: Boolean = false

    // for share
    private var jumpToShare = false
    /**
     * Bound to eWork in onCurrent. It holds the record being edited; leaving it with onLeave ends
     * that edit.
     */
    lateinit var pivotEditorHelper: PivotEditorHelper

    /**
     * Null when the current source time lies in no highlight. Recomputed by updateHighLightStatus
     * and used to choose the highlight button icon.
     */
    var curHighLight: Long? = null
    /**
     * Nullable; icon updates are skipped while it is unset.
     */
    var editHighLightBtn: ImageView? = null

    var guideView: VideoView? = null

    var downloadPrompted = false
    /**
     * While false, prepareChangeOrientation refuses targets 0 and 8.
     */
    var loadingFinished = false

    /**
     * Assigned in onViewCreated. It is bound to eWork in onCurrent and unbound in onHide.
     */
    private lateinit var progressBarObserver: ProgressbarObserver


    /**
     * Makes this state visible and fills the function and edit icon rows. It wires the explode and
     * edit buttons, subscribes observers to eWork, fixes margins and finally calls replay, so the
     * first state switch happens after all bindings exist.
     */
    override fun onCurrent() {
        setVisible(this, true)
        val listData = getOperationItems()

        // 24dp is converted to pixels for the function row icons.
        val imageBtnSize = FrameworksSystemUtils.dp2px(24f)
        akikoView.functionLayout.setImageBtnSize(imageBtnSize)
        akikoView.functionLayout.setItems(listData, DynamicIconCallback(this))
        setVisible(progressBar, true)
        // explode
        akikoView.explodeBtn.setOnClickListener {
            if (eWork.fileType == FileType.VR360) {
                sLogger.fi("${eWork.name}开始爆炸")
                SegmentSelectActivity.launch(context as FrameworksActivity, eWork, EXPLODE_REQUEST_CODE, SegmentSelectActivity.FROM_NEW_EXPLODE)
                jumpToAnotherPage()
            }else{
                akikoView.singleHelper.toast(FrameworksStringUtils.getInstance().getString(R.string.editor_cannot_explode))
            }
        }
        // edit
        akikoView.editBtn.setOnClickListener {
            stateController.switchToState(STATE_EDIT)
            editModule.enterEditMode()
        }
        akikoView.editIconLayout
            .setItems(
                editModule.editorItems,
                OperationListLayout.LAYOUT_GAP,
                56
            )

        // These three subscriptions are undone in the same order in onHide.
        playerObserver.subscribeWork(eWork, playerView)
        progressBarObserver.bindWork(eWork)
        eWork.registerDataChangeListener(this)
        // The explode button background is a partly transparent black.
        akikoView.explodeBtn.setBackgroundColor(Color.parseColor("#cc000000"))

        progressBar.setDeleteEnable(true)
        pivotEditorHelper.bind(eWork)
        // Re-enabled here, and also in onBind, so state switches take effect once a work is shown.
        stateController.enable = true

        updateLayoutParams(akikoView.isLandScape())

        akikoView.bindUI()

        replay()
    }

    /**
     * Mirrors onCurrent: it hides the views, drops the subscriptions and data listener, then
     * releases the player and progress bar.
     */
    override fun onHide() {
        setVisible(progressBar, false)
        setVisible(this, false)
        playerObserver.unSubscribe()
        progressBarObserver.unBind()
        eWork.unRegisterDataChangeListener(this)
        release()
    }


    /**
     * Resets the work to the original LUT filter whenever another one is set. Player params are
     * built only when the view has none, so existing params are reused. A play failure is logged
     * and finishes the activity. The starting state is then chosen by orientation.
     */
    fun replay() {
        sLogger.fi("[replay] playerView.videoParams = ${playerView.videoParams}")

        if (eWork.curLutFilter != LutFilterOriginal.getInstance()) {
            eWork.edit().setLutFilter(LutFilterOriginal.getInstance())
        }
        if (playerView.videoParams == null) {
            playerView.setParams(createParams(eWork), createPlayParams())
        }
        try {
            playerView.play()
        } catch (e: Exception) {
            e.printStackTrace()
            sLogger.t(e)
            (context as FrameworksActivity).finish()
        }

        if (akikoView.isLandScape()) {
            stateController.switchToState(STATE_LAND_SCAPE)
        } else {
            stateController.switchToState(STATE_NORMAL_PLAY)
        }
    }

    /**
     * In landscape the progress bar layout is visible only while paused. Other states leave it
     * untouched.
     */
    fun updateLandScapeProgressState() {
        if (stateController.curStateCode == STATE_LAND_SCAPE) {
            val visible = !playerView.isPlaying
            setVisible(akikoView.progressBarLayout, visible)
        }
    }

    /**
     * Shares a clone of the current params, not the live object. Nothing happens when there are no
     * params or the clone is null. Otherwise playback is paused, and jumpToShare makes
     * onActivityStop release the player. The launch callback also calls jumpToAnotherPage.
     */
    override fun onShareClicked() {
        var videoParams = playerView.videoParams
        if (videoParams != null) {
            videoParams = videoParams.clone()
            if (videoParams != null) {
                jumpToShare = true
                stateController.switchToState(STATE_NORMAL_PAUSE)
                Editor.getInstance().dependency.shareSingle(
                    context as? FrameworksActivity,
                    videoParams, null, object : IEditorDependency.ShareLaunchCallback {
                        override fun onShareLaunchCallback() {
                            jumpToAnotherPage()
                        }
                    }
                )
            }
        }
    }

    /**
     * 跳转到其他界面时释放播放资源
     */
    private fun jumpToAnotherPage() {
        // Marking the jump before releasing makes onActivityResume call replay, which rebuilds
        // playback.
        sLogger.fi("[jumpToAnotherPage]")
        manualJumpOut = true
        release()
    }

    /**
     * Releases the player on stop only when a share was started from this screen.
     */
    override fun onActivityStop() {
        sLogger.fi("[onActivityStop] jumpToShare=$jumpToShare")
        editModule.onActivityStop()
        if (jumpToShare) {
            jumpToAnotherPage()
        }
    }

    /**
     * Replays only after a manual jump out, then clears both flags unconditionally. Margins and
     * dashboard flags are refreshed on every resume, because settings may have changed on the
     * other page. The guide view is resumed only in STATE_PLAY_GUIDE.
     */
    override fun onActivityResume() {
        sLogger.fi("[onActivityResume] manualJumpOut=$manualJumpOut")
        editModule.onActivityResume()
        if (manualJumpOut) {
            replay()
        }
        manualJumpOut = false
        jumpToShare = false
        updateLayoutParams(akikoView.isLandScape())

        updateDashBoard()
        if (stateController.curStateCode == STATE_PLAY_GUIDE) {
            guideView?.onActivityResume()
        }
    }

    override fun onBatchSave(item: BatchSaveItem) {
    }


    /**
     * 在 player 消失前需要做的事情
     */
    override fun release() {
        // Passes true, unlike destroyResource, which passes false. The progress bar is destroyed
        // in both paths.
        playerView.destroyResources(true)
        progressBar.destroy()
        sLogger.fi("[stop] playerView.videoParams = ${playerView.videoParams}")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Reloads the work's edit data after the dashboard page returns, whatever the resultCode.
        if (requestCode == BaseEditorView.DASH_BOARD_REQUEST_CODE) {
            eWork.edit().reload()
        }
    }

    /**
     * Builds params from the persisted play data, which is cast to NormalData. Any other
     * persistence type throws ClassCastException. A null ratio passes null to setScreenRatio.
     */
    private fun createParams(work: EditableWork): IVideoParams {
        sLogger.fi("[createParams] work:$work")
        val videoParams = EditorParamUtils.buildVideoParams(
            work, (work.edit().persistenceData as NormalData).playSaveData
        )
        videoParams.setRecordList(work.playerRecords)
        videoParams.setScreenRatio(eWork.ratio?.toArray())
        videoParams.setConstraint(eWork.constraint)
        // Always applies the fixed sharpness constant from the companion object.
        videoParams.setSharpnessIntensity(EXPORT_SHARP_INTENSITY)
        sLogger.fi("[createParams] params: filter=${videoParams.styleFilter}, strength=${videoParams.styleFilterIntensity}")
        return videoParams
    }

    /**
     * Returns early on null params. The listener is added on every call, and the bar is destroyed
     * before init starts it again at time 0.
     */
    fun initProgressBar(videoParams: IVideoParams?) {
        sLogger.fi("[initProgressBar] videoParams = $videoParams")
        videoParams ?: return
        progressBar.addProgressBarListener(this)
        progressBar.destroy()
        progressBar.init(videoParams, eWork.containLocalWork(), 0L)
    }

    /**
     * Ignored while the bar is in its own edit state. A user drag in any state but STATE_EDIT
     * pauses playback and refreshes the pivot UI. Programmatic changes (byUser false) never switch
     * state.
     */
    override fun onProgressChanged(timeMedia: Long, byUser: Boolean) {
        if (progressBar.isEditState) return

        if (stateController.curStateCode != STATE_EDIT && byUser) {
            stateController.switchToState(STATE_NORMAL_PAUSE)
            updateProgressPivotEditState()
        }
    }

    /**
     * Acts only in STATE_NORMAL_PAUSE. The add-pivot button shows when the current time has no
     * free capture, the helper is not editing and anti-shake is enabled. setAddPivotPointVisible
     * adds the feature check. Example: paused at 4000 inside a captured range keeps it hidden.
     */
    internal fun updateProgressPivotEditState() {
        if (stateController.curStateCode != STATE_NORMAL_PAUSE) {
            return
        }

        pivotEditorHelper.onUpdateProgress()
        setAddPivotPointVisible(
            !eWork.freeCaptureDataHelper.isPositionFreeCaptured(progressBar.currentSrcTime)
                    && !pivotEditorHelper.isInEditState()
                    && eWork.isAntiShakeEnabled()
        )
        updateHighLightStatus()
    }

    private fun updateHighLightStatus() {
        curHighLight = eWork.freeCaptureDataHelper.findHighLightByTime(progressBar.currentSrcTime)
        if (curHighLight != null) {
            editHighLightBtn?.setImageResource(R.drawable.ic_highlight_selected)
        } else {
            editHighLightBtn?.setImageResource(R.drawable.ic_highlight_normal)
        }
    }

    internal fun setAddPivotPointVisible(visible: Boolean) {
        // The feature check is applied here, so every caller's visible flag can only be narrowed.
        progressBar.setAddPivotPointVisible(visible && featureConfig.supportPivot(eWork))
    }

    /**
     * Item order is fixed: anti-shake (plus direction lock when present), protect offset, image
     * fusion, reset, file info, dashboard, LUT, then screenshot. Reset and file info are always
     * added. Example: a VR360 work whose only supported feature is anti-shake, with no direction
     * lock, gives [shake, reset, file info, screenshot].
     */
    override fun getSettingItems(): MutableList<SettingItem> {
        val list: MutableList<SettingItem> = if (featureConfig.showAntiShakeItem(eWork)) {
            akikoView.getDirectionLock()?.let {
                mutableListOf(akikoView.getShakeItem(), it)
            } ?: mutableListOf(akikoView.getShakeItem())
        } else {
            arrayListOf()
        }
        if (featureConfig.supportProtectOffset(eWork)) {
            list.add(akikoView.getProtectOffsetItem())
        }
        if (featureConfig.supportImageFusion(eWork)) {
            list.add(akikoView.getImageFusionSwitch())
        }
        list.add(akikoView.getResetItem { onResetClick() })
        list.add(akikoView.showFileInfo)
        if (featureConfig.supportDashboard(eWork)) {
            list.add(akikoView.dashBoard)
        }
        if (featureConfig.supportLutFilter(eWork)) {
            list.add(akikoView.lutItem)
        }
        if (listOf(FileType.FISH_EYE, FileType.VR360, FileType.UNPANORAMA).contains(eWork.fileType)) {
            list.add(akikoView.screenShotItem)
        }
        return list
    }

    override fun onShowSetting() {
        playerView.pause()
    }

    /**
     * Clears every edit effect and saves in one batch. It then drops the bar's delete marks and
     * redraws its cover.
     */
    fun onResetClick() {
        sLogger.fi("[resetVideo]")
        eWork.edit().apply {
            clearAllEditEffects()
            batchSave()
        }
        progressBar.clearDeleteInfo()
        progressBar.updateCoverView()
    }

    /**
     * Gestures are always on, with the vertical and horizontal axes gated per work. Autoplay and
     * looping come from the companion flags. The grid mask is applied but hidden on pause, except
     * when onScroll forces it.
     */
    fun createPlayParams(): SimplePlayVideoParams {
        val params = SimplePlayVideoParams()
        params.setGestureEnabled(true)
        params.setGestureVerticalEnabled(featureConfig.isGestureVerticalEnabled(eWork))
        params.setGestureHorizontalEnabled(featureConfig.isGestureHorizontalEnabled(eWork))
        params.setApplyPivotPoint(true)
        params.setAutoPlayAfterPrepared(AUTO_PLAY)
        params.setLooping(LOOPING)
        params.setApplyWatermark(false)
        params.setApplyGridMask(true)
        params.setNeedLoadGpsInfo(true)
        params.setDisplayGridMaskOnPause(false)
        return params
    }

    override fun initView() {
        LayoutInflater.from(context).inflate(R.layout.explode_normal_state_view, this, true)
    }

    /**
     * Posting defers the pivot refresh to the UI thread's next message, after the stabilization
     * change has finished.
     */
    override fun onStabTypeChange(stabType: Int) {
        super<EditableWork.IConfigObserver>.onStabTypeChange(stabType)
        post { updateProgressPivotEditState() }
    }

    /**
     * A batch can hold several items, so the pivot refresh or layout update may run once per
     * matching item.
     */
    override fun onDataChange(item: BatchSaveItem) {

        item.arr.forEach {

            when (it) {
                is FreeCaptureSaveItem, is HighLightListChangeItem -> updateProgressPivotEditState()
                is DashBoardChangeItem -> updateLayoutParams(akikoView.isLandScape())
            }
        }
    }

    override fun onConstraintChange(constraint: Constraint?) {
        sLogger.fi("[onConstraintChange] constraint=$constraint")
    }

    /**
     * In STATE_EDIT the edit is abandoned. View finder and smart track ask before discarding
     * unsaved capture data. Every other state just pauses.
     */
    override fun onCancelClicked() {
        when (stateController.curStateCode) {
            STATE_EDIT -> {             // 取消编辑
                editModule.abandonEdit()
            }
            STATE_VIEW_FINDER,
            STATE_SMART_TRACK -> {      // 取消智能追踪跟随视角的编辑
                showCloseEditDialogIfNeeded()
            }
            else -> stateController.switchToState(STATE_NORMAL_PAUSE)
        }
    }


    /**
     * View finder and smart track changes are saved in one batch before returning to pause. Edit
     * mode saves through editModule and does not switch state here.
     */
    override fun onConfirmClicked() {

        when (stateController.curStateCode) {
            STATE_EDIT -> {             // 保存编辑
                editModule.saveEdit()
            }
            STATE_VIEW_FINDER,
            STATE_SMART_TRACK -> {      // 确认编辑智能追踪跟随视角
                eWork.edit().batchSave()
                stateController.switchToState(STATE_NORMAL_PAUSE)
            }
            else -> stateController.switchToState(STATE_NORMAL_PAUSE)
        }
    }

    /**
     * Slow-motion works are refused silently. Stabilization type -1 is refused with a toast unless
     * the work is UNPANORAMA. A time that already has a free capture is refused with a toast.
     */
    private fun canFreeCapture(): Boolean {
        if (eWork.isSlowMo()) {
            return false
        }
        if (eWork.fileType != FileType.UNPANORAMA && eWork.stabType == -1) {
            akikoView.singleHelper.toast(R.string.close_stabilization_confirm_title, InstaToast.Type.Error)
            return false
        }

        if (eWork.freeCaptureDataHelper.isPositionFreeCaptured(progressBar.currentSrcTime)) {
            akikoView.singleHelper.toast(R.string.delete_freecapture_hint, InstaToast.Type.Error)
            return false
        }
        return true
    }

    private fun makePointInCenter() {
        sLogger.fi("[makePointInCenter] work.isSlowMo= ${eWork.isSlowMo()}, currentState =  ${stateController.curStateCode}")
        if (canFreeCapture()) {
            pivotEditorHelper.makePointInCenter()
        }
    }

    override fun destroyResource() {
        sLogger.fi("[destroyResource]")
        playerView.destroyResources(false)
        progressBar.destroy()
    }


    /**
     * The player view is created before the progress observer, which needs it. The state
     * controller is built last, once every callback exists.
     */
    override fun onViewCreated() {

        val speedSelector = findViewById<DefaultSpeedSelector>(R.id.speed_selector)
        val moveMenuLayout = findViewById<FreeCaptureMenuLayout>(R.id.free_capture_menu_layout)
        val viewFinderControllerBar = findViewById<ViewFinderControllerBar>(R.id.view_finder_controller_bar)
        val smartTrackLayout = findViewById<SmartTrackLayout>(R.id.smart_track_view)
        val trackLookAtLayout = findViewById<TrackLookAtLayout>(R.id.track_look_at_view)
        val trimController = findViewById<DefaultTrimController>(R.id.trim_handle)

        progressBar.setUIActionListener(object : PlayerProgressBar.IActionListener {
            override fun onAddPivotPointClick() {
                makePointInCenter()
            }
        })

        // Enters the view finder only when the editor allows it. The record under edit is deleted
        // first and the pivot helper is left, so the new state starts without it.
        pivotPointEditView.viewFinderBtn.setOnClickListener {
            if (viewFinderEditor.canEnter()) {
                eWork.freeCaptureDataHelper.deleteRecord(pivotEditorHelper.currentEditRecord)
                pivotEditorHelper.onLeave()
                stateController.switchToState(STATE_VIEW_FINDER)
            }
        }

        smartTrackLayout.setOnButtonClickListener(object : SmartTrackLayout.OnButtonClickListener {
            override fun onPauseBtnClick() {
                smartTrackEditor.stopSmartTrack(progressBar.currentSrcTime)
                NewPlayerUmengAnalytics.PlaybackVideo_StopTrack("closeStop")
            }
        })
        smartTrackLayout.setCompleteCallback {
            stateController.switchToState(STATE_NORMAL_PAUSE)
        }
        trackLookAtLayout.setListener(object : TrackLookAtLayout.ITrackLookAtListener {
            override fun onCancelClick() {
                trackLookAtEditor.cancelTrackLookAt()
            }

            override fun onNextClick() {
                trackLookAtEditor.trackNext()
            }
        })

        playerView = VideoPlayerView(context)
        // Deleting the record under edit also leaves the pivot helper. Entering a record acts only
        // in STATE_NORMAL_PAUSE and only on a click. Pivot records seek to their start and others
        // to the tapped time. Example: clicking a PIVOTPOINT record starting at 3000 while at 3500
        // seeks to 3000.
        progressBarObserver = ProgressbarObserver(playerView, progressBar, object : ProgressbarObserver.IProgressUICallback {
            override fun onFreeCaptureDeleteBtnClicked(recordId: Int) {
                val record = pivotEditorHelper.currentEditRecord
                if (record != null && recordId == record.id) {
                    pivotEditorHelper.onLeave()
                }
            }

            override fun onEnterEditRecord(recordId: Int, srcTime: Long, isClick: Boolean) {
                if (stateController.curStateCode != STATE_NORMAL_PAUSE) return
                val record = eWork.freeCaptureDataHelper.getRecordById(recordId)
                if (record != null && isClick) {
                    val newProgress = if (record.type == Record.Type.PIVOTPOINT) {
                        record.startTime
                    } else {
                        srcTime
                    }
                    progressBar.setProgressFromOutside(newProgress, true)
                    updateProgressPivotEditState()
                }
            }

            override fun onExitEditRecord(recordId: Int) {
            }
        })

        playerView.setBasePlayerViewListener(PlayerLoadListener(playerView, this))

        // A drag in pause runs onScroll, which forces the grid mask and switches to STATE_HIDDEN.
        // onUp clears the mask and returns to pause. In the smart track re-think state, down and
        // up bracket the re-think instead.
        playerView.setGestureListener(object : IGestureListener {
            override fun onDown(e: MotionEvent?): Boolean {
                if (stateController.curStateCode == STATE_SMART_TRACK_RE_THINK) {
                    smartTrackEditor.reThinkEnter()
                }
                return true
            }

            override fun onUp() {
                playerView.setForceGridMaskDisplay(false)
                if (stateController.curStateCode == STATE_SMART_TRACK_RE_THINK) {
                    smartTrackEditor.reThinkEnd()
                } else if (stateController.curStateCode == STATE_HIDDEN) {
                    stateController.switchToState(STATE_NORMAL_PAUSE)
                }
            }

            override fun onScroll() {
                if (stateController.curStateCode == STATE_NORMAL_PAUSE) {
                    playerView.setForceGridMaskDisplay(true)
                    stateController.switchToState(STATE_HIDDEN)
                }
            }

            // Long press may open smart track; showFreeCaptureMenu decides.
            override fun onLongPress(e: MotionEvent) {
                showFreeCaptureMenu(e.x, e.y)
            }

            override fun onTap(e: MotionEvent?): Boolean {
                togglePlay()
                return true
            }

            // Zoom is reported to the view finder editor only in STATE_VIEW_FINDER and only when a
            // camera transform exists.
            override fun onZoom() {
                if (stateController.curStateCode == STATE_VIEW_FINDER) {
                    playerView.cameraTransform?.let {
                        viewFinderEditor.onFovDistanceChanged(it)
                    }
                }
            }
        })
        // Casts the player's context to FrameworksActivity to get its lifecycle.
        playerView.setLifecycle((playerView.context as FrameworksActivity).lifecycle)
        // -1, -1 is MATCH_PARENT for both width and height.
        playerView.layoutParams = FrameLayout.LayoutParams(-1, -1)
        playerView.setVideoPlayerViewListener(NormalStatePlayerViewListener(this))
        // Index 0 places the player below every other child of the container.
        playerContainer.addView(playerView, 0)

        // The player is released before the tiny program page opens, so resume replays.
        tinyProgram.setOnClickListener {
            jumpToAnotherPage()
            TinyProgramActivity.launch(context, eWork)
        }

        EditorsCreator(this, viewFinderControllerBar, smartTrackLayout, trackLookAtLayout, speedSelector, trimController)()

        val stateCreator = NormalStateFactory(this, moveMenuLayout, viewFinderControllerBar, smartTrackLayout, trackLookAtLayout)

        // The order matters: states[0], STATE_NORMAL_PLAY, becomes the controller's initial state.
        val states = listOf(
            STATE_NORMAL_PLAY,
            STATE_NORMAL_PAUSE,
            STATE_HIDDEN,
            STATE_EDIT,
            STATE_FREE_CAPTURE,
            STATE_VIEW_FINDER,
            STATE_SMART_TRACK,
            STATE_TRACK_LOOK_AT,
            STATE_LAND_SCAPE,
            STATE_PLAY_GUIDE,
        ).map { stateCreator(it) }

        // Any state error falls back to pause. After every transition, zoom is re-enabled only
        // when the work allows it and the constraint widget is not visible.
        stateController = object : UIStateController<UIState>(
            states[0],
            states.toTypedArray()
        ) {
            override fun onError() {
                super.onError()
                switchToState(STATE_NORMAL_PAUSE)
            }

            override fun onStateChange(pre: UIState, to: UIState) {
                super.onStateChange(pre, to)
                playerView.setGestureZoomEnabled(!featureConfig.disableZoom(eWork) && akikoView.constraintWidget?.visibility !=View.VISIBLE)
            }
        }
    }

    /**
     * HIGH_LIGHT is inserted at index 1, after the first base item. This needs a non-empty base
     * list, since add(1, …) on an empty list throws.
     */
    override fun getOperationItems(): MutableList<Int> {
        val listData = super.getOperationItems().toMutableList()

        if (featureConfig.supportHighLight(eWork)) {
            listData.add(1, HIGH_LIGHT)
        }
        return listData
    }

    /**
     * Decodes the stored anchors and starts the conversion only when one has type 3. The activity
     * is read on the calling thread, and the conversion runs on a new thread.
     */
    internal fun checkAnchorList() {
        val anchorBase64 = eWork.loadAnchor()
        val anchorList = AnchorData.ByteArray2AnchorData(anchorBase64)
        anchorList.find { it.type == 3 }?.let {
            val activity = context as FrameworksActivity
            thread {
                AnchorListConverter(this, anchorList, activity)()
            }
        }
    }

    /**
     * Opens smart track only from play or pause, when free capture is allowed and smart track is
     * supported. The current time must also be below the editor's max limit for that position. The
     * touch point is stored first for the new state.
     */
    private fun showFreeCaptureMenu(x: Float, y: Float) {
        sLogger.fi("[showFreeCaptureMenu] work.isSlowMo= ${eWork.isSlowMo()} , currentState =  ${stateController.curStateCode}")

        if (listOf(STATE_NORMAL_PAUSE, STATE_NORMAL_PLAY).contains(stateController.curStateCode)
            && canFreeCapture()
            && featureConfig.supportSmartTrack(eWork)
        ) {
            if (progressBar.currentSrcTime < smartTrackEditor.getMaxLimitPosition(progressBar.currentSrcTime)) {
                longPressEventAxis = floatArrayOf(x, y)
                stateController.switchToState(STATE_SMART_TRACK)
            }
        }
    }

    override fun onEnterFullScreen(ratio: Ratio, constraint: Constraint?) {
        stateController.switchToState(STATE_LAND_SCAPE)
    }

    /**
     * In edit mode, top and bottom padding copy this view's own padding. Left and right are kept
     * only when the aspect widget's current bundle is 9:16 and are zeroed otherwise. Leaving edit
     * mode clears all padding.
     */
    internal fun setPlayerViewScaledState(edit: Boolean) {
        sLogger.fi("[setPlayerViewScaledState] edit = $edit")
        if (edit) {
            // 9:16 时保留左右内边距
            if (akikoView.aspectWidget?.current?.bundle == Ratio(9, 16)) {
                playerContainer.setPadding(
                    paddingLeft,
                    paddingTop,
                    paddingRight,
                    paddingBottom
                )
            } else {
                playerContainer.setPadding(
                    0,
                    paddingTop,
                    0,
                    paddingBottom
                )
            }
            sLogger.fi("[setPlayerViewScaledState] 切换到编辑状态")
        } else {
            playerContainer.setPadding(
                0,
                0,
                0,
                0
            )
            sLogger.fi("[setPlayerViewScaledState] 切换到正常状态")
        }
    }

    /**
     * Restores the work's own constraint and ratio, which setLandScapeUI may have replaced. It
     * then applies portrait margins and returns to play or pause with the leave-landscape
     * condition.
     */
    override fun onExitFullScreen() {
        sLogger.fi("[onExitFullScreen]")
        playerView.setConstraint(eWork.constraint)
        playerView.setScreenRatio(eWork.ratio?.toArray())
        updateLayoutParams(false)
        if (playerView.isPlaying) {
            stateController.switchToState(STATE_NORMAL_PLAY, null, LEAVE_LANDSCAPE_CONDITION)
        } else {
            stateController.switchToState(STATE_NORMAL_PAUSE, null, LEAVE_LANDSCAPE_CONDITION)
        }
    }

    /**
     * The STATE_ codes are the keys given to switchToState and compared with curStateCode.
     */
    companion object {
        const val LOOPING = true
        const val AUTO_PLAY = true

        /**
         * Sent to the player through setSharpnessIntensity in createParams.
         */
        const val EXPORT_SHARP_INTENSITY = 0.2777778f

        const val STATE_HIDDEN = -1
        const val STATE_NORMAL_PAUSE = 0
        const val STATE_NORMAL_PLAY = 1
        const val STATE_EDIT = 2
        const val STATE_FREE_CAPTURE = 3
        const val STATE_VIEW_FINDER = 4
        const val STATE_SMART_TRACK = 5
        const val STATE_SMART_TRACK_RE_THINK = 6
        const val STATE_TRACK_LOOK_AT = 7

        const val STATE_LAND_SCAPE = 9
        const val STATE_PLAY_GUIDE = 10

        /**
         * Passed as the condition argument when onExitFullScreen switches state.
         */
        const val LEAVE_LANDSCAPE_CONDITION = "ORIENTATION_PORTRAIT"

    }

    /**
     * Landscape, or a dashboard with every switch off, gives zero margins. Otherwise 64dp top and
     * 144dp bottom leave room for the dashboard. Reassigning layoutParams makes the container lay
     * out again.
     */
    private fun updateLayoutParams(isLandScape: Boolean) {

        val layoutParams = playerContainer.layoutParams as RelativeLayout.LayoutParams

        if (isLandScape || !eWork.dashboardSettings.anySwitcherOn()) {
            layoutParams.topMargin = 0
            layoutParams.bottomMargin = 0
        } else {
            layoutParams.topMargin = FrameworksSystemUtils.dp2px(64f)
            layoutParams.bottomMargin = FrameworksSystemUtils.dp2px(144f)
        }
        playerContainer.layoutParams = layoutParams
    }

    /**
     * Binds the time helper to the player and the bar, then binds each editor to the same work.
     * Thumbnails show only for local works whose width is outside 5001..5500. Example: width 5760
     * shows them, while width 5120 or a non-local work hides them.
     */
    override fun onBind(eWork: EditableWork) {
        super.onBind(eWork)
        eWork.timeHelper().setTimeConverter(playerView)
        progressBar.setTimerConverter(eWork.timeHelper())
        editModule.bindWork(eWork)
        viewFinderEditor.bindWork(eWork)
        smartTrackEditor.bindWork(eWork)
        trackLookAtEditor.bindWork(eWork)

        if (eWork.containLocalWork() && (eWork.width !in 5001..5500)) {
            progressBar.showThumbnail()
        } else {
            progressBar.hideThumbnail()
        }
        stateController.enable = true
    }

    /**
     * Events other than 1 return false so the caller handles them. In play, pause or landscape, an
     * open settings popup is dismissed before the event's own action runs. Smart track and track
     * look-at consume the event without acting. Edit mode falls back to pause only when editModule
     * does not handle it.
     */
    override fun onGlobalUIEvent(event: BaseListAdapter.UiEvent): Boolean {
        sLogger.fi("[onGlobalUIEvent] eventId=$event")

        if (event.event != 1) {
            return false
        }
        when (stateController.curStateCode) {
            STATE_NORMAL_PAUSE, STATE_NORMAL_PLAY, STATE_LAND_SCAPE -> {
                if (akikoView.playerSettingPopupWindow?.isShowing == true) {
                    akikoView.dismissPlayerSettingPopupWindow()
                } else {
                    event.r?.invoke()
                }
            }

            STATE_SMART_TRACK,
            STATE_TRACK_LOOK_AT -> {
            }

            STATE_VIEW_FINDER -> {
                if (eWork.edit().isFreeCaptureDirty()) {
                    showCloseEditDialogIfNeeded()
                } else {
                    stateController.switchToState(STATE_NORMAL_PAUSE)
                }
            }

            STATE_EDIT -> {
                if (!editModule.onBackPressed()) {
                    stateController.switchToState(STATE_NORMAL_PAUSE)
                }
            }
            else -> stateController.switchToState(STATE_NORMAL_PAUSE)
        }
        return true
    }

    /**
     * VR360 works offer two choices: the primary button calls mode 1 and the secondary calls mode
     * 2. Other works go straight to mode 2.
     */
    override fun onScreenShootClick() {
        if (eWork.isVR360()) {
            ConfirmDialog()
                .setTitle(FrameworksStringUtils.getInstance().getString(R.string.screen_shoot))
                .setBtnPrimaryText(FrameworksStringUtils.getInstance().getString(R.string.editor_screen_shoot_entire))
                .setButtonSecondary(FrameworksStringUtils.getInstance().getString(R.string.editor_screen_shoot_current))
                .setCancelBtnEnable(true)
                .setCancelBtnVisible(true)
                .setBtnCancelText(FrameworksStringUtils.getInstance().getString(R.string.cancel))
                .setConfirmDialogButtonClickListener(object : IConfirmDialog.ConfirmDialogButtonClickListener {
                    override fun onBtnPrimaryClicked() {
                        screenShoot(1)
                    }

                    override fun onBtnSecondaryClicked() {
                        screenShoot(2)
                    }
                })
                .setConfirmDialogCancelButtonClickListener {
                }.show((context as FragmentActivity).supportFragmentManager, "DIALOG_SCREEN_SHOOT_PREPARE")
        } else {
            screenShoot(2)
        }
    }

    /**
     * Only mode 1 passes true to screenShootVideo. The loading indicator shown here is hidden on
     * complete, error or cancel.
     */
    fun screenShoot(mode: Int) {
        (context as FrameworksActivity).showLoading()
        screenShootVideo(context, eWork, mode == 1, playerView, object : ISingleExportListener {
            override fun onFileSizeChanged(exportEventId: Int, path: String?, fileSize: Long) {
            }

            override fun onProgress(exportEventId: Int, progress: Float) {
            }

            override fun onComplete(exportEventId: Int) {
                akikoView.singleHelper.toast(FrameworksStringUtils.getInstance().getString(R.string.editor_screen_toast_success))
                (context as FrameworksActivity).hideLoading()
            }

            override fun onError(exportEventId: Int, errorCode: Int, errorMsg: String?) {
                akikoView.singleHelper.toast(FrameworksStringUtils.getInstance().getString(R.string.editor_screen_toast_failure))
                (context as FrameworksActivity).hideLoading()
            }

            override fun onCancel(exportEventId: Int) {

                (context as FrameworksActivity).hideLoading()
            }
        })
    }

    /**
     * 自由取景有未保存的修改时先弹窗确认
     */
    private fun showCloseEditDialogIfNeeded() {
        // Confirming reloads the work, dropping unsaved capture changes, and returns to pause. The
        // cancel action does nothing, so the current state stays.
        val work = eWork
        if (work.edit().isFreeCaptureDirty()) {
            akikoView.singleHelper.showCloseEditDialogIfNeeded("DIALOG_EDIT_CLOSED", {
                work.edit().reload()
                stateController.switchToState(STATE_NORMAL_PAUSE)
            }, {
            })
        } else {
            stateController.switchToState(STATE_NORMAL_PAUSE)
        }
    }

    /**
     * Landscape only toggles playback and the progress bar's visibility, with no state switch.
     * Elsewhere, play is computed before toggling, states listed in currentStateCanPlay ignore the
     * tap, and the new state matches the toggled playback. Pausing also refreshes the bar's
     * thumbnail.
     */
    private fun togglePlay() {
        sLogger.fi("[togglePlay] currentState = ${stateController.curStateCode}")
        if (stateController.curStateCode == STATE_LAND_SCAPE) {
            if (playerView.isPlaying) {
                playerView.pause()
                setVisible(akikoView.progressBarLayout, true)
            } else {
                playerView.resume()
                setVisible(akikoView.progressBarLayout, false)
            }
        } else {
            val play = !playerView.isPlaying
            if (currentStateCanPlay()) {
                if (playerView.isPlaying) {
                    playerView.pause()
                    progressBar.updateProgressThumbnailIfNeed()
                } else {
                    playerView.resume()
                    NewPlayerServerAnalyticsUtils.addPreviewOperation() // 数据统计 预览视频
                    NewPlayerUmengAnalytics.PlaybackVideo_ClickPlay()
                }
                stateController.switchToState(if (play) STATE_NORMAL_PLAY else STATE_NORMAL_PAUSE)
            }
        }
    }

    private fun currentStateCanPlay(): Boolean {
        return !listOf(
            STATE_EDIT,
            STATE_FREE_CAPTURE,
            STATE_VIEW_FINDER,
            STATE_TRACK_LOOK_AT,
            STATE_SMART_TRACK
        ).contains(stateController.curStateCode)
    }

    /**
     * Targets 0 and 8 need play or pause, canLandScape and finished loading. Every other target is
     * always allowed.
     */
    override fun prepareChangeOrientation(to: Int): Boolean {
        return when (to) {
            0, 8 -> listOf(STATE_NORMAL_PAUSE, STATE_NORMAL_PLAY).contains(stateController.curStateCode) && canLandScape() && loadingFinished
            else -> true
        }
    }


    /**
     * Copies each dashboard switch and the unit system from the work's settings to the player.
     */
    fun updateDashBoard() {
        val settings = eWork.dashboardSettings
        playerView.setDashBoardSpeedEnabled(settings.speedOn)
        playerView.setDashBoardElevationEnabled(settings.elevationOn)
        playerView.setDashBoardDirectionEnabled(settings.directionOn)
        playerView.setDashBoardDistanceEnabled(settings.distanceOn)
        playerView.setDashBoardGradeEnabled(settings.gradeOn)
        playerView.setDashBoardTrackEnabled(settings.trackOn)
        playerView.setDashBoardUnitSystem(settings.unitSystem)
    }

    /**
     * Uses the default view mode for landscape, with 16:9 when none is given. The constraint is
     * set only when one is provided. Exceptions are printed and ignored, so a failure leaves the
     * previous ratio in place.
     */
    fun setLandScapeUI() {
        try {
            val result = akikoView.getViewModeDefaultForLandScape(eWork)
            val ratio = result?.let { Ratio.from(it.first) } ?: Ratio(16, 9)
            result?.second?.let {
                playerView.setConstraint(it)
            }

            playerView.setScreenRatio(ratio.toArray())
            updateLayoutParams(true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
