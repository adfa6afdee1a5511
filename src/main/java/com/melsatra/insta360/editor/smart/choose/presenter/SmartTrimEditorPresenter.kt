/*
 * Drives a smart-trim preview, in which a fixed-length window of one project node's media plays in
 * a player, moves along a progress bar or jumps between segments, and is returned as node data to
 * keep. setData must run first. It stores the two proxies, builds a PlayerOperationHelper from a
 * copy of the node's saved play data and a PlayerProgressBarHelper from getVideoParams, then
 * publishes the node through LiveData. getVideoParams derives and caches the player parameters
 * (trim range, template music, ratio, view mode) from the proxies. The listener classes route
 * player and progress-bar events into dealProgressChange and updateTrim, which move the helper's
 * trimStart and then either seek the paused player or reinitialize its trim range.
 * getSaveProjectNodeData turns the helper's state into the node data to keep.
 */
package com.melsatra.insta360.editor.smart.choose.presenter

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.animation.LinearInterpolator
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.melsatra.insta360.editor.Editor
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.function.base.view.ILoadingView
import com.melsatra.insta360.editor.model.data.ProjectNodeData
import com.melsatra.insta360.editor.model.data.copy
import com.melsatra.insta360.editor.single.player.helper.PlayerProgressBarHelper
import com.melsatra.insta360.editor.single.player.newPlayer.PlayerOperationHelper
import com.melsatra.insta360.editor.single.player.newPlayer.RecordUtils
import com.melsatra.insta360.editor.single.utils.EditorParamUtils
import com.melsatra.insta360.editor.single.utils.ViewModeUtils
import com.melsatra.insta360.editor.smart.choose.ai.getCaptureViewType
import com.melsatra.insta360.editor.smart.choose.data.genRecordList
import com.melsatra.insta360.editor.smart.choose.data.getStartTimeLong
import com.melsatra.insta360.editor.smart.choose.part.ISmartTrimItemView
import com.melsatra.insta360.editor.smart.choose.part.ISmartTrimPlayerView
import com.melsatra.insta360.editor.smart.choose.part.ISmartTrimProgressBar
import com.melsatra.insta360.editor.smart.choose.view.ProjectNodeDataProxy
import com.melsatra.insta360.editor.utils.kotlind.utils.TooFastChecker
import com.melsatra.insta360.editor.utils.kotlind.utils.getS
import com.melsatra.insta360.editor.utils.kotlind.utils.isValid
import com.melsatra.insta360.frameworks.log.PrefixLog
import com.melsatra.insta360.frameworks.model.FileType
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.model.viewconstraint.Constraint
import com.melsatra.insta360.frameworks.thread.ThreadManager
import com.melsatra.insta360.frameworks.ui.player.listener.IBasePlayerViewListener
import com.melsatra.insta360.frameworks.ui.player.listener.IVideoPlayerViewListener
import com.melsatra.insta360.frameworks.ui.player.params.SpeedSection
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams
import com.melsatra.insta360.frameworks.ui.view.progressbar.PlayerProgress
import com.melsatra.insta360.frameworks.ui.view.progressbar.ProgressRenderParam
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast
import com.melsatra.insta360.frameworks.ui.widget.SelectableWidget

/**
 * Each setData call replaces the proxies, helpers and cached params. mAspectItemList,
 * tooFastChecker and the lazy volume animator persist across calls once created.
 */
