/*
 * Lets the user choose and trim candidate video segments found by a background analysis task, then
 * saves the chosen ones to the work's AI module. onCreateByFrameworks loads the work from the
 * intent key, builds the views and player, then creates an ExplodeTask and submits it to the
 * TASK_GROUP scheduler. The task's lifecycle callbacks call setAdapterData, which rebuilds the
 * segment list from the task results and the stored auto-detect and direct-track results, restores
 * earlier selections and gives at most MAX_SEGS to the adapter. Selecting a segment points the
 * player's play range and the trim bar at it, and trim drags edit that segment's trimSection in
 * place.
 */
package com.melsatra.insta360.editor.single.player.explode

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.abseditor.EditableWork
import com.melsatra.insta360.editor.abseditor.Section
import com.melsatra.insta360.editor.abseditor.data.MemoryResourceEditor
import com.melsatra.insta360.editor.abseditor.data.NormalData
import com.melsatra.insta360.editor.abseditor.explode.toExplodeSegment
import com.melsatra.insta360.editor.abseditor.explode.toExplodeSegments
import com.melsatra.insta360.editor.abseditor.explode.toPoints
import com.melsatra.insta360.editor.abseditor.explode.toTraceTargetItem
import com.melsatra.insta360.editor.dagtask.scheduler.DagTaskScheduler
import com.melsatra.insta360.editor.dagtask.task.AbsStep
import com.melsatra.insta360.editor.dagtask.task.DagTask
import com.melsatra.insta360.editor.dagtask.task.StepExecutor
import com.melsatra.insta360.editor.fragment.view.StepDetailsDialog
import com.melsatra.insta360.editor.single.player.base.BaseWorkListActivity
import com.melsatra.insta360.editor.single.player.explode.bigboom.ExplodeTask
import com.melsatra.insta360.editor.single.player.observers.VideoPlayerObserver
import com.melsatra.insta360.editor.single.player.widget.SegmentTrimProgressBar
import com.melsatra.insta360.editor.single.utils.EditorParamUtils
import com.melsatra.insta360.editor.single.utils.ParamsCreator
import com.melsatra.insta360.editor.tinyprogram.base.commonstep.TargetTraceResult
import com.melsatra.insta360.editor.tinyprogram.base.commonstep.TargetTraceStep
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
import com.melsatra.insta360.frameworks.log.Logger
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.model.work.WorkManager
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams
import com.melsatra.insta360.frameworks.ui.player.video.SimplePlayVideoParams
import com.melsatra.insta360.frameworks.ui.player.video.VideoPlayerView
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog
import com.melsatra.insta360.frameworks.ui.view.dialog.IConfirmDialog
import com.melsatra.insta360.frameworks.ui.view.progressbar.ITimerConverter
import com.melsatra.insta360.frameworks.ui.view.progressbar.PlayerProgressBar
import com.melsatra.insta360.frameworks.ui.view.progressbar.ProgressRenderParam
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast
import kotlin.math.roundToInt

/**
 * Implements the task lifecycle listener so the running ExplodeTask can report step errors, step
 * completion, progress and success here.
 */
class SegmentSelectActivity : FrameworksActivity(), DagTask.ITaskLifeCycleListener {
    companion object {
        /**
         * Scheduler group name used by submit, findTask and cancelAll, so destroying this screen
         * cancels every task in this group.
         */
        const val TASK_GROUP = "EXPLODE_TASKS"
        val sLogger: Logger = Logger.getLogger("SegmentSelectActivity")
        /**
         * Cap on listed segments, applied after sorting by duration descending, so the shortest
         * candidates are the ones dropped.
         */
        const val MAX_SEGS = 16

        const val SEGMENT_MINIMUM_THRESHOLD = 2000

        /**
         * Smallest trim length accepted by onTrimStart and onTrimEnd, compared against
         * Section.duration(). For example, with trimSection 5000..9000, dragging the start to 8200
         * leaves 800, which is rejected unless OutOfRangeSectionFilter accepts the point.
         */
        const val MIN_TRIM_SECTION = 1000

        /**
         * Passes the work's serialized key and the caller type through the intent. The caller
         * receives RESULT_OK after a save or RESULT_CANCELED after a cancel, under the given
         * request code.
         */
        fun launch(context: Activity, work: IWork, code: Int, from: Int ) {
            BaseWorkListActivity.sLogger.fi("[launch] work = $work")
            val intent = Intent(context, SegmentSelectActivity::class.java)
            intent.putExtra("key_work_serialized_key", work.serializedKey)
            intent.putExtra(KEY_FROM, from)
            context.startActivityForResult(intent, code)
        }

        const val KEY_FROM = "key_from"

        const val FROM_NEW_EXPLODE = 1
        const val FROM_RE_SELECT = 2
    }

