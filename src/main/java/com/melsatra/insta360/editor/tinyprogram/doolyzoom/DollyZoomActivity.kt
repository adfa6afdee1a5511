/*
 * Runs a dolly-zoom editing screen for one video work. The user picks a target on a 16:9 player (a
 * free rectangle, a face or a person), the player tracks it into a viewfinder Record, and the
 * result can be previewed, reversed, shared or saved as a project. A UIStateController moves
 * through the select, tracking, generating and previewing states, and the detectMode and
 * prepareRect delegates refresh the select UI whenever they change. Listener and callback objects
 * receive this activity and write its shared fields, such as currentRecord, reverseWork and
 * dollyZoomInfo. eWork.aiModule.dollyZoomResult caches the preview settings, so reopening the
 * screen goes straight to previewing.
 */
package com.melsatra.insta360.editor.tinyprogram.doolyzoom

import android.content.Context
import android.content.Intent
import android.graphics.RectF
import android.os.Bundle
import android.view.MotionEvent
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.cardview.widget.CardView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.melsatra.arvbmg.dollyzoom.DollyMode
import com.melsatra.arvbmg.dollyzoom.DollyZoomInfo
import com.melsatra.graphicpath.render.engine.Transform
import com.melsatra.graphicpath.render.source.ExtraInfoAsset
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.Editor
import com.melsatra.insta360.editor.abseditor.EditableWork
import com.melsatra.insta360.editor.abseditor.Ratio
import com.melsatra.insta360.editor.abseditor.Section
import com.melsatra.insta360.editor.abseditor.data.MemoryResourceEditor
import com.melsatra.insta360.editor.abseditor.explode.DollyZoomResult
import com.melsatra.insta360.editor.activity.ProjectEditorActivity
import com.melsatra.insta360.editor.model.ProjectDataCreator
import com.melsatra.insta360.editor.model.ProjectRepository
import com.melsatra.insta360.editor.model.data.BgmData
import com.melsatra.insta360.editor.model.data.ProjectData
import com.melsatra.insta360.editor.single.player.newPlayer.RecordUtils
import com.melsatra.insta360.editor.single.player.newPlayer.SpeedItem
import com.melsatra.insta360.editor.single.player.newPlayer.data.PlayerSaveData
import com.melsatra.insta360.editor.single.player.observers.VideoPlayerObserver
import com.melsatra.insta360.editor.single.player.widget.SpeedSelectorRecyclerView
import com.melsatra.insta360.editor.single.utils.EditorParamUtils
import com.melsatra.insta360.editor.single.utils.EditorPathUtils
import com.melsatra.insta360.editor.single.utils.ParamsCreator
import com.melsatra.insta360.editor.single.utils.ViewModeUtils
import com.melsatra.insta360.editor.smart.choose.ai.getFilePath
import com.melsatra.insta360.editor.state.UIState
import com.melsatra.insta360.editor.state.UIStateController
import com.melsatra.insta360.editor.utils.ModelLoader
import com.melsatra.insta360.editor.utils.kotlind.function.ui.setVisible
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
import com.melsatra.insta360.frameworks.export.ExportManager
import com.melsatra.insta360.frameworks.export.task.single.VideoToVideoTask
import com.melsatra.insta360.frameworks.export.task.single.params.video.SimpleExportVideoParams
import com.melsatra.insta360.frameworks.log.Logger
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilterOriginal
import com.melsatra.insta360.frameworks.model.viewconstraint.Constraint
import com.melsatra.insta360.frameworks.model.work.WorkManager
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity
import com.melsatra.insta360.frameworks.ui.player.delegate.RectSelectorDelegate
import com.melsatra.insta360.frameworks.ui.player.listener.IGestureListener
import com.melsatra.insta360.frameworks.ui.player.params.Record
import com.melsatra.insta360.frameworks.ui.player.params.SpeedSection
import com.melsatra.insta360.frameworks.ui.player.params.playstate.StatePoint
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams
import com.melsatra.insta360.frameworks.ui.player.video.SimplePlayVideoParams
import com.melsatra.insta360.frameworks.ui.player.video.VideoPlayerView
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog
import com.melsatra.insta360.frameworks.ui.view.dialog.IConfirmDialog
import com.melsatra.insta360.frameworks.ui.view.progressbar.PlayerProgressBar
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast
import com.melsatra.insta360.frameworks.util.FovDistanceUtils
import com.cyvenor.sdk.FaceDetect
import java.io.File
import kotlin.concurrent.thread
import kotlin.math.abs
import kotlin.properties.Delegates

/**
 * Implements the rectangle-selector listener, so free-mode rectangles drawn on the player arrive
 * through onStartSelect and onSelectFinish.
 */
class DollyZoomActivity : FrameworksActivity(), RectSelectorDelegate.IRectSelectListener {
    /**
     * Player options for the unreversed source; only playDefault assigns them, and
     * playNoneReversePreview later turns on autoplay and looping on this same object.
     */
    lateinit var originalPlayParams: SimplePlayVideoParams
    lateinit var playerView: VideoPlayerView

    /**
     * originWork and eWork come from two separate createByKey calls on the same key. originWork
     * names the dolly-zoom folder and is the saved work when no reversed file exists; eWork
     * carries the aiModule caches and the speed factor.
     */
    lateinit var originWork: IWork
    lateinit var eWork: EditableWork
    /**
     * Base params that playDefault fills with filters, beauty, BGM and source volume cleared.
     * playNoneReversePreview clones them, so trims and speed sections never change this base.
     */
    lateinit var originParams: IVideoParams

    /**
     * The 16:9 "Wide" constraint with narrowed FOV limits. While it is null, playDefault starts no
     * playback and startDollyZoom does nothing.
     */
    var trackConstraint: Constraint? = null

    /**
     * Volatile, so a write from one thread is seen by reads on other threads without locking.
     */
    @Volatile
    var loadModelTimes = 0

