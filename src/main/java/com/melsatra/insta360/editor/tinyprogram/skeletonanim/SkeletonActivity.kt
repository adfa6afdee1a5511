/*
 * Lets the user mark tracked segments of a work, stores them on an editable copy of that work, and
 * builds a preview video from the skeleton frames of those segments. onCreateByFrameworks wraps
 * the work from the intent in an EditableWork, builds the views, loads the saved segment list
 * (dropping any segment whose result file is missing), builds a four-state UI controller and plays
 * the source with its music and sound turned off. Starting in the track-finished state, the
 * generate button checks the state and the frame count, then hands off to a background action. The
 * segment list and the controller's current state are shared by the list adapter, the seek bar,
 * the progress display and the resume logic.
 */
package com.melsatra.insta360.editor.tinyprogram.skeletonanim

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melsatra.arvbmg.skeletondetect.SkeletonDetect
import com.melsatra.arvbmg.skeletondetect.SkeletonDetectInfo
import com.melsatra.arvbmg.skeletondetect.SkeletonFrameResult
import com.melsatra.arvbmg.skeletondetect.SkeletonVideoResult
import com.melsatra.graphicpath.render.engine.Transform
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.ThumbPathParams
import com.melsatra.insta360.editor.abseditor.EditableWork
import com.melsatra.insta360.editor.abseditor.Ratio
import com.melsatra.insta360.editor.abseditor.data.MemoryResourceEditor
import com.melsatra.insta360.editor.abseditor.explode.SkeletonResult
import com.melsatra.insta360.editor.dagtask.scheduler.DagTaskScheduler
import com.melsatra.insta360.editor.dagtask.task.DagTask
import com.melsatra.insta360.editor.model.ProjectRepository
import com.melsatra.insta360.editor.model.data.BgmData
import com.melsatra.insta360.editor.model.data.ProjectData
import com.melsatra.insta360.editor.single.player.observers.VideoPlayerObserver
import com.melsatra.insta360.editor.single.utils.EditorPathUtils
import com.melsatra.insta360.editor.single.utils.ParamsCreator
import com.melsatra.insta360.editor.single.utils.ViewModeUtils
import com.melsatra.insta360.editor.single.view.bgm.MusicConfig
import com.melsatra.insta360.editor.state.UIState
import com.melsatra.insta360.editor.state.UIStateController
import com.melsatra.insta360.editor.thumb.AppThumbPathGenerator
import com.melsatra.insta360.editor.utils.kotlind.function.ui.setVisible
import com.melsatra.insta360.editor.widget.CircularProgressBar
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
import com.melsatra.insta360.frameworks.export.ExportManager
import com.melsatra.insta360.frameworks.export.glide.SimpleGlideExportable
import com.melsatra.insta360.frameworks.export.task.single.FrameToVideoTask
import com.melsatra.insta360.frameworks.export.task.single.params.image.IExportImageParams
import com.melsatra.insta360.frameworks.export.task.single.params.image.SimpleExportImageParams
import com.melsatra.insta360.frameworks.export.task.single.params.video.SimpleExportVideoParams
import com.melsatra.insta360.frameworks.log.Logger
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilterOriginal
import com.melsatra.insta360.frameworks.model.work.WorkManager
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams
import com.melsatra.insta360.frameworks.ui.player.video.SimplePlayVideoParams
import com.melsatra.insta360.frameworks.ui.player.video.VideoPlayerView
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog
import com.melsatra.insta360.frameworks.ui.view.dialog.IConfirmDialog
import com.melsatra.insta360.frameworks.ui.view.progressbar.PlayerProgressBar
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast
import com.bumptech.glide.Glide
import java.io.File
import kotlin.concurrent.thread

/**
 * Registered as a DagTask lifecycle listener; onDestroyByFrameworks cancels every task in
 * TASK_GROUP and stops any running preview export.
 */