    private val playerObserver = VideoPlayerObserver()

    val recyclerView: RecyclerView by lazy {
        findViewById(R.id.segment_recycler_view)
    }

    val segmentTrimProgressBar: SegmentTrimProgressBar by lazy {
        findViewById(R.id.segment_trim_widget)
    }

    val startTimeView: TextView by lazy {
        findViewById(R.id.start_time)
    }

    val endTimeView: TextView by lazy {
        findViewById(R.id.end_time)
    }

    val seekBar: SeekBar by lazy {
        findViewById(R.id.seek_bar)
    }

    val deleteAIBtn: Button by lazy {
        findViewById(R.id.delete_cache)
    }

    val deleteFrameBtn: Button by lazy {
        findViewById(R.id.delete_frame)
    }

    val titleView: TextView by lazy {
        findViewById(R.id.title)
    }

    val cancelBtn: TextView by lazy {
        findViewById(R.id.cancel)
    }
    val saveBtn: TextView by lazy {
        findViewById(R.id.save)
    }

    @Volatile
    var algorithmFinished = false

    lateinit var playerView: VideoPlayerView

    /**
     * Set only by select; the trim bar listener edits this segment, and onTrimPrepare dereferences
     * it with !!, so a segment must be selected before trimming starts.
     */
    var currentSegment: ExplodeSegment? = null

    lateinit var adapter: ExplodeSegmentAdapter

    internal var explodeTask: ExplodeTask? = null

    lateinit var curWork: EditableWork

    lateinit var videoParams: IVideoParams

    var confirmDialog: ConfirmDialog? = null

    var reTried: Boolean = false//缓存异常时重试一次标记位

    var from: Int = FROM_NEW_EXPLODE

    /**
     * Reacts only to a TargetTraceStep failing with code 1; every other error is left to the
     * default handling.
     */
    override fun onStepError(step: AbsStep<Any, Any>, task: DagTask, reason: AbsStep.StepException?) {
        super.onStepError(step, task, reason)
        if (step is TargetTraceStep && reason?.code == 1) {//缓存错误
            sLogger.fe("JpegExport说缓存可用，but TargetTraceStep found that file not exists." +
                    "This often happened when jpegExportStep cache is cleaned manually by user。reTried=" + reTried)
            // On the first failure, the JPEG export cache is cleared and a fresh task is created
            // and submitted; a second failure only shows a toast, so there is at most one retry.
            if(!reTried){//让jpegExport再做一次
                sLogger.fi("clear jpeg cache and restart this task")
                reTried = true
                curWork.aiModule.clearJpegExportCache()
                createTask()
                DagTaskScheduler.with(TASK_GROUP).submit(explodeTask!!)
            }else{//爆炸算法模块错误
                showToast("Ai algorithm Error")
            }
        }
    }

    /**
     * Must run before any submit, because callers dereference explodeTask with !!.
     */
    fun createTask(){
        sLogger.fi("[createTask]")
        val params = ParamsCreator.createVideoParams(curWork)
        explodeTask = ExplodeTask(curWork, params, true).apply { runImmediately = true }
        //若task正在运行
        val runningCombineTask = DagTaskScheduler.with(TASK_GROUP).findTask(explodeTask!!)
        // If the scheduler already holds a matching task that is still running, that instance is
        // reused, so this screen follows the work already in progress instead of starting a second
        // copy.
        if (runningCombineTask != null && runningCombineTask.isRunning()) {
            sLogger.fi("[createTask] task exist")
            explodeTask = runningCombineTask as ExplodeTask
        }
        // The listener is attached in both cases, so progress and results reach setAdapterData
        // whichever task instance is kept.
        explodeTask!!.addLifeCycleListener(this)
    }