    /**
     * Both ends are set to the frame time at which tracking started; updateUIProgress subtracts
     * its start from the current frame time to show how long tracking has run.
     */
    var trackSection: Section? = null
    /**
     * Viewfinder record created by startDollyZoom. saveAndStop previews only when its duration
     * exceeds 3000, and storeCache dereferences it with !!, so it must be set before any cache
     * store.
     */
    var currentRecord: Record? = null
    /**
     * LiveData copy of prepareRect; its observer in onCreateByFrameworks pushes each value into
     * the rectangle selector or clears the selector.
     */
    var objectRect = MutableLiveData<FloatArray>()

    /**
     * Lazy, so the view lookup waits until setContentView has run; its first use is the listener
     * set up in initView.
     */
    val seekBar: SeekBar by lazy { findViewById<SeekBar>(R.id.v_progressBar) }

    lateinit var stateController: UIStateController<UIState>

    private val playerObserver = VideoPlayerObserver()

    /**
     * May stay null, so onDestroyByFrameworks releases it through a null-checked call.
     */
    var faceDetect: FaceDetect? = null

    /**
     * Work wrapping the reversed clip file. loadCacheAndPlay sets it only when the cached path
     * names an existing file, and turning the reverse switch off sets it back to null.
     */
    var reverseWork: IWork? = null
    /**
     * While this is false, updateKeepScreenOn keeps the screen on whether or not the player is
     * playing.
     */
    var algorithmFinished = false

    // 用于模式选择
    var detectMode: Int by Delegates.observable(MODE_NONE) { _, _, _ ->
        updateSelectModeUI()
        // The mode icons are refreshed first; then the select UI reads the new detectMode to set
        // gestures, the prompt and the re-adjust button.
        updateSelectStateUI()
    }

    // 用于检测框选择
    var prepareRect: FloatArray? by Delegates.observable<FloatArray?>(null) { _, _, newRect ->
        objectRect.value = newRect
        // objectRect is set before the UI refresh, so the selector already shows the rectangle
        // when the refresh hides re_adjust, shows the confirm card and locks the seek bar.
        updateSelectStateUI()
    }

    /**
     * Info from the last initDollyZoom call; a non-null value makes the next init call
     * deInitDollyZoom first.
     */
    var dollyZoomInfo: DollyZoomInfo? = null

    /**
     * Project inserted by the project button; a non-null value marks an insertion that observer is
     * still waiting for.
     */
    var currentProjectData: ProjectData? = null

    /**
     * 项目生成
     */
    private val observer = object : Observer<List<ProjectData>> {
        // Fires on every change to the repository list but acts only while a project is pending:
        // it releases the player, opens the project editor with the project id, unregisters itself
        // and clears the pending project.
        override fun onChanged(t: List<ProjectData>) {
            currentProjectData?.let {
                jumpToAnotherPage()
                ProjectEditorActivity.startActivity(this@DollyZoomActivity, it.id)
                ProjectRepository.liveData.removeObserver(this)
                currentProjectData = null
            }
        }
    }

    val o: Observer<RectF> = Observer { }

    /**
     * Order matters here: initView assigns playerView before the state objects and the cache
     * loader use it, and stateController.init runs before loadCacheAndPlay switches state.
     */
    override fun onCreateByFrameworks(savedInstanceState: Bundle?) {
        super.onCreateByFrameworks(savedInstanceState)
        setContentView(R.layout.activity_tiny_program_doolyzoom)
        val key = intent.getStringExtra("key_work_serialized_key")
        originWork = WorkManager.getInstance().createByKey(key)
        eWork = EditableWork(WorkManager.getInstance().createByKey(key), MemoryResourceEditor())
        initView()
        // Drops skeleton segments whose files are unusable. The list is rewritten only when
        // something was dropped; for example, 5 segments with 2 unusable become a list of 3.
        eWork.aiModule.skeletonAnimResult?.let { skeletonAnimResult ->
            val actualSegs = skeletonAnimResult.segList.filter {
                it.isFileUsable()
            }
            if (actualSegs.size < skeletonAnimResult.segList.size) {
                skeletonAnimResult.segList.clear()
                skeletonAnimResult.segList.addAll(actualSegs)
            }
        }
        saveData()

        // Array index 0..3 becomes state code 1..4 through it + 1, so this relies on
        // STATE_SELECT..STATE_PREVIEWING being exactly 1..4. Renumbering them makes the else
        // branch throw here. states[0] is the select state and is the initial state.
        // Each code gets its state class: select = ready, then tracking, generating, previewing.
        val states = Array<UIState>(4) {
            with(it + 1) {
                when (this) {
                    STATE_SELECT -> {
                        DollyZoomReadyState(it, arrayOf<Any?>(
                            // 选择分析目标
                            findViewById<TextView>(R.id.track_prompt),
                            // 模式选择
                            findViewById<LinearLayout>(R.id.mode_layout),
                            // 检测框确认
                            findViewById<CardView>(R.id.track_prepare_layout)), this, this@DollyZoomActivity)
                    }
                    STATE_TRACKING -> {
                        DollyZoomTrackingState(it, arrayOf<Any?>(
                            findViewById<TextView>(R.id.track_prompt),
                            findViewById<Button>(R.id.stop_track),
                            findViewById<TextView>(R.id.track_duration)), this, this@DollyZoomActivity)
                    }
                    STATE_GENERATING -> {
                        DollyZoomGeneratingState(it, arrayOf<Any?>(
                            findViewById<LinearLayout>(R.id.v_loadingInfo)), this, this@DollyZoomActivity)
                    }
                    STATE_PREVIEWING -> {
                        DollyZoomPreviewState(it, arrayOf<Any?>(
                            findViewById<Button>(R.id.reselect),
                            findViewById<LinearLayout>(R.id.preview_edit_layout)), this, this@DollyZoomActivity)
                    }
                    else -> {
                        throw IllegalArgumentException("No such State")
                    }
                }
            }
        }.toMutableList().toTypedArray()
        // Starts in states[0]. Each transition enables the project and share icons only when
        // entering previewing, and their click handlers check the state code as well.
        stateController = object : UIStateController<UIState>(states[0], states) {
            override fun onStateChange(pre: UIState, to: UIState) {
                super.onStateChange(pre, to)
                findViewById<ImageView>(R.id.v_project).isEnabled = to.code == STATE_PREVIEWING
                findViewById<ImageView>(R.id.v_share).isEnabled = to.code == STATE_PREVIEWING
            }
        }

        // Bound to the activity lifecycle, so every prepareRect assignment reaches
        // updateSelectRect only while the activity is active.
        objectRect.observe(this, Observer<FloatArray?> {
            updateSelectRect(it)
        })
        stateController.init()
        loadCacheAndPlay()
    }

