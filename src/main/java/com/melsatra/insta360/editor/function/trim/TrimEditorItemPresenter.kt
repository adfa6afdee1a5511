/*
 * Drives the trim screen for one clip of a saved project, linking a player view, a trim view, a
 * progress bar and a loading view. `loadData` finds the clip by id and restores its saved play
 * state into a `PlayerOperationHelper`. It then builds a `TrimHelper` and a
 * `PlayerProgressBarHelper` that convert between source, media and progress-bar time. The inner
 * listener classes carry player and progress-bar callbacks back into these helpers and the views,
 * and `save` writes a copy of the clip back into the project. Most methods force-unwrap the
 * helpers, so they need a successful `loadData` first.
 */
package com.melsatra.insta360.editor.function.trim

import android.content.DialogInterface
import android.text.TextUtils
import androidx.annotation.UiThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.melsatra.insta360.editor.ThumbPathParams
import com.melsatra.insta360.editor.fragment.utils.transition.TransitionUtil
import com.melsatra.insta360.editor.function.base.view.ILoadingView
import com.melsatra.insta360.editor.function.base.view.IProgressView
import com.melsatra.insta360.editor.function.utils.DurationUtils
import com.melsatra.insta360.editor.model.ProjectRepository
import com.melsatra.insta360.editor.model.data.ProjectData
import com.melsatra.insta360.editor.model.data.ProjectNodeData
import com.melsatra.insta360.editor.single.player.helper.PlayerProgressBarHelper
import com.melsatra.insta360.editor.single.player.newPlayer.PlayerOperationHelper
import com.melsatra.insta360.editor.single.player.newPlayer.TrimHelper
import com.melsatra.insta360.editor.single.utils.EditorParamUtils
import com.melsatra.insta360.editor.thumb.AppThumbPathGenerator
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
import com.melsatra.insta360.frameworks.export.task.single.params.image.SimpleExportImageParams
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.frameworks.log.PrefixLog
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.thread.ThreadManager
import com.melsatra.insta360.frameworks.ui.player.IMediaParams
import com.melsatra.insta360.frameworks.ui.player.listener.IBasePlayerViewListener
import com.melsatra.insta360.frameworks.ui.player.listener.IVideoPlayerViewListener
import com.melsatra.insta360.frameworks.ui.player.params.SpeedSection
import com.melsatra.insta360.frameworks.ui.player.video.IPlayVideoParams
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams
import com.melsatra.insta360.frameworks.ui.player.video.SimplePlayVideoParams
import com.melsatra.insta360.frameworks.ui.view.progressbar.PlayerProgress
import com.melsatra.insta360.frameworks.ui.view.progressbar.ProgressRenderParam
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast

/**
 * Holds no views itself; all UI output goes through the four view interfaces passed in, and all
 * state is per loaded clip.
 */