    /**
     * Refreshing after each step lets partial results appear before the whole task ends.
     */
    override fun onStepComplete(step: AbsStep<Any, Any>, task: DagTask) {
        super.onStepComplete(step, task)
        sLogger.d("[onStepComplete] $step")
        setAdapterData()
    }

    override fun onTaskSucceed(task: DagTask) {
        super.onTaskSucceed(task)
        sLogger.d("[onTaskSucceed] $task")
        setAdapterData()
        // The list refresh runs even while the activity is finishing, but the first segment is
        // selected only when the activity is still alive.
        if (isFinishing || isDestroyed) {
            return
        }

        // 首次选中第一张
        if (adapter.data.isNotEmpty()) {
            adapter.select(adapter.data[0])
        }
    }

    override fun onTaskProgress(progress: Float) {
        super.onTaskProgress(progress)
        // 展示进度
        setAdapterData()
    }

    /**
     * Rebuilds the candidate list from every result source and updates the progress label; a null
     * task is treated as already ended.
     */
    private fun setAdapterData() {
        val combineTask = this.explodeTask
        val isTaskEnd = if (combineTask != null) {
            sLogger.fi("[setAdapterData] ,explodeTask state = ${combineTask.statistics.stateStr}")
            combineTask.isEnd()
        } else {
            true
        }
        if(!isTaskEnd){
            // The progress text shows calcTaskProgress as a rounded percentage, so 0.437 is shown
            // as 44.
            val progress = this.explodeTask!!.calcTaskProgress()
            findViewById<TextView>(R.id.tv_progress).text = FrameworksStringUtils.getInstance().getString(R.string.editor_analysing_percent).format((progress * 100).roundToInt())
            findViewById<TextView>(R.id.tv_progress).visibility = View.VISIBLE
        }else{
            findViewById<TextView>(R.id.tv_progress).visibility = View.GONE
            // Once analysis ends, the screen is no longer forced to stay on.
            playerView.keepScreenOn = false
        }

        val finished = isTaskEnd

        algorithmFinished = finished

        //即上次保存过的
        val existedSegments = curWork.aiModule.bigBoomSegments
        val selectedChecker = SelectedSegmentRestorer(existedSegments)
        val currentSegments = mutableListOf<ExplodeSegment>()

        var combineResult: TargetTraceResult? = null

        combineTask?.targetTrace?.let {
            combineResult = it.result
        }

        // 有combine步骤时以它的结果为准
        combineTask?.combineStep?.let {
            // Runs after the targetTrace lookup, so a combine step's result replaces the trace
            // result whenever both exist.
            combineResult = it.result
        }

        combineResult?.targetList?.let { trackFrames ->
            currentSegments += trackFrames.asSequence().filter(LongSegmentFilter).map {
                val itparams = videoParams.clone()
                ExplodeSegment(curWork, itparams, it.toPoints(), false, 1, it).apply {
                    // Restores the selected state from the last saved bigBoomSegments; this is
                    // skipped when nothing was saved.
                    if (existedSegments != null) {
                        selectedChecker.invoke(this)
                    }
                }
            }
        }

        //单镜
        val singleAI = curWork.aiModule.autoDetectResult?.toExplodeSegment(curWork, videoParams)
        // Holds the single auto-detect segment, if any, which joins the same list as the traced
        // segments.
        if (singleAI != null && existedSegments != null) {
            selectedChecker.invoke(singleAI)
        }
        //处理不裁切直接跟踪的select
        val directSegments = curWork.aiModule.directTrackResult?.toExplodeSegments(curWork, videoParams)
        directSegments?.forEach { explodeSegment ->
            selectedChecker.invoke(explodeSegment)
        }
        singleAI?.let {
            currentSegments += it
        }
        directSegments?.let {
            currentSegments += it
        }

        //降序排列后最多取MAX_SEGS个
        val toBeUsedSegments =
            currentSegments
                .sortedWith(SegmentDurationDescendingComparator()).take(MAX_SEGS)

        sLogger.fi("[setAdapterData] finished=$finished  , segSize=${currentSegments.size}")

        // The adapter is reset only when the segment count or the finished flag changes; an update
        // with the same count and the same flag leaves the shown items untouched.
        if(adapter.datas.size!=toBeUsedSegments.size || adapter.isFinished != finished){
            adapter.setData(toBeUsedSegments, finished)
            // The title and save button are refreshed from the adapter's own selected count after
            // the data is reset.
            updateSelectedCount(adapter.selectedCount)
        }
    }