class SmartTrimEditorPresenter(
    private val mITrimItemView: ISmartTrimItemView,
    private val mIProgressView: ISmartTrimProgressBar,
    private val mIPlayerView: ISmartTrimPlayerView,
    private val mILoadingView: ILoadingView
) : ISmartTrimEditorPresenter {
    private val mPrefixLog = PrefixLog(
        false,
        PrefixLog.PrefixEnum.SMART_PROJECT, this::class.java.simpleName
    )
    /**
     * Holds the trim-merged node after setData, or null when setData received no node, so
     * observers can tell an empty screen from a loaded one.
     */
    private val mProjectNodeDataLiveData = MutableLiveData<ProjectNodeData>()
    private var mProjectDataProxy: ProjectDataProxy? = null
    private var mProjectNodeDataProxy: ProjectNodeDataProxy? = null

    private var mPlayerOperationHelper: PlayerOperationHelper? = null
    private var mPlayerProgressBarHelper: PlayerProgressBarHelper? = null

    /**
     * Cache for getVideoParams. setData clears it first, so params built for a previous node are
     * not returned. preSegment and nextSegment modify it in place when they replace recordList.
     */
    private var iVideoParamsCache: IVideoParams? = null

    private var mIWork: IWork? = null

    /**
     * True only while the user holds the progress bar. updateTrim then seeks inside a fixed play
     * range instead of reinitializing the player's trim range.
     */
    private var mIsInPauseState = false
    /**
     * Always true. It is passed to every PlayerProgressBarHelper call in this class that takes an
     * editing flag.
     */
    private val mThumbStateEditing = true
    /**
     * Filled once by getAspectItem in the order 16x9, 1x1, 9x16 and, under the isAkiko flag,
     * 2.35x1. getCurrentAspectItem depends on these positions.
     */
    private val mAspectItemList = arrayListOf<SelectableWidget.Item>()

    /**
     * Shared across updateTrim calls so that repeated non-paused trim updates can be dropped.
     */
    private val tooFastChecker: TooFastChecker by lazy {
        TooFastChecker()
    }

    /**
     * Keeps the preview audible for one trim window: the volume goes to 1 when the animation
     * starts and to 0 when it ends, and the animation lasts getTrimDuration milliseconds. Because
     * the animator is lazy, that duration is read once, on first use, from whichever proxy is set
     * at that moment.
     */
    private val volumeController: ValueAnimator by lazy {
        ValueAnimator.ofInt(0).setDuration(getTrimDuration()).apply {
            interpolator = LinearInterpolator()
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator?) {
                    mIPlayerView.setVolume(1F)
                }

                override fun onAnimationEnd(animation: Animator?) {
                    mIPlayerView.setVolume(0F)
                }

                override fun onAnimationCancel(animation: Animator?) {
                }

                override fun onAnimationRepeat(animation: Animator?) {
                }
            })
        }
    }

    override fun setData(
        projectDataProxy: ProjectDataProxy?,
        projectNodeDataProxy: ProjectNodeDataProxy?
    ) {
        // This must come before getVideoParams below; otherwise the cached params of the previous
        // node would be returned.
        iVideoParamsCache = null
        this.mProjectDataProxy = projectDataProxy
        this.mProjectNodeDataProxy = projectNodeDataProxy
        // The trim-merged node is what gets shown and published. getVideoParams reads saved trim
        // bounds separately, from the proxy's projectNodeData.
        val projectNodeData = projectNodeDataProxy?.trimMergeProjectNodeData
        mPrefixLog.d("setData projectNodeData:$projectNodeData")
        mPrefixLog.d("setData bgm bgmoffset:${projectNodeData?.playSaveData?.bgmOffset} bgmweight:${projectNodeData?.playSaveData?.bgmWeight}")
        // With no node, only the LiveData is cleared. mIWork and both helpers keep whatever the
        // previous call set.
        if (projectNodeData == null) {
            mProjectNodeDataLiveData.value = null
            return
        }
        // 根据projectNodeData对数据进行初始化
        this.mIWork = projectNodeData.iWork
        // getVideoParams reads mProjectNodeDataProxy, so the proxy must already be stored, as it
        // is above.
        val videoParams = getVideoParams()
        val save = projectNodeData.playSaveData.copy()
        // The helper's end comes from the derived params when they exist, otherwise from the full
        // work duration. trimStart keeps its saved value.
        save.trimEnd =
            videoParams?.trimEnd ?: (projectNodeData.iWork.durationInMs - 0)
        mPlayerOperationHelper = PlayerOperationHelper().apply {
            resumeSaveData(
                projectNodeData.iWork, save
            )
        }

        // Time conversions are delegated to the player view. Whenever params exist the speed
        // factor passed here is 1, because getVideoParams forces speedFactor to 1. Without params,
        // the duration falls back to 0.
        mPlayerProgressBarHelper = PlayerProgressBarHelper(
            mPlayerOperationHelper,
            object : PlayerProgressBarHelper.ITimeConvertListener {
                override fun convertSrcTimeToMediaTime(position: Long): Long {
                    return mIPlayerView.convertSrcTimeToMediaTime(position)
                }

                override fun convertMediaTimeToSrcTime(position: Long): Long {
                    return mIPlayerView.convertMediaTimeToSrcTime(position)
                }
            },
            if (videoParams == null) 1f else videoParams.speedFactor,
            if (videoParams == null) 0L else videoParams.durationInMs
        )

        // Published last, so observers see the helpers already built.
        mProjectNodeDataLiveData.value = projectNodeData
    }

    override fun getLiveData(): LiveData<ProjectNodeData> {
        return mProjectNodeDataLiveData
    }

    /**
     * Returns the cached object when one exists, so all later callers share, and can modify, a
     * single instance.
     */
    override fun getVideoParams(): IVideoParams? {
        if (iVideoParamsCache != null) {
            return iVideoParamsCache
        }
        // Works on a copy so that the preview settings below leave the proxy's node data
        // untouched.
        val projectNodeData =
            mProjectNodeDataProxy?.trimMergeProjectNodeData ?: return null
        val projectNodeDataTmp = projectNodeData.copy() // copy 用
        if (projectNodeData.iWork.isVideo) { // 视频的 trim 范围
            // Trim bounds come from the proxy's projectNodeData, not the trim-merged node. If that
            // node has no playSaveData, the copy keeps its own trim values.
            mProjectNodeDataProxy?.projectNodeData?.playSaveData?.let { saveData ->
                val segments = mProjectNodeDataProxy?.segmentList
                /**
                 * 对于编辑过的视频, segments 可能为空, 此时按编辑过的 trimStart, trimEnd 为准
                 */
                var trimStart = if (segments.isNullOrEmpty()) { // 重新编辑的
                    saveData.trimStart
                } else 0L
                // With segments, the range is the whole work, 0 to durationInMs. Without segments,
                // the saved range is clamped. For example, for a 20000 ms video, a saved range of
                // -50..25000 becomes 0..20000.
                if (trimStart < 0) {
                    trimStart = 0
                }
                projectNodeDataTmp.playSaveData.trimStart = trimStart

                var trimEnd = if (segments.isNullOrEmpty()) {
                    saveData.trimEnd
                } else {
                    projectNodeData.iWork.durationInMs
                }

                if (trimEnd > projectNodeData.iWork.durationInMs) {
                    trimEnd = projectNodeData.iWork.durationInMs
                }
                projectNodeDataTmp.playSaveData.trimEnd = trimEnd
            }
        } else { // 图片的 trim 范围
            // 展示 5s
            projectNodeDataTmp.playSaveData.trimEnd =
                mProjectNodeDataProxy?.mediaDuration ?: (projectNodeDataTmp.playSaveData.trimStart + 5 * 1000)
        }

        // 设置音乐
        projectNodeDataTmp.playSaveData.bgmUrl =
            mProjectDataProxy?.mediaTemplate?.mediaTemplateBmg?.musicFilePath ?: ""
        // The template music is set only on this preview copy. getSaveProjectNodeData clears the
        // bgm fields again on the node it returns.
        projectNodeDataTmp.playSaveData.bgmDuration =
            mProjectDataProxy?.mediaTemplate?.mediaTemplateBmg?.musicDuration ?: 0
        projectNodeDataTmp.playSaveData.bgmWeight = 1.0f
        // Places this node's clip at its position in the template music, using the sum of earlier
        // nodes' durations from getBgmOffset.
        projectNodeDataTmp.playSaveData.bgmOffset = getBgmOffset()
        projectNodeDataTmp.playSaveData.screenRatio = getScreeRatio()?.toIntArray()

        projectNodeDataTmp.playSaveData.fitMode = 3
        // Works whose file type is not UNPANORAMA get a view mode: the one recorded for the work,
        // otherwise the name from getCurrentConstraint. UNPANORAMA works keep the copy's value.
        if (projectNodeData.iWork.fileType != FileType.UNPANORAMA) {
            projectNodeDataTmp.playSaveData.viewModeName =
                RecordUtils.resumeRecord(projectNodeData.iWork).viewModeName ?: getCurrentConstraint()?.name
        }
        // 获取 videoParams
        iVideoParamsCache = EditorParamUtils.buildVideoParams(projectNodeDataTmp)

        // For pictures, the trimEnd set in the picture branch (mediaDuration, or trimStart plus
        // 5000) only feeds buildVideoParams. The returned params carry getTrimDuration as trimEnd.
        if (!projectNodeDataTmp.iWork.isVideo) {
            iVideoParamsCache!!.trimEnd = getTrimDuration()
        }

        // 关闭仪表盘
        iVideoParamsCache!!.isDashBoardDirectionOn = false
        iVideoParamsCache!!.isDashBoardDistanceOn = false
        iVideoParamsCache!!.isDashBoardElevationOn = false
        iVideoParamsCache!!.isDashBoardGradeOn = false
        iVideoParamsCache!!.isDashBoardSpeedOn = false
        iVideoParamsCache!!.isDashBoardTrackOn = false

        // 不进行加速
        iVideoParamsCache!!.speedFactor = 1f
        return iVideoParamsCache
    }

    /**
     * 比较该 projectNode 是当前 Project 的第几个 projectNode
     * bgmOffset 即为之前的 projectNode 的 mediaDuration 之和
     */
    override fun getBgmOffset(): Long {
        var startTimeOfProcess = 0L
        val listProjectNode =
            mProjectDataProxy?.nodeDataList ?: arrayListOf()
        // Sums the durations of the nodes before this one. For example, if this proxy is third
        // after nodes of 3000 and 5000 ms, the result is 8000. If the proxy is not in the list,
        // indexOf gives -1, the loop is skipped and 0 is returned. A null mediaDuration counts as
        // 0.
        val indexOf = listProjectNode.indexOf(mProjectNodeDataProxy)
        for (i in 0 until indexOf) {
            startTimeOfProcess += mProjectDataProxy?.nodeDataList?.get(i)?.mediaDuration
                ?: 0
        }
        return startTimeOfProcess
    }

    override fun getScreeRatio(): ScreenRatio? {
        return mProjectNodeDataProxy?.screenRatio
    }

    override fun getTipsText(): String {
        return mProjectNodeDataProxy?.tips ?: ""
    }

    /**
     * Reads the helper, so the result is 0 before setData and never negative.
     */
    override fun getTrimStart(): Long {
        val trimStart = mPlayerOperationHelper?.trimStart
        return if (trimStart == null || trimStart < 0L) 0L else trimStart
    }

    override fun getWork(): IWork? {
        return mIWork
    }

    override fun getAspectItem(): ArrayList<SelectableWidget.Item> {
        // Built on the first call only; later calls return the same list instance.
        if (mAspectItemList.isEmpty()) {
            val widget169 = SelectableWidget.Item()
            widget169.iconRes = R.drawable.ic_player_new_ratio_16_9_rl_normal
            widget169.bundle = "16x9"

            val widget11 = SelectableWidget.Item()
            widget11.iconRes = R.drawable.ic_player_new_ratio_1_1_rl_normal
            widget11.bundle = "1x1"

            val widget916 = SelectableWidget.Item()
            widget916.bundle = "9x16"
            widget916.iconRes = R.drawable.ic_player_new_ratio_9_16_rl_normal

            mAspectItemList.add(widget169)
            mAspectItemList.add(widget11)
            mAspectItemList.add(widget916)
            // The fourth item exists only under this flag, so index 3 in getCurrentAspectItem is
            // valid only then.
            if (Editor.getInstance().dependency.isAkiko) {
                val widget47 = SelectableWidget.Item()
                widget47.bundle = "2.35x1"
                widget47.iconRes = R.drawable.ic_player_new_ratio_47_20_normal
                mAspectItemList.add(widget47)
            }
        }
        return mAspectItemList
    }

    /**
     * Indexes mAspectItemList directly, so getAspectItem must have run first. It matches the node
     * proxy's screen ratio by width and height. Any other ratio, or no ratio, yields the 16x9
     * item.
     */
    override fun getCurrentAspectItem(): SelectableWidget.Item {
        getScreeRatio()?.let {
            if (it.width == 16 && it.height == 9) {
                return mAspectItemList[0]
            } else if (it.width == 9 && it.height == 16) {
                return mAspectItemList[2]
            } else if (it.width == 1 && it.height == 1) {
                return mAspectItemList[1]
            } else if (it.width == 235 && it.height == 100) {
                return mAspectItemList[3]
            }
        }
        return mAspectItemList[0]
    }

    /**
     * Chooses the constraint in two steps. First, the current ratio is checked against the ratios
     * supported for mIWork and replaced by the first supported one if absent. Then, among that
     * ratio's constraints, the one whose name equals the saved viewModeName (ignoring case) wins;
     * otherwise the result's default item is returned. The supported list must be non-empty and
     * getConstraintResult non-null.
     */
    override fun getCurrentConstraint(): Constraint? {
        var ratio = getCurrentScreenRatio()
        val screenRatioList = ViewModeUtils.getScreenRatioListWithWork(mIWork)
        val defaultFormat = screenRatioList[0]
        // 当前比例不在支持列表中时使用默认比例
        var found = false
        for (item in screenRatioList) {
            // contentEquals compares the arrays element by element, so [9, 16] matches only
            // another [9, 16].
            if (item.contentEquals(ratio)) {
                found = true
                break
            }
        }
        if (!found) {
            ratio = defaultFormat
        }
        val constraintResult = ViewModeUtils.getConstraintResult(mIWork, ratio)!!
        var currentConstraint = constraintResult.defaultItem
        constraintResult.list.forEach {
            if (it.name.equals(
                    mProjectNodeDataProxy?.projectNodeData?.playSaveData?.viewModeName,
                    ignoreCase = true
                )
            )
                return it
        }
        return currentConstraint
    }

    /**
     * The ratio is derived from the selected item's icon, not its bundle string. An unknown icon
     * gives 16:9.
     */
    override fun getCurrentScreenRatio(): IntArray {
        return when (getCurrentAspectItem().iconRes) {
            R.drawable.ic_player_new_ratio_16_9_rl_normal -> intArrayOf(16, 9)
            R.drawable.ic_player_new_ratio_9_16_rl_normal -> intArrayOf(9, 16)
            R.drawable.ic_player_new_ratio_1_1_rl_normal -> intArrayOf(1, 1)
            R.drawable.ic_player_new_ratio_47_20_normal -> intArrayOf(235, 100)
            else -> intArrayOf(16, 9)
        }
    }

    /**
     * Uses the same icon lookup as getCurrentScreenRatio but returns a string of the form "H,w:h",
     * for example "H,9:16" for the 9x16 item.
     */
    override fun getCurrentRatio(): String {
        return when (getCurrentAspectItem().iconRes) {
            R.drawable.ic_player_new_ratio_16_9_rl_normal -> "H,16:9"
            R.drawable.ic_player_new_ratio_9_16_rl_normal -> "H,9:16"
            R.drawable.ic_player_new_ratio_1_1_rl_normal -> "H,1:1"
            R.drawable.ic_player_new_ratio_47_20_normal -> "H,2.35:1"
            else -> "H,16:9"
        }
    }

    /**
     * Stores a ScreenRatio chosen by the item's icon on the project proxy, treating unknown icons
     * like the 16x9 item, then asks the player view to apply the aspect.
     */
    override fun setCurrentAspectItem(item: SelectableWidget.Item) {
        mProjectDataProxy?.setScreenRatio(when (item.iconRes) {
            R.drawable.ic_player_new_ratio_16_9_rl_normal -> ScreenRatio(9, 16)
            R.drawable.ic_player_new_ratio_9_16_rl_normal -> ScreenRatio(16, 9)
            R.drawable.ic_player_new_ratio_1_1_rl_normal -> ScreenRatio(1, 1)
            R.drawable.ic_player_new_ratio_47_20_normal -> ScreenRatio(100, 235)
            else -> ScreenRatio(9, 16)
        })
        mIPlayerView.editAspect()
    }

    override fun getSaveProjectNodeData(): ProjectNodeData? {
        val projectNodeDataTmp = mProjectNodeDataProxy?.projectNodeData?.copy() ?: return null
        mPrefixLog.d("getSaveProjectNodeData trimStart:${mPlayerOperationHelper?.trimStart}")
        // Forces the helper's trimEnd to trimStart plus the window before reading saveData. For
        // example, trimStart 4000 and a duration of 3000 give 7000. This changes the helper
        // itself, not just the returned copy.
        mPlayerOperationHelper?.apply { trimEnd = trimStart + getTrimDuration() }
        val save = mPlayerOperationHelper?.saveData
        // The helper's saveData replaces the copy's play data. If the helper is null, the node's
        // own play data is kept.
        if (save != null) projectNodeDataTmp.playSaveData = save
        resetPlaySaveBgm(projectNodeDataTmp)
        return projectNodeDataTmp
    }

    /**
     * Resets the music fields in place on the given node: empty url, offset -1, duration 0 and
     * weight 0.
     */
    private fun resetPlaySaveBgm(projectNodeData: ProjectNodeData) {
        projectNodeData.playSaveData.apply {
            bgmUrl = ""
            bgmOffset = -1
            bgmDuration = 0
            bgmWeight = 0f
        }
    }

    /**
     * Each getter returns a new listener instance; all instances act on this presenter's shared
     * state.
     */
    override fun getIBasePlayerViewListener(): IBasePlayerViewListener {
        return BasePlayerViewListener()
    }

    override fun getIVideoPlayerViewListener(): IVideoPlayerViewListener {
        return VideoPlayerViewListener()
    }

    override fun getPlayerProgressBarListener(): PlayerProgress.IListener {
        return PlayerProgressBarListener()
    }

    inner class BasePlayerViewListener : IBasePlayerViewListener {
        override fun onLoadingStatusChanged() {
        }

        /**
         * Each finished load restarts the volume window from its beginning and places the progress
         * bar at the helper's trim start position.
         */
        override fun onLoadingFinish() {
            mPrefixLog.d("onLoadingFinish")
            if (volumeController.isRunning) {
                volumeController.cancel()
            }
            volumeController.start()
            initProgressBar()
        }

        /**
         * Failures are only reported as an error toast; playback and trim state are left
         * unchanged.
         */
        override fun onFail(errorCode: Int, domain: String, desc: String) {
            mILoadingView.showToast(
                InstaToast().setType(InstaToast.Type.Error)
                    .setInfoText("Play Failed, domain: $domain, desc: $desc")
                    .setErrorCode(errorCode)
            )
        }
    }

    inner class PlayerProgressBarListener : PlayerProgress.IListener {
        /**
         * Changes that do not come from the user are ignored, so only drags move the trim.
         */
        override fun onProgressChanged(progressTime: Long, fromUser: Boolean) {
            if (fromUser) {
                dealProgressChange(progressTime)
            }
        }

        override fun onStartTrackingTouch() {
            // 需要停止播放
            mPrefixLog.d("onStartTrackingTouch thread ${Thread.currentThread().name}")
            // Setting the flag before pausing makes each drag step in dealProgressChange seek
            // within a play range instead of reinitializing the player.
            mIsInPauseState = true
            mIPlayerView.pause()
        }

        override fun onStopTrackingTouch() {
            mPrefixLog.d("onStopTrackingTouch thread ${Thread.currentThread().name}")
            // Clearing the segment index makes preSegment and nextSegment recompute from the new
            // trim start. The pause flag is cleared before the final dealProgressChange so that it
            // takes updateTrim's reinitializing path.
            mCurSegmentIndex = -1
            mIsInPauseState = false
            dealProgressChange(mIProgressView.getProgressBarTime())
            // 更新缩略图
            mIProgressView.updateProgressThumbnail(true, false)
        }

        override fun getProgressRenderParam(progressTime: Long): ProgressRenderParam? {
            return mPlayerProgressBarHelper?.getProgressBarRenderParam(mIPlayerView.getCameraTransform())
        }

        /**
         * Converts through the helper; returns 0 before setData.
         */
        override fun convertToSrcTime(progressTime: Long): Long {
            return mPlayerProgressBarHelper?.getSrcTimeByProgressBarTime(
                mThumbStateEditing,
                progressTime
            ) ?: 0L
        }

        override fun getSpeedSectionList(): MutableList<SpeedSection> {
            return mutableListOf()
        }

        /**
         * Uses the cached params' trimEnd as the bar's duration. For pictures that value is
         * getTrimDuration.
         */
        override fun getDuration(): Long {
            return getVideoParams()?.trimEnd ?: 0
        }

        // 设置 progress 左侧不可用部分区域
        override fun getStartTrimPosition(): Long {
            return mPlayerProgressBarHelper?.getProgressBarTrimStartPosition(mThumbStateEditing) ?: 0
        }

        override fun getEndTrimPosition(): Long {
            return mPlayerProgressBarHelper?.getProgressBarTrimEndPosition(mThumbStateEditing) ?: 0
        }

        override fun getCurrentSpeedSection(): SpeedSection? {
            return null
        }
    }

    inner class VideoPlayerViewListener : IVideoPlayerViewListener {
        // ProgressBar 为裁剪后的长度, 传入的 position, 需要转化为 progressBar 中的 ratio
        override fun onProgressChanged(position: Long, duration: Long) {
            // Turns the player's media position into a percentage of the trim window: convert it
            // to source time, subtract the helper's trimStart, then divide by getTrimDuration. For
            // example, trimStart 2000, source position 3500 and a duration of 3000 give 50.
            mPlayerOperationHelper?.let { operationHelper ->
                val trimStartSrcTime = operationHelper.trimStart
                val srcTimePosition = mIPlayerView.convertMediaTimeToSrcTime(position)
                val progress = (((srcTimePosition - trimStartSrcTime) * 1f) / getTrimDuration() * 100).toInt()
                mPrefixLog.d(
                    "onProgressChanged position:$position currentSrcTimePosition:$srcTimePosition" +
                            "  trimStartSrcTime:$trimStartSrcTime getTrimDuration:${getTrimDuration()}"
                )
                // View updates run on the main executor. The speed label is looked up by the
                // position relative to trimStart in the template's time scale array. It shows text
                // only for a factor above 1 and stays unchanged when no entry covers the position.
                ThreadManager.getMainExecutor().execute {
                    val timeScaleArray = mProjectNodeDataProxy?.itemTemplate?.mediaTemplateInfoConfig?.timeScaleArray
                    if (timeScaleArray.isValid()) {
                        val speedInfo = timeScaleArray!!.find {
                            it.startTimeInMS <= srcTimePosition - trimStartSrcTime && it.endTimeInMS >= srcTimePosition - trimStartSrcTime
                        }
                        if (speedInfo != null) {
                            val speedText = if (speedInfo.getSpeedFactor() > 1f) {
                                getS(R.string.choose_file_preview_speed_play, speedInfo.getSpeedFactor().toInt())
                            } else ""
                            mIProgressView.updateSpeedInfo(speedText)
                        }
                    }
                    mIProgressView.updateProgress(progress.toLong())
                }
            }
        }

        /**
         * Refreshes thumbnails on the main thread after every seek, including the seeks updateTrim
         * issues while paused.
         */
        override fun onSeekComplete() {
            ThreadManager.getMainExecutor().execute {
                mIProgressView.updateProgressThumbnail(true, false)
            }
        }

        override fun onCompletion() {
            mPrefixLog.d("onCompletion ${Thread.currentThread().name}")
        }
    }

    /**
     * The window length is the proxy's originalDuration, or 0 before setData. The volume timing,
     * progress percentage, drag clamps and saved trimEnd all depend on it.
     */
    override fun getTrimDuration(): Long {
        return mProjectNodeDataProxy?.originalDuration ?: 0
    }

    /**
     * 对 progress 改变后的结果进行处理
     */
    private fun dealProgressChange(progressTime: Long) {
        mPlayerProgressBarHelper?.let {
            val progressBarTrimStart =
                it.getSrcTimeByProgressBarTime(mThumbStateEditing, progressTime)
            val videoTotalDurationBySRC = mIPlayerView.getVideoTotalDurationBySRC(true)
            val videoParams = getVideoParams()
            if (videoParams != null) {
                val start = videoParams.trimStart
                val trimDuration = getTrimDuration()
                val end =
                    videoParams.trimEnd - trimDuration // progress 可拖动的结束时间; 当前播放窗口的起始位置
                // Clamps the dragged start so the whole window stays within the params' trim
                // range: at least trimStart and at most trimEnd minus the window. For example,
                // with a range of 0..20000 and a window of 5000, a drag to 17000 becomes 15000 and
                // one to -200 becomes 0. Without params, nothing happens.
                var tempStart = if (progressBarTrimStart < start) {
                    start
                } else {
                    val endRange = if (progressBarTrimStart > end) {
                        end
                    } else {
                        progressBarTrimStart
                    }
                    endRange
                }
                mPrefixLog.d("onProgressChanged position:$progressTime progressBarTrimStart:$progressBarTrimStart videoTotalDurationBySRC:$videoTotalDurationBySRC trimDuration:$trimDuration")
                updateTrim(tempStart, trimDuration)
            }
        }
    }

    /**
     * Places the bar at the helper's trim start position, or at 0 before setData.
     */
    fun initProgressBar() {
        mIProgressView.initPlayerProgressBar(
            mPlayerProgressBarHelper?.getProgressBarTrimStartPosition(
                mThumbStateEditing
            ) ?: 0
        )
    }

    /**
     * 左侧区域为可滑动不可用区域
     * 时间换算关系: ProjectNodeData.playSaveData 的 trimStart, trimEnd 为原媒体文件的真实时间戳
     * 此处播放的时候, video(截取过后) 的起始时间为 0
     * 因此, operationHelper.setTrim 时传入的 start 为 trimStart - 0
     *
     * 播放器播放的时候 使用trimStart和trimDuration作为起始
     */
    private fun updateTrim(trimStart: Long, trimDuration: Long) {
        // The helper's start and the label are updated before any throttling, so
        // getSaveProjectNodeData sees the new start even if the player update below is skipped.
        mPlayerOperationHelper?.trimStart = trimStart
        // 展示 mITrimItemView 裁剪框时间
        mITrimItemView.setTrimStartText(trimStart)
        // setPlayRange and seekToByMediaDuration take media times, while initPlayerViewTrimRange
        // below takes source times.
        val playRangeStart = mIPlayerView.convertSrcTimeToMediaTime(trimStart)
        val playRangeEnd =
            mIPlayerView.convertSrcTimeToMediaTime(trimStart + trimDuration)
        mPrefixLog.d("updateTrim mIsInPauseState:$mIsInPauseState trimStart:$trimStart playRangeStart:$playRangeStart playRangeEnd:$playRangeEnd")
        if (mIsInPauseState) {
            mIPlayerView.setPlayRange(playRangeStart, playRangeEnd)
            mIPlayerView.seekToByMediaDuration(playRangeStart)
        } else {
            // When this check reports true, the player keeps its previous trim range.
            val quick = tooFastChecker.isTooFast(100)
            if (quick) {
                mPrefixLog.d("init is too fast")
                return
            }
            mIPlayerView.initPlayerViewTrimRange(trimStart, trimDuration)
        }
    }


    // -----------------------------------------------------
    /**
     * 针对 segments 的操作
     */
    private var mCurSegmentIndex: Int = -1
    /**
     * -1 means no segment is selected. Only setCurSegmentIndex and onStopTrackingTouch change the
     * index; preSegment and nextSegment read it but do not store their choice.
     */
    override fun getCurSegmentIndex(): Int {
        return mCurSegmentIndex
    }

    override fun setCurSegmentIndex(index: Int) {
        mCurSegmentIndex = index
    }

    override fun preSegment() {
        val segmentList = mProjectNodeDataProxy?.segmentList
        if (segmentList.isNullOrEmpty()) {
            return
        }
        // With no index, it finds the first segment starting at or after trimStart and steps back
        // one. For example, starts 0, 4000 and 9000 with trimStart 5000 find index 2 and give 1. A
        // trim start past every start gives the last segment, and a negative result is clamped to
        // the first.
        val preIndex = if (mCurSegmentIndex == -1) {
            val position = getTrimStart()
            var curIndex: Int = -1
            for ((index, seg) in segmentList.withIndex()) {
                val startTime = seg.getStartTimeLong
                if (startTime >= position) {
                    curIndex = index
                    break
                }
            }
            if (curIndex == -1) {
                segmentList.lastIndex
            } else curIndex - 1
        } else mCurSegmentIndex - 1
        val preSegment = segmentList[if (preIndex < 0) 0 else preIndex]
        // For segments whose capture view type is 4, the cached params' recordList is regenerated
        // from the segment, the node's work and its saved screen ratio. Because getVideoParams
        // returns the cached instance, later readers see the change.
        if (preSegment.getCaptureViewType() == 4) {
            mProjectNodeDataProxy?.projectNodeData?.apply {
                getVideoParams()?.apply {
                    recordList = preSegment.genRecordList(iWork, playSaveData.screenRatio)
                }
            }
        }
        // Moves the window to the segment start while keeping the trim duration. The pause and
        // throttle rules of updateTrim still apply.
        updateTrim(preSegment.getStartTimeLong, getTrimDuration())
    }

    override fun nextSegment() {
        val segmentList = mProjectNodeDataProxy?.segmentList
        if (segmentList.isNullOrEmpty()) {
            return
        }
        // With no current index and a trim start after the first segment, it takes the first
        // segment starting later. For example, starts 0, 4000 and 9000 with trim start 5000
        // give 2. If none starts later, indexOfFirst returns -1 and the last segment is taken.
        val nextIndex = if (mCurSegmentIndex == -1) {
            val position = getTrimStart()
            if (position > segmentList.first().getStartTimeLong) {
                segmentList.indexOfFirst { seg -> seg.getStartTimeLong > position }
                    .let { if (it == -1) segmentList.lastIndex else it }
            } else 0 // 小于第一个, 则 next 设置为第一个
        } else mCurSegmentIndex + 1
        // An index past the end, such as one after the last segment, stays on the last segment.
        val nextSegment = segmentList[if (nextIndex > segmentList.lastIndex) segmentList.lastIndex else nextIndex]
        // Performs the same recordList refresh as preSegment, for the chosen next segment.
        if (nextSegment.getCaptureViewType() == 4) {
            mProjectNodeDataProxy?.projectNodeData?.apply {
                getVideoParams()?.apply {
                    recordList = nextSegment.genRecordList(iWork, playSaveData.screenRatio)
                }
            }
        }
        updateTrim(nextSegment.getStartTimeLong, getTrimDuration())
    }
}