    /**
     * Snapshots the record, the selected speed, the reverse switch and the reversed file path into
     * the work's cache. An empty path stands for no reversed file, which loadCacheAndPlay then
     * ignores. currentRecord and curSpeedItem must both be non-null, or !! throws.
     */
    fun storeCache() {
        if (reverseWork != null) {
            eWork.aiModule.dollyZoomResult = DollyZoomResult(currentRecord!!,
                    findViewById<SpeedSelectorRecyclerView>(R.id.speed_selector).curSpeedItem!!,
                    findViewById<SwitchCompat>(R.id.switch_reverse).isChecked, reverseWork!!.getFilePath)
        } else {
            eWork.aiModule.dollyZoomResult = DollyZoomResult(currentRecord!!,
                    findViewById<SpeedSelectorRecyclerView>(R.id.speed_selector).curSpeedItem!!,
                    findViewById<SwitchCompat>(R.id.switch_reverse).isChecked, "")
        }
    }

    /**
     * Only logs when the switch shows reversed while no reversed work exists; it changes no state.
     */
    fun checkReverseSyncStateError() {
        if (reverseWork == null && findViewById<SwitchCompat>(R.id.switch_reverse).isChecked) {
            sLogger.fe("[checkReverseSyncStateError] error")
        }
    }

    /**
     * Stops a running preview export by its event id, releases the face detector, destroys player
     * resources and unregisters the project observer.
     */
    override fun onDestroyByFrameworks() {
        super.onDestroyByFrameworks()
        if (preViewTask != null) {
            ExportManager.getInstance().stopExport(preViewTask!!.eventId)
        }
        faceDetect?.releaseFace()
        playerView.destroyResources(true)
        ProjectRepository.liveData.removeObserver(observer)
    }

    /**
     * With a cached result, restores the record and the speed, and rebuilds the reversed work only
     * if its file still exists. The switch is checked only when that work exists, so a missing
     * file falls back to a normal preview even if turnBack was true. Without a cache it starts in
     * select.
     */
    private fun loadCacheAndPlay() {
        eWork.aiModule.dollyZoomResult?.let {
            currentRecord = it.record
            findViewById<SpeedSelectorRecyclerView>(R.id.speed_selector).curSpeedItem = it.speedItem
            reverseWork = if (it.path.isNotEmpty() && File(it.path).exists()) {
                WorkManager.getInstance().createByUrl("", it.path)
            } else null
            findViewById<SwitchCompat>(R.id.switch_reverse).isChecked =
                    if (reverseWork != null) it.turnBack else false
            stateController.switchToState(STATE_PREVIEWING)
        } ?: kotlin.run {
            stateController.switchToState(STATE_SELECT)
        }
    }

    /**
     * Plays the reversed file as a whole clip, so any speed section spans 0 to durationInMs. For
     * example, 4x on a 12000 ms clip gives one section from 0 to 12000 at speed 4; the default 1x
     * adds no section.
     */
    fun playReversePreview(work: IWork) {
        work.loadExtraData()
        val params = ParamsCreator.createVideoParams(work, false, false, true)
        params.screenRatio = Ratio(16, 9).toArray()
        params.constraint = trackConstraint
        params.stabType = 0
        params.speedSectionList.clear()
        findViewById<SpeedSelectorRecyclerView>(R.id.speed_selector).curSpeedItem?.let {
            if (it != DEFAULT_SPEED) {
                params.speedSectionList = mutableListOf<SpeedSection>().apply {
                    add(SpeedSection().apply {
                        startTime = 0L
                        endTime = params.durationInMs
                        speed = it.value
                    })
                }
            }
        }
        val reversePlayParams = SimplePlayVideoParams()
        reversePlayParams.isGestureEnabled = true
        reversePlayParams.isGestureHorizontalEnabled = true
        reversePlayParams.isGestureVerticalEnabled = true
        reversePlayParams.isAutoPlayAfterPrepared = true
        reversePlayParams.isLooping = true
        reversePlayParams.isApplyWatermark = false
        reversePlayParams.renderModelType = 10
        playerView.setParams(params, reversePlayParams)
        playerView.play()
    }

    /**
     * Clones the base params and trims them to the record's start and end, with that record as the
     * only entry, so the preview replays just the tracked span. The speed section covers the same
     * trim range. Without a record, the clone plays untrimmed with its speed sections untouched.
     */
    fun playNoneReversePreview(work: IWork) {
        val previewParams = originParams.clone()

        currentRecord?.let {
            previewParams.trimStart = it.startTime
            previewParams.trimEnd = it.endTime
            previewParams.recordList = arrayListOf(it)

            previewParams.speedSectionList.clear()
            findViewById<SpeedSelectorRecyclerView>(R.id.speed_selector).curSpeedItem?.let {
                if (it != DEFAULT_SPEED) {
                    previewParams.speedSectionList = mutableListOf<SpeedSection>().apply {
                        add(SpeedSection().apply {
                            startTime = previewParams.trimStart
                            endTime = previewParams.trimEnd
                            speed = it.value
                        })
                    }
                }
            }
        }

        originalPlayParams.isAutoPlayAfterPrepared = true
        originalPlayParams.isLooping = true
        playerView.setParams(previewParams, originalPlayParams)
        playerView.play()
        // The view angle is reset after play starts, so the preview opens from the player's
        // default angle.
        playerView.resetViewAngle()
    }