    /**
     * curWork and videoParams must exist before initView, which wires listeners and the time
     * helper to them, and before createTask; play comes last so the player view exists.
     */
    override fun onCreateByFrameworks(savedInstanceState: Bundle?) {
        super.onCreateByFrameworks(savedInstanceState)
        setContentView(R.layout.activity_explode_segment_select)
        val key = intent.getStringExtra("key_work_serialized_key")
        val editor = MemoryResourceEditor()
        curWork = EditableWork(WorkManager.getInstance().createByKey(key), editor)
        curWork.edit().stabType = 0
        videoParams = EditorParamUtils.buildExplodeVideoParams(curWork, (editor.persistenceData as NormalData).playSaveData)
        from = intent.getIntExtra(KEY_FROM, FROM_NEW_EXPLODE)

        initView()
        createTask()
        DagTaskScheduler.with(TASK_GROUP).submit(explodeTask!!)
        play()
    }

    /**
     * Releases the trim bar and the player, then cancels every task in the group.
     */
    override fun onDestroyByFrameworks() {
        super.onDestroyByFrameworks()
        segmentTrimProgressBar.destroy()
        playerView.destroyResources(true)
        DagTaskScheduler.with(TASK_GROUP).cancelAll(true)
    }

    /**
     * Parameters are set only the first time, while the player has none, so later calls only
     * resume playback.
     */
    fun play() {
        if(playerView.videoParams == null) {
            playerView.setParams(videoParams, SimplePlayVideoParams().apply {
                isGestureVerticalEnabled = false
                isGestureHorizontalEnabled = false
                isGestureZoomEnabled = false
                isGestureEnabled = true
                isApplyPivotPoint = true
                autoPlayAfterPrepared = false
                isLooping = false
                isApplyGridMask = true
                // The render model depends on whether the work has an offset.
                renderModelType = if (curWork.hasOffset()) 1 else 3
                isApplyWatermark = false
                isApplyGridMask = false
                isApplyDashboard = false
            })
        }
        playerView.play()
    }

    /**
     * The screen stays on while analysis runs or video plays, and is allowed to sleep only when
     * both have stopped.
     */
    fun updateKeepScreenOn() {
        playerView.keepScreenOn = when {
            !algorithmFinished -> true
            !playerView.isPlaying -> false
            else -> true //playing
        }
    }

