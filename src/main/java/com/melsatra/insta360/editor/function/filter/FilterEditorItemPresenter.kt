/*
 * Backs the filter editing screen for one node of a stored project. loadData looks the node up,
 * builds the player, trim and progress-bar helpers around it, and publishes it through LiveData.
 * The save* setters write the beauty level, the filter and the filter strength straight onto the
 * node's work object. save then stores extra metadata, generates a new cover thumbnail path and
 * writes the project back through ProjectRepository. The inner listener classes pass player and
 * progress-bar events to the three injected views, moving view updates onto the main executor. A
 * successful loadData must come before initProgressBar or any progress-bar listener call, because
 * those use the helpers with !!.
 */
package com.melsatra.insta360.editor.function.filter

import android.content.DialogInterface
import android.text.TextUtils

import androidx.annotation.UiThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.ThumbPathParams
import com.melsatra.insta360.editor.function.base.BaseItemEditorPresenter
import com.melsatra.insta360.editor.function.base.view.ILoadingView
import com.melsatra.insta360.editor.function.base.view.IPlayerView
import com.melsatra.insta360.editor.function.base.view.IProgressView
import com.melsatra.insta360.editor.model.ProjectRepository
import com.melsatra.insta360.editor.model.data.ProjectData
import com.melsatra.insta360.editor.model.data.ProjectNodeData
import com.melsatra.insta360.editor.single.player.helper.PlayerProgressBarHelper
import com.melsatra.insta360.editor.single.player.newPlayer.PlayerOperationHelper
import com.melsatra.insta360.editor.single.player.newPlayer.TrimHelper
import com.melsatra.insta360.editor.single.utils.EditorParamUtils
import com.melsatra.insta360.editor.thumb.AppThumbPathGenerator
import com.melsatra.insta360.frameworks.export.task.single.params.image.SimpleExportImageParams
import com.melsatra.insta360.frameworks.log.PrefixLog
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilter
import com.melsatra.insta360.frameworks.thread.ThreadManager
import com.melsatra.insta360.frameworks.ui.player.listener.IBasePlayerViewListener
import com.melsatra.insta360.frameworks.ui.player.listener.IVideoPlayerViewListener
import com.melsatra.insta360.frameworks.ui.player.params.SpeedSection
import com.melsatra.insta360.frameworks.ui.player.video.IPlayVideoParams
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams
import com.melsatra.insta360.frameworks.ui.player.video.SimplePlayVideoParams
import com.melsatra.insta360.frameworks.ui.view.progressbar.PlayerProgress
import com.melsatra.insta360.frameworks.ui.view.progressbar.ProgressRenderParam
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils

/**
 * All UI effects go through the three view interfaces passed in. They are internal, so the inner
 * listener classes and code in the same module can reach them.
 */
