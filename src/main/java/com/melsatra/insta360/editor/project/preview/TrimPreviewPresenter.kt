/*
 * Drives a video trim preview: the user drags a fixed-length trim window along a progress bar, and
 * the chosen start is pushed to the player and saved. init() builds a PlayerOperationHelper from
 * the saved play data and a PlayerProgressBarHelper on top of it. Until init() runs, the listeners
 * fall back to 0L or do nothing. Bar positions become source times through the helper, are clamped
 * so the window stays inside the video params' trim bounds, and then updateTrim sets the player
 * range and writes the result into projectNodeDataCp. In slip mode the helper's own trim start
 * moves too, and handleParamsSlip shifts the saved record points and speed sections by the same
 * offset.
 */
package com.melsatra.insta360.editor.project.preview

import android.util.Size

import com.melsatra.insta360.editor.function.base.view.ILoadingView
import com.melsatra.insta360.editor.model.data.ProjectNodeData
import com.melsatra.insta360.editor.model.data.copy
import com.melsatra.insta360.editor.single.player.helper.PlayerProgressBarHelper
import com.melsatra.insta360.editor.single.player.newPlayer.PlayerOperationHelper
import com.melsatra.insta360.editor.single.utils.ViewModeUtils
import com.melsatra.insta360.editor.smart.choose.data.screenRatioSize
import com.melsatra.insta360.editor.smart.choose.part.ISmartTrimItemView
import com.melsatra.insta360.editor.smart.choose.part.ISmartTrimPlayerView
import com.melsatra.insta360.editor.smart.choose.part.ISmartTrimProgressBar
import com.melsatra.insta360.frameworks.log.Logger
import com.melsatra.insta360.frameworks.model.viewconstraint.Constraint
import com.melsatra.insta360.frameworks.thread.ThreadManager
import com.melsatra.insta360.frameworks.ui.player.listener.IBasePlayerViewListener
import com.melsatra.insta360.frameworks.ui.player.listener.IVideoPlayerViewListener
import com.melsatra.insta360.frameworks.ui.player.params.SpeedSection
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams
import com.melsatra.insta360.frameworks.ui.view.progressbar.PlayerProgress
import com.melsatra.insta360.frameworks.ui.view.progressbar.ProgressRenderParam
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast

/**
 * The slip flag picks between moving the helper's trim start and reinitialising the player's trim
 * range, and it enables handleParamsSlip. Without it, only the play range and the saved copy
 * change.
 */