    /**
     * Hides the cache and debug buttons, builds the player in code and connects the adapter,
     * buttons and trim bar to this activity.
     */
    fun initView() {
        deleteAIBtn.visibility = View.GONE
        deleteFrameBtn.visibility = View.GONE
        findViewById<Button>(R.id.show_export_pool).visibility = View.GONE
        cancelBtn.text = FrameworksStringUtils.getInstance().getString(R.string.explode_cancel)
        saveBtn.text = FrameworksStringUtils.getInstance().getString(R.string.explode_save)
        deleteAIBtn.setOnClickListener {
            curWork.aiModule.targetTraceResult = null
            curWork.aiModule.saveSingle(target = true)
            finish()
        }

        deleteFrameBtn.setOnClickListener { curWork.aiModule.bigBoomJpegExportResult?.deleteFrameFolder() }

        findViewById<Button>(R.id.show_export_pool).setOnClickListener {
            StepDetailsDialog().apply {
                executor = StepExecutor.exportStepExecutor
                show(supportFragmentManager, "SHOW_Step_info")
            }
        }

        playerView = VideoPlayerView(this).apply {
            setBasePlayerViewListener(SegmentSelectPlayerListener(this, this@SegmentSelectActivity))
            setGestureListener(SegmentSelectGestureListener(this@SegmentSelectActivity))
            setLifecycle((context as FrameworksActivity).lifecycle)
            // -1 is MATCH_PARENT, so the player fills player_container.
            layoutParams = ConstraintLayout.LayoutParams(-1, -1)
            setVideoPlayerViewListener(SegmentSelectVideoPlayerListener(this@SegmentSelectActivity))
            keepScreenOn = true
        }
        findViewById<ViewGroup>(R.id.player_container).addView(playerView)

        // Segment thumbnails are laid out in a grid of four columns.
        recyclerView.layoutManager = GridLayoutManager(this, 4)
        adapter = ExplodeSegmentAdapter(this, lifecycle, recyclerView)
        recyclerView.adapter = adapter
        adapter.onSelectCountChanged = { updateSelectedCount(it) }

        cancelBtn.text = FrameworksStringUtils.getInstance().getString(R.string.explode_cancel)
        cancelBtn.setOnClickListener {
            cancelClicked()
        }

        saveBtn.text = FrameworksStringUtils.getInstance().getString(R.string.explode_save)
        saveBtn.setOnClickListener {
            curWork.aiModule.apply {
                // Selected segments are saved in SegmentIndexComparator order, not in the duration
                // order used for display.
                val sortedSegments = adapter.allSelectedSegment.sortedWith(SegmentIndexComparator())
                bigBoomSegments = sortedSegments.map { explodeSegment ->
                    explodeSegment.toTraceTargetItem()
                }.toTypedArray()
                // The explode flag is set and the segment data saved before the result is sent, so
                // the caller sees the new segments once it gets RESULT_OK.
                setInExplodeFlag(true)
                saveSingle(seg = true)
            }
            setResult(Activity.RESULT_OK)
            finish()
        }

        segmentTrimProgressBar.setListener(object : SegmentTrimProgressBar.IListener {
            override fun onTrimPrepare() {
                val curSegment = currentSegment!!
                playerView.seekTo(curSegment.trimSection.start)
            }

            // The trim bar reports source time; it is converted to media time before seeking, and
            // playback is paused so scrubbing shows a still frame.
            override fun onProgressChagne(timeSRC: Long) {
                val timeMEDIA = curWork.timeHelper().convertSrcTimeToMediaTime(timeSRC)
                playerView.seekTo(timeMEDIA)
                playerView.pause()
            }

            override fun onTrimStart(trimStartSRC: Long) {
                currentSegment?.let { it ->
                    if(!it.originSection.inRange(trimStartSRC)) return
                    // A new start is accepted if OutOfRangeSectionFilter approves it, or if the
                    // remaining section is still longer than MIN_TRIM_SECTION; either way the
                    // player's range is updated at once.
                    if(OutOfRangeSectionFilter(trimStartSRC,it.trimSection) || Section(trimStartSRC, it.trimSection.end).duration() > MIN_TRIM_SECTION) {
                        it.trimSection.start = trimStartSRC
                        updateCurrentPlayTrim(it)
                    }
                }
            }

            override fun onTrimEnd(trimEndSRC: Long) {
                currentSegment?.let {
                    if(!it.originSection.inRange(trimEndSRC)) return
                    // Mirrors onTrimStart for the end point: the section from the current start to
                    // the new end must pass the same checks.
                    if(OutOfRangeSectionFilter(trimEndSRC,it.trimSection) || Section(it.trimSection.start, trimEndSRC).duration() > MIN_TRIM_SECTION) {
                        it.trimSection.end = trimEndSRC
                        updateCurrentPlayTrim(it)
                    }
                }
            }

            // The thumbnail is rebuilt and the grid item redrawn only when a drag ends, not on
            // each move.
            override fun onTrimFinished() {
                currentSegment?.let {
                    it.updateThumb()
                    adapter.notifyChanged(it)
                }
            }
        })

        adapter.onClickListener = {
            select(it)
        }

        updateSelectedCount(adapter.allSelectedSegment.size)

        // The player becomes the work's time converter, which the trim callbacks and getUITime
        // rely on.
        curWork.timeHelper().setTimeConverter(playerView)
        playerObserver.subscribeWork(curWork, playerView)

        seekBar.isEnabled = false
    }