    fun playDefault(work: IWork) {
        originParams = ParamsCreator.createVideoParams(work, true, false, true)
        trackConstraint = ViewModeUtils.getConstraint(work, Ratio(16, 9).toArray(),
                "Wide")
        // Everything below runs only when getConstraint returned a constraint. Otherwise
        // originParams keeps its created defaults, originalPlayParams stays unassigned and nothing
        // starts playing.
        // Constraint is immutable, so the tracking limits are set on a copy with distance 0.
        // The FOV limits are given as horizontal degrees, converted to vertical FOV for 16:9
        // and then to radians. The default of 115 must stay between 20 and 145.
        trackConstraint = trackConstraint?.let {
            Constraint(it.name,
                Math.toRadians(FovDistanceUtils.convertXFovToYFov(20, 16, 9).toDouble()).toFloat(),
                Math.toRadians(FovDistanceUtils.convertXFovToYFov(145, 16, 9).toDouble()).toFloat(),
                Math.toRadians(FovDistanceUtils.convertXFovToYFov(115, 16, 9).toDouble()).toFloat(),
                it.minDistance, it.maxDistance, 0f, it.defaultPitch)
        }
        trackConstraint?.apply {

            originParams.apply {
                styleFilter = StyleFilterOriginal.getInstance()
                beautyFilterLevel = 0
                screenRatio = Ratio(16, 9).toArray()
                constraint = trackConstraint
                stabType = 0
                bgmUrl = ""
                sourceVolume = 0f
            }

            originalPlayParams = SimplePlayVideoParams().apply {
                isGestureEnabled = true
                isGestureHorizontalEnabled = true
                isGestureVerticalEnabled = true
                // Autoplay and looping stay off while a target is being chosen;
                // playNoneReversePreview switches both on later.
                isAutoPlayAfterPrepared = false
                isLooping = false
                isApplyWatermark = false
                renderModelType = if (work.hasOffset()) 1 else 3
                isGestureDistanceChangeEnabled = false
                isResetViewAngleOnSeekComplete = false
                restoreCameraTransform = Transform(
                        Math.PI.toFloat(),
                        0f,
                        0f,
                        defaultDistance,
                        defaultFov)
            }

            // The same originParams object is handed to the player here, and
            // playNoneReversePreview later clones it.
            playerView.setParams(originParams, originalPlayParams)
            playerView.play()
        }
    }

    /**
     * The screen stays on until the algorithm finishes, and after that only while the player is
     * playing.
     */
    fun updateKeepScreenOn() {
        playerView.keepScreenOn = !algorithmFinished || playerView.isPlaying
    }

    /**
     * The state switch to generating happens on the UI thread; the worker thread works out the
     * reverse preview's settings and path and posts its export (or the cached file) back.
     */
    private fun startGenerateTurnBack() {
        // The sample passed to the worker has no speed sections; playReversePreview adds the
        // selected speed again when the result plays.
        val originParams = playerView.getVideoParams()
        val sampleParams = originParams.clone().apply {
            speedSectionList = mutableListOf()
        }
        // The switch happens before the thread starts, so the generating UI is already showing
        // when the worker posts a result.
        stateController.switchToState(STATE_GENERATING)
        thread(block = GenerateTurnBackAction(this, sampleParams))
    }

    /**
     * The file name is derived from the params' identicalKey and the export params' md5Key, so
     * equal inputs map to the same file. For example, key abc and md5 f00 give preview_abc_f00.mp4
     * in the work's dolly-zoom folder.
     */
    fun genPreviewVideoPath(p: IVideoParams, exportP: SimpleExportVideoParams): String {
        val baseName = "${p.identicalKey}_${exportP.md5Key()}"
        val name = "preview_$baseName.mp4"
        return "${EditorPathUtils.getDollyZoomFolder(originWork)}$name"
    }

    /**
     * Current preview export task; onDestroyByFrameworks stops it by its eventId.
     */
    var preViewTask: VideoToVideoTask? = null

    /**
     * Frees player resources before the share flow or the project editor takes over.
     */
    private fun jumpToAnotherPage() {
        sLogger.fi("[jumpToAnotherPage]")
        release()
    }

    fun release() {
        playerView.destroyResources()
    }

    /**
     * Synchronized, so overlapping calls cannot both switch state. It acts only in tracking: a
     * record longer than 3000 goes to previewing, while a shorter or missing record, such as 2500,
     * shows a toast and goes back to select.
     */
    @Synchronized
    fun saveAndStop() {
        sLogger.fi("[saveAndStop] state  = ${stateController.curStateCode}")
        if (stateController.curStateCode == STATE_TRACKING) {
            stopDollyZoom()
            if (currentRecord != null && currentRecord!!.duration > 3000) {
                stateController.switchToState(STATE_PREVIEWING)
                return
            }
            showToast(FrameworksStringUtils.getInstance().getString(R.string.editor_doolyzoom_track_druation_too_short))
            stateController.switchToState(STATE_SELECT)
        }
    }

    /**
     * Runs in any state: it shows the cannot-track toast, stops smart tracking and returns to
     * select.
     */
    fun cancelAndStop() {
        showToast(FrameworksStringUtils.getInstance().getString(R.string.editor_cannot_track_target))
        playerView.stopSmartTrack()
        stateController.switchToState(STATE_SELECT)
    }