class SkeletonActivity : FrameworksActivity(), DagTask.ITaskLifeCycleListener {
    /**
     * Only jumpToAnotherPage sets this, and nothing in this class clears it, so every later
     * onResume in the previewing state replays previewWork.
     */
    private var manualJumpOut: Boolean = false
    /**
     * Subscribed to eWork and playerView at the end of initView.
     */
    private val playerObserver: VideoPlayerObserver = VideoPlayerObserver()
    /**
     * Removed from ProjectRepository.liveData in onDestroyByFrameworks.
     */
    val observer: androidx.lifecycle.Observer<List<ProjectData>> = CurrentProjectObserver(this)
    lateinit var playerView: VideoPlayerView
    var limitPosition: Long = 0
    /**
     * Assigned only after initView returns, so any code that reads curStateCode must run after
     * onCreateByFrameworks has finished.
     */
    lateinit var stateController: UIStateController<UIState>
    /**
     * Its progress is a percentage of the current work's duration (0 to 100); see updateUIProgress
     * and the listener set in initView.
     */
    val seekBar: SeekBar by lazy { findViewById(R.id.v_progressBar) }

    /**
     * Replaced on every play call, and the adapter builds thumbnails from whichever params were
     * set last.
     */
    lateinit var videoParams: IVideoParams
    var currentProjectData: ProjectData? = null
    /**
     * If set, its export is stopped through ExportManager when the activity is destroyed.
     */
    var preViewTask: FrameToVideoTask? = null

    /**
     * When false, updateKeepScreenOn keeps the screen on whether or not the video is playing.
     */
    var algorithmFinished: Boolean = false
    /**
     * One of the mode view tags: 0 static, 1 forward, -1 backward. getExportParams reverses the
     * frame order for -1.
     */
    var selectMode: Int = 0

    companion object {
        val sLogger: Logger = Logger.getLogger("SkeletonActivity")
        /**
         * Passes only the work's serialized key. onCreateByFrameworks reads it back under the same
         * extra name and rebuilds the work through WorkManager.
         */
        fun launch(context: Context, work: IWork) {
            val intent = Intent()
            intent.setClass(context, SkeletonActivity::class.java)
            intent.putExtra("key_work_serialized_key", work.getSerializedKey())
            context.startActivity(intent)
        }

        /**
         * These codes select the state objects built in onCreateByFrameworks, and
         * STATE_TRACK_FINISH is the initial state.
         */
        const val STATE_TRACKING = 2
        const val STATE_TRACK_FINISH = 3
        const val STATE_GENERATING = 4
        const val STATE_PREVIEWING = 5
        const val TASK_GROUP = "SKELETON_TASKS"
        /**
         * Used by getExportParams. BIT_RATE works out to 50 × 1048576 = 52,428,800.
         */
        const val FPS = 15
        const val BIT_RATE = 50 * 1024 * 1024
    }

    /**
     * Loads each segment's track result file with one detector and joins the frames in segment
     * order. For example, segments with 100 and 80 frames give a 180-frame result, with the first
     * segment's frames first. The detect mode field is fixed, and the shift comes from the
     * caller's mode.
     */
    fun analyzeTrack(skeletonSegs: List<SkeletonSeg>, mode: Int): SkeletonVideoResult {
        val skeletonDetect = SkeletonDetect()
        val info = SkeletonDetectInfo()
        info.mode = 4
        info.shift = mode
        skeletonDetect.setDetectMode(info)
        // Each call loads a list holding just one file, so the results stay in the same order as
        // skeletonSegs.
        val results = skeletonSegs.map { skeletonDetect.loadSkeletonJsonList(arrayListOf(it.trackResultFile)) }
        val frames = arrayListOf<SkeletonFrameResult>()
        for (it in results) {
            frames.addAll(it.frames)
        }
        return SkeletonVideoResult().apply {
            this.frames = frames.toTypedArray()
        }
    }

    lateinit var eWork: EditableWork
    var curTrackSeg: SkeletonSeg? = null

    lateinit var skeletonAnimResult: SkeletonResult

    /**
     * Writes the current result onto the work's AI module. saveAndStop performs the same
     * assignment.
     */
    fun saveData() {
        eWork.aiModule.skeletonAnimResult = skeletonAnimResult
    }

