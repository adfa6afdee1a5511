/*
 * An Android list item view that plays one video work and lets the user edit it: speed, trim and
 * music through an EditorGroup, filters through a FilterBeautyView, and pivot-point free-capture
 * records made by a long press and a drag. A state switcher with integer states gates what taps,
 * long presses, back, cancel and confirm do. Those states are hidden -1, normal pause 0, normal
 * play 1, edit 2, free capture 3 and filter 4. initView builds the player and the progress
 * observer, and onViewCreated then builds the state switcher and the editors. onBind wires the
 * work's time helper into the player and the progress bar. play() subscribes observers, sets
 * params and starts playback, while stop() undoes this, saves pending edits and releases the
 * player.
 */
package com.melsatra.insta360.editor.single.player.goPlayer.adapter

import android.content.Context
import android.os.SystemClock
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.melsatra.insta360.editor.Editor
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.abseditor.BatchSaveItem
import com.melsatra.insta360.editor.abseditor.BgmSaveItem
import com.melsatra.insta360.editor.abseditor.EditableWork
import com.melsatra.insta360.editor.abseditor.FreeCaptureSaveItem
import com.melsatra.insta360.editor.abseditor.Ratio
import com.melsatra.insta360.editor.abseditor.SpeedSaveItem
import com.melsatra.insta360.editor.abseditor.TrimSaveItem
import com.melsatra.insta360.editor.abseditor.data.NormalData
import com.melsatra.insta360.editor.abseditor.freecapture.PointData
import com.melsatra.insta360.editor.single.player.base.ADJUST_CONSTRAINT
import com.melsatra.insta360.editor.single.player.base.BaseWorkListActivity
import com.melsatra.insta360.editor.single.player.base.DELETE
import com.melsatra.insta360.editor.single.player.base.DOWNLOAD
import com.melsatra.insta360.editor.single.player.base.EDIT
import com.melsatra.insta360.editor.single.player.base.EditorGroup
import com.melsatra.insta360.editor.single.player.base.FILTER
import com.melsatra.insta360.editor.single.player.base.VIEW_MODE
import com.melsatra.insta360.editor.single.player.base.viewPageListView.BaseItemView
import com.melsatra.insta360.editor.single.player.base.viewPageListView.BaseListAdapter
import com.melsatra.insta360.editor.single.player.goPlayer.PivotEditorHelper
import com.melsatra.insta360.editor.single.player.observers.ProgressbarObserver
import com.melsatra.insta360.editor.single.player.observers.VideoPlayerObserver
import com.melsatra.insta360.editor.single.player.setting.NormalItem
import com.melsatra.insta360.editor.single.player.setting.SettingItem
import com.melsatra.insta360.editor.single.player.widget.OperationListLayout
import com.melsatra.insta360.editor.single.player.widget.bindConstraintData
import com.melsatra.insta360.editor.single.player.widget.bindRatioData
import com.melsatra.insta360.editor.single.player.widget.bindStarIcon
import com.melsatra.insta360.editor.single.player.widget.speed.DefaultSpeedSelector
import com.melsatra.insta360.editor.single.player.widget.trim.DefaultTrimController
import com.melsatra.insta360.editor.single.statistic.player.newplayer.serverAnalytics.NewPlayerServerAnalyticsUtils
import com.melsatra.insta360.editor.single.statistic.player.newplayer.umengAnalytics.NewPlayerUmengAnalytics
import com.melsatra.insta360.editor.single.utils.EditorParamUtils
import com.melsatra.insta360.editor.utils.kotlind.function.ui.setVisible
import com.melsatra.insta360.editor.widget.AbsStateSwitcher
import com.melsatra.insta360.editor.widget.FakeDragView
import com.melsatra.insta360.editor.widget.FilterBeautyView
import com.melsatra.insta360.editor.widget.PivotPointEditView
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
import com.melsatra.insta360.frameworks.log.Logger
import com.melsatra.insta360.frameworks.model.FileType
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.model.viewconstraint.Constraint
import com.melsatra.insta360.frameworks.ui.abseditor.AbsSpeedEditorUI
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity
import com.melsatra.insta360.frameworks.ui.player.listener.IGestureListener
import com.melsatra.insta360.frameworks.ui.player.listener.IVideoPlayerViewListener
import com.melsatra.insta360.frameworks.ui.player.params.Record
import com.melsatra.insta360.frameworks.ui.player.video.IPlayVideoParams
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams
import com.melsatra.insta360.frameworks.ui.player.video.SimplePlayVideoParams
import com.melsatra.insta360.frameworks.ui.player.video.VideoPlayerView
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog
import com.melsatra.insta360.frameworks.ui.view.dialog.IConfirmDialog
import com.melsatra.insta360.frameworks.ui.view.progressbar.PlayerProgress
import com.melsatra.insta360.frameworks.ui.view.progressbar.PlayerProgressBar
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast
import com.melsatra.insta360.frameworks.ui.widget.BadgeHelper
import com.melsatra.insta360.frameworks.ui.widget.SelectableWidget
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils

/**
 * Serves as its own raw touch listener for the fake drag view, as an observer of config changes on
 * the bound work, and as a progress listener that refreshes pivot state on user seeks.
 */