    /**
     * Outside select it only leaves the rectangle selector. In select with no mode, all gestures
     * are on. With a mode, playback pauses, panning is off, zoom stays on only until a rectangle
     * exists, and only free mode enters the selector. The exceptions the selector throws are
     * swallowed, so the rest of the UI still updates.
     */
    fun updateSelectStateUI() {
        with(stateController.curStateCode) {
            when (this) {
                STATE_SELECT -> {
                    when (detectMode) {
                        MODE_NONE -> {
                            playerView.setGestureVerticalEnabled(true)
                            playerView.setGestureHorizontalEnabled(true)
                            playerView.setGestureZoomEnabled(true)
                            try {
                                playerView.rectSelectorDelegate?.leaveSelectMode()
                            } catch (e: Exception) {
                            }
                            findViewById<TextView>(R.id.track_prompt).text = FrameworksStringUtils.getInstance().getString(R.string.editor_doolyzoom_choose_mode_prompt)
                        }
                        else -> {
                            playerView.pause()
                            playerView.setGestureVerticalEnabled(false)
                            playerView.setGestureHorizontalEnabled(false)
                            playerView.setGestureZoomEnabled(prepareRect == null)
                            try {
                                if (detectMode == MODE_FREE) {
                                    playerView.rectSelectorDelegate?.enterSelectMode()
                                } else {
                                    playerView.rectSelectorDelegate?.leaveSelectMode()
                                }
                            } catch (e: Exception) {
                            }
                            val modePrompt =
                                    when (detectMode) {
                                        MODE_FACE -> FrameworksStringUtils.getInstance().getString(R.string.editor_doolyzoom_mode_face_prompt)
                                        MODE_PERSON -> FrameworksStringUtils.getInstance().getString(R.string.editor_doolyzoom_mode_human_prompt)
                                        else -> FrameworksStringUtils.getInstance().getString(R.string.editor_doolyzoom_mode_free_prompt)
                                    }

                            // Once a rectangle exists, the prompt is blanked because the confirm
                            // card takes its place.
                            findViewById<TextView>(R.id.track_prompt).text = prepareRect?.let {
                                ""
                            } ?: modePrompt
                        }
                    }

                    // Re-adjust is shown only after a mode is chosen and before any rectangle
                    // exists.
                    findViewById<Button>(R.id.re_adjust).setVisible(
                            prepareRect == null && detectMode != MODE_NONE)

                    findViewById<CardView>(R.id.track_prepare_layout).setVisible(
                            prepareRect != null)

                    // The seek bar is locked while a rectangle awaits confirmation, so the frame
                    // under the rectangle cannot change.
                    seekBar.isEnabled = prepareRect == null
                }
                else -> {
                    try {
                        playerView.rectSelectorDelegate?.leaveSelectMode()
                    } catch (e: Exception) {
                    }
                }
            }
        }
    }

    /**
     * Each icon's tag holds its mode constant, set in initView before the first call, so only the
     * icon matching detectMode is selected and MODE_NONE selects none. A missing tag would make
     * the Int cast throw.
     */
    fun updateSelectModeUI() {
        arrayOf<ImageView>(
                findViewById(R.id.iv_mode_free),
                findViewById(R.id.iv_mode_face),
                findViewById(R.id.iv_mode_person)
        ).forEach { iv ->
            iv.isSelected = (iv.tag as Int) == detectMode
        }
    }