class FilterEditorItemPresenter(
    internal val mIPlayerView: IPlayerView,
    internal val mIProgressView: IProgressView,
    internal val mILoadingView: ILoadingView
) : BaseItemEditorPresenter() {

    companion object {
        private val mPrefixLog =
            PrefixLog(false, PrefixLog.PrefixEnum.PROJECT, "FilterEditorItemPresenter")
    }

    /**
     * The single holder of the node being edited: the setters, save, work and videoParams all read
     * it. It holds null whenever loadData found no project, no node list or no matching id.
     */
    private val mProjectNodeLiveData = MutableLiveData<ProjectNodeData?>()

    /**
     * Assigned by loadData even when the query fails, so a null here makes the setters and save
     * return early.
     */
    private var mProjectData: ProjectData? = null
    private var mIWork: IWork? = null

    /**
     * Passed to every PlayerProgressBarHelper conversion. Nothing in this class assigns it, so it
     * stays false.
     */
    private var mProgressBarThumbMode = false
    /**
     * Created in loadData for the matched node. TrimHelper and PlayerProgressBarHelper are both
     * built on this same operation helper.
     */
    private var mPlayerOperationHelper: PlayerOperationHelper? = null
    private var mTrimHelper: TrimHelper? = null
    private var mPlayerProgressBarHelper: PlayerProgressBarHelper? = null

    /**
     * Must run on the main thread because it sets LiveData.value directly. Each failure path
     * (unknown project, null node list, no id match) publishes null, so observers always receive a
     * value.
     */
    @UiThread
    fun loadData(projectDataId: Long, projectNodeDataId: String) {
        mPrefixLog.d("loadData projectDataId" + projectDataId + " projectNodeDataId:" + projectNodeDataId)

        mProjectData = ProjectRepository.query(projectDataId)
        if (mProjectData == null) {
            mProjectNodeLiveData.value = null
            return
        }

        val projectNodeDataList = mProjectData!!.projectNodeDataList
        if (projectNodeDataList == null) {
            mProjectNodeLiveData.value = null
            return
        }

        for (projectNodeData in projectNodeDataList) {
            if (TextUtils.equals(projectNodeDataId, projectNodeData.id)) {

                // Built without the overrides of the videoParams property, so trimming and
                // progress mapping use the node's real duration and speed factor.
                val videoParams = EditorParamUtils.buildVideoParams(projectNodeData)

                mPlayerOperationHelper = PlayerOperationHelper()
                // Saved play data is restored into the operation helper before the trim and
                // progress-bar helpers are built on top of it.
                mPlayerOperationHelper?.resumeSaveData(projectNodeData.iWork,
                    projectNodeData.playSaveData
                )
                mTrimHelper =
                    TrimHelper(mPlayerOperationHelper, videoParams.durationInMs)
                mPlayerProgressBarHelper =
                    PlayerProgressBarHelper(mPlayerOperationHelper,
                        object : PlayerProgressBarHelper.ITimeConvertListener {
                            override fun convertSrcTimeToMediaTime(videoSrcPosition: Long): Long {
                                return mIPlayerView.convertSrcTimeToMediaTime(videoSrcPosition)
                            }

                            override fun convertMediaTimeToSrcTime(videoMediaPosition: Long): Long {
                                return mIPlayerView.convertMediaTimeToSrcTime(videoMediaPosition)
                            }
                        }, videoParams.speedFactor, videoParams.durationInMs)

                mIWork = projectNodeData.iWork
                mProjectNodeLiveData.value = projectNodeData
                return
            }
        }
        // Reached only when no node id matched. TextUtils.equals treats two nulls as equal, so a
        // null id would match a node whose id is null.
        mProjectNodeLiveData.value = null
    }

    val liveData: LiveData<ProjectNodeData?>
        get() = mProjectNodeLiveData

    /**
     * Reports true whether or not any setter has run.
     */
    val isDataEdited: Boolean
        get() {
            return true
        }

    /**
     * Changes the live node's work in memory only; nothing is stored until save. Before a
     * successful loadData the call is ignored.
     */
    fun saveBeauty(level: Int) {
        val projectNodeData = mProjectNodeLiveData.value
        if (mProjectData == null || projectNodeData == null) {
            return
        }
        projectNodeData.iWork.beautyFilterLevel = level
    }

    /**
     * Same in-memory rule as saveBeauty; the value is stored as given, with no clamping here.
     */
    fun saveFilterStrength(value: Float) {
        val projectNodeData = mProjectNodeLiveData.value
        if (mProjectData == null || projectNodeData == null) {
            return
        }
        projectNodeData.iWork?.styleFilterIntensity = (value)
    }

    fun saveFilter(styleFilter: StyleFilter) {
        val projectNodeData = mProjectNodeLiveData.value
        if (mProjectData == null || projectNodeData == null) {
            return
        }
        projectNodeData.iWork.styleFilter = styleFilter
    }

    /**
     * Shows a cancellable loading dialog first, and cancelling it finishes the view. On the normal
     * path, saveProjectData finishes the loading view once the repository update is done.
     */
    fun save() {
        mILoadingView.showLoading(true, DialogInterface.OnCancelListener { mILoadingView.finish() })
        if (mProjectData == null) {
            return
        }

        val projectNodeData = mProjectNodeLiveData.value ?: return

        // 保存 ExtraMetaData
        val extraMetaDataAsset = projectNodeData.iWork.copyExtraMetaData()
        // When the copy is null, no metadata is saved at this step.
        extraMetaDataAsset?.save()

        // 更新封面
        projectNodeData.thumbUrl = getThumbPath(projectNodeData.iWork)

        // 保存到数据库
        saveProjectData(mProjectData!!, projectNodeData)
    }

    /**
     * Builds a 256x256 export request with transform and watermark turned off. It passes this,
     * together with the edit-time params from the videoParams property, to the thumbnail path
     * generator. The path it returns becomes the node's thumbUrl.
     */
    private fun getThumbPath(iWork: IWork): String {
        val simpleExportImageParams = SimpleExportImageParams()
        simpleExportImageParams.height = 256
        simpleExportImageParams.width = 256
        simpleExportImageParams.useTransform = false
        simpleExportImageParams.applyWatermark = false
        val thumbPathParams = ThumbPathParams(
            iWork,
            90,
            0,
            256,
            256,
            videoParams,
            simpleExportImageParams
        )
        return AppThumbPathGenerator.generatePath(thumbPathParams)
    }

    /**
     * Finds the node by a linear search on id. If the node is no longer in the list, the
     * repository is not updated, but the loading view is still finished.
     */
    private fun saveProjectData(projectData: ProjectData, projectNodeData: ProjectNodeData) {
        // 查找 ProjectNodeData 当前索引
        var index = -1
        for (i in 0 until projectData.projectNodeDataList.size) {
            if (TextUtils.equals(projectData.projectNodeDataList[i].id, projectNodeData.id)) {
                index = i
                break
            }
        }

        // 找到这个数据，就替换当前的数据
        if (index != -1) {
            projectData.projectNodeDataList[index] = projectNodeData

            // 保存 ProjectData
            ProjectRepository.update(projectData)
        }

        mILoadingView.finish()
    }

    /**
     * Converts the trim start from source time into progress-bar time and gives it to the progress
     * view to set up the bar.
     */
    fun initProgressBar() {
        this.mIProgressView.initPlayerProgressBar(
            mPlayerProgressBarHelper!!.getProgressBarTimeBySrcTime(
                mProgressBarThumbMode,
                mTrimHelper!!.trimStart
            )
        )
    }

    val work: IWork?
        get() {
            val projectNodeData = mProjectNodeLiveData.value
            return projectNodeData?.iWork
        }

    /**
     * Built fresh on every read, so these overrides never reach the node. Speed is forced to 1.0
     * and every dashboard overlay is off; getThumbPath uses this for the cover.
     */
    val videoParams: IVideoParams?
        get() {
            val projectNodeData = mProjectNodeLiveData.value
            if (projectNodeData != null) {
                val iVideoParams = EditorParamUtils.buildVideoParams(projectNodeData)
                iVideoParams.speedFactor = 1.0f
                iVideoParams.isDashBoardElevationOn = false
                iVideoParams.isDashBoardSpeedOn = false
                iVideoParams.isDashBoardDirectionOn = false
                iVideoParams.isDashBoardTrackOn = false
                iVideoParams.isDashBoardDistanceOn = false
                iVideoParams.isDashBoardGradeOn = false
                return iVideoParams
            }
            return null
        }

    /**
     * Each read of this property and the two listener properties below returns a new listener
     * instance.
     */
    val iBasePlayerViewListener: IBasePlayerViewListener
        get() = BasePlayerViewListener()

    /**
     * Playback waits for an explicit play and does not loop. Zoom and swipe gestures are turned
     * off one by one, while the master gesture switch stays on.
     */
    val playVideoParams: IPlayVideoParams
        get() {
            val iPlayVideoParams = SimplePlayVideoParams()

            // 禁止自动播放
            iPlayVideoParams.isAutoPlayAfterPrepared = false

            // 禁止循环播放
            iPlayVideoParams.isLooping = false

            // 禁止捏合缩放
            iPlayVideoParams.isGestureZoomEnabled = false

            // 禁止水平滑动
            iPlayVideoParams.isGestureHorizontalEnabled = false
            // 禁止垂直滑动
            iPlayVideoParams.isGestureVerticalEnabled = false

            iPlayVideoParams.isGestureEnabled = true
            return iPlayVideoParams
        }

    val iVideoPlayerViewListener: IVideoPlayerViewListener
        get() = VideoPlayerViewListener()

    /**
     * Identity mapping: media time is used as progress-bar time, so 1500 ms stays 1500.
     */
    protected fun getProgressBarTimeByMediaTime(mediaTime: Long): Long {
        return mediaTime
    }

    val playerProgressBarListener: PlayerProgress.IListener
        get() = PlayerProgressBarListener()

    inner class BasePlayerViewListener : IBasePlayerViewListener {
        // Shows or hides the loading dialog according to the player's own loading flag at the time
        // of the callback.
        override fun onLoadingStatusChanged() {
            if (mIPlayerView.isPlayerLoading()) {
                mILoadingView.showLoading(
                    true,
                    DialogInterface.OnCancelListener { mILoadingView.finish() })
            } else {
                mILoadingView.hideLoading()
            }
        }

        // Reports the failure to the user as an error toast carrying the code, domain and
        // description.
        override fun onFail(errorCode: Int, domain: String, desc: String) {
            mILoadingView.showToast(
                InstaToast()
                    .setType(InstaToast.Type.Error)
                    .setInfoText("Play Failed, domain: " + domain + ", desc: " + desc)
                    .setErrorCode(errorCode)
            )
        }

        override fun onLoadingFinish() {
            // The progress bar is set up only after the player has finished loading, and the call
            // is posted to the main executor.
            ThreadManager.getMainExecutor().execute { initProgressBar() }
        }
    }

    inner class VideoPlayerViewListener : IVideoPlayerViewListener {
        /**
         * Passes the position on through the identity mapping; length is not used.
         */
        override fun onProgressChanged(position: Long, length: Long) {
            ThreadManager.getMainExecutor().execute {
                mIProgressView.updateProgress(getProgressBarTimeByMediaTime(position))
                mIProgressView.updateProgressThumbnail(forced = false, renderParamChanged = false)
            }
        }

        override fun onPlayStateChanged() {
            ThreadManager.getMainExecutor().execute { mIPlayerView.updatePlayPause() }
        }

        override fun onSeekComplete() {
            ThreadManager.getMainExecutor().execute {
                mIProgressView.updateProgressThumbnail(
                    forced = false,
                    renderParamChanged = false
                )
            }
        }

        override fun onCompletion() {
            ThreadManager.getMainExecutor().execute { mIPlayerView.updatePlayPause() }
        }

        /**
         * progress is treated as a fraction. For example, 0.375 × 100 = 37.5, which toInt
         * truncates to 37 for the loading text.
         */
        override fun onCalculateAntiShakeDataProgress(progress: Float) {
            ThreadManager.getMainExecutor().execute {
                mILoadingView.updateLoadingText(
                    FrameworksStringUtils.getInstance().getString(
                        R.string.loading_progress,
                        (progress * 100).toInt()
                    )
                )
            }
        }
    }

    inner class PlayerProgressBarListener : PlayerProgress.IListener {
        /**
         * Converts the player's total media duration into progress-bar time.
         */
        override fun getDuration(): Long {
            return mPlayerProgressBarHelper!!.getProgressBarTimeByMediaTime(
                mProgressBarThumbMode,
                mIPlayerView.getVideoTotalDurationByMEDIA(false)
            )
        }

        /**
         * Only positions set by the user lead to a seek. Other position changes are ignored, so
         * they never move the player.
         */
        override fun onProgressChanged(position: Long, byUser: Boolean) {
            if (byUser) {
                mIPlayerView.seekToByMediaDuration(
                    mPlayerProgressBarHelper!!.getMediaTimeByProgressBarTime(
                        mProgressBarThumbMode,
                        position
                    )
                )
            }
        }

        /**
         * Pauses while the thumb is dragged. On release, onStopTrackingTouch forces a thumbnail
         * refresh for the final position.
         */
        override fun onStartTrackingTouch() {
            if (mIPlayerView.isPlaying()) {
                mIPlayerView.pause()
            }
        }

        override fun onStopTrackingTouch() {
            mIProgressView.updateProgressThumbnail(forced = true, renderParamChanged = false)
        }

        /**
         * Trim start and end come from the progress-bar helper and are shown in progress-bar time.
         */
        override fun getStartTrimPosition(): Long {
            return mPlayerProgressBarHelper!!.getProgressBarTrimStartPosition(mProgressBarThumbMode)
        }

        override fun getEndTrimPosition(): Long {
            return mPlayerProgressBarHelper!!.getProgressBarTrimEndPosition(mProgressBarThumbMode)
        }

        override fun getSpeedSectionList(): List<SpeedSection> {
            return mPlayerProgressBarHelper!!.getProgressBarSpeedSectionList(
                mProgressBarThumbMode
            )
        }

        /**
         * The render param is taken from the player's current camera transform; the time argument
         * is not used here.
         */
        override fun getProgressRenderParam(time: Long): ProgressRenderParam? {
            return mPlayerProgressBarHelper!!.getProgressBarRenderParam(mIPlayerView.getCameraTransform())
        }

        /**
         * Passes false as the thumb mode, the same value mProgressBarThumbMode holds in this
         * class.
         */
        override fun convertToSrcTime(progressTime: Long): Long {
            return mPlayerProgressBarHelper!!.getSrcTimeByProgressBarTime(false, progressTime)
        }
    }

}
