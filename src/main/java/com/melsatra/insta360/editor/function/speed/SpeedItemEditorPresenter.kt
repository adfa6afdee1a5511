/*
 * Loads one node of a stored project and drives a speed-editing screen for it. Around one shared
 * PlayerOperationHelper it builds trim, speed-section and progress-bar helpers, and it hands out
 * listener objects that the player and the progress bar call back into. Times move between three
 * scales: progress-bar time, source (SRC) time and media time. PlayerProgressBarHelper converts
 * between them, and for media and source time it relies on the player view. loadData must succeed
 * before almost anything else, because most methods dereference the helpers with !! and throw if
 * no node was matched. save writes a copy of the node, carrying the helper's play data, back into
 * ProjectRepository.
 */
package com.melsatra.insta360.editor.function.speed

import android.content.DialogInterface
import android.text.TextUtils

import androidx.annotation.UiThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.fragment.utils.transition.TransitionUtil
import com.melsatra.insta360.editor.function.base.view.ILoadingView
import com.melsatra.insta360.editor.function.base.view.IProgressView
import com.melsatra.insta360.editor.model.ProjectRepository
import com.melsatra.insta360.editor.model.data.ProjectData
import com.melsatra.insta360.editor.model.data.ProjectNodeData
import com.melsatra.insta360.editor.single.player.helper.PlayerProgressBarHelper
import com.melsatra.insta360.editor.single.player.newPlayer.PlayerOperationHelper
import com.melsatra.insta360.editor.single.player.newPlayer.SpeedSectionHelper
import com.melsatra.insta360.editor.single.player.newPlayer.TrimHelper
import com.melsatra.insta360.editor.single.utils.EditorParamUtils
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
import com.melsatra.insta360.frameworks.log.PrefixLog
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.thread.ThreadManager
import com.melsatra.insta360.frameworks.ui.player.listener.IBasePlayerViewListener
import com.melsatra.insta360.frameworks.ui.player.listener.IVideoPlayerViewListener
import com.melsatra.insta360.frameworks.ui.player.params.Record
import com.melsatra.insta360.frameworks.ui.player.params.SpeedSection
import com.melsatra.insta360.frameworks.ui.player.video.IPlayVideoParams
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams
import com.melsatra.insta360.frameworks.ui.player.video.SimplePlayVideoParams
import com.melsatra.insta360.frameworks.ui.view.progressbar.PlayerProgress
import com.melsatra.insta360.frameworks.ui.view.progressbar.ProgressRenderParam
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast

/**
 * The four views are called directly from the callbacks below. Every IVideoPlayerViewListener
 * callback, and onLoadingFinish, re-posts its work to the main executor before touching them.
 */