    private fun startGeneratePreview() {
        // Only the state check and the empty-list check run under the activity's monitor. The
        // filtering and the thread start below run outside it.
        synchronized(this) {
            // 只有tracking finished才允许生成预览
            if (stateController.curStateCode != STATE_TRACK_FINISH) return
            if (skeletonAnimResult.segList.isEmpty()) return
        }
        val progressBar = findViewById<CircularProgressBar>(R.id.v_detectProgress)
        progressBar.progress = 0
        // Segments whose result file no longer exists are logged and left out of the preview, but
        // they stay in segList.
        val segs = skeletonAnimResult.segList.filter { it.isFileUsable() }
        if (segs.size < skeletonAnimResult.segList.size) {
            sLogger.fe("some segments not valid")
        }
        // Sums frameCount across the usable segments. For example, 300 + 250 = 550 passes the
        // check below, while 300 + 150 = 450 shows the not-enough-frames toast and returns.
        val frameCount = segs.sumOf { it.frameCount.toInt() }
        sLogger.fi("[startGeneratePreview] frameCount=${frameCount}")
        if (segs.isEmpty() || frameCount < 500) {
            showToast(FrameworksStringUtils.getInstance().getString(R.string.editor_preview_frame_count_not_enough))
            return
        }
        // GeneratePreviewAction is passed as the thread's block, so it runs off the main thread.
        thread(block = GeneratePreviewAction(this))
    }

    /**
     * The file name depends only on the params' identicalKey, so params with the same key always
     * map to the same preview path inside the work's skeleton folder.
     */
    fun genPreviewVideoPath(p: IVideoParams): String {
        return EditorPathUtils.getSkeletonFolder(eWork!!) + "preview_${p.identicalKey}.mp4";
    }

    /**
     * Builds a 1920x1080 export at FPS and BIT_RATE with watermark off. The frame timestamps come
     * from ret in order, and mode -1 reverses them, so [0, 66, 133] becomes [133, 66, 0]. If
     * ret.frames is null, the timestamp list is null as well.
     */
    fun getExportParams(ret: SkeletonVideoResult, path: String, mode: Int): SimpleExportVideoParams {
        val p = SimpleExportVideoParams()
        p.width = 1920
        p.height = 1080
        p.setApplyWatermark(false)
        p.setRenderModelType(1)
        p.setPath(path)
        p.setFps(FPS)
        p.setBitrate(BIT_RATE)
        val timestamps = ret.frames?.map { it.timestamp }
        p.frameTimestampList = if (mode == -1) timestamps?.reversed() else timestamps
        return p
    }

    fun jumpToAnotherPage() {
        sLogger.fi("[jumpToAnotherPage]")
        // The flag must be set before release so that onResume knows to restart playback after the
        // player's resources are destroyed.
        manualJumpOut = true
        release()
    }

    fun release() {
        playerView?.destroyResources()
    }

    /**
     * Only the previewing state restarts playback on resume, and only after jumpToAnotherPage.
     * previewWork must be non-null then.
     */
    override fun onResume() {
        super.onResume()
        if (manualJumpOut) {
            when (stateController.curStateCode) {
                STATE_PREVIEWING -> {
                    play(previewWork!!, true)
                }
            }
        }
    }

    /**
     * Reads the end time from the player's current frame before smart tracking is stopped, then
     * stores the result and returns to the track-finished state.
     */
    fun saveAndStop() {
        sLogger.fi("[saveAndStop]")
        curTrackSeg?.trackEndTime = playerView.currentFrameTime
        eWork.aiModule.skeletonAnimResult = skeletonAnimResult
        playerView.stopSmartTrack()
        stateController.switchToState(STATE_TRACK_FINISH)
    }

    /**
     * Drops the current segment reference without writing an end time, so updateUIProgress stops
     * updating the stop button's timer.
     */
    fun cancelAndStop() {
        showToast(FrameworksStringUtils.getInstance().getString(R.string.editor_cannot_track_target))
        this.curTrackSeg = null
        playerView.stopSmartTrack()
        stateController.switchToState(STATE_TRACK_FINISH)
    }