class TrimEditorItemPresenter(
    private val mITrimItemView: ITrimItemView,
    private val mIPlayerView: ITrimPlayerView,
    private val mILoadingView: ILoadingView,
    private val mIProgressView: IProgressView
) {

    /**
     * Holds the clip as loaded, or null when the project or clip is missing. `save` writes into
     * the project list, not here, so `isDataEdited` and `getVideoParams` keep reading the state
     * from load time.
     */
    private val mProjectNodeLiveData = MutableLiveData<ProjectNodeData?>()
    /**
     * Created only when `loadData` finds the clip; until then this stays null, and any method that
     * uses `!!` on a helper would throw NullPointerException.
     */
    private var mPlayerOperationHelper: PlayerOperationHelper? = null
    private var mTrimHelper: TrimHelper? = null
    private var mProjectData: ProjectData? = null
    private var mIWork: IWork? = null
    private var mPlayerProgressBarHelper : PlayerProgressBarHelper? = null
    /**
     * Set by `saveTrim` and cleared by the next `onLoadingFinish`, which resumes playback once in
     * that case.
     */
    private var mAfterSaveTrim = false


    private val mPrefixLog = PrefixLog(false, PrefixLog.PrefixEnum.PROJECT, "TrimEditorItemPresenter")

    /**
     * Never reassigned, so every call that passes it uses edit mode; some calls pass
     * `isEditingTrim()` instead.
     */
    private var mProgressBarEditMode = true

    @UiThread
    fun loadData(projectDataId: Long, projectNodeDataId: String) {
        mProjectData = ProjectRepository.query(projectDataId)
        if (null == mProjectData) {
            mProjectNodeLiveData.value = null
            return
        }
        // The list comes from Java and may be null even though its type does not show it.
        if (null == mProjectData!!.projectNodeDataList) {
            mProjectNodeLiveData.value = null
            return
        }

        for (p in mProjectData!!.projectNodeDataList) {
            if (TextUtils.equals(projectNodeDataId, p.id)) {
                mPlayerOperationHelper = PlayerOperationHelper()
                // The saved play data is restored before the helpers are built, so `TrimHelper`
                // and the progress-bar helper start from the stored trim.
                mPlayerOperationHelper?.resumeSaveData(p.iWork, p.playSaveData)
                val iVideoParams = getBaseVideoParams(p)
                // The duration comes from `getBaseVideoParams`, which forces speed factor 1, so
                // trim limits are measured on the unspeeded source.
                mTrimHelper = TrimHelper(mPlayerOperationHelper, iVideoParams.durationInMs)
                mPlayerProgressBarHelper = PlayerProgressBarHelper(mPlayerOperationHelper,object :
                    PlayerProgressBarHelper.ITimeConvertListener{
                    override fun convertMediaTimeToSrcTime(time: Long): Long {
                        return mIPlayerView.convertMediaTimeToSrcTime(time)
                    }

                    override fun convertSrcTimeToMediaTime(time: Long): Long {
                       return mIPlayerView.convertSrcTimeToMediaTime(time)
                    }

                },iVideoParams.speedFactor,iVideoParams.durationInMs)
                mIWork = p.iWork
                mProjectNodeLiveData.value = p
                return
            }
        }
        mProjectNodeLiveData.value = null
    }

    fun getLiveData(): LiveData<ProjectNodeData?> {
        return mProjectNodeLiveData
    }

    /**
     * Places the bar at the trim start, converted to progress-bar time.
     */
    fun initProgressBar(){
        mIProgressView.initPlayerProgressBar(mPlayerProgressBarHelper!!.getProgressBarTimeBySrcTime(
            mProgressBarEditMode,
            mTrimHelper!!.trimStart
        ))
    }

    /**
     * Returns null before a clip is loaded. Trim bounds come from `TrimHelper`, or -1 when it is
     * absent, and the speed-section list is emptied.
     */
    fun getVideoParams(): IVideoParams? {
        val p = mProjectNodeLiveData.value
        if (p != null) {
            val iVideoParams = getBaseVideoParams(p)
            // The value -1 stands for an unset trim bound here, which `isDataEdited` also treats
            // as the full duration.
            iVideoParams.trimStart = if (null != mTrimHelper) mTrimHelper!!.trimStart else -1
            iVideoParams.trimEnd = if (null != mTrimHelper) mTrimHelper!!.trimEnd else -1
            iVideoParams.speedSectionList = ArrayList()
            return iVideoParams
        }
        return null
    }

    /**
     * Builds fresh params on each call: no autoplay or looping, and gestures enabled while zoom
     * and both swipe directions stay off.
     */
    fun getPlayVideoParams(): IPlayVideoParams {
        val iPlayVideoParams = SimplePlayVideoParams()
        iPlayVideoParams.isAutoPlayAfterPrepared = false
        iPlayVideoParams.isLooping = false
        iPlayVideoParams.isGestureZoomEnabled = false
        iPlayVideoParams.isGestureHorizontalEnabled = false
        iPlayVideoParams.isGestureVerticalEnabled = false
        iPlayVideoParams.isGestureEnabled = true
        return iPlayVideoParams
    }

    fun getWork(): IWork? {
        return mIWork
    }

    /**
     * Pauses first so playback cannot move the head after the seek. The player seeks by source
     * time and the bar by progress-bar time, and the trim view receives the source start.
     */
    fun onTrimStartClicked(){
        mIPlayerView.pause()
        val srcStartTime = mTrimHelper!!.trimStart
        val startTime = mPlayerProgressBarHelper!!.getProgressBarTimeBySrcTime(mProgressBarEditMode,srcStartTime)
        mITrimItemView.setTrimStartSelected()
        mIPlayerView.seekToBySrcDuration(srcStartTime)
        mITrimItemView.beginTrim(srcStartTime)
        mIProgressView.updateProgress(startTime)
        mIProgressView.updateProgressCoverView()
        mITrimItemView.setTrimDurationText(getTrimDurationText())
    }

    /**
     * Detaches the trim listener so `TrimHelper` stops calling back into the view.
     */
    fun removeCallBack(){
        mTrimHelper?.setTrimListener(null)
    }

    /**
     * Mirrors `onTrimStartClicked`, but the trim view's `endTrim` receives the progress-bar time
     * rather than the source time.
     */
    fun onTrimEndClicked(){
        mIPlayerView.pause()
        val srcEndTime = mTrimHelper!!.trimEnd
        val endTime = mPlayerProgressBarHelper!!.getProgressBarTimeBySrcTime(mITrimItemView.isEditingTrim(),srcEndTime)
        mITrimItemView.setTrimEndSelected()
        mIPlayerView.seekToBySrcDuration(srcEndTime)
        mITrimItemView.endTrim(endTime)
        mIProgressView.updateProgress(endTime)
        mIProgressView.updateProgressCoverView()
        mITrimItemView.setTrimDurationText(getTrimDurationText())
    }

    /**
     * Does nothing when no clip was loaded.
     */
    fun abandonTrim() {
        if (null == mTrimHelper) {
            return
        }
        mTrimHelper!!.abandonTrim()
    }

    /**
     * Commits the pending trim and arms `mAfterSaveTrim` so the next load finish resumes playback.
     */
    fun saveTrim(){
        mTrimHelper?.saveTrim()
        mAfterSaveTrim = true
    }

    /**
     * Each early return skips `mILoadingView.finish()`. Only after all of project, clip, copy and
     * save data are present does it reach the end.
     */
    fun save() {
        if (null == mProjectData) {
            return
        }
        val projectNodeData = mProjectNodeLiveData.value ?: return
        val copy = projectNodeData.copy() ?: return
        // The current save data holds the trim set on this screen; its frame count is reset before
        // it is attached to the copy.
        val saveData = mPlayerOperationHelper?.getSaveData()?: return
        saveData.frameCount = 0
        copy.playSaveData = saveData
        // The clip is found by id again. When no entry matches, nothing is written, but the
        // loading view is still finished.
        var index = -1
        for (i in 0 until mProjectData!!.projectNodeDataList.size) {
            if (TextUtils.equals(mProjectData!!.projectNodeDataList[i].id, copy.id)) {
                index = i
                break
            }
        }
        if (index != -1) {
            // The player gets the copy's params first, and only then is its media duration read
            // and stored on the copy.
            mIPlayerView.setParams(getBaseVideoParams(copy), getPlayVideoParams())
            val mediaDurationInMs = mIPlayerView.getVideoTotalDurationByMEDIA(true)
            mPrefixLog.d("save mediaDuration:$mediaDurationInMs")
            copy.duration = mediaDurationInMs
            // The thumbnail is requested at 256×256 without transform or watermark. Its media
            // params come from `getVideoParams`, meaning the loaded clip with the current trim
            // bounds.
            val simpleExportImageParams = SimpleExportImageParams()
            simpleExportImageParams.height = 256
            simpleExportImageParams.width = 256
            simpleExportImageParams.setUseTransform(false)
            simpleExportImageParams.setApplyWatermark(false)
            val thumbPathParams = ThumbPathParams(copy.iWork,90,0,
                256,
                256,
                getVideoParams() as IMediaParams,
                simpleExportImageParams
            )
            copy.thumbUrl = AppThumbPathGenerator.generatePath(thumbPathParams)
            // The copy replaces the old entry, transitions are set on the whole project, and only
            // then is the project persisted.
            mProjectData!!.projectNodeDataList[index] = copy
            TransitionUtil.setTransition(mProjectData!!)
            ProjectRepository.update(mProjectData!!)
        }
        mILoadingView.finish()
    }

    /**
     * Every caller gets speed factor 1 and all dashboard overlays off, so trimming works on the
     * plain timeline whatever the clip's own settings are.
     */
    private fun getBaseVideoParams(projectNodeData: ProjectNodeData): IVideoParams {
        val iVideoParams = EditorParamUtils.buildVideoParams(projectNodeData)
        iVideoParams.speedFactor = 1f
        iVideoParams.isDashBoardDirectionOn = false
        iVideoParams.isDashBoardDistanceOn = false
        iVideoParams.isDashBoardElevationOn = false
        iVideoParams.isDashBoardGradeOn = false
        iVideoParams.isDashBoardSpeedOn = false
        iVideoParams.isDashBoardTrackOn = false
        return iVideoParams
    }

    /**
     * Clamps the current source position into the trim range before moving the bar there. For
     * example, with a trim of 2000–8000 ms, a position of 9500 becomes 8000.
     */
    fun resetProgressBar(){
        val videoParams = getVideoParams()?:return
        var srcCurrentTime = mIPlayerView.getVideoCurrentPositionBySRC()
        val trimStart = videoParams.trimStart
        val trimEnd = videoParams.trimEnd
        if (srcCurrentTime < trimStart) {
            srcCurrentTime = trimStart
        }
        if (srcCurrentTime > trimEnd) {
            srcCurrentTime = trimEnd
        }
        mIProgressView.initPlayerProgressBar(
            mPlayerProgressBarHelper!!.getProgressBarTimeBySrcTime(mITrimItemView.isEditingTrim(),srcCurrentTime))

    }

    /**
     * Both trim bounds are converted to progress-bar time before subtracting. For example, bar
     * times of 1500 and 6500 give 5000 ms of text, and the result is "0s" before load.
     */
    private fun getTrimDurationText(): String {
        if (mPlayerOperationHelper == null){
            return "0s"
        }
        val trimEndTime = mPlayerProgressBarHelper!!.getProgressBarTimeBySrcTime(mITrimItemView.isEditingTrim(),mTrimHelper!!.trimEnd)
        val trimStartTime =mPlayerProgressBarHelper!!.getProgressBarTimeBySrcTime(mITrimItemView.isEditingTrim(),mTrimHelper!!.trimStart)
        return DurationUtils.getShowTimeText(trimEndTime - trimStartTime)
    }

    /**
     * Returns false when either save data is missing. The comparison covers only the trim start
     * and end, checked against the data loaded with the clip.
     */
    fun isDataEdited(): Boolean {
        val oldSaveData = mProjectNodeLiveData.value?.playSaveData ?: return false
        val newSaveData = mPlayerOperationHelper?.getSaveData() ?: return false
        if (newSaveData.trimStart == oldSaveData.trimStart) {
            if (newSaveData.trimEnd == oldSaveData.trimEnd) {
                return false
            }
            // An unset trim end (-1) is the same as trimming at the full work duration
            if (oldSaveData.trimEnd == -1L) {
                if (newSaveData.trimEnd == mIWork?.durationInMs) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * Each of these getters returns a new listener instance. As inner classes, the listeners read
     * the presenter's current helpers on every call.
     */
    fun getIBasePlayerViewListener(): IBasePlayerViewListener {
        return BasePlayerViewListener()
    }

    fun getIVideoPlayerViewListener(): IVideoPlayerViewListener {
        return VideoPlayerViewListener()
    }

    fun getPlayerProgressBarListener(): PlayerProgress.IListener {
        return PlayerProgressBarListener()
    }



    inner class BasePlayerViewListener : IBasePlayerViewListener {

        /**
         * Cancelling the loading dialog finishes the loading view.
         */
        override fun onLoadingStatusChanged() {
            if (mIPlayerView.isPlayerLoading()) {
                mILoadingView.showLoading(true, DialogInterface.OnCancelListener {
                    mILoadingView.finish()
                })
            } else {
                mILoadingView.hideLoading()
            }
        }

        /**
         * Posted to the main executor so view updates run on the main thread, whichever thread
         * reports the finish.
         */
        override fun onLoadingFinish() {
            ThreadManager.getMainExecutor().execute(object : Runnable{
                override fun run() {
                    initProgressBar()
                    if (mAfterSaveTrim) {
                        mAfterSaveTrim = false
                        mIPlayerView.resume()
                    }
                }
            })
        }

        /**
         * The error code, domain and description are shown in an error toast.
         */
        override fun onFail(errorCode: Int, domain: String, desc: String) {
            mILoadingView.showToast(
                InstaToast().setType(InstaToast.Type.Error).setInfoText("Play Failed, domain: $domain, desc: $desc").setErrorCode(errorCode)
            )
        }
    }

    /**
     * Every callback posts its work to the main executor before touching views or helpers.
     */
    inner class VideoPlayerViewListener : IVideoPlayerViewListener {

        /**
         * `position` is media time and is converted to bar time with the trim view's current
         * editing state.
         */
        override fun onProgressChanged(position: Long, duration: Long) {
            ThreadManager.getMainExecutor().execute(object : Runnable{
                override fun run() {
                    val progressBarTime = mPlayerProgressBarHelper!!.getProgressBarTimeByMediaTime(mITrimItemView.isEditingTrim(),position)
                    mIProgressView.updateProgress(progressBarTime)
                    mIProgressView.updateProgressThumbnail(false, false)
                }
            })
        }

        /**
         * Besides refreshing the play/pause button, every play-state change also calls
         * `enterTrimStart` on the trim view.
         */
        override fun onPlayStateChanged() {
            ThreadManager.getMainExecutor().execute(object : Runnable{
                override fun run() {
                    mIPlayerView.updatePlayPause()
                    mITrimItemView.enterTrimStart()
                }
            })
        }

        override fun onSeekComplete() {
            ThreadManager.getMainExecutor().execute(object : Runnable{
                override fun run() {
                    mIProgressView.updateProgressThumbnail(false, false)
                }
            })
        }

        override fun onCompletion() {
            ThreadManager.getMainExecutor().execute(object : Runnable{
                override fun run() {
                    mIPlayerView.updatePlayPause()
                }
            })
        }

        /**
         * `progress` is scaled to a whole percent, so 0.42 shows 42 and 0.999 shows 99, since
         * `toInt` truncates.
         */
        override fun onCalculateAntiShakeDataProgress(progress: Float) {
            ThreadManager.getMainExecutor().execute(object : Runnable{
                override fun run() {
                    mILoadingView.updateLoadingText(
                        FrameworksStringUtils.getInstance().getString(R.string.loading_progress, (progress * 100).toInt())
                    )
                }
            })
        }
    }

    /**
     * The bar works in progress-bar time; this listener converts its positions to media time for
     * seeking and to source time for trim bounds.
     */
    inner class PlayerProgressBarListener : PlayerProgress.IListener {

        /**
         * The total media duration, read with flag false, is converted to bar time.
         */
        override fun getDuration(): Long {
            val durationTime = mIPlayerView.getVideoTotalDurationByMEDIA(false)
            return mPlayerProgressBarHelper!!.getProgressBarTimeByMediaTime(mProgressBarEditMode,durationTime)
        }

        /**
         * Only user drags seek the player; other changes are ignored here.
         */
        override fun onProgressChanged(progressBarTime: Long, byUser: Boolean) {
            if (byUser) {
                val mediaTime = mPlayerProgressBarHelper!!.getMediaTimeByProgressBarTime(mProgressBarEditMode,progressBarTime)
                mIPlayerView.seekToByMediaDuration(mediaTime)
            }
        }

        override fun onStartTrackingTouch() {
            if (mIPlayerView.isPlaying()) {
                mIPlayerView.pause()
            }
        }

        override fun onTrimming() {
            mITrimItemView.setTrimDurationText(getTrimDurationText())
        }

        /**
         * Handle positions become source time with edit mode forced on and are stored in
         * `TrimHelper`. They are ignored before load.
         */
        override fun onTrimEndPositionChange(position: Long) {
            if (mTrimHelper == null){
                return
            }
            mTrimHelper!!.setTrimEnd(mPlayerProgressBarHelper!!.getSrcTimeByProgressBarTime(true,position))
        }

        /**
         * Same conversion as the end handle, applied to the trim start.
         */
        override fun onTrimStartPositionChange(position: Long) {
            if (mTrimHelper == null){
                return
            }
            mTrimHelper!!.setTrimStart(mPlayerProgressBarHelper!!.getSrcTimeByProgressBarTime(true,position))
        }

        /**
         * On release the thumbnail refreshes with its first flag set, unlike the refreshes during
         * playback and seeks.
         */
        override fun onStopTrackingTouch() {
            mIProgressView.updateProgressThumbnail(true, false)
        }

        override fun getStartTrimPosition(): Long {
            return mPlayerProgressBarHelper!!.getProgressBarTrimStartPosition(mProgressBarEditMode)
        }

        override fun getEndTrimPosition(): Long {
            return mPlayerProgressBarHelper!!.getProgressBarTrimEndPosition(mProgressBarEditMode)
        }

        override fun getSpeedSectionList(): MutableList<SpeedSection> {
            return mPlayerProgressBarHelper!!.getProgressBarSpeedSectionList(mProgressBarEditMode)
        }

        /**
         * Render params come from the player's current camera transform.
         */
        override fun getProgressRenderParam(time: Long): ProgressRenderParam? {
            return mPlayerProgressBarHelper!!.getProgressBarRenderParam(mIPlayerView.getCameraTransform())
        }

        /**
         * Converts a bar time back to source time in edit mode.
         */
        override fun convertToSrcTime(time: Long): Long {
            return mPlayerProgressBarHelper!!.getSrcTimeByProgressBarTime(mProgressBarEditMode,time)
        }
    }


}