    private fun cancel() {
        setResult(RESULT_CANCELED)
        finish()
    }

    /**
     * Once analysis has finished, cancelling is immediate; while it runs, a dialog asks first, and
     * its primary button cancels while the secondary only closes the dialog.
     */
    private fun cancelClicked() {
        when {
            algorithmFinished -> cancel()
            else -> {
                confirmDialog = ConfirmDialog().apply {
                    setDescription(FrameworksStringUtils.getInstance().getString(R.string.stop_explod_prompt))
                    setConfirmDialogButtonClickListener(object : IConfirmDialog.ConfirmDialogButtonClickListener {
                        override fun onBtnPrimaryClicked() {
                            this@SegmentSelectActivity.cancel()
                        }

                        override fun onBtnSecondaryClicked() {
                            confirmDialog?.dismiss()
                        }
                    })
                }
                confirmDialog!!.show(supportFragmentManager, "Confirm_Finish")
            }
        }

    }

    /**
     * Writes the segment's trim bounds into the player's live params and turns on range playback,
     * so only that section plays.
     */
    fun updateCurrentPlayTrim(it: ExplodeSegment) {
        playerView.videoParams.trimStart = it.trimSection.start
        playerView.videoParams.trimEnd = it.trimSection.end
        playerView.setPlayRangeEnabled(true)
    }

    /**
     * currentSegment is set first because the trim bar callbacks registered below read its
     * trimSection.
     */
    fun select(it: ExplodeSegment) {
        currentSegment = it
        updateCurrentPlayTrim(it)

        // Set origin section and init it
        segmentTrimProgressBar.init(videoParams, longArrayOf(it.originSection.start, it.originSection.end), true, curWork.timeHelper() as ITimerConverter,
            object : SegmentTrimProgressBar.ICallback {
                override fun getProgressRenderParam(time: Long): ProgressRenderParam? {
                    playerView.cameraTransform?.let {
                        return ProgressRenderParam(it)
                    }
                    return null
                }

                override fun getTrimStartSRC(): Long {
                    return currentSegment?.trimSection?.start?:0L
                }

                override fun getTrimEndSRC(): Long {
                    return currentSegment?.trimSection?.end?:0L
                }
            }
        )
        // All free captures are removed before the segment's own records are added, so only the
        // selected segment's capture records stay on the work.
        curWork.freeCaptureDataHelper.deleteAllFreeCaptures(false)
        curWork.edit().batchAddFreeCaptureRecord(it.videoParams.recordList)
        playerView.seekTo(it.startTime())

        startTimeView.text = PlayerProgressBar.formatTime(getUITime(it.startTime()))
        // The end label shows the whole work's duration, not the segment's end.
        endTimeView.text = PlayerProgressBar.formatTime(getUITime(curWork.durationInMs))
        seekBar.max = 100
    }

    /**
     * Converts a source time into the time shown on the progress bar through the work's time
     * helper.
     */
    fun getUITime(srcTime: Long): Long {
        return curWork.timeHelper().getProgressBarTimeBySrcTime(false, srcTime)
    }

    /**
     * Back follows the same path as the cancel button, including the confirmation while analysis
     * is running.
     */
    override fun onBackPressed() {
        cancelClicked()
    }

    fun toast(type: InstaToast.Type, str: String, errorCode: Int) {
        showToast(InstaToast().setType(type).setInfoText(str).setErrorCode(errorCode))
    }

    private fun updateSelectedCount(selected: Int) {
        titleView.text = FrameworksStringUtils.getInstance().getString(R.string.explode_selected).format(selected)
        // Saving is enabled only when at least one segment is selected, and the grey text colour
        // marks the disabled state.
        saveBtn.isEnabled = selected > 0
        saveBtn.setTextColor(if (selected > 0) Color.WHITE else Color.GRAY)
    }

}