    /**
     * Requires eWork to be assigned, because it sets the time converter and subscribes
     * playerObserver with it.
     */
    fun initView() {

        playerView = findViewById(R.id.v_player)

        findViewById<TextView>(R.id.v_loadingTip1).text = FrameworksStringUtils.getInstance().getString(R.string.time_shift_analysing_tip1)
        findViewById<TextView>(R.id.v_loadingTip2).text = FrameworksStringUtils.getInstance().getString(R.string.time_shift_analysing_tip2)
        findViewById<TextView>(R.id.track_prompt).text = FrameworksStringUtils.getInstance().getString(R.string.editor_skeleton_long_press_track)
        findViewById<Button>(R.id.back_preview).text = FrameworksStringUtils.getInstance().getString(R.string.editor_button_back)
        findViewById<Button>(R.id.generate_preview).text = FrameworksStringUtils.getInstance().getString(R.string.editor_skeleton_generate_preview)
        findViewById<TextView>(R.id.mode_back).text = FrameworksStringUtils.getInstance().getString(R.string.editor_skeleton_backward)
        findViewById<TextView>(R.id.mode_static).text = FrameworksStringUtils.getInstance().getString(R.string.editor_skeleton_static)
        findViewById<TextView>(R.id.mode_forward).text = FrameworksStringUtils.getInstance().getString(R.string.editor_skeleton_forward)

        findViewById<Button>(R.id.stop_track).setOnClickListener {
            saveAndStop()
        }
        findViewById<ImageView>(R.id.v_share).setOnClickListener(SkeletonShareClickListener(this@SkeletonActivity))
        findViewById<ImageView>(R.id.v_project).setOnClickListener(ProjectClickListener(this@SkeletonActivity))

        findViewById<Button>(R.id.generate_preview).setOnClickListener {
            startGeneratePreview()
        }

        findViewById<Button>(R.id.back_preview).setOnClickListener {
            stateController.switchToState(STATE_TRACK_FINISH)
        }

        findViewById<ImageView>(R.id.v_back).setOnClickListener { backPress() }

        playerView .setTrackImageListener(TrackImageListener(this))

        // The tags carry the mode values that the click handler below copies into selectMode.
        findViewById<TextView>(R.id.mode_static).tag = 0
        findViewById<TextView>(R.id.mode_forward).tag = 1
        findViewById<TextView>(R.id.mode_back).tag = -1
        // Highlights the single mode view whose tag equals selectMode and greys out the other two.
        val updateSelectModeUI = {
            arrayOf(findViewById<TextView>(R.id.mode_static),
                findViewById<TextView>(R.id.mode_forward),
                findViewById<TextView>(R.id.mode_back)).forEach {
                if (it.tag as Int == selectMode) {
                    it.setTextColor(Color.BLACK)
                    it.background = getDrawable(R.drawable.bg_white_radius_14)
                } else {
                    it.setTextColor(Color.GRAY)
                    it.background = null
                }
            }
        }
        arrayOf(findViewById<TextView>(R.id.mode_static),
            findViewById<TextView>(R.id.mode_forward),
            findViewById<TextView>(R.id.mode_back)).forEach {
            it.setOnClickListener { v ->
                selectMode = v.tag as Int
                updateSelectModeUI()
            }
        }
        // Applies the initial highlight, which is static since selectMode starts at 0.
        updateSelectModeUI()


        // Maps the 0 to 100 progress onto the duration of the work being shown: previewWork while
        // previewing, eWork otherwise. For example, progress 25 on an 8000 ms work seeks to 2000
        // ms.
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Skips changes that did not come from the user, such as updateUIProgress setting
                // the progress, so these never trigger a seek.
                if (!fromUser) {
                    return
                }
                if (stateController.curStateCode == STATE_PREVIEWING) {
                    if (previewWork!!.durationInMs > 0) {
                        playerView.seekTo((progress / 100f * previewWork!!.durationInMs).toLong())
                    }
                } else {
                    // The duration guard means a zero-length work never causes a seek.
                    if (eWork!!.durationInMs > 0) {
                        playerView.seekTo((progress / 100f * eWork!!.durationInMs).toLong())
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })

        playerView.setBasePlayerViewListener(SkeletonBasePlayerListener(playerView!!, this@SkeletonActivity))
        playerView.setGestureListener(SkeletonGestureListener(this@SkeletonActivity))
        // Casts the view's context to FrameworksActivity, so the player must be inflated in an
        // activity of that type.
        playerView .setLifecycle((playerView.context as FrameworksActivity).lifecycle)
        playerView.setVideoPlayerViewListener(SkeletonVideoPlayerListener(this@SkeletonActivity))
        playerView.keepScreenOn = true
        // Lets the work's time helper convert times through the player view.
        eWork.timeHelper().setTimeConverter(playerView)
        playerObserver.subscribeWork(eWork!!, playerView!!)

        findViewById<RecyclerView>(R.id.target_list).layoutManager = LinearLayoutManager(this@SkeletonActivity, LinearLayoutManager.HORIZONTAL, false)
        // Assigned here, and getItemCount reads skeletonAnimResult, which is assigned only after
        // initView returns.
        adapter = SkeletonAdapter()
        findViewById<RecyclerView>(R.id.target_list).adapter = adapter
    }