open class GoVideoEditorView(
    context: Context,
    isLocal: Boolean,
    isRecycle: Boolean,
    orientation: BaseItemView.ORIENTATION
) :
    GoBaseEditorView(context, isLocal, isRecycle, orientation), View.OnTouchListener,
    EditableWork.IConfigObserver, PlayerProgress.IProgressListener {

    /**
     * Created in initView and added to go_player_container; initEditor and onBind read it, so
     * initView must have run before them or access throws.
     */
    lateinit var playerView: VideoPlayerView

    /**
     * Subscribed to the work in play() and unsubscribed in stop(), so it follows the view's
     * current/non-current cycle.
     */
    private val playerObserver = VideoPlayerObserver()


    /**
     * Built in initView with callbacks that react to deleting or entering a free-capture record;
     * bound in play() and unbound in stop().
     */
    private lateinit var progressBarObserver: ProgressbarObserver
    val progressBar: PlayerProgressBar by lazy {
        findViewById<PlayerProgressBar>(R.id.go_video_player_progress_bar)
    }

    /**
     * Assigned in initEditor, which onViewCreated calls; onBind, play(), cancel/confirm and back
     * handling all read it afterwards.
     */
    private lateinit var editModule: EditorGroup
    internal val filterView: FilterBeautyView by lazy {
        findViewById<FilterBeautyView>(R.id.go_video_filter_beauty)
    }

    private val mSpeedSelector: DefaultSpeedSelector by lazy { findViewById<DefaultSpeedSelector>(R.id.go_speed_selector) }

    val maskView: View by lazy {
        findViewById<View>(R.id.mask_view)
    }

    /**
     * Created in onViewCreated; nearly every handler reads curState, so none of them may run
     * before that.
     */
    internal lateinit var stateSwitcher: AbsStateSwitcher

    /**
     * Set by onShareClicked, which also stops playback; onActivityResume clears it and calls
     * play() once to restart after returning from sharing.
     */
    private var manualJumpOut = false
    /**
     * Defaults to the single companion instance, so every view that does not reassign it passes
     * the same SimplePlayVideoParams object to setParams.
     */
    var playParams: IPlayVideoParams =
        sPlayVideoParams

    /**
     * Reads playerView and progressBar, so it depends on initView having run first. Every editor
     * is added before configFinished is called. The pivot helper is created here and bound to a
     * work only later, in onBind.
     */
    private fun initEditor() {
        EditorGroup(context).let {
            editModule = it
            val mPlayerProgressCover: AbsSpeedEditorUI.SpeedSectionSelector = progressBar.mPlayerProgress.mPlayerProgressCover

            // The lambda reads work!!, so it throws if no work is bound when speeds are requested.
            // The fps checks come first: a 120 fps work gets ten speeds from 0.25x to 256x, and a
            // 60 fps work stops at 64x. Time-lapse and static time-lapse works get only the
            // speed-ups 2x–64x. A time-lapse that also matches 50 or 60 fps therefore gets the 60
            // fps list, with slow-motion choices.
            it.addSpeedEditor(mSpeedSelector,  mPlayerProgressCover, mSpeedSelector, playerView, progressBar){
                // speed choices depend on the frame rate and recording mode of the bound work
                val work = this@GoVideoEditorView.work!!
                if (work.isFps(100.0) || work.isFps(120.0)) {
                    floatArrayOf(0.25f, 0.5f, 2f, 4f, 8f, 16f, 32f, 64f, 128f, 256f)
                } else if (work.isFps(50.0) || work.isFps(60.0)) {
                    floatArrayOf(0.25f, 0.5f, 2f, 4f, 8f, 16f, 32f, 64f)
                } else if (work.isTimeLapse()) {
                    floatArrayOf(2f, 4f, 8f, 16f, 32f, 64f)
                } else if (work.isStaticTimeLapse()) {
                    floatArrayOf(2f, 4f, 8f, 16f, 32f, 64f)
                } else {
                    floatArrayOf(0.25f, 0.5f, 2f, 4f, 8f, 16f, 32f, 64f)
                }
            }
            // Trim shares the same progress bar as the speed editor, so both edit against one
            // timeline.
            it.addTrimEditor(progressBar, findViewById<DefaultTrimController>(R.id.trim_handle), playerView)
            it.addMusicEditor(editIconLayout)
            // Leaving edit mode always lands in normal pause, not play.
            it.setOnExitEdit {
                stateSwitcher.switchToState(STATE_NORMAL_PAUSE)
            }
            it.configFinished(playerView, editIconLayout)
        }
        PivotEditorHelper(
            pivotPointEditView,
            playerView,
            progressBar
        ).let {
            pivotEditorHelper = it
        }
    }

    /**
     * Ignored in edit and free-capture states so taps cannot disturb those interactions. willPlay
     * is read before pausing or resuming, so the final state switch mirrors the toggle. For
     * example, playing leads to pause and then STATE_NORMAL_PAUSE. Pausing refreshes the progress
     * thumbnail; resuming first stops any thumbnail fling animation and then records play
     * analytics.
     */
    private fun togglePlay() {
        sLogger.fi("[togglePlay] currentState = " + stateSwitcher.curState)
        if (stateSwitcher.curState == STATE_EDIT || stateSwitcher.curState == STATE_FREE_CAPTURE)
            return
        val willPlay = !playerView.isPlaying()
        if (playerView.isPlaying()) {
            playerView.pause()
            progressBar.updateProgressThumbnailIfNeed()
        } else {
            progressBar.mPlayerProgress.mPlayerProgressThumbnail.stopFlingAnim()
            playerView.resume()
            NewPlayerServerAnalyticsUtils.addPreviewOperation()
            NewPlayerUmengAnalytics.PlaybackVideo_ClickPlay()
        }
        stateSwitcher.switchToState(if (willPlay) STATE_NORMAL_PLAY else STATE_NORMAL_PAUSE)
    }

    fun setVideoPlayerViewListener(l: IVideoPlayerViewListener) {
        extraPlayListener = l
    }

    /**
     * Routes raw touches to onTouch and gestures to this listener: a single tap toggles play, a
     * scroll marks the pivot helper as modified, and a long press opens free capture. onScroll and
     * onFling return false, so they are not reported as consumed.
     */
    override fun configVerticalDragView() {
        super.configVerticalDragView()
        fakeDragView.setExtraOnTouchListener(this)
        fakeDragView.setOnGestureChangeListener(object : GestureDetector.OnGestureListener {
            override fun onDown(e: MotionEvent?): Boolean {
                return false
            }

            override fun onShowPress(e: MotionEvent?) {}
            override fun onSingleTapUp(e: MotionEvent?): Boolean {
                togglePlay()
                return true
            }

            override fun onScroll(
                e1: MotionEvent?,
                e2: MotionEvent?,
                distanceX: Float,
                distanceY: Float
            ): Boolean {
                pivotEditorHelper.setModifyFlag()
                return false
            }

            override fun onLongPress(e: MotionEvent) {
                showFreeCaptureMenu(e.x, e.y)
            }

            override fun onFling(
                e1: MotionEvent?,
                e2: MotionEvent?,
                velocityX: Float,
                velocityY: Float
            ): Boolean {
                return false
            }
        })
    }

    /**
     * Shows progress thumbnails only for local works. The player's lifecycle comes from the host
     * activity, so a context that is not a FrameworksActivity throws ClassCastException here.
     */
    override fun initView() {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        LayoutInflater.from(context).inflate(R.layout.go_video_player_view, this, true)
        if (!isCurrentLocal) {
            progressBar.hideThumbnail()
        } else {
            progressBar.showThumbnail()
        }
        playerView = VideoPlayerView(context)
        progressBarObserver = ProgressbarObserver(playerView, progressBar, object :
            ProgressbarObserver.IProgressUICallback {

            // Deleting the record currently open in the pivot helper makes the helper leave it.
            override fun onFreeCaptureDeleteBtnClicked(recordId: Int) {
                val editRecord: Record? = this@GoVideoEditorView.pivotEditorHelper.currentEditRecord
                if (editRecord != null && recordId == editRecord.getId()) {
                    this@GoVideoEditorView.pivotEditorHelper.onLeave()
                }
            }

            // Acts only in normal pause (state 0) and only on a click. A pivot-point record seeks
            // to its own start time, and any other record type seeks to the srcTime passed in; the
            // pivot edit state is then refreshed.
            override fun onEnterEditRecord(recordId: Int, srcTime: Long, isClick: Boolean) {
                if (stateSwitcher.curState == 0) {
                    val recordById = editableWork.getFreeCaptureDataHelper().getRecordById(recordId)
                    if (recordById != null && isClick) {
                        val l = if (recordById.getType() == Record.Type.PIVOTPOINT) {
                            recordById.startTime
                        } else {
                            srcTime
                        }
                        this@GoVideoEditorView.progressBar.setProgressFromOutside(l, true)
                        this@GoVideoEditorView.updateProgressPivotEditState()
                    }
                }
            }

            override fun onExitEditRecord(recordId: Int) {
            }
        })
        playerView.setBasePlayerViewListener(
            BasePlayerViewListener(
                playerView,
                this
            )
        )
        // Taps and long presses on the player itself behave like those on the fake drag view.
        playerView.setGestureListener(object : IGestureListener {
            override fun onLongPress(e: MotionEvent) {
                showFreeCaptureMenu(e.x, e.y)
            }

            override fun onTap(e: MotionEvent?): Boolean {
                togglePlay()
                return true
            }
        })
        playerView.setLifecycle((playerView.context as FrameworksActivity).lifecycle)
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        playerView.setLayoutParams(layoutParams)
        playerView.setVideoPlayerViewListener(PlayerViewListener(this))
        val container = findViewById<ViewGroup>(R.id.go_player_container)
        container.addView(playerView)
    }

    override fun onViewCreated() {
        super.onViewCreated()

        // Reading fakeDragView here forces its lazy findViewById lookup in vertical orientation.
        if (orientation == BaseItemView.ORIENTATION.VERTICAL) {
            fakeDragView
        }
        val container = findViewById<ViewGroup>(R.id.go_player_container)
        pivotPointEditView.setShowPart(true)
        pivotPointEditView.setShowGears(false)
        stateSwitcher = GoVideoEditorStateSwitcher(this, container, -1, intArrayOf(-1, 0, 1, 2, 3, 4))
        initEditor()
        stateSwitcher.switchToState(-1)
    }

    /**
     * Only free-capture items in a batch trigger a refresh; every other item kind is ignored here.
     */
    override fun onDataChange(item: BatchSaveItem) {

        item.arr.forEach {
            when (it) {
                is FreeCaptureSaveItem -> {
                    updateProgressPivotEditState()
                }
            }
        }
    }

    /**
     * Pivot view visibility depends on anti-shake being enabled, so a stabilization change
     * refreshes it.
     */
    override fun onStabTypeChange(stabType: Int) {
        super<EditableWork.IConfigObserver>.onStabTypeChange(stabType)
        updateProgressPivotEditState()
    }

    /**
     * Acts only in normal pause. The pivot edit view is visible only when the helper is in edit
     * state, anti-shake is enabled and the work is not in the recycle bin.
     */
    internal fun updateProgressPivotEditState() {
        if (stateSwitcher.curState == STATE_NORMAL_PAUSE) {
            pivotEditorHelper.onUpdateProgress()
            pivotPointEditView.setVisible(
                pivotEditorHelper.isInEditState() && editableWork.isAntiShakeEnabled && !isCurrentRecycle
            )
        }
    }

    /**
     * For FILTER, the filter back listener is installed when the button is built, not when it is
     * clicked; back then routes to onCancelClicked, which abandons the pending filter batch. EDIT
     * switches state before entering edit mode. Other button types fall through to the base class.
     */
    override fun getConfigView(btnType: Int): View? {
        return when (btnType) {

            FILTER -> {
                ImageView(context).also {
                    it.setImageResource(R.drawable.ic_go_player_filter)
                    it.setOnClickListener {
                        stateSwitcher.switchToState(STATE_FILTER)
                    }
                    filterView.filterBeautyListener = object : FilterBeautyView.IFilterBeautySelectListener {
                        override fun onBackClicked(isSelectStrength: Boolean) {
                            super.onBackClicked(isSelectStrength)
                            onCancelClicked()
                        }
                    }
                    filterView.setShowBackBtn(false)
                }
            }

            EDIT -> {
                ImageView(context).apply {
                    setImageResource(R.drawable.ic_go_player_edit)
                    setOnClickListener {
                        stateSwitcher.switchToState(STATE_EDIT)
                        editModule.enterEditMode()
                    }

                }
            }

            else -> super.getConfigView(btnType)
        }
    }

    /**
     * Holds long-press coordinates between showFreeCaptureMenu and showLongPressMenu.
     * showLongPressMenu consumes the value and always resets it to null.
     */
    internal var longPressEventAxis: FloatArray? = null
    /**
     * Checks run in order and each one returns early: slow-mo works, remote or recycled works,
     * stabilization off (-1, with an error toast), a state switcher that refuses free capture, and
     * a position already free-captured (with a toast). When playing, it only pauses and leaves the
     * coordinates stored; otherwise it opens the menu at once.
     */
    private fun showFreeCaptureMenu(x: Float, y: Float) {
        sLogger.fi(
            "[showFreeCaptureMenu] " +
                    "work.isSlowMo= ${editableWork.isSlowMo()} , " +
                    "isLocal = ${isCurrentLocal}, " +
                    "currentState =  ${stateSwitcher.curState}"
        )
        if (editableWork.isSlowMo()) {
            return
        }

        if (!isCurrentLocal || isCurrentRecycle) {
            return
        }

        // stabilization is off
        if (editableWork.getStabType() == -1) {
            singleHelper.toast(R.string.close_stabilization_confirm_title, InstaToast.Type.Error)
            return
        }

        if (!stateSwitcher.canTransFormTo(STATE_FREE_CAPTURE)) {
            return
        }

        if (this.editableWork.getFreeCaptureDataHelper()
                .isPositionFreeCaptured(progressBar.currentSrcTime)
        ) {
            singleHelper.toast(
                R.string.delete_freecapture_hint,
                InstaToast.Type.Error
            )
            return
        }
        longPressEventAxis = floatArrayOf(x, y)
        if (this.playerView.isPlaying()) {
            this.playerView.pause()
        } else {
            showLongPressMenu()
        }
    }

    /**
     * Does nothing without stored coordinates. On a successful switch into free capture, it
     * vibrates, enables gestures without zoom and forces the grid mask. It then injects a
     * synthetic ACTION_DOWN at the long-press point, so the player tracks the drag from there. The
     * event is recycled after dispatch. The hint toast shows only while the preference flag is
     * still true, and the flag is cleared after the first showing.
     */
    fun showLongPressMenu() {
        sLogger.fi("[showLongPress] MelongPressEventAxis= $longPressEventAxis")
        if (longPressEventAxis == null) {
            return
        }
        if (stateSwitcher.switchToState(STATE_FREE_CAPTURE)) {
            vibrate(100)
            this.playerView.setGestureEnabled(true)
            this.playerView.setGestureVerticalEnabled(true)
            this.playerView.setGestureZoomEnabled(false)
            this.playerView.setForceGridMaskDisplay(true)
            val motionEvent = MotionEvent.obtain(
                SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis(),
                MotionEvent.ACTION_DOWN,
                longPressEventAxis!![0],
                longPressEventAxis!![1],
                0
            )
            this.playerView.onFakeTouchEvent(motionEvent)
            motionEvent.recycle()
            if (SharedPreferenceUtils.getBoolean("record_point_toast", true)) {
                singleHelper.toast(
                    R.string.hold_to_make_pivotpoint,
                    InstaToast.Type.Hide
                )
                SharedPreferenceUtils.setBoolean("record_point_toast", false)
            }
        }
        longPressEventAxis = null
    }

    /**
     * Recomputed on every read. A local, non-recycled work gets VIEW_MODE, FILTER and EDIT with
     * both flags true. A remote work gets VIEW_MODE, then DELETE and DOWNLOAD, with both flags
     * false. Fisheye works also get ADJUST_CONSTRAINT, so a remote fisheye work yields [VIEW_MODE,
     * ADJUST_CONSTRAINT, DELETE, DOWNLOAD]. A recycled local work uses recycleConfig. work!!
     * throws if nothing is bound.
     */
    override val config: GoBaseEditorView.Config get() {
        return if (isCurrentLocal) {
            if (isCurrentRecycle) {
                recycleConfig
            } else {
                GoBaseEditorView.Config(arrayListOf(VIEW_MODE, FILTER, EDIT), true, true).apply {
                    if (work!!.fileType == FileType.FISH_EYE) {
                        this.opList.add(ADJUST_CONSTRAINT)
                    }
                }
            }
        } else {
            GoBaseEditorView.Config(arrayListOf(VIEW_MODE), false, false).apply {
                if (work!!.fileType == FileType.FISH_EYE) {
                    this.opList.add(ADJUST_CONSTRAINT)
                }

                this.opList.addAll(arrayOf(DELETE, DOWNLOAD))
            }
        }
    }

    /**
     * Extra data is loaded before super.onBind. The steps after it read editableWork: the player
     * becomes the time converter for the work's time helper, and the progress bar converts times
     * through that helper.
     */
    override fun onBind(work: IWork) {
        work.loadExtraData()
        super.onBind(work)
        editableWork.timeHelper().setTimeConverter(playerView)
        progressBar.setTimerConverter(editableWork.timeHelper())
        editModule.bindWork(editableWork)
        filterView.bindFilterModel(editableWork)
        pivotEditorHelper.bind(editableWork)
    }

    override fun destroyPlayerResources(destroyParams: Boolean) {
        playerView.destroyResources(destroyParams)
    }

    override fun destroyPlayerProgressBar() {
        progressBar.destroy()
    }

    /**
     * Returns at once if the view is already current, so repeated calls do not subscribe twice.
     * Params are built only when the player has none.
     */
    override fun play() {
        if (isCurrent) {
            return
        }
        super.play()
        sLogger.fi("[play] playerView.videoParams = ${playerView.videoParams}")
        playerObserver.subscribeWork(editableWork, playerView)
        progressBarObserver.bindWork(editableWork)
        editableWork.registerDataChangeListener(this)
        if (playerView.videoParams == null) {
            playerView.setParams(createParams(editableWork), playParams)
        }

        val slowMo = editableWork.isSlowMo()
        playerView.videoParams
        // VIEW_MODE is hidden for slow-mo works and when the aspect widget fails to bind ratio
        // data; it is shown when there is no aspect widget.
        if (!slowMo) {
            val aspectWidget = aspectWidget
            if (aspectWidget == null || aspectWidget.bindRatioData(editableWork)) {
                operationLayout.setItemVisible(VIEW_MODE, true)
            } else {
                operationLayout.setItemVisible(VIEW_MODE, false)
            }
        } else {
            operationLayout.setItemVisible(VIEW_MODE, false)
        }
        bindConstraintView()
        aspectWidget?.setOnSelectChangedListener(object : SelectableWidget.IOnSelectChangedListener {
            override fun onSelect(item: SelectableWidget.Item) {
                val ratio = item.bundle as Ratio
                editableWork.edit().setRatio(ratio)
            }
        })
        constraintWidget?.setOnSelectChangedListener(object : SelectableWidget.IOnSelectChangedListener {
            // Choosing a constraint writes it to the work and renames the constraint in every
            // existing free-capture record, notifying only if records exist. It also clears the
            // red-dot preference and disables the badge for good.
            override fun onSelect(item: SelectableWidget.Item) {

                val constraint = (item.bundle as Constraint)
                editableWork.edit().setConstraint(constraint)
                if (editableWork.getCurFreeCaptureRecords().isNotEmpty()) {
                    editableWork.getCurFreeCaptureRecords().forEach { it.constraintName = constraint.name }
                    editableWork.notifyRecordListChange()
                }

                SharedPreferenceUtils.setBoolean(
                    CONSTRAINT_RED_DOT_KEY,
                    false
                )
                val ba = BadgeHelper.BadgeAttributes()
                BadgeHelper(context)
                    .bindToTargetView(constraintWidget!!, ba)
                    .setBadgeEnable(false)
            }
        })



        // The badge starts enabled until the constraint red-dot preference is set false by a
        // selection.
        constraintWidget?.let {
            val flag = SharedPreferenceUtils.getBoolean(
                CONSTRAINT_RED_DOT_KEY, true
            )
            val ba = BadgeHelper.BadgeAttributes()
            BadgeHelper(context).bindToTargetView(it, ba)
                .setBadgeEnable(flag)
        }

        addFavBtn?.let {
            bindStarIcon(it, editableWork)
        }


        // Deleting free-capture ranges on the bar is allowed only for local, non-recycled works.
        progressBar.setDeleteEnable(isCurrentLocal && !isCurrentRecycle)
        editIconLayout.apply {
            this.setItems(editModule.editorItems, OperationListLayout.LAYOUT_GAP, 56)
        }
        // The shared params disable autoplay after prepare, so playback starts here explicitly
        // before entering the play state.
        playerView.play()
        stateSwitcher.switchToState(STATE_NORMAL_PLAY)
    }

    override fun onSupportConstraintListChange() {
        bindConstraintView()
    }

    /**
     * The item is hidden only when a widget exists and binding fails; with no widget it stays
     * visible.
     */
    private fun bindConstraintView() {
        val constraintWidget = constraintWidget
        if (constraintWidget != null && !constraintWidget.bindConstraintData(editableWork)) {
            operationLayout.setItemVisible(ADJUST_CONSTRAINT, false)
        } else {
            operationLayout.setItemVisible(ADJUST_CONSTRAINT, true)
        }
    }

    /**
     * Does nothing unless current, so the call from onDetachedFromWindow after an earlier stop is
     * a no-op. It reverses play(): it unsubscribes and unbinds the observers, unregisters this
     * listener and batch-saves pending edits. It then destroys the player resources and the
     * progress bar and returns to hidden.
     */
    override fun stop() {
        if (!isCurrent) {
            return
        }
        super.stop()
        playerObserver.unSubscribe()

        progressBarObserver.unBind()

        editableWork.unRegisterDataChangeListener(this)
        editableWork.edit().batchSave(false,true)
        playerView.destroyResources(true)
        progressBar.destroy()

        sLogger.fi("[stop] playerView.videoParams = ${playerView.videoParams}")
        stateSwitcher.switchToState(STATE_HIDDEN)
        editableWork.checkListenerLeak()
    }

    /*----------------   onXXXClicked   --------------*/
    override fun onCancelClicked() {
        // In edit state the editor group handles the abandon. Filter state undoes the pending
        // filter batch and refreshes the filter view before pausing, and any other state simply
        // returns to normal pause.
        if (stateSwitcher.curState == STATE_EDIT) {
            editModule.abandonEdit()
        } else if (stateSwitcher.curState == STATE_FILTER) {
            editableWork.edit().batchAbandon()
            filterView.update()
            stateSwitcher.switchToState(STATE_NORMAL_PAUSE)
        }
        else{
            stateSwitcher.switchToState(STATE_NORMAL_PAUSE)
        }
    }

    override fun onConfirmClicked() {
        // Mirrors onCancelClicked, but saves the filter batch instead of abandoning it.
        if (stateSwitcher.curState == STATE_EDIT) {
            editModule.saveEdit()
        } else if (stateSwitcher.curState == STATE_FILTER) {
            editableWork.edit().batchSave()
            stateSwitcher.switchToState(STATE_NORMAL_PAUSE)
        }
        else{
            stateSwitcher.switchToState(STATE_NORMAL_PAUSE)
        }
    }

    /**
     * videoParams is captured before stop(), which destroys the player resources. The as? cast
     * passes null when the context is not a FrameworksActivity.
     */
    override fun onShareClicked() {
        manualJumpOut =true
        val videoParams = playerView.videoParams
        stop()
        Editor.getInstance().dependency.shareSingle(
            (context as? FrameworksActivity), videoParams,
            null,
            null
        )
    }

    /**
     * Handles events only when the base class did not. Back press in play or pause first dismisses
     * an open settings popup; otherwise it runs the event's callback. In edit state the editor
     * group may consume back, and if it does not, the view pauses. Any other state returns to
     * pause. The method returns true for events the base class or back press handles, and false
     * for all others.
     */
    override fun onGlobalUIEvent(event: BaseListAdapter.UiEvent): Boolean {
        if (!super.onGlobalUIEvent(event)) {
            sLogger.fi("[onGlobalUIEvent] eventId=$event")
            when (event.event) {
                BaseWorkListActivity.UI_BACK_PRESS -> {
                    if (stateSwitcher.curState == STATE_NORMAL_PLAY || stateSwitcher.curState == STATE_NORMAL_PAUSE) {
                        playerSettingPopupWindow?.let {
                            if (it.isShowing) {
                                dismissPlayerSettingPopupWindow()
                            } else {
                                event.r?.invoke()
                            }
                        } ?: run {
                            event.r?.invoke()
                        }
                    } else  if (stateSwitcher.curState == STATE_EDIT) {
                        if (!editModule.onBackPressed()) {
                            stateSwitcher.switchToState(STATE_NORMAL_PAUSE)
                        }
                    } else {
                        stateSwitcher.switchToState(STATE_NORMAL_PAUSE)
                    }
                    return true

                }
                else -> {
                    return false
                }
            }
        }

        return true
    }

    /**
     * Lets the screen turn off while the activity is stopped.
     */
    override fun onActivityStop() {
        editModule.onActivityStop()
        setKeepScreenOn(false)

    }

    /**
     * Restarts playback only after a share, since onShareClicked called stop().
     */
    override fun onActivityResume() {
        editModule.onActivityResume()
        if(manualJumpOut){
            manualJumpOut = false
            play()
        }
    }

    /**
     * Opening settings pauses playback.
     */
    override fun showSetting() {
        super.showSetting()
        playerView.pause()
    }

    /**
     * Local works replay their saved play data; the cast to NormalData throws if the persistence
     * data is of another type. Remote works get params built from a save data without edits. The
     * ratio is applied only when the work has one, and the constraint is always applied.
     */
    private fun createParams(work: EditableWork): IVideoParams {
        sLogger.fi("[createParams] work:$work")
        val videoParams = if (isCurrentLocal) {
            EditorParamUtils.buildVideoParams(
                work as IWork,
                (work.edit().persistenceData as NormalData).playSaveData
            )
        } else {
            EditorParamUtils.buildVideoParams(
                work as IWork,
                EditorParamUtils.createPlayerSaveDataWithoutAnyEdit(
                    work as IWork
                ),
                true
            )
        }
        val screenRatio = work.getRatio()
        if (screenRatio != null) {
            videoParams.setScreenRatio(screenRatio.toArray())
        }
        videoParams.setConstraint(work.getConstraint())
        sLogger.fi(
            "[createParams] params: filter=" + videoParams.styleFilter + ", strength=" + videoParams.styleFilterIntensity
        )
        return videoParams
    }

    override fun onConstraintChange(constraint: Constraint?) {
        sLogger.fi(
            "[onConstraintChange] constraint=" + constraint
        )
    }

    override fun onRatioChange(ratio: Ratio) {
        super<EditableWork.IConfigObserver>.onRatioChange(ratio)
        sLogger.fi("[onViewModeChange] ratio=$ratio")

    }

    /**
     * Only user seeks outside edit state refresh the pivot view; playback progress does not.
     */
    override fun onProgressChanged(timeMedia: Long, byUser: Boolean) {
        if (!progressBar.isEditState() && byUser) {
            updateProgressPivotEditState()
        }
    }

    /**
     * Does nothing for null params. Otherwise it registers this listener, clears the bar with
     * destroy() and re-initialises it from position 0.
     */
    fun initProgressBar(videoParams: IVideoParams?) {
        sLogger.fi("[initProgressBar] videoParams = $videoParams")
        videoParams?.let {
            progressBar.addProgressBarListener(this)
            progressBar.destroy()
            progressBar.init(videoParams, editableWork.containLocalWork(), 0)
        }
    }

    /**
     * Assigned in initEditor and bound to the work in onBind.
     */
    lateinit var pivotEditorHelper: PivotEditorHelper
    /**
     * Creates a pivot point at the current source time from the camera's pitch and yaw, the view
     * roll, and the sphere point under the screen centre (normalised 0.5, 0.5). It needs a camera
     * transform, a view angle and a new-record constraint. If any is missing, it returns false,
     * creates nothing and leaves the grid mask forced on. On success it writes the current
     * stabilization type back through edit() and turns the grid mask off.
     */
    private fun makePointInCenter(): Boolean {
        PivotEditorHelper.sLogger.fi("[makePointInCenter]")
        val srcTime = progressBar.currentSrcTime
        val transform = playerView.cameraTransform
        var flag = false
        if (transform != null) {
            val pitch = transform.pitch
            val yaw = transform.yaw
            val viewAngle = playerView.viewAngle
            val constraint =
                editableWork.getFreeCaptureDataHelper().getNewRecordConstraintForGo(srcTime)
            if (viewAngle != null && constraint != null) {
                val roll = viewAngle.roll
                PivotEditorHelper.sLogger.fi("[makePointInCenter] transform != null, srcTime=$srcTime")
                val spherePointDoubleArr = playerView.screenPointToSpherePoint(doubleArrayOf(0.5, 0.5))
                val data = PointData(srcTime, pitch, yaw, roll, spherePointDoubleArr)
                editableWork.getFreeCaptureDataHelper()
                    .makePoint(data, Record.Type.PIVOTPOINT, constraint)
                editableWork.edit().setStabType(editableWork.getStabType())
                flag = true
                playerView.setForceGridMaskDisplay(false)
            }
        }
        return flag
    }

    /**
     * In free capture, every event goes to the player in pivot mode and is consumed. On up or
     * cancel, a centre point is made, the state returns to pause and pivot mode ends. Outside free
     * capture nothing is consumed, but up or cancel still resets vibrated and clears the forced
     * grid mask.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {

        var consume = false
        if (stateSwitcher.curState == STATE_FREE_CAPTURE) {
            this.playerView.setPivotMode(true)
            this.playerView.onFakeTouchEvent(event)
            if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                makePointInCenter()
                stateSwitcher.switchToState(STATE_NORMAL_PAUSE)
            }
            if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                this.playerView.setPivotMode(false)
                vibrated = false
            }
            consume = true
        }

        if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
            vibrated = false
            this.playerView.setForceGridMaskDisplay(false)
        }

        return consume
    }

    /**
     * stop() guards on isCurrent, so detaching a view that is not current does nothing further.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        sLogger.fi("[onDetachedFromWindow]")
        stop()
    }

    /**
     * The stabilization item goes first, and only when featureConfig allows it for the bound work;
     * work!! throws if none is bound.
     */
    override fun configSettings(): List<SettingItem> {
        return mutableListOf<SettingItem>(
            getResetItem { onResetClick() },
            getAddFavItem(),
            del,
        ).apply {
            if(featureConfig.showAntiShakeItem(work!!)){
                add(0, getGoShakeItem())
            }
        }
    }

    /**
     * The state ids here are the same ones passed to the state switcher in onViewCreated.
     */
    companion object {
        const val CONSTRAINT_RED_DOT_KEY = "CONSTRAINT_RED_DOT_KEY"
        const val FPV_RED_DOT_KEY = "FPV_RED_DOT_KEY"
        const val STATE_EDIT = 2
        const val STATE_FILTER = 4
        const val STATE_FREE_CAPTURE = 3
        const val STATE_HIDDEN = -1
        const val STATE_NORMAL_PAUSE = 0
        const val STATE_NORMAL_PLAY = 1

        /**
         * The left padding adds up to 62 dp, equal to the right padding.
         */
        val paddingLeft =
            FrameworksSystemUtils.dp2px(31.0f + 31.0f)
        val paddingRight =
            FrameworksSystemUtils.dp2px(62.0f)
        val paddingTop = FrameworksSystemUtils.dp2px(72.0f)
        val paddingBottom =
            FrameworksSystemUtils.dp2px(196.0f)

        val sLogger: Logger = Logger.getLogger("GoVideoEditorView")
        /**
         * Shared by all instances through playParams. Gestures start disabled, pivot points are
         * applied, nothing plays until play() is called, playback loops, and the grid mask is
         * applied. The inner apply has the same receiver as the outer one.
         */
        val sPlayVideoParams: SimplePlayVideoParams =
            SimplePlayVideoParams().apply {
                setGestureEnabled(false)
                apply {
                    setApplyPivotPoint(true)
                }
                setAutoPlayAfterPrepared(false)
                setLooping(true)
                setApplyWatermark(false)
                setApplyGridMask(true)
                setApplyDashboard(false)
            }

    }

    // stabilization type -> label shown in the settings item
    private val stabTypeMap: HashMap<Int, String> = hashMapOf(-1 to "Off", 2 to "On", 4 to "FPV")

    var extraPlayListener: IVideoPlayerViewListener? = null


    override val fakeDragView: FakeDragView by lazy {
        findViewById<FakeDragView>(R.id.go_player_fake_drag_view)
    }

    /**
     * On first access the lookup also hides the view's viewFinderBtn.
     */
    val pivotPointEditView: PivotPointEditView by lazy {
        findViewById<PivotPointEditView>(R.id.pivot_edit_view).apply {
            viewFinderBtn.setVisible(false)
        }

    }


    /**
     * A recorded stabilization type of -2 falls back to the current type. Switching between 4 and
     * 2 while free-capture records exist asks for confirmation first. Confirming deletes all
     * captures and then sets both the recorded type and the active type, while cancelling leaves
     * the mode unchanged. For example, recorded 2 with new 4 and two records shows the dialog, and
     * with no records it applies at once. Every other transition, such as -1 to 2, applies
     * directly.
     */
    fun changeShakeModeConfirm(newMode: Int) {
        var recordStabType = editableWork.getRecordStabType()
        if (recordStabType == -2) {
            recordStabType = editableWork.getStabType()
        }
        // switching between FPV (4) and On (2) drops existing free capture records
        if (recordStabType == 4 && newMode == 2 || recordStabType == 2 && newMode == 4) {
            if (editableWork.getCurFreeCaptureRecords().isNotEmpty()) {
                ConfirmDialog().setTitle(
                    FrameworksStringUtils.getInstance().getString(R.string.delete_freecapture_confirm_title)
                )
                    .setBtnPrimaryText(
                        FrameworksStringUtils.getInstance().getString(R.string.sure)
                    )
                    .setButtonSecondary(
                        FrameworksStringUtils.getInstance().getString(R.string.cancel)
                    )
                    .setConfirmDialogButtonClickListener(object : IConfirmDialog.ConfirmDialogButtonClickListener {
                        override fun onBtnPrimaryClicked() {
                            editableWork.getFreeCaptureDataHelper().deleteAllFreeCaptures(false)
                            editableWork.edit().memoryData.newData.setRecordStabType(newMode)
                            editableWork.edit().setStabType(newMode)
                        }

                        override fun onBtnSecondaryClicked() {}
                    })
                    .show(
                        (context as FragmentActivity).supportFragmentManager,
                        "DIALOG_ANTI_SHAKE_CANCEL"
                    )
            } else {
                editableWork.edit().memoryData.newData.setRecordStabType(newMode)
                editableWork.edit().setStabType(newMode)
            }
        } else {
            editableWork.edit().memoryData.newData.setRecordStabType(newMode)
            editableWork.edit().setStabType(newMode)
        }
    }

    /**
     * Item id 3 shows the current type's label from stabTypeMap; the value is null for a type not
     * in the map, such as 0. A red-dot badge appears on the value view while FPV_RED_DOT_KEY is
     * still true, which is its default, and the key is never cleared here.
     */
    private fun getGoShakeItem(): NormalItem {
        return object : NormalItem(
            3,
            R.drawable.ic_go_player_setting_anti_shaker,
            FrameworksStringUtils.getInstance().getString(R.string.stabilization),
            GoShakeItemLambda(this@GoVideoEditorView),
            {
            },
            stabTypeMap[editableWork.getStabType()]
        ) {
            override fun onBuild(itemView: View) {
                super.onBuild(itemView)
                val dotKey = FPV_RED_DOT_KEY
                val fpvGuide = SharedPreferenceUtils.getBoolean(dotKey, true)
                if (fpvGuide) {
                    val target: View = itemView.findViewById<View>(R.id.value)
                    val ba = BadgeHelper.BadgeAttributes()
                    BadgeHelper(this@GoVideoEditorView.context).bindToTargetView(target, ba).setBadgeEnable(true)
                }
            }
        }
    }

    /**
     * Clears all edit effects and saves them without the first flag, then rebuilds params from the
     * now-cleared work and restarts playback. It then refreshes the filter view, delete info,
     * cover and thumbnails so they match the reset state.
     */
    fun onResetClick() {
        sLogger.fi("[resetVideo]")
        val edit = editableWork.edit()
        edit.clearAllEditEffects()
        val batchItem = edit.batchSave(false)
        var itemNeedRestart = false

        for (bItem in batchItem) {
            if (bItem is TrimSaveItem || bItem is BgmSaveItem || bItem is SpeedSaveItem) {
                itemNeedRestart = true
                break
            }
        }
        val videoParams = createParams(editableWork)
        playerView.setParams(videoParams, playParams)
        playerView.play()

        filterView.update()
        progressBar.clearDeleteInfo()
        progressBar.updateCoverView()
        progressBar.updateProgressThumbnailIfNeed()
    }



    /**
     * Batch saves are not handled here; free-capture refresh arrives through onDataChange.
     */
    override fun onBatchSave(item: BatchSaveItem) {
    }
}