class SpeedItemEditorPresenter(
    private val mSpeedView: ISpeedView,
    private val mIPlayerView: ISpeedPlayerView,
    private val mILoadingView: ILoadingView,
    private val mIProgressView: IProgressView
) {
    /**
     * Set by loadData to the matched node's work and read back through the work property.
     */
    private var mIWork: IWork? = null
    private var mTrimHelper: TrimHelper? = null
    private var mPlayerProgressBarHelper: PlayerProgressBarHelper? = null
    private val mPrefixLog: PrefixLog = PrefixLog(false, PrefixLog.PrefixEnum.PROJECT, "SpeedItemEditorPresenter")
    /**
     * A new instance is created on each successful loadData. The trim, speed-section and
     * progress-bar helpers all receive this same instance, so they operate on one shared play
     * state.
     */
    private var mPlayerOperationHelper: PlayerOperationHelper? = null
    private var mSpeedSectionHelper: SpeedSectionHelper? = null
    /**
     * Holds the matched node, or null when loading failed. getVideoParams, save and isDataEdited
     * treat null as nothing loaded.
     */
    private val mProjectNodeLiveData: MutableLiveData<ProjectNodeData> = MutableLiveData()
    private var mProjectData: ProjectData? = null

    /**
     * Must run on the UI thread because it calls LiveData.setValue. Null is published when the
     * project is missing, when its node list is null, or when no node has a matching id.
     */
    @UiThread
    fun loadData(projectDataId: Long, projectNodeDataId: String) {
        mProjectData = ProjectRepository.query(projectDataId)
        if (mProjectData == null) {
            mProjectNodeLiveData.value = null
            return
        }

        val projectNodeDataList = mProjectData?.projectNodeDataList
        if (projectNodeDataList == null) {
            mProjectNodeLiveData.value = null
            return
        }

        // This is a linear search, and the first node whose id matches wins, so any later
        // duplicates are ignored.
        for (projectNodeData in projectNodeDataList) {
            if (TextUtils.equals(projectNodeDataId, projectNodeData.id)) {
                //恢复保存的播放数据
                mPlayerOperationHelper = PlayerOperationHelper()
                // The saved play data is restored into the fresh helper before any parameters or
                // helpers are derived from it.
                mPlayerOperationHelper?.resumeSaveData(projectNodeData.iWork, projectNodeData.playSaveData)
                // getBaseVideoParams forces speedFactor to 1f, so the speed-section and
                // progress-bar helpers below are always built with a factor of 1, whatever the
                // node stores.
                val videoParams = getBaseVideoParams(projectNodeData)
                //记录选中的子工程
                mIWork = projectNodeData.iWork
                //剪切操作
                mTrimHelper = TrimHelper(mPlayerOperationHelper, videoParams.durationInMs)

                //变速操作
                mSpeedSectionHelper = SpeedSectionHelper(mPlayerOperationHelper, videoParams.speedFactor)
                // Whenever a section changes, the player is reconfigured with full parameters,
                // including the current speed list, and playback starts again.
                mSpeedSectionHelper?.setSpeedSectionListener(object : SpeedSectionHelper.ISpeedSectionListener {
                    override fun onSpeedSectionChanged() {
                        val iVideoParams = getVideoParams()
                        iVideoParams?.let {
                            mIPlayerView.setParams(it, getPlayVideoParams())
                            mIPlayerView.play()
                        }
                    }
                })

                //进度条
                mPlayerProgressBarHelper = PlayerProgressBarHelper(
                    mPlayerOperationHelper,
                    object : PlayerProgressBarHelper.ITimeConvertListener {
                        // Media-to-source conversion is delegated to the player view, which knows
                        // the current speed mapping.
                        override fun convertMediaTimeToSrcTime(mediaTime: Long): Long {
                            return mIPlayerView.convertMediaTimeToSrcTime(mediaTime)
                        }

                        override fun convertSrcTimeToMediaTime(srcTime: Long): Long {
                            return mIPlayerView.convertSrcTimeToMediaTime(srcTime)
                        }

                    },
                    videoParams.speedFactor,
                    videoParams.durationInMs
                )
                // Published only after every helper exists, so observers reacting to a non-null
                // value find the helpers ready.
                mProjectNodeLiveData.value = projectNodeData
                return
            }
        }

        mProjectNodeLiveData.value = null
    }

    /**
     * Detaches the speed-list listener by passing null. This does nothing if loadData never
     * created the helper.
     */
    fun removeCallback() {
        mPlayerOperationHelper?.setOnSpeedListChangedListener(null)
    }

    /**
     * Throws if loadData did not match a node. Example of the clamp: with trimStart 1000 and
     * trimEnd 5000, a current source time of 6200 becomes 5000 and 300 becomes 1000, before
     * conversion to progress-bar time.
     */
    fun resetProgressBar() {
        val currentSrcTime = mIPlayerView.getVideoCurrentPositionBySRC()
        //将CurrentSrcTime的取值修正为正确值，也就是在剪切的范围之间
        val correctCurrentSrcTime =
            Math.max(mTrimHelper!!.trimStart, Math.min(mTrimHelper!!.trimEnd, currentSrcTime))
        mIProgressView.initPlayerProgressBar(
            mPlayerProgressBarHelper!!.getProgressBarTimeBySrcTime(
                isEditingMode,
                correctCurrentSrcTime
            )
        )
    }

    fun getLiveData(): LiveData<ProjectNodeData> {
        return mProjectNodeLiveData
    }

    /**
     * Places the bar at the trim start. onLoadingFinish calls this after each player load, so a
     * reload returns the thumb to the trim start.
     */
    fun initProgressBar() {
        mIProgressView.initPlayerProgressBar(
            mPlayerProgressBarHelper!!.getProgressBarTimeBySrcTime(
                true,
                mTrimHelper!!.trimStart
            )
        )
    }

    /**
     * Returns silently, without calling finish, when there is no project, no loaded node, the node
     * copy is null, or the helper has no save data. The stored copy replaces the original only
     * when its id is still found in the project's node list.
     */
    fun save() {
        val value = mProjectData ?: return
        val projectNodeData = mProjectNodeLiveData.value ?: return
        projectNodeData.copy()?.let {
            val playSaveData = mPlayerOperationHelper?.saveData ?: return
            // apply mutates the object returned by saveData, resetting frameCount to 0 before that
            // object is attached to the copy.
            playSaveData.apply { frameCount = 0 }
            it.playSaveData = playSaveData
            var indexInt = -1
            for (index in 0 until value.projectNodeDataList.size) {
                val nodeData = value.projectNodeDataList[index]
                if (TextUtils.equals(nodeData.id, it.id)) {
                    indexInt = index
                    break
                }
            }
            if (indexInt != -1) {
                val baseVideoParams = getBaseVideoParams(it)
                // The player is reset with parameters built from the copied node before its media
                // duration is read. That duration is then stored as the node's duration.
                mIPlayerView.setParams(baseVideoParams, getPlayVideoParams())
                val mediaDuration =
                    mIPlayerView.getVideoTotalDurationByMEDIA(true)
                mPrefixLog.d("save mediaDuration:$mediaDuration")
                it.duration = mediaDuration
                value.projectNodeDataList[indexInt] = it
                // Transitions are recomputed over the whole project before it is persisted,
                // because a node's duration may have changed.
                TransitionUtil.setTransition(value)
                ProjectRepository.update(value)
            }

            // Reached even when the node id was not found, in which case nothing was written to
            // the repository.
            mILoadingView.finish()
        }
    }

    val work: IWork?
        get() = mIWork

    /**
     * Returns null when no node is loaded. Otherwise it returns the base parameters with the
     * current speed-section list applied, which is an empty list if the helper is absent.
     */
    fun getVideoParams(): IVideoParams? {
        val value = mProjectNodeLiveData.value
        return value?.let {
            getBaseVideoParams(it).apply {
                // The this@ qualifier makes sure the presenter's getSpeedSectionList is called,
                // not a same-named member of the apply receiver.
                setSpeedSectionList(this@SpeedItemEditorPresenter.getSpeedSectionList())
            }
        }
    }

    /**
     * Every dashboard overlay is switched off and the speed factor is pinned to 1f. Speed is then
     * expressed only through speed sections.
     */
    private fun getBaseVideoParams(projectNodeData: ProjectNodeData): IVideoParams {
        return EditorParamUtils.buildVideoParams(projectNodeData).also {
            it.speedFactor = 1f
            it.isDashBoardDirectionOn = false
            it.isDashBoardDistanceOn = false
            it.isDashBoardElevationOn = false
            it.isDashBoardGradeOn = false
            it.isDashBoardTrackOn = false
            it.isDashBoardSpeedOn = false
        }
    }

    /**
     * The player does not autoplay and does not loop. Zoom, horizontal and vertical gestures are
     * off while general gestures stay enabled.
     */
    fun getPlayVideoParams(): IPlayVideoParams {
        return SimplePlayVideoParams().apply {
            setAutoPlayAfterPrepared(false)
            isLooping = false
            isGestureZoomEnabled = false
            isGestureHorizontalEnabled = false
            isGestureVerticalEnabled = false
            isGestureEnabled = true
        }
    }

    /**
     * The bar position is converted to source time, and the speed in effect at that source time is
     * returned. Throws if loadData did not set up the helpers.
     */
    fun getCurrentSpeed(): Float {
        return mSpeedSectionHelper!!.getSpeedByTime(
            mPlayerProgressBarHelper!!.getSrcTimeByProgressBarTime(
                isEditingMode,
                mIProgressView.getProgressBarTime()
            )
        )
    }

    /**
     * Falls back to a new empty list when no speed-section helper exists.
     */
    fun getSpeedSectionList(): List<SpeedSection> {
        return mSpeedSectionHelper?.speedSectionList ?: ArrayList()
    }

    /**
     * Reports false when loadData never created the operation helper.
     */
    val isMotionBlur: Boolean
        get() = if (mPlayerOperationHelper != null) {
            mPlayerOperationHelper!!.isMotionBlur
        } else false

    fun setMotionBlur(isMotionBlur: Boolean) {
        mPlayerOperationHelper?.setMotionBlur(isMotionBlur)
    }

    fun containsAccelerateSpeed(): Boolean {
        return if (mSpeedSectionHelper != null) {
            mSpeedSectionHelper!!.containsAccelerateSpeed()
        } else false
    }

    /**
     * Opens a section at the cursor's source time. The helper returns a two-element range of
     * source times, index 0 for the lower bound and index 1 for the upper bound, within the total
     * source duration. Each bound is converted back to progress-bar time for the view.
     */
    fun startSpeedSection(speed: Float) {
        //所有的时间都是SRC
        val currentSpeedSectionStartSrcTime =
            mPlayerProgressBarHelper!!.getSrcTimeByProgressBarTime(
                isEditingMode,
                mIProgressView.getProgressBarTime()
            )
        mSpeedSectionHelper!!.startSpeedSection(speed, currentSpeedSectionStartSrcTime)
        val currentSpeedSectionLimitSrcTime = mSpeedSectionHelper!!.getCurrentSpeedSectionLimitSrcTime(
            currentSpeedSectionStartSrcTime,
            mIPlayerView.getVideoTotalDurationBySRC(false)
        )
        mSpeedView.startEditSpeed(
            mPlayerProgressBarHelper!!.getProgressBarTimeBySrcTime(
                isEditingMode,
                currentSpeedSectionLimitSrcTime[0]
            ),
            mPlayerProgressBarHelper!!.getProgressBarTimeBySrcTime(
                isEditingMode,
                currentSpeedSectionLimitSrcTime[1]
            )
        )
    }

    fun stopSpeedSection(save: Boolean) {
        mSpeedSectionHelper?.stopSpeedSection(save)
    }

    /**
     * Reports false when no speed-section helper exists.
     */
    val isSpeedSectionEdited: Boolean
        get() = if (mSpeedSectionHelper != null) {
            mSpeedSectionHelper!!.isSpeedSectionEdited()
        } else false

    /**
     * Compares the node's saved speed list with the live list element by element on start, end and
     * speed, using exact equality, so any float difference counts as an edit. Example: saved (0,
     * 2000, 2x) against live (0, 2500, 2x) returns true. A size mismatch also returns true. A
     * missing node, a missing saved list or a missing helper returns false.
     */
    fun isDataEdited(): Boolean {
        val value = mProjectNodeLiveData.value
        if (value != null) {
            val playSaveData = value.playSaveData
            val playSaveDataSpeedSectionList = playSaveData?.getSpeedSectionList()

            if (playSaveDataSpeedSectionList != null) {
                val speedSectionList = mSpeedSectionHelper?.speedSectionList
                if (speedSectionList != null) {
                    if (playSaveDataSpeedSectionList.size != speedSectionList.size) {
                        return true
                    }
                    var i: Int = 0
                    while (i < playSaveDataSpeedSectionList.size) {
                        val speedSection0: SpeedSection = playSaveDataSpeedSectionList.get(i)
                        val speedSection1: SpeedSection =
                            speedSectionList.get(i)

                        val startTime = speedSection0.getStartTime()
                        val endTime = speedSection0.getEndTime()
                        val speed = speedSection0.getSpeed()

                        if (startTime != speedSection1.getStartTime() ||
                            endTime != speedSection1.getEndTime() ||
                            speed != speedSection1.getSpeed()
                        ) {
                            return true
                        }
                        i++
                    }
                }
            }
        }


        return false
    }

    fun abandonSpeedSection() {
        mSpeedSectionHelper?.abandonSpeedSection()
    }

    fun saveSpeedSection() {
        mSpeedSectionHelper?.saveSpeedSection()
    }

    val currentSpeedSection: SpeedSection?
        get() {
            return if (mSpeedSectionHelper != null) {
                mSpeedSectionHelper!!.currentSpeedSection
            } else null
        }

    /**
     * Each read of this property builds a new listener object. Every callback uses !! on the
     * progress-bar helper and needs a prior successful loadData.
     */
    val playerProgressBarListener: PlayerProgress.IListener
        get() {
            return object : PlayerProgress.IListener {
                /**
                 * The total media duration is converted into progress-bar units, so the bar's
                 * length matches the bar's own time scale.
                 */
                override fun getDuration(): Long {
                    return mPlayerProgressBarHelper!!.getProgressBarTimeByMediaTime(
                        isEditingMode,
                        mIPlayerView.getVideoTotalDurationByMEDIA(false)
                    )
                }

                override fun onProgressChanged(progress: Long, fromUser: Boolean) {
                    // Only user drags seek the player. Progress set by playback skips the seek but
                    // still refreshes the speed info.
                    if (fromUser) {
                        mIPlayerView.seekToByMediaDuration(
                            mPlayerProgressBarHelper!!.getMediaTimeByProgressBarTime(
                                isEditingMode,
                                progress
                            )
                        )
                    }
                    mSpeedView.updateSpeedInfo()
                }

                /**
                 * Pauses playback while the thumb is dragged, so that playback progress does not
                 * fight the drag.
                 */
                override fun onStartTrackingTouch() {
                    if (mIPlayerView.isPlaying()) {
                        mIPlayerView.pause()
                    }
                }

                override fun onStopTrackingTouch() {
                    mIProgressView.updateProgressThumbnail(true, false)
                }

                override fun getStartTrimPosition(): Long {
                    return mPlayerProgressBarHelper!!.getProgressBarTrimStartPosition(isEditingMode)
                }

                override fun getEndTrimPosition(): Long {
                    return mPlayerProgressBarHelper!!.getProgressBarTrimEndPosition(isEditingMode)
                }

                override fun getSpeedSectionList(): List<SpeedSection> {
                    return mPlayerProgressBarHelper!!.getProgressBarSpeedSectionList(isEditingMode)
                }

                override fun getCurrentSpeedSection(): SpeedSection? {
                    return mPlayerProgressBarHelper!!.getCurrentSpeedSection(isEditingMode)
                }

                /**
                 * The section is located by its midpoint, converted to source time. Example with
                 * Long division: start 1000 and end 3001 give (4001)/2 = 2000. Playback pauses,
                 * then the views refresh.
                 */
                override fun onSpeedSectionDeleteBtnClicked(currentSpeedSection: SpeedSection?) {
                    if (currentSpeedSection == null) {
                        return
                    }
                    val srcTime = mPlayerProgressBarHelper!!.getSrcTimeByProgressBarTime(
                        isEditingMode,
                        (currentSpeedSection.startTime + currentSpeedSection.endTime) / 2
                    )
                    mSpeedSectionHelper!!.deleteSpeedSection(srcTime)
                    mIPlayerView.pause()
                    mSpeedView.updateSpeedInfo()
                    mSpeedView.onDeleteSpeedInfo()
                }

                /**
                 * The dragged progress-bar time is converted to source time and applied to the
                 * section being edited. The confirm button is enabled only while that section
                 * exceeds the helper's minimum length.
                 */
                override fun onSpeedPositionChange(time: Long) {
                    //时间变化，变速区域相应变动
                    val srcTime = mPlayerProgressBarHelper!!.getSrcTimeByProgressBarTime(
                        isEditingMode,
                        time
                    )
                    mSpeedSectionHelper!!.updateSpeedSection(srcTime)
                    mSpeedView.setSpeedEditSureEnabled(mSpeedSectionHelper!!.isCurrentSpeedSectionLongerThanMinLimit)
                }

                /**
                 * The render parameter is derived from the player's current camera transform.
                 */
                override fun getProgressRenderParam(time: Long): ProgressRenderParam? {
                    return mPlayerProgressBarHelper!!.getProgressBarRenderParam(mIPlayerView.getCameraTransform())
                }

                override fun convertToSrcTime(progressBarTime: Long): Long {
                    return mPlayerProgressBarHelper!!.getSrcTimeByProgressBarTime(
                        isEditingMode,
                        progressBarTime
                    )
                }
            }
        }

    /**
     * Shows a cancelable loading dialog while the player loads, and cancelling it finishes the
     * screen. onLoadingStatusChanged and onFail call the views directly, without re-posting.
     */
    fun getIBasePlayerViewListener(): IBasePlayerViewListener {
        return object : IBasePlayerViewListener {
            override fun onLoadingStatusChanged() {
                if (mIPlayerView.isPlayerLoading()) {
                    mILoadingView.showLoading(
                        true,
                        DialogInterface.OnCancelListener {
                            mILoadingView.finish()
                        }
                    )
                } else {
                    mILoadingView.hideLoading()
                }
            }

            override fun onLoadingFinish() {
                ThreadManager.getMainExecutor().execute(object : Runnable {
                    override fun run() {
                        initProgressBar()
                    }
                })
            }

            /**
             * The player's error code is attached to the toast, together with the domain and
             * description text.
             */
            override fun onFail(i: Int, errorDomain: String, errorMsg: String) {
                mILoadingView.showToast(
                    InstaToast()
                        .setType(InstaToast.Type.Error)
                        .setInfoText("Play Failed, domain: $errorDomain, desc: $errorMsg")
                        .setErrorCode(i)
                )
            }
        }
    }

    fun getIVideoPlayerViewListener(): IVideoPlayerViewListener {
        return object : IVideoPlayerViewListener {
            /**
             * Playback media time is converted to progress-bar time. The thumbnail and speed info
             * are then refreshed on the main thread.
             */
            override fun onProgressChanged(timeMs: Long, durationMs: Long) {
                ThreadManager.getMainExecutor().execute(object : Runnable {
                    override fun run() {
                        mIProgressView.updateProgress(
                            mPlayerProgressBarHelper!!.getProgressBarTimeByMediaTime(
                                isEditingMode,
                                timeMs
                            )
                        )
                        mIProgressView.updateProgressThumbnail(false, false)
                        mSpeedView.updateSpeedInfo()
                    }
                })
            }

            override fun onPlayStateChanged() {
                ThreadManager.getMainExecutor().execute(object : Runnable {
                    override fun run() {
                        mIPlayerView.updatePlayPause()
                    }
                })
            }

            override fun onSeekComplete() {
                ThreadManager.getMainExecutor().execute(object : Runnable {
                    override fun run() {
                        mIProgressView.updateProgressThumbnail(false, false)
                    }
                })
            }

            override fun onCompletion() {
                ThreadManager.getMainExecutor().execute(object : Runnable {
                    override fun run() {
                        mIPlayerView.updatePlayPause()
                    }
                })
            }

            /**
             * Example: a progress fraction of 0.456 becomes 45.6, truncated to 45 for the
             * percentage shown in the loading text.
             */
            override fun onCalculateAntiShakeDataProgress(progress: Float) {
                ThreadManager.getMainExecutor().execute(object : Runnable {
                    override fun run() {
                        mILoadingView.updateLoadingText(
                            FrameworksStringUtils.getInstance()
                                .getString(
                                    R.string.loading_progress,
                                    (progress * 100.0f).toInt()
                                )
                        )
                    }
                })
            }
        }
    }

    /**
     * Read-only: the record lists and current records come from the progress-bar helper with true
     * passed, while the enter, leave and delete callbacks do nothing.
     */
    fun getFreeCaptureListener(): PlayerProgress.IFreeCaptureListener {
        return object : PlayerProgress.IFreeCaptureListener {
            override fun getPivotRecordList(): List<Record> {
                return mPlayerProgressBarHelper!!.getPivotPointRecordList(true)
            }

            override fun getSmartTrackRecordList(): List<Record> {
                return mPlayerProgressBarHelper!!.getSmartTrackRecordList(true)
            }

            override fun getViewFinderRecordList(): List<Record> {
                return mPlayerProgressBarHelper!!.getViewFinderRecordList(true)
            }

            override fun getCurrentSmartTrack(): Record? {
                return mPlayerProgressBarHelper!!.getCurrentSmartTrack(true)
            }

            override fun getCurrentViewFinder(): Record? {
                return mPlayerProgressBarHelper!!.getCurrentViewFinder(true)
            }

            override fun onEnterPivotPoint(recordId: Int) {}
            override fun onLeavePivotPoint(recordId: Int) {}
            override fun onFreeCaptureDeleteBtnClicked(recordId: Int) {}
        }
    }

    /**
     * Always true, so every progress-bar conversion in this presenter uses the editing-mode scale.
     */
    private val isEditingMode: Boolean
        get() = true

}