    /**
     * Asks for confirmation before leaving. Only the primary button finishes the activity, and the
     * secondary one just closes the dialog.
     */
    fun backPress() {
        val dialog = ConfirmDialog()
        dialog.setTitle(R.string.time_shift_exit_title)
                .setBtnPrimaryText(R.string.confirm)
                .setButtonSecondary(R.string.cancel)
                .setConfirmDialogButtonClickListener(object : IConfirmDialog.ConfirmDialogButtonClickListener {
                    override fun onBtnPrimaryClicked() {

                        this@SkeletonActivity.finish()
                    }

                    override fun onBtnSecondaryClicked() {
                    }
                })
        dialog.show(supportFragmentManager, "tag_exit_dialog")
    }

    /**
     * The system back action goes through the same confirmation dialog.
     */
    override fun onBackPressed() {
        backPress()
    }

    /**
     * Converts the position to a percentage of the current work's duration. For example, 3000 ms
     * of 12000 ms gives 25. While tracking a segment, the stop button shows the time elapsed since
     * that segment's trackStartTime.
     */
    fun updateUIProgress(position: Long) {
        val work: IWork = if (stateController.curStateCode == STATE_PREVIEWING) previewWork!! else eWork
        seekBar.progress = (position / work.durationInMs.toFloat() * 100).toInt()
        val tvProgress = findViewById<TextView>(R.id.v_currentTime)
        tvProgress.text = PlayerProgressBar.formatTime(position)
        if (stateController.curStateCode == STATE_TRACKING && curTrackSeg != null) {
            val button = findViewById<Button>(R.id.stop_track)
            button.text = "${PlayerProgressBar.formatTime(playerView.currentFrameTime - curTrackSeg!!.trackStartTime)}/${FrameworksStringUtils.getInstance().getString(R.string.editor_stop_track)}"
        }
    }

    fun toast(type: InstaToast.Type, str: String, errorCode: Int) {
        showToast(
                InstaToast()
                        .setType(type)
                        .setInfoText(str)
                        .setErrorCode(errorCode)
        )
    }

    /**
     * Before the algorithm finishes, the screen always stays on; after that it follows whether the
     * player is playing.
     */
    fun updateKeepScreenOn() {
        playerView.keepScreenOn = if (algorithmFinished) playerView.isPlaying else true
    }

    /**
     * Equality and hashing use only the three constructor values, so trackEndTime and frameCount
     * never affect equals or hashCode.
     */
    data class SkeletonSeg(
        val trackStartTime: Long,
        val transform: Transform,
        val trackResultFile: String,
    ) {
        /**
         * Starts equal to trackStartTime, so duration() is 0 until an end time is written.
         */
        var trackEndTime: Long = trackStartTime
        var frameCount: Long = 0
        fun duration() = trackEndTime - trackStartTime
        fun deleteCache() {
            File(trackResultFile).delete()
        }
        /**
         * Checks only that the file exists, not what it contains.
         */
        fun isFileUsable() = File(trackResultFile).exists()
        /**
         * Leaves out the result file path and the end time.
         */
        override fun toString(): String {
            return "SkeletonSeg(trackStartTime=$trackStartTime, transform=$transform)"
        }
    }

