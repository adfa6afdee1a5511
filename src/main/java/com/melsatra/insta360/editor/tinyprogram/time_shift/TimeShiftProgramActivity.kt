/*
 * Runs a screen that analyses an EditableWork, lists the clips the analysis found as a selectable
 * grid, and plays a preview built from the chosen clips. When the window first gains focus, either
 * a TimeShiftTask is submitted to fill the work's track result, or existing results are turned
 * into TimeShiftSegment items on a worker thread. Selections and the roll switch go to
 * TimeShiftDataEditor, and every change rebuilds the player parameters from that editor's save
 * data. The same save data feeds the project and export buttons. On destroy, the chosen segment
 * indices are stored as JSON in the work status so the next visit can restore them.
 */
package com.melsatra.insta360.editor.tinyprogram.time_shift

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melsatra.insta360.editor.Editor
import com.melsatra.insta360.editor.IEditorDependency
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.abseditor.EditableWork
import com.melsatra.insta360.editor.activity.ProjectEditorActivity
import com.melsatra.insta360.editor.dagtask.scheduler.DagTaskScheduler
import com.melsatra.insta360.editor.model.ProjectDataCreator
import com.melsatra.insta360.editor.model.ProjectRepository
import com.melsatra.insta360.editor.model.data.BgmData
import com.melsatra.insta360.editor.single.model.WorkStatusController
import com.melsatra.insta360.editor.single.player.newPlayer.RecordUtils
import com.melsatra.insta360.editor.single.utils.EditorParamUtils
import com.melsatra.insta360.editor.single.utils.ParamsCreator
import com.melsatra.insta360.editor.tinyprogram.time_shift.task.TimeShiftTask
import com.melsatra.insta360.editor.widget.CircularProgressBar
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
import com.melsatra.insta360.frameworks.asset.AssetUtils
import com.melsatra.insta360.frameworks.event.WorkValidChangeEvent
import com.melsatra.insta360.frameworks.export.glide.SimpleGlideExportable
import com.melsatra.insta360.frameworks.model.lutfilter.LutFilterOriginal
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilterOriginal
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity
import com.melsatra.insta360.frameworks.ui.player.listener.IBasePlayerViewListener
import com.melsatra.insta360.frameworks.ui.player.listener.IGestureListener
import com.melsatra.insta360.frameworks.ui.player.listener.IVideoPlayerViewListener
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams
import com.melsatra.insta360.frameworks.ui.player.video.SimplePlayVideoParams
import com.melsatra.insta360.frameworks.ui.player.video.VideoPlayerView
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog
import com.melsatra.insta360.frameworks.ui.view.dialog.IConfirmDialog
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast
import com.melsatra.insta360.frameworks.util.FilterUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlin.concurrent.thread
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TimeShiftProgramActivity : FrameworksActivity() {

    companion object {

        const val TAG_EXIT_DIALOG = "tag_exit_dialog"
        const val TASK_GROUP = "TimeShiftProgramActivity"

        /**
         * Hands the work from launch to onCreateByFrameworks, because only an Intent without
         * extras is sent. It is cleared once read, so any later creation without a new launch
         * finds null and finishes at once.
         */
        private var sWorkTmp: EditableWork? = null

        fun launch(context: Context, work: EditableWork) {
            val intent = Intent(context, TimeShiftProgramActivity::class.java)
            sWorkTmp = work
            context.startActivity(intent)
        }
    }

    /**
     * Makes the first-focus setup run once, even though focus changes repeat.
     */
    private var mHasInit = false

    private lateinit var mWork: EditableWork
    private var mTimeShiftTask: TimeShiftTask? = null
    /**
     * Bounds of the current analysis step in percent. startAnalysing sets them to 0 and 100, and
     * getRealProgress maps the task's 0..1 progress between them.
     */
    private var mCurStepStartProgress = 0
    private var mCurStepTargetProgress = 0

    /**
     * Written on the worker thread in prepareTimeShiftData. Positions in this list are the indices
     * saved on destroy and shown by the adapter.
     */
    internal var mTimeShiftSegmentList: List<TimeShiftSegment>? = null

    private val mPlayerLayout by lazy { findViewById<CardView>(R.id.time_shift_player_layout) }
    internal val mPlayerView by lazy { findViewById<VideoPlayerView>(R.id.time_shift_player) }
    private val mBackBtn by lazy { findViewById<ImageView>(R.id.time_shift_back) }
    private val mProjectBtn by lazy { findViewById<ImageView>(R.id.time_shift_project) }
    private val mExportBtn by lazy { findViewById<ImageView>(R.id.time_shift_export) }
    internal val mCurrentTimeTV by lazy { findViewById<TextView>(R.id.time_shift_cur_time) }
    internal val mTotalTimeTV by lazy { findViewById<TextView>(R.id.time_shift_total_time) }
    internal val mPlayerSeekBar by lazy { findViewById<SeekBar>(R.id.time_shift_player_seek_bar) }
    internal val mRollEffectSwitch by lazy { findViewById<SwitchCompat>(R.id.time_shift_roll_effect_switch) }
    private val mSelectSegmentRV by lazy { findViewById<RecyclerView>(R.id.time_shift_select_segment_rv) }
    internal val mLoadingTip by lazy { findViewById<FrameLayout>(R.id.time_shift_loading_tip) }
    internal val mLoadingProgress by lazy { findViewById<CircularProgressBar>(R.id.time_shift_loading_progress) }
    internal val mPlayBtn by lazy { findViewById<ImageView>(R.id.time_shift_play_btn) }


    private val mTimeShiftSegmentAdapter = TimeShiftSegmentAdapter()
    /**
     * Holds the selection and roll state, and produces the player save data used by preview,
     * project and export.
     */
    internal val mTimeShiftDataEditor = TimeShiftDataEditor()

    override fun onCreateByFrameworks(savedInstanceState: Bundle?) {
        super.onCreateByFrameworks(savedInstanceState)
        setContentView(R.layout.activity_time_shift_program)

        findViewById<TextView>(R.id.time_shift_roll_effect_text).setText(FrameworksStringUtils.getInstance().getString(R.string.time_shift_roll_effect))
        findViewById<TextView>(R.id.time_shift_loading_tip_tv1).setText(FrameworksStringUtils.getInstance().getString(R.string.time_shift_analysing_tip1))
        findViewById<TextView>(R.id.time_shift_loading_tip_tv2).setText(FrameworksStringUtils.getInstance().getString(R.string.time_shift_analysing_tip2))

        // A missing hand-off ends the activity before initView, so nothing else is wired up.
        sWorkTmp?.let {
            mWork = it
            sWorkTmp = null
        } ?: run {
            finish()
            return
        }

        initView()
    }

    override fun onStart() {
        super.onStart()
        setScreenAlwaysWaked(true)
    }

    override fun onStop() {
        setScreenAlwaysWaked(false)
        super.onStop()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        if (!mHasInit && hasFocus) {
            mHasInit = true

            // 初始化时直接调整好播放器的高度
            mPlayerLayout.layoutParams.also {
                // Fixes the card to a 16:9 box from its measured width; integer math, e.g. width
                // 1080 gives 1080*9/16 = 607.
                it.height = mPlayerLayout.width * 9 / 16
                mPlayerLayout.layoutParams = it
            }

            // Analysis runs only when the work has no track result yet; otherwise the stored
            // result is used directly.
            if (mWork.aiModule.directTrackResult == null) {
                startAnalysing()
            } else {
                prepareTimeShiftData()
            }
        }
    }

    override fun onDestroyByFrameworks() {
        super.onDestroyByFrameworks()
        // Cancels any running analysis so its listener does not reach a destroyed activity.
        stopAnalysing()

        // 保存本地回程镜头选择结果
        mTimeShiftSegmentList?.takeIf { it.isNotEmpty() }
                ?.let {
                    val workStatus = WorkStatusController.getInstance().queryWorkStatus(mWork)
                    // Stores positions rather than segments, e.g. selected items at positions 0
                    // and 3 are saved as "[0,3]".
                    workStatus.timeShiftSelectedSegments = Gson()
                            .toJson(
                                    mTimeShiftDataEditor.getSelectedItemList()
                                            .map { mTimeShiftSegmentList!!.indexOf(it) }
                            )
                    WorkStatusController.getInstance().saveWorkStatus(mWork, workStatus)
                }
    }

    override fun onBackPressed() {
        // Back always asks first; only the primary button closes the screen, and the secondary
        // button has no action of its own.
        ConfirmDialog().apply {
            setTitle(R.string.time_shift_exit_title)
            setBtnPrimaryText(R.string.confirm)
            setButtonSecondary(R.string.cancel)
            setConfirmDialogButtonClickListener(object : IConfirmDialog.ConfirmDialogButtonClickListener {
                override fun onBtnPrimaryClicked() {
                    finish()
                }

                override fun onBtnSecondaryClicked() {
                }
            })
            show(supportFragmentManager, TAG_EXIT_DIALOG)
        }
    }

    /**
     * Connects player callbacks, the seek bar, the segment grid, the project and export buttons
     * and the roll switch. It runs once from onCreateByFrameworks.
     */
    private fun initView() {
        mPlayerView.setLifecycle(lifecycle)
        mPlayerView.setBasePlayerViewListener(object : IBasePlayerViewListener {
            override fun onLoadingStatusChanged() {
                // Maps the player's loading flag onto the shared loading overlay.
                if (mPlayerView.isLoading) showLoading() else hideLoading()
            }

            override fun onLoadingFinish() {
                // Player callbacks are posted to the UI thread because they touch views.
                runOnUiThread {
                    mTotalTimeTV.text = formatTime(mPlayerView.videoTotalDuration)
                    mCurrentTimeTV.text = formatTime(mPlayerView.currentFrameTime)
                }
            }

            // Player failures are ignored here.
            override fun onFail(errorCode: Int, domain: String?, desc: String?) {
            }
        })
        mPlayerView.setVideoPlayerViewListener(object : IVideoPlayerViewListener {
            override fun onProgressChanged(position: Long, length: Long) {
                runOnUiThread {
                    // Scales the position to the 0..10000 bar, e.g. 30000 of 120000 ms gives 2500.
                    mPlayerSeekBar.progress = (1F * position / length * mPlayerSeekBar.max).toInt()
                    mCurrentTimeTV.text = formatTime(position)
                }
            }

            // The big play icon is shown only while playback is stopped.
            override fun onPlayStateChanged() {
                runOnUiThread {
                    if (mPlayerView.isPlaying) {
                        mPlayBtn.visibility = View.GONE
                    } else {
                        mPlayBtn.visibility = View.VISIBLE
                    }
                }
            }
        })
        mPlayerView.setGestureListener(object : IGestureListener {
            // A tap toggles between pause and resume and reports the gesture as consumed.
            override fun onTap(e: MotionEvent?): Boolean {
                if (mPlayerView.isPlaying) {
                    mPlayerView.pause()
                } else {
                    mPlayerView.resume()
                }
                return true
            }
        })

        // A range of 10000 lets a drag address one ten-thousandth of the duration.
        mPlayerSeekBar.max = 10000
        mPlayerSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Records whether playback was running when the drag began, so it is resumed only in
            // that case.
            private var mIsPlayingWhenTouch = false

            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    // The reverse mapping, e.g. progress 2500 of a 120000 ms video seeks to 30000
                    // ms. Only user drags seek, so updates from onProgressChanged do not loop
                    // back.
                    val position = mPlayerView.videoTotalDuration * progress / mPlayerSeekBar.max
                    mPlayerView.seekTo(position)
                    mCurrentTimeTV.text = formatTime(position)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                if (mPlayerView.isPlaying) {
                    mIsPlayingWhenTouch = true
                    mPlayerView.pause()
                } else {
                    mIsPlayingWhenTouch = false
                }
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                if (mIsPlayingWhenTouch) mPlayerView.resume()
            }

        })

        mBackBtn.setOnClickListener {
            onBackPressed()
        }

        // getRealProgress returns a fraction, so 0.5 becomes 500 on this bar.
        mLoadingProgress.max = 1000

        // Four columns, scrolling vertically.
        mSelectSegmentRV.layoutManager = GridLayoutManager(this, 4, LinearLayoutManager.VERTICAL, false)
        mSelectSegmentRV.adapter = mTimeShiftSegmentAdapter
        mTimeShiftSegmentAdapter.setListener(object : TimeShiftSegmentAdapter.ITimeShiftSegmentAdapterListener {
            // curCheckStatus is the state before the tap, so a checked item is unselected and an
            // unchecked one is selected. The grid and preview are then rebuilt from the editor.
            override fun onItemClick(position: Int, curCheckStatus: Boolean) {
                if (curCheckStatus) {
                    mTimeShiftDataEditor.unselectedTimeShiftItem(position)
                } else {
                    mTimeShiftDataEditor.selectedTimeShiftItem(position)
                }
                updateAdapterData()
                playPreviewVideo()
            }
        })

        mProjectBtn.setOnClickListener {
            // Does nothing while the work is not valid.
            if (!mWork.isValid) {
                return@setOnClickListener
            }

            // 创建工程及背景音乐
            val newExtraInfoAsset = mWork.copyExtraMetaData()
            newExtraInfoAsset?.let {
                it.parse()
                AssetUtils.setFilter(it, FilterUtils.getStyleFilterValueFromFilterAndIntensity(StyleFilterOriginal.getInstance(), 0F))
                AssetUtils.setBeautifyFilter(it, FilterUtils.getBeautyFilterValueFromLevel(0))
                AssetUtils.setLutFilter(it, LutFilterOriginal.getInstance().filterName)
                it.save()
            }
            val editorSaveData = mTimeShiftDataEditor.getCompletePlayerSaveData()
            // The background music fields are copied from the editor's save data into a separate
            // BgmData for the project.
            val bgmData = BgmData().also {
                it.bgmUrl = editorSaveData.bgmUrl
                it.bgmDuration = editorSaveData.bgmDuration
                it.bgmOffset = editorSaveData.bgmOffset
                it.bgmWeight = editorSaveData.bgmWeight
            }
            // Takes the protect-offset flag from the work's recorded edits.
            val originSaveData = RecordUtils.resumeRecord(mWork)
            editorSaveData.setProtectOffsetOn(originSaveData.isProtectOffsetOn)
            val data = ProjectDataCreator.createProjectDataFromWork(
                    arrayListOf(mWork),
                    arrayListOf(mTimeShiftDataEditor.getCompletePlayerSaveData()),
                    arrayListOf(newExtraInfoAsset),
                    null,
                    intArrayOf(16, 9),
                    bgmData
            )
            // The project is stored before the editor opens, so it can be loaded by id.
            ProjectRepository.insert(data)

            ProjectEditorActivity.startActivity(this@TimeShiftProgramActivity, data.id)

            // Player resources are released after the project editor is launched.
            mPlayerView.destroyResources(false)
        }

        mExportBtn.setOnClickListener {
            val videoParams = getVideoParams()

            // Export goes through the editor dependency with the same parameters the preview uses.
            Editor.getInstance().dependency.shareTimeShift(
                this,
                videoParams,
                object : IEditorDependency.IShareListener {
                    override fun onLaunchShareActivity(errorCode: Int, shareTargetId: String?, sharePlatform: String?) {
                        // Player resources are released once the share screen is launched. The
                        // other share callbacks take no action.
                        mPlayerView.destroyResources(false)
                    }

                    override fun onCheckSupportShareResult(errorCode: Int, shareTargetId: String?, sharePlatform: String?) {
                    }

                    override fun onShareResult(errorCode: Int, shareTargetId: String?, sharePlatform: String?, shareResultToast: String?) {
                    }

                }
            )
        }

        // 默认不开启 roll 转场
        mRollEffectSwitch.isChecked = false
        // Toggling the effect updates the editor and restarts the preview, so the change is seen
        // at once.
        mRollEffectSwitch.setOnCheckedChangeListener { _, isChecked ->
            mTimeShiftDataEditor.setRollEffectOn(isChecked)
            // 播放器重新播放
            playPreviewVideo()
        }
    }

    /**
     * Runs the analysis as one step covering 0..100 percent, using the work with no edits applied.
     * The loading tip stays shown until the task reports success.
     */
    private fun startAnalysing() {
        mCurStepStartProgress = 0
        mCurStepTargetProgress = 100

        val videoParams = EditorParamUtils.buildVideoParams(mWork, EditorParamUtils.createPlayerSaveDataWithoutAnyEdit(mWork))
        val listener = object : TimeShiftTask.ITimeShiftTaskListener {
            override fun onSuccess() {
                mLoadingTip.visibility = View.GONE
                // Data is prepared only if the task actually filled the track result.
                if (mWork.aiModule.directTrackResult != null) {
                    prepareTimeShiftData()
                }
            }

            override fun onProgressChanged(progress: Float) {
                runOnUiThread {
                    // Progress text uses one decimal, e.g. task progress 0.5 gives 500 on the bar
                    // and "50.0%".
                    mLoadingProgress.progress = (mLoadingProgress.max * getRealProgress(progress)).toInt()
                    findViewById<TextView>(R.id.time_shift_loading_tip_tv1).text =
                        FrameworksStringUtils.getInstance().getString(R.string.time_shift_analysing_tip1) + String.format("%.1f%%", getRealProgress(progress) * 100)
                }
            }
        }

        mTimeShiftTask = TimeShiftTask(mWork, videoParams, listener).apply {
            // Set before submitting, so the flag is in place when the scheduler receives the task.
            runImmediately = true
            DagTaskScheduler.with(TASK_GROUP).submit(this)
        }

        mLoadingTip.visibility = View.VISIBLE
    }

    /**
     * Does nothing if analysis never started.
     */
    private fun stopAnalysing() {
        mTimeShiftTask?.also {
            DagTaskScheduler.with(TASK_GROUP).cancelSingle(it, true)
        }
    }

    /**
     * Does nothing while there is no track result. Segment conversion and editor setup run on a
     * new thread with the loading overlay shown, then the UI thread restores the previous
     * selection and starts the preview.
     */
    internal fun prepareTimeShiftData() {
        mWork.aiModule.directTrackResult?.let { result ->
            showLoading()
            thread {
                // Each track segment becomes one grid item, in the result's order. That order is
                // what the saved indices refer to.
                mTimeShiftSegmentList = result.segments.map {
                    it.toTimeShiftSegment(mWork)
                }
                mTimeShiftDataEditor.init(mWork, mWork.aiModule.autoDetectResult!!, mTimeShiftSegmentList!!)
                mTimeShiftDataEditor.setRollEffectOn(mRollEffectSwitch.isChecked)
                runOnUiThread {
                    hideLoading()

                    // 从本地读取上一次的选择结果
                    val previousSelectedResult: List<Int>? = Gson().fromJson(
                        WorkStatusController.getInstance().queryWorkStatus(mWork).timeShiftSelectedSegments,
                        object : TypeToken<List<Int>>() {}.type
                    )
                    mTimeShiftDataEditor.createDefaultTimeShift(previousSelectedResult)

                    // The grid and preview are refreshed only after the selection is restored, so
                    // they show the restored state.
                    updateAdapterData()
                    playPreviewVideo()

                    // An analysis with no segments still builds the editor and preview, then shows
                    // a warning.
                    if (mTimeShiftSegmentList?.isEmpty() == true) {
                        showToast(
                            InstaToast()
                                .setType(InstaToast.Type.Warn)
                                .setInfoText(R.string.program_time_shift_no_tagert)
                                .setDuration(999000)
                        )
                    }
                }
            }
        }
    }

    /**
     * Builds fresh parameters from the editor on each call, so every selection or switch change
     * replays from the new timeline. Pan, tilt and zoom gestures are turned off.
     */
    internal fun playPreviewVideo() {
        val videoParams = getVideoParams()
        mPlayerView.setParams(
            videoParams, SimplePlayVideoParams().apply {
                gestureHorizontalEnabled = false
                gestureVerticalEnabled = false
                gestureZoomEnabled = false
                muteBgmWhenSpeedMoreThan = 16F
            }
        )
        mPlayerView.play()
    }

    /**
     * Starts from the creator's defaults for the work, then overlays the editor's records, speed
     * sections, music, blur and ratio. Stabilization type 0, no watermark, the original style
     * filter and beauty level 0 are also set.
     */
    internal fun getVideoParams(): IVideoParams {
        val editorSaveData = mTimeShiftDataEditor.getCompletePlayerSaveData()
        return ParamsCreator.createVideoParams(mWork, true, false, true).apply {
            stabType = 0
            recordList = editorSaveData.recordList
            speedSectionList = editorSaveData.speedSectionList
            bgmDuration = editorSaveData.bgmDuration
            bgmOffset = editorSaveData.bgmOffset
            bgmUrl = editorSaveData.bgmUrl
            bgmWeight = editorSaveData.bgmWeight
            isWatermarkEnabled = false
            isMotionBlur = editorSaveData.isMotionBlur
            screenRatio = editorSaveData.screenRatio
            constraint = getTimeShiftConstraint(mWork)
            styleFilter = StyleFilterOriginal.getInstance()
            beautyFilterLevel = 0
        }
    }

    /**
     * Rebuilds every row from the full segment list. A row is marked selected when the editor's
     * selected list contains that segment.
     */
    internal fun updateAdapterData() {
        mTimeShiftSegmentList?.also { totalList ->
            val selectedList = mTimeShiftDataEditor.getSelectedItemList()
            mTimeShiftSegmentAdapter.updateData(
                totalList.map { item ->
                    TimeShiftSegmentAdapter.TimeShiftSegmentData().apply {
                        isSelected = selectedList.contains(item)
                        duration = item.duration
                        // The thumbnail is built lazily from an unedited copy of the work, limited
                        // to this segment's record, with filters reset.
                        thumbnailExportableGetter = {
                            val saveData = EditorParamUtils.createPlayerSaveDataWithoutAnyEdit(mWork)
                            saveData.recordList = arrayListOf(item.record)
                            val videoParams = EditorParamUtils.buildVideoParams(mWork, saveData)
                            videoParams.styleFilter = StyleFilterOriginal.getInstance()
                            videoParams.beautyFilterLevel = 0
                            SimpleGlideExportable(videoParams, item.thumbnailExportParams)
                        }
                    }
                }
            )
        }
    }

    internal fun formatTime(timeMs: Long): String {
        // Shows minutes and seconds with no hour field, e.g. 125000 ms gives "02:05" and 3900000
        // ms gives "65:00".
        return String.format("%02d:%02d", timeMs / 1000 / 60, timeMs / 1000 % 60)
    }

    internal fun getRealProgress(curStepProgress: Float): Float {
        // Maps step progress into the overall fraction, e.g. start 0, target 100 and progress 0.5
        // give (0 + 100 * 0.5) / 100 = 0.5.
        return (mCurStepStartProgress + (mCurStepTargetProgress - mCurStepStartProgress) * curStepProgress) / 100
    }

    /**
     * Delivered on the main thread; events with any other id are ignored. The screen closes if the
     * work has become invalid.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWorkValidChangeEvent(event: WorkValidChangeEvent) {
        if (event.eventId != -111) {
            return
        }
        if (!mWork.isValid) {
            finish()
        }
    }
}