class TrimPreviewPresenter(
    private val projectNodeData: ProjectNodeData,
    iVideoParams: () -> IVideoParams,
    private val mITrimItemView: ISmartTrimItemView,
    private val mIProgressView: ISmartTrimProgressBar,
    private val mIPlayerView: ISmartTrimPlayerView,
    private val mILoadingView: ILoadingView,
    private val slip: Boolean
) {
    private val logger = Logger.getLogger(javaClass)
    private var playerOperationHelper: PlayerOperationHelper? = null
    private var playerProgressBarHelper: PlayerProgressBarHelper? = null
    /**
     * Holds the edits made here, from updateTrim and handleParamsSlip. getTrimDuration, the
     * constraint and the ratio helpers still read the original projectNodeData.
     */
    var projectNodeDataCp = projectNodeData.copy()
        private set
    /**
     * True only while the user is touching the progress bar. In that state updateTrim seeks
     * without resuming playback.
     */
    private var isInPauseState = false
    /**
     * The factory is invoked once. getVideoParams mutates this same instance and returns it on
     * every call.
     */
    private val normalVideoParams = iVideoParams.invoke()
    /**
     * Baseline for handleParamsSlip. Each accepted call replaces it, so the offsets it applies add
     * up step by step rather than being measured from the first start.
     */
    private var lastTrimStart = projectNodeData.playSaveData.trimStart

    //------------------------------------------初始化------------------------------------------
    fun init() {
        val videoParams = getVideoParams()
        // The player helper is restored with the saved settings, except that trimEnd is widened to
        // the video params' trimEnd.
        val fixPlayerSaveData = projectNodeData.playSaveData.let { playerSaveData ->
            playerSaveData.copy().also {
                it.trimEnd = videoParams.trimEnd
            }
        }
        playerOperationHelper = PlayerOperationHelper().apply {
            resumeSaveData(projectNodeData.iWork, fixPlayerSaveData)
        }
        // The speed factor passed here is always 1F, because getVideoParams forces it before
        // returning.
        playerProgressBarHelper = PlayerProgressBarHelper(playerOperationHelper,
            object : PlayerProgressBarHelper.ITimeConvertListener {
                override fun convertMediaTimeToSrcTime(position: Long): Long {
                    return mIPlayerView.convertMediaTimeToSrcTime(position)
                }

                override fun convertSrcTimeToMediaTime(position: Long): Long {
                    return mIPlayerView.convertSrcTimeToMediaTime(position)
                }

            }, videoParams.speedFactor, videoParams.durationInMs)
    }
    //------------------------------------------初始化------------------------------------------

    fun getVideoParams(): IVideoParams {
        // Re-applied on every call, so any outside change to the speed or dashboard flags on the
        // shared instance is reset the next time this is called.
        normalVideoParams.apply {
            speedFactor = 1F
            isDashBoardDirectionOn = false
            isDashBoardDistanceOn = false
            isDashBoardElevationOn = false
            isDashBoardGradeOn = false
            isDashBoardSpeedOn = false
            isDashBoardTrackOn = false
        }
        return normalVideoParams
    }

    fun handleParamsSlip(trimStart: Long, videoParams: IVideoParams) {
        if (slip) {
            // Accepted starts run from params.trimStart to params.trimEnd minus the trim duration.
            // Example: bounds 0..10000 with a duration of 3000 give 0..7000, and a start outside
            // that range is ignored.
            val startValidTrimMinLimit = getVideoParams().trimStart
            val startValidTrimMaxLimit = getVideoParams().trimEnd - getTrimDuration()
            if (trimStart < startValidTrimMinLimit || trimStart > startValidTrimMaxLimit) {
                return
            }
            val last = lastTrimStart
            if (last == trimStart) {
                return
            }
            // Example: last 1000 and new 2500 give an offset of 1500, so a record point at 8000
            // moves to 9500.
            val offset = trimStart - last
            lastTrimStart = trimStart
            // For create types 5 and 6 the record list is left alone, and only the speed sections
            // are shifted.
            if (projectNodeData.createType !in arrayOf(5, 6)) {
                videoParams.recordList.apply {
                    forEach { record ->
                        record.pointList.forEach {
                            it.time += offset
                        }
                    }
                    // The inner removeAll drops points outside 0..iWork duration, and the outer
                    // one drops records left with no points. Continuing the example, with a
                    // duration of 9000 the point at 9500 is removed.
                    removeAll { record ->
                        record.pointList.apply {
                            removeAll {
                                it.time < 0 || it.time > projectNodeDataCp.iWork.durationInMs
                            }
                        }.isEmpty()
                    }
                }.also {
                    projectNodeDataCp.playSaveData.recordList = it
                }
            }
            // Each end is clamped on its own, to 0 at the bottom and to the iWork duration at the
            // top. A section whose end falls before its start is only logged and stays in the
            // list.
            videoParams.speedSectionList.onEach { speedSection ->
                speedSection.startTime += offset
                speedSection.endTime += offset
                if (speedSection.startTime < 0) {
                    speedSection.startTime = 0
                }
                if (speedSection.endTime > projectNodeDataCp.iWork.durationInMs) {
                    speedSection.endTime = projectNodeDataCp.iWork.durationInMs
                }
                if (speedSection.endTime < speedSection.startTime) {
                    logger.d("slip start time: ${speedSection.startTime} end: ${speedSection.endTime} offset: $offset")
                }
            }.also {
                projectNodeDataCp.playSaveData.speedSectionList = it
            }
        }
    }

    // -------------------------------------- Util methods start --------------------------------------
    fun getTrimStart(): Long {
        // Gives 0 before init() or when the helper holds a negative start.
        return playerOperationHelper?.trimStart?.takeIf { it >= 0L } ?: 0L
    }

    fun getCurrentConstraint(): Constraint? {
        // Uses the first constraint returned for the work and its saved screen ratio, and gives
        // null when the result or its list is null.
        return ViewModeUtils.getConstraintResult(projectNodeData.iWork,
            projectNodeData.playSaveData.screenRatio)?.list?.get(0)
    }

    fun getCurrentScreenRatio(): IntArray {
        return projectNodeData.playSaveData.screenRatio
    }

    fun getCurrentRatio(): String {
        // Any size other than the three listed, including a missing one, is reported as "16:9".
        return when (projectNodeData.screenRatioSize) {
            Size(1, 1) -> "1:1"
            Size(9, 16) -> "9:16"
            Size(235, 100) -> "2.35:1"
            else -> "16:9"
        }
    }
    // -------------------------------------- Util methods end --------------------------------------

    // -------------------------------------- Listener start --------------------------------------
    fun getIBasePlayerViewListener(): IBasePlayerViewListener = BasePlayerViewListener()
    fun getIVideoPlayerViewListener(): IVideoPlayerViewListener = VideoPlayerViewListener()
    fun getPlayerProgressBarListener(): PlayerProgress.IListener = PlayerProgressBarListener()

    inner class BasePlayerViewListener : IBasePlayerViewListener {
        override fun onLoadingStatusChanged() {
        }

        override fun onLoadingFinish() {
            logger.d("onLoadingFinish time ${System.currentTimeMillis()}")
            mILoadingView.hideLoading()
            // The bar can only be positioned once the helper exists, so this relies on init()
            // having run before loading finishes.
            initProgressBar()
        }

        override fun onFail(errorCode: Int, domain: String, desc: String) {
            mILoadingView.showToast(InstaToast().setType(InstaToast.Type.Error).setInfoText("Play Failed, domain: $domain, desc: $desc").setErrorCode(errorCode))
        }
    }

    inner class VideoPlayerViewListener : IVideoPlayerViewListener {
        override fun onProgressChanged(position: Long, length: Long) {
            playerOperationHelper?.apply {
                val trimStartSrcTime = trimStart
                val currentSrcTimePosition = mIPlayerView.convertMediaTimeToSrcTime(position)
                // Percentage of the trim window already played, in source time. Example: trim
                // start 2000, current source 3500 and duration 3000 give (1500 / 3000) * 100 = 50.
                val progress = ((currentSrcTimePosition - trimStartSrcTime) * 1F / getTrimDuration() * 100f).toInt()
                logger.d("onProgressChanged position:$position currentSrcTimePosition:$currentSrcTimePosition  trimStartSrcTime:$trimStartSrcTime getTrimDuration:${getTrimDuration()}")
                // The progress view is updated on the main executor instead of the callback's
                // thread.
                ThreadManager.getMainExecutor().execute {
                    mIProgressView.updateProgress(progress.toLong())
                }
            }
        }

        override fun onSeekComplete() {
            ThreadManager.getMainExecutor().execute {
                mIProgressView.updateProgressThumbnail(true, false)
            }
        }

        override fun onCompletion() {
            logger.d("onCompletion ${Thread.currentThread().name}")
            // Playback ends muted. dealProgressChange sets the volume back to 1 on the next trim
            // change.
            mIPlayerView.setVolume(0F)
        }
    }

    inner class PlayerProgressBarListener : PlayerProgress.IListener {
        override fun onStartTrackingTouch() {
            logger.d("onStartTrackingTouch thread ${Thread.currentThread().name}")
            // Pausing while dragging makes updateTrim take the seek-only branch, so the player
            // follows the thumb without playing.
            isInPauseState = true
            mIPlayerView.pause()
        }

        override fun onStopTrackingTouch() {
            logger.d("onStopTrackingTouch thread ${Thread.currentThread().name}")
            isInPauseState = false
            // On release the bar's current time goes through the same clamping path as a drag, and
            // because the flag is now false, playback resumes.
            dealProgressChange(mIProgressView.getProgressBarTime())
            mIProgressView.updateProgressThumbnail(true, false)
        }

        override fun getStartTrimPosition(): Long {
            return playerProgressBarHelper?.getProgressBarTrimStartPosition(true) ?: 0L
        }

        override fun getEndTrimPosition(): Long {
            return playerProgressBarHelper?.getProgressBarTrimEndPosition(true) ?: 0L
        }

        /**
         * The bar is given no speed sections and no current section, so it renders the trim window
         * at uniform speed.
         */
        override fun getSpeedSectionList(): MutableList<SpeedSection> {
            return arrayListOf()
        }

        override fun getDuration(): Long {
            // The bar's length is the video params' trimEnd, not the trim duration.
            return getVideoParams().trimEnd
        }

        override fun getCurrentSpeedSection(): SpeedSection? {
            return null
        }

        override fun getProgressRenderParam(time: Long): ProgressRenderParam? {
            return playerProgressBarHelper?.getProgressBarRenderParam(mIPlayerView.getCameraTransform())
        }

        override fun convertToSrcTime(progressTime: Long): Long {
            return playerProgressBarHelper?.getSrcTimeByProgressBarTime(true, progressTime) ?: 0L
        }

        override fun onProgressChanged(position: Long, byUser: Boolean) {
            // Progress that the player reports back is ignored here, so only user drags move the
            // trim window.
            if (byUser) {
                dealProgressChange(position)
            }
        }
    }
    // -------------------------------------- Listener end --------------------------------------

    // -------------------------------------- update component start --------------------------------------
    fun initProgressBar() {
        mIProgressView.initPlayerProgressBar(playerProgressBarHelper?.getProgressBarTrimStartPosition(true) ?: 0L)
    }

    fun getTrimDuration(): Long {
        val currentDuration = projectNodeData.playSaveData.trimEnd - projectNodeData.playSaveData.trimStart
        // Example: a saved start of 5000 and end of 2000 give -3000, so the span of the video
        // params is used instead.
        return (if (currentDuration < 0) {
            normalVideoParams.trimEnd - normalVideoParams.trimStart
        } else {
            currentDuration
        })
    }

    /**
     * Example: with bounds 0..7000, a bar position whose source time is 8200 is clamped to 7000,
     * and a source time of -50 becomes 0. The duration stays fixed, so only the start moves.
     */
    private fun dealProgressChange(position: Long) {
        mIPlayerView.setVolume(1F)
        playerProgressBarHelper?.apply {
            val progressBarTrimStart = getSrcTimeByProgressBarTime(true, position)
            val videoTotalDurationBySRC = mIPlayerView.getVideoTotalDurationBySRC(true)
            val startValidTrimMinLimit = getVideoParams().trimStart
            val startValidTrimMaxLimit = getVideoParams().trimEnd - getTrimDuration()
            val startValidTrimLimit = if (progressBarTrimStart < startValidTrimMinLimit) {
                startValidTrimMinLimit
            } else if (progressBarTrimStart > startValidTrimMaxLimit) {
                startValidTrimMaxLimit
            } else {
                progressBarTrimStart
            }
            logger.d("onProgressChanged position:$position progressBarTrimStart:$progressBarTrimStart videoTotalDurationBySRC:$videoTotalDurationBySRC trimDuration:${getTrimDuration()}")
            updateTrim(startValidTrimLimit, getTrimDuration())
        }
    }

    /**
     * set PlayerOperationHelper.trimStart
     * setPlayRange
     * updatePlayerViewUI
     * set projectNodeDataCp
     */
    private fun updateTrim(trimStart: Long, trimDuration: Long) {
        // Outside slip mode the helper keeps its restored trim start, so getTrimStart and
        // onProgressChanged still measure from that start.
        if (slip) {
            playerOperationHelper?.apply {
                this.trimStart = trimStart
            }
        }
        // The player's range is set in media time, while the saved data and the displayed text use
        // source time.
        val playRangeStart = mIPlayerView.convertSrcTimeToMediaTime(trimStart)
        val playRangeEnd = mIPlayerView.convertSrcTimeToMediaTime(trimStart + trimDuration)
        logger.d("updateTrim mIsInPauseState:$isInPauseState trimStart:$trimStart playRangeStart:$playRangeStart playRangeEnd:$playRangeEnd")
        projectNodeDataCp.playSaveData.trimStart = trimStart
        // The saved end is always start plus duration, so the saved window keeps the same length
        // it had on entry.
        projectNodeDataCp.playSaveData.trimEnd = trimStart + trimDuration
        mITrimItemView.setTrimStartText(trimStart)
        // Paused means set the range and seek only. Slip mode hands the source range to the player
        // view. Otherwise the range is set, playback resumes, and the thumb is moved to the bar
        // time that matches the new start.
        if (isInPauseState) {
            // 暂停状态
            mIPlayerView.setPlayRange(playRangeStart, playRangeEnd)
            mIPlayerView.seekToByMediaDuration(playRangeStart)
        } else if (slip) {
            mIPlayerView.initPlayerViewTrimRange(trimStart, trimDuration)
        } else {
            mIPlayerView.setPlayRange(playRangeStart, playRangeEnd)
            mIPlayerView.seekToByMediaDuration(playRangeStart)
            mIPlayerView.resume()
            // 设置指示标位置
            mIProgressView.updateThumbProgressBarTime(playerProgressBarHelper?.getProgressBarTimeBySrcTime(true, trimStart) ?: 0L)
        }
    }
    // -------------------------------------- update component end --------------------------------------
}