    lateinit var adapter: SkeletonAdapter
    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView = itemView.findViewById<ImageView>(R.id.target_thumb)
        val deleteBtn = itemView.findViewById<ImageView>(R.id.delete_btn)
        val text = itemView.findViewById<TextView>(R.id.text)
    }

    /**
     * Reads segList directly, so any code that changes the list must notify this adapter for the
     * rows to update.
     */
    inner class SkeletonAdapter : RecyclerView.Adapter<Holder>() {
        val activity: SkeletonActivity get() = this@SkeletonActivity

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            return Holder(
                LayoutInflater.from(this@SkeletonActivity).inflate(R.layout.item_skeleton_target, null)
            )
        }

        override fun getItemCount(): Int {
            return skeletonAnimResult.segList.size
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val seg = skeletonAnimResult.segList[position]
            // Requests a 256x256 thumbnail at the segment's start time using its transform. The
            // cache path is derived from the work, these params and the current videoParams.
            val exportParams = SimpleExportImageParams().apply {
                height = 256; width = 256
                useTransform = true
                transform = seg.transform
                setApplyWatermark(false)
                exportTimestamp = seg.trackStartTime
                renderModelType = 1
                val si = ThumbPathParams(eWork, 90, 0, 256, 256, videoParams, this as IExportImageParams)
                path = AppThumbPathGenerator.generateExplodeThumbPath(si)
            }
            // In the previewing state, play can have been called with previewWork (see onResume),
            // so videoParams would no longer describe the source. The thumbnail is not reloaded
            // then.
            if (stateController.curStateCode != STATE_PREVIEWING)
                Glide
                    .with(this@SkeletonActivity)
                    .load(SimpleGlideExportable(videoParams, exportParams))
                    .into(holder.imageView)
            // Segments can be deleted only in the track-finished state.
            holder.deleteBtn.setVisible(stateController.curStateCode == STATE_TRACK_FINISH)
            holder.deleteBtn.setOnClickListener(SkeletonSegDeleteClickListener(this, seg))
            // Tracking shows only the start time, while finished and previewing show start-end. In
            // the generating state the label is left as it was, so a reused holder keeps its old
            // text.
            when (stateController.curStateCode) {
                STATE_TRACKING -> holder.text.text = PlayerProgressBar.formatTime(seg.trackStartTime)
                STATE_TRACK_FINISH, STATE_PREVIEWING -> holder.text.text =
                    PlayerProgressBar.formatTime(seg.trackStartTime) + "-" + PlayerProgressBar.formatTime(seg.trackEndTime)
            }
        }
    }

    /**
     * Returns null when MusicConfig has no template under that name. Otherwise it returns data
     * with zero offset, full weight and the template's file and duration.
     */
    fun getBgm(): BgmData? {
        val template = MusicConfig.getInstance().getByName("Groove Like U")
        var bgmData = if (template != null) {
            BgmData()
        } else null
        template?.let {
            bgmData!!.bgmUrl = it.tempFile
            bgmData.bgmOffset = 0
            bgmData.bgmWeight = 1f
            bgmData.bgmDuration = it.duration.toLong()
            bgmData
        }
        return bgmData
    }

    /**
     * Does nothing when getBgm returns null, so the preview is then played without music.
     */
    private fun addMusic(p: IVideoParams) {
        val bgm = getBgm()
        if (bgm != null) {
            p.setBgmOffset(0)
            p.setBgmUrl(bgm.bgmUrl)
            p.setBgmWeight(1f)
            p.setBgmDuration(bgm.bgmDuration)
        }
    }

    /**
     * Builds 16:9 video params with the original style filter, no beauty filter and stabilization
     * type 0, then plays the work without auto-play or looping.
     */
    fun play(work: IWork, isPreview: Boolean) {
        videoParams = ParamsCreator.createVideoParams(work)
        val ratio = Ratio(16, 9)

        videoParams.styleFilter = StyleFilterOriginal.getInstance()
        videoParams.setBeautyFilterLevel(0)
        videoParams.screenRatio = ratio.toArray()
        videoParams.constraint = ViewModeUtils.getConstraint(work, ratio.toArray(), "Super")
        videoParams.stabType = 0
        val playParams = SimplePlayVideoParams().apply {
            isGestureEnabled = true
            isGestureHorizontalEnabled = true
            isGestureVerticalEnabled = true
            isApplyPivotPoint = true
            isAutoPlayAfterPrepared = false
            isLooping = false
            setApplyWatermark(false)
            setApplyGridMask(true)
            setApplyDashboard(false)
            // For a preview this value is overwritten by the render model set in the branch below.
            renderModelType = if (work.hasOffset()) 1 else 3
            setApplyGridMask(false)
        }
        // A preview gets background music; the source work plays with its music URL cleared and
        // its source volume set to 0.
        if (isPreview) {
            addMusic(videoParams)
            playParams.setRenderModelType(10)
        } else {
            videoParams.setBgmUrl("")
            videoParams.sourceVolume = 0f
        }
        playerView!!.setParams(videoParams, playParams)
        playerView.play()
    }

    /**
     * The generate button and the mode selector are shown only when at least one segment exists.
     */
    fun updateGenerateUIState() {
        findViewById<Button>(R.id.generate_preview).setVisible(skeletonAnimResult.segList.isNotEmpty())
        findViewById<LinearLayout>(R.id.mode_layout).setVisible(skeletonAnimResult.segList.isNotEmpty())
    }

    /**
     * The order matters: eWork is assigned before initView, which uses it, and skeletonAnimResult
     * and stateController are assigned after initView, so initView must not read either of them
     * directly.
     */
    override fun onCreateByFrameworks(savedInstanceState: Bundle?) {
        super.onCreateByFrameworks(savedInstanceState)
        setContentView(R.layout.activity_tiny_program_skeleton)
        val key = intent.getStringExtra("key_work_serialized_key")
        val resourceEditor = MemoryResourceEditor()
        val work: IWork = WorkManager.getInstance().createByKey(key)
        eWork = EditableWork(work, resourceEditor)
        initView()
        var skeletonResult = eWork.aiModule.skeletonAnimResult
        if (skeletonResult != null) {
            // Removes segments whose result files are missing, in place, and only when at least
            // one is missing. For example, three saved segments with one file deleted leave two,
            // which saveData then stores.
            val validSegList = skeletonResult.segList.filter { it.isFileUsable() }
            if (validSegList.size < skeletonResult.segList.size) {
                skeletonResult.segList.clear()
                skeletonResult.segList.addAll(validSegList)
            }
        }
        // Falls back to an empty result when the work has none saved.
        skeletonAnimResult = skeletonResult ?: SkeletonResult(arrayListOf())
        saveData()

        // Each row lines up with the same index in all: row 0 is for track-finished, row 1 for
        // tracking, row 2 for generating and row 3 for previewing.
        val objs = arrayOf(arrayOf<Any?>(findViewById<TextView>(R.id.track_prompt), findViewById<Button>(R.id.generate_preview), findViewById<LinearLayout>(R.id.mode_layout)),
            arrayOf<Any?>(findViewById<Button>(R.id.stop_track)),
            arrayOf<Any?>(findViewById<LinearLayout>(R.id.v_loadingInfo)),
            arrayOf<Any?>(findViewById<Button>(R.id.back_preview)))
        val initState = STATE_TRACK_FINISH
        val all = arrayOf(initState, STATE_TRACKING, STATE_GENERATING, STATE_PREVIEWING)
        // The else branch is never reached, because every entry in all matches one of the four
        // named codes.
        val map = all.mapIndexed { i, code ->
            when (code) {
                STATE_TRACKING -> PreparingState(all[i], objs[i], code, this@SkeletonActivity)
                STATE_TRACK_FINISH -> ReadyState(all[i], objs[i], code, this@SkeletonActivity)
                STATE_GENERATING -> GeneratingState(all[i], objs[i], code, this@SkeletonActivity)
                STATE_PREVIEWING -> PreviewState(all[i], objs[i], code, this@SkeletonActivity)
                else -> throw IllegalArgumentException("No such State")
            }
        }
        // map[0] is the track-finished state and is passed in two positions, alongside the full
        // list.
        stateController = SkeletonStateController(map[0], map, map[0], map.toTypedArray())
        stateController.init()

        // Starts normal playback of the source; preview playback happens only when play is called
        // with isPreview set to true.
        play(eWork!!, false)
    }

    /**
     * Stops any preview export, destroys the player, cancels every task in this group and detaches
     * the project observer.
     */
    override fun onDestroyByFrameworks() {
        super.onDestroyByFrameworks()
        preViewTask?.let { ExportManager.getInstance().stopExport(it.getEventId()) }
        playerView.destroyResources(true)
        DagTaskScheduler.with(TASK_GROUP).cancelAll(true)
        ProjectRepository.liveData.removeObserver(observer)
    }

    /**
     * Used with !! wherever the state is previewing, so it must be set before the controller
     * enters STATE_PREVIEWING.
     */
    var previewWork: IWork? = null
}