    /**
     * Sets the labels, hides the debug panel, wires every button and the speed selector, then
     * attaches the player listeners and subscribes the work to the player observer.
     */
    fun initView() {
        playerView = findViewById(R.id.v_player) as VideoPlayerView
        //设置长按拖动的提示文字
        findViewById<TextView>(R.id.track_prompt).text = FrameworksStringUtils.getInstance().getString(R.string.editor_skeleton_long_press_track)
        findViewById<TextView>(R.id.tv_reverse).text = FrameworksStringUtils.getInstance().getString(R.string.editor_doolyzoom_reverse)
        findViewById<Button>(R.id.reselect).text = FrameworksStringUtils.getInstance().getString(R.string.editor_doolyzoom_re_select)
        findViewById<TextView>(R.id.v_loadingTip1).text = FrameworksStringUtils.getInstance().getString(R.string.time_shift_analysing_tip1)
        findViewById<TextView>(R.id.v_loadingTip2).text = FrameworksStringUtils.getInstance().getString(R.string.time_shift_analysing_tip2)
        findViewById<TextView>(R.id.mode_free).text = FrameworksStringUtils.getInstance().getString(R.string.editor_doolyzoom_mode_free)
        findViewById<TextView>(R.id.mode_face).text = FrameworksStringUtils.getInstance().getString(R.string.editor_doolyzoom_mode_face)
        findViewById<TextView>(R.id.mode_person).text = FrameworksStringUtils.getInstance().getString(R.string.editor_doolyzoom_mode_person)
        findViewById<Button>(R.id.stop_track).text = FrameworksStringUtils.getInstance().getString(R.string.editor_doolyzoom_stop_track)
        findViewById<Button>(R.id.adjust_graph).text = FrameworksStringUtils.getInstance().getString(R.string.editor_doolyzoom_adjust)
        findViewById<Button>(R.id.re_adjust).text = FrameworksStringUtils.getInstance().getString(R.string.editor_doolyzoom_adjust)
        findViewById<TextView>(R.id.speed_tv).text = FrameworksStringUtils.getInstance().getString(R.string.editor_doolyzoom_speed)

        findViewById<LinearLayout>(R.id.debug_layout).setVisible(false)

        findViewById<ImageView>(R.id.play_btn).setOnClickListener {
            if (playerView.isPlaying) {
                playerView.pause()
            } else {
                playerView.resume()
            }
        }
        /**
         * 跟踪完成点击事件
         */
        findViewById<Button>(R.id.stop_track).setOnClickListener {
            saveAndStop()
        }
        findViewById<ImageView>(R.id.track_prepare_confirm).setOnClickListener {
            if (stateController.curStateCode == STATE_SELECT && prepareRect != null) {
                stateController.switchToState(STATE_TRACKING)
            }
        }

        findViewById<ImageView>(R.id.track_prepare_cancel).setOnClickListener {
            prepareRect = null
        }
        // The items run from 1x to 32x. The second argument is 16 divided by the work's speed
        // factor, so a factor of 4 passes 4.
        findViewById<SpeedSelectorRecyclerView>(R.id.speed_selector).setData(arrayListOf(
                SpeedItem(1f), SpeedItem(2f), SpeedItem(4f), SpeedItem(6f), SpeedItem(8f), SpeedItem(16f), SpeedItem(32f)).toList(),
                16f / eWork.playP.speedFactor)
        findViewById<SpeedSelectorRecyclerView>(R.id.speed_selector).setHighLightSelectItem(true)
        // Rebuilds the live params' speed section over the current trim range (none at 1x), stores
        // the cache, then reapplies the params and replays.
        findViewById<SpeedSelectorRecyclerView>(R.id.speed_selector).cb = { speedItem ->
            val vp = playerView.getVideoParams()
            vp.speedSectionList.clear()
            if (speedItem != DEFAULT_SPEED) {
                vp.speedSectionList.add(SpeedSection().apply {
                    startTime = vp.trimStart
                    endTime = vp.trimEnd
                    speed = speedItem.value
                })
            }
            storeCache()
            playerView.setParams(vp, playerView.playVideoParams)
            playerView.play()
        }
        /**
         * 分享
         */
        findViewById<ImageView>(R.id.v_share).setOnClickListener {
            // Params are cloned before jumpToAnotherPage destroys the player's resources, so the
            // share call still has them.
            if (stateController.curStateCode == STATE_PREVIEWING) {
                val vp = playerView.getVideoParams().clone()

                jumpToAnotherPage()

                Editor.getInstance().dependency
                        .shareTimeShift(this, vp, null)
            }
        }

        // Checking the switch generates the reversed clip; unchecking it drops the reversed work
        // and re-enters previewing.
        findViewById<SwitchCompat>(R.id.switch_reverse).setOnClickListener {
            if (findViewById<SwitchCompat>(R.id.switch_reverse).isChecked) {
                startGenerateTurnBack()
            } else {
                reverseWork = null
                stateController.switchToState(STATE_PREVIEWING)
            }
        }
        /**
         * 项目生成
         */
        findViewById<ImageView>(R.id.v_project).setOnClickListener {
            // Two paths: a reversed work becomes a project from its file path with unedited save
            // data plus the current speed sections; otherwise the original work is saved with its
            // trim, records, BGM, ratio and view mode. The observer is registered before the
            // insert, so the emission that follows opens the editor. Loading is hidden right after
            // the insert call.
            if (stateController.curStateCode == STATE_PREVIEWING) {
                showLoading()
                if (reverseWork != null) {
                    ProjectRepository.liveData.observe(this@DollyZoomActivity, observer)
                    val playerSaveData = EditorParamUtils.createPlayerSaveDataWithoutAnyEdit(reverseWork)
                    playerSaveData.speedSectionList = playerView.getVideoParams().speedSectionList
                    playerSaveData.isMotionBlur = true
                    playerSaveData.screenRatio = intArrayOf(16, 9)
                    val paths = arrayListOf(reverseWork!!.getFilePath)
                    currentProjectData = ProjectDataCreator.createProjectDataFromPaths(paths, intArrayOf(16, 9), BgmData(), arrayListOf(playerSaveData))
                    ProjectRepository.insertToDb(currentProjectData!!)
                } else {
                    val saveWork = reverseWork ?: originWork
                    val params = playerView.getVideoParams()
                    val heightLightAssets = arrayListOf<ExtraInfoAsset?>(null)
                    val playerSaveDatas = mutableListOf<PlayerSaveData>()
                    val works = arrayListOf(saveWork)
                    val playerSaveData = PlayerSaveData().apply {
                        trimStart = params.trimStart
                        trimEnd = params.trimEnd
                        recordList = params.recordList
                        bgmOffset = params.bgmOffset
                        speedSectionList = params.speedSectionList
                        bgmUrl = params.bgmUrl
                        bgmWeight = params.bgmWeight
                        bgmDuration = params.bgmDuration
                        // Index 0 and index 1 of screenRatio form the saved ratio; playDefault set
                        // it to 16:9.
                        ratio = Ratio(params.screenRatio[0], params.screenRatio[1])
                        viewModeName = params.constraint?.name
                        stabType = 0
                        // The protect-offset flag comes from the record restored for the saved
                        // work.
                        isProtectOffsetOn = RecordUtils.resumeRecord(saveWork).isProtectOffsetOn
                        isMotionBlur = true
                    }
                    playerSaveDatas.add(playerSaveData)
                    ProjectRepository.liveData.observe(this@DollyZoomActivity, observer)
                    val screenRatio = Ratio(16, 9).toArray()
                    val bgmData = BgmData().apply {
                        bgmUrl = params.bgmUrl
                        bgmWeight = params.bgmWeight
                        bgmDuration = params.bgmDuration
                    }

                    currentProjectData = ProjectDataCreator.createProjectDataFromWork(works, playerSaveDatas, heightLightAssets, null, screenRatio, bgmData)
                    ProjectRepository.insertToDb(currentProjectData!!)
                }
                hideLoading()
            }
        }
        // Returns to select and reapplies the current params, which restarts playback for a new
        // selection.
        findViewById<Button>(R.id.reselect).setOnClickListener {
            stateController.switchToState(STATE_SELECT)
            playerView.setParams(playerView.videoParams, playerView.playVideoParams)
            playerView.play()
        }

        /**
         * 重新手动调整
         */
        findViewById<Button>(R.id.re_adjust).setOnClickListener {
            // Clearing the mode makes the delegate re-enable all gestures and leave the selector.
            detectMode = MODE_NONE
        }

        /**
         * 直接退出
         */
        findViewById<ImageView>(R.id.v_back).setOnClickListener {
            backPress()
        }

        /**
         * 模式控制
         */
        findViewById<ImageView>(R.id.iv_mode_free).tag = MODE_FREE
        findViewById<ImageView>(R.id.iv_mode_face).tag = MODE_FACE
        findViewById<ImageView>(R.id.iv_mode_person).tag = MODE_PERSON

        arrayOf<ImageView>(
                findViewById(R.id.iv_mode_free),
                findViewById(R.id.iv_mode_face),
                findViewById(R.id.iv_mode_person)
        ).forEach {
            it.setOnClickListener {
                val tag = it.tag as Int
                // Tapping the active mode turns it off, while any other icon switches to that
                // mode. From FACE, tapping face gives NONE and tapping person gives PERSON.
                detectMode = if (tag == detectMode) MODE_NONE else tag
            }
        }

        updateSelectModeUI()

        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only user drags seek. Progress 0 to 100 maps onto the media trim range: with a
                // media trim start of 2000 and a duration of 10000, progress 30 seeks to 5000.
                if (fromUser) {
                    playerView.pause()
                    val vp = playerView.getVideoParams()
                    val currentTime = getCurrentPlayDurationMedia(vp)
                    val mediaTrimStart = playerView.convertSrcTimeToMediaTime(playerView.getVideoParams().trimStart)
                    playerView.seekTo((mediaTrimStart + (progress / 100f) * currentTime).toLong())
                }
            }

            override fun onStartTrackingTouch(bar: SeekBar?) {

            }

            override fun onStopTrackingTouch(bar: SeekBar?) {

            }
        })

        playerView.setBasePlayerViewListener(DollyZoomPlayerListener(playerView, this))
        playerView.setGestureListener(object : IGestureListener {
            override fun onTap(e: MotionEvent?): Boolean {
                return true
            }

            // Acts only in select. The touch point is normalised by the view size, so x 540 on a
            // 1080-wide view gives 0.5. NONE and FREE both map to FREECHOICE.
            override fun onLongPress(e: MotionEvent) {
                if (stateController.curStateCode == STATE_SELECT) {
                    sLogger.i("long press x = ${e.x} y = ${e.y}")
                    val width = playerView.width.toFloat()
                    val height = playerView.height.toFloat()
                    val screenX = e.x / width
                    val screenY = e.y / height
                    sLogger.i("screenX = $screenX screenY = $screenY")
                    initDollyZoom(
                            when (detectMode) {
                                MODE_PERSON -> DollyMode.PERSON
                                MODE_FACE -> DollyMode.FACE
                                else -> DollyMode.FREECHOICE
                            },
                            screenX.toDouble(), screenY.toDouble()
                    )
                }
            }
        })
        playerView.setTrackImageListener(TrackImageListener(RecordPointFunction(this), this))
        playerView.setLifecycle(lifecycle)
        playerView.setVideoPlayerViewListener(PlayerViewListener(this))
        playerView.keepScreenOn = true
        (eWork.timeHelper()
                .setTimeConverter(playerView))
        playerObserver.subscribeWork(eWork, playerView)
    }

    override fun onStartSelect() {

    }

    /**
     * A finished rectangle is stored as left, top, right, bottom, and tracking is initialised in
     * free mode at the screen centre (0.5, 0.5). A null result clears the rectangle.
     */
    override fun onSelectFinish(rectF: RectF?) {
        if (rectF != null) {
            prepareRect = floatArrayOf(rectF.left, rectF.top, rectF.right, rectF.bottom)
            initDollyZoom(DollyMode.FREECHOICE, 0.5, 0.5)
        } else {
            prepareRect = null
        }
    }

    private fun stopDollyZoom() {
        playerView.stopDollyZoom()
    }

    /**
     * Does nothing without trackConstraint. Otherwise it starts the section at the current frame
     * and creates an empty viewfinder record with the work's ratio, which must be non-null, and
     * the constraint name. The track ratio comes from the current mode and the rectangle.
     */
    fun startDollyZoom(rect: FloatArray) {
        trackConstraint?.let {
            trackSection = Section(playerView.currentFrameTime, playerView.currentFrameTime)
            currentRecord = Record(Record.Type.VIEWFINDER,
                    eWork.ratio!!.toArray(),
                    it.name, mutableListOf<StatePoint>(),
                    null).apply { isNeedConvert = false }
            playerView.startDollyZoom(getTrackRatio(rect, detectMode), rect,
                    DollyZoomRectCallback(this, rect))
        }
    }

    /**
     * Turns the normalised rectangle into a pixel height-to-width ratio. A rectangle 0.1 wide and
     * 0.3 tall on a 1920x1080 view gives 324 / 192 = 1.6875. A zero width gives infinity, or NaN
     * when the height is also zero.
     */
    private fun computeRatio(rect: FloatArray): Float {
        val left = rect[0]
        val top = rect[1]
        val right = rect[2]
        val bottom = rect[3]
        val w = abs(right - left)
        val h = abs(bottom - top)
        val ph = playerView.height * h
        val pw = playerView.width * w
        return ph / pw
    }

    /**
     * Face gives 0.15 and person 0.5. Free mode uses the aspect ratio: above 1 gives 0.39, 0.65 to
     * 1 gives 0.28, 0.5 up to 0.65 gives 0.35, and anything lower (including NaN) gives 0.37. For
     * example, 1.6875 gives 0.39 and 0.6 gives 0.35.
     */
    private fun getTrackRatio(rect: FloatArray, mode: Int): Float {
        return when (mode) {
            MODE_FACE -> 0.15f
            MODE_PERSON -> 0.5f
            MODE_FREE -> {
                val ratio = computeRatio(rect)
                when {
                    ratio > 1f -> 0.39f
                    ratio.toDouble() >= 0.65 -> 0.28f
                    ratio.toDouble() >= 0.50 -> 0.35f
                    else -> 0.37f
                }
            }
            else -> 0.15f
        }
    }

    /**
     * Tears down any earlier init, then fills a new info object: the model paths need at least
     * seven entries (indices 0 to 6), FOV limits are 15° to 150° in radians, and the current FOV
     * comes from the camera transform (!! throws if there is none). It also sets a 1440x800
     * offscreen size, the mode ordinal, init.jpg in the work's folder as the first frame path, and
     * the touch point.
     */
    private fun initDollyZoom(mode: DollyMode, screenX: Double, screenY: Double) {
        if (dollyZoomInfo != null) {
            playerView.deInitDollyZoom()
        }

        ModelLoader.loadDollyZoomModel().let { paths ->
            dollyZoomInfo = DollyZoomInfo()
            dollyZoomInfo!!.also {
                it.minFov = Math.toRadians(15.0).toFloat()
                it.maxFov = Math.toRadians(150.0).toFloat()
                it.currentFov = playerView.cameraTransform?.fov!!
                it.offscreenWidth = 1440
                it.offscreenHeight = 800
                it.bigBoomNamesPath = paths[1]
                it.templateMnnPath = paths[5]
                it.templateNeckMnnPath = paths[6]
                it.roiMnnPath = paths[2]
                it.headMnnPath = paths[3]
                it.detectMnnPath = paths[4]
                it.mnasnetMnnPath = paths[0]
                it.mode = mode.ordinal
                it.firstFramePath = "${EditorPathUtils.getDollyZoomFolder(originWork)}init.jpg"
                it.screenX = screenX
                it.screenY = screenY

                playerView.initDollyZoom(it, DollyZoomInitCallback(this, it))
            }
        }
    }

    /**
     * A rectangle is pushed into the selector delegate, and null clears it; either call is skipped
     * when there is no delegate.
     */
    fun updateSelectRect(rect: FloatArray?) {
        if (rect != null) {
            playerView.rectSelectorDelegate?.setRectValue(rect)
        } else {
            playerView.rectSelectorDelegate?.clear()
        }
    }

    /**
     * Asks before leaving: the primary button finishes the activity and the secondary button only
     * dismisses the dialog. The system back key is routed here as well.
     */
    private fun backPress() {
        val dialog = ConfirmDialog()
        dialog.setTitle(R.string.time_shift_exit_title)
                .setBtnPrimaryText(R.string.confirm)
                .setButtonSecondary(R.string.cancel)
                .setConfirmDialogButtonClickListener(object : IConfirmDialog.ConfirmDialogButtonClickListener {
                    override fun onBtnSecondaryClicked() {

                    }

                    override fun onBtnPrimaryClicked() {
                        finish()
                    }
                })
        dialog.show(supportFragmentManager, "tag_exit_dialog")
    }

    override fun onBackPressed() {
        backPress()
    }

    /**
     * Converts both trim ends to media time through the player, then subtracts them.
     */
    fun getCurrentPlayDurationMedia(vp: IVideoParams): Long {
        val mediaTrimEnd = playerView.convertSrcTimeToMediaTime(vp.trimEnd)
        val mediaTrimStart = playerView.convertSrcTimeToMediaTime(vp.trimStart)
        return mediaTrimEnd - mediaTrimStart
    }

    /**
     * Returns early without params. Progress is (position − media trim start) / duration × 100, so
     * position 7000, start 2000 and duration 10000 give 50. A zero duration yields a non-finite
     * float, which toInt clamps. During tracking it also shows the elapsed tracking time.
     */
    fun updateUIProgress(position: Long) {
        val vp = playerView.videoParams
        if (vp == null) {
            return
        }
        val playDurationMedia = getCurrentPlayDurationMedia(vp)
        val mediaTrimStart = playerView.convertSrcTimeToMediaTime(vp.trimStart)
        val currentTime = position - mediaTrimStart
        seekBar.progress = (currentTime.toFloat() / playDurationMedia.toFloat() * 100).toInt()
        findViewById<TextView>(R.id.v_currentTime).text = PlayerProgressBar.formatTime(currentTime)
        if (stateController.curStateCode == STATE_TRACKING) {
            trackSection?.let {
                findViewById<TextView>(R.id.track_duration).text = PlayerProgressBar.formatTime(playerView.currentFrameTime - it.start)
            }
        }
    }

    fun toast(type: InstaToast.Type, str: String, errorCode: Int) {
        showToast(InstaToast().setType(type).setInfoText(str).setErrorCode(errorCode))
    }

    fun saveData() {}

    companion object {
        const val BIT_RATE = 52428800
        const val FPS = 15

        /**
         * MODE_NONE means no mode is chosen; the other three also serve as the icon tags that
         * updateSelectModeUI compares.
         */
        const val MODE_NONE = 0;//流程初始状态
        const val MODE_FREE = 1;//自由选择流程开始
        const val MODE_FACE = 2;//人脸追踪流程开始
        const val MODE_PERSON = 3;//人体追踪流程开始

        const val STATE_SELECT = 1// 选择状态
        const val STATE_TRACKING = 2// 跟踪状态
        const val STATE_GENERATING = 3// 生成状态
        const val STATE_PREVIEWING = 4// 预览态

        const val TASK_GROUP = "SKELETON_TASKS"

        val sLogger: Logger = Logger.getLogger("DollyZoomActivity")

        /**
         * Compared with != against the selected item, which uses SpeedItem's equals; a match means
         * no speed section is added.
         */
        val DEFAULT_SPEED = SpeedItem(1f)

        /**
         * Puts the work's serializedKey under the same extra key that onCreateByFrameworks reads
         * back.
         */
        fun launch(context: Context, work: IWork) {
            Intent().apply {
                setClass(context, DollyZoomActivity::class.java)
                putExtra("key_work_serialized_key", work.serializedKey)
            }.also {
                context.startActivity(it)
            }
        }

    }


}
