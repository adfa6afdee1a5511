/*
 * Drives an editing screen that sets the fit mode of one node in a stored project. loadData finds
 * the project and the node, builds the player, trim and progress-bar helpers from the node's saved
 * play data, and publishes the node through LiveData, or null when nothing matches. The inner
 * listener classes pass player events on to the views through the main executor, and they map
 * times between the progress bar and the media through PlayerProgressBarHelper. save writes the
 * helper's current save data and a fresh thumbnail path into a copy of the node, puts it into a
 * copy of the project, and stores that project. loadData must succeed before initProgressBar or
 * any PlayerProgressBarListener method runs, because those use the helpers with !!.
 */
package com.melsatra.insta360.editor.function.fit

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
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
import com.melsatra.insta360.frameworks.export.task.single.params.image.SimpleExportImageParams
import com.melsatra.insta360.frameworks.model.IWork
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

class FitEditorItemPresenter(
    private val mIPlayerView: IPlayerView,
    private val mIProgressView: IProgressView,
    private val mILoadingView: ILoadingView
) : BaseItemEditorPresenter() {

    /**
     * Holds the node being edited. Null here means the lookup failed, and getWork, getVideoParams
     * and save all read the node from here.
     */
    private val mProjectNodeLiveData = MutableLiveData<ProjectNodeData>()
    private var mProjectData: ProjectData? = null
    /**
     * Created only when loadData finds the node, and it holds the fit mode and save data. Until
     * then getFitMode returns 0 and setFitMode does nothing.
     */
    private var mPlayerOperationHelper: PlayerOperationHelper? = null
    private var mTrimHelper: TrimHelper? = null
    private var mPlayerProgressBarHelper: PlayerProgressBarHelper? = null

    private  var mIWork: IWork? = null

    fun getLiveData(): LiveData<ProjectNodeData> {
        return mProjectNodeLiveData
    }

    @UiThread
    fun loadData(projectDataId: Long, projectNodeDataId: String){
        // mProjectData is set before the checks, so it stays set even when the node is not found.
        // save still returns early in that case because the LiveData value is null.
        mProjectData = ProjectRepository.query(projectDataId)
        val projectData = mProjectData
        if(projectData == null){
            mProjectNodeLiveData.value = null
            return
        }

        val projectNodeDataList = projectData.projectNodeDataList
        if(projectNodeDataList == null){
            mProjectNodeLiveData.value = null
            return
        }

        projectNodeDataList.forEach {
            projectNodeData ->
            if(TextUtils.equals(projectNodeDataId, projectNodeData.id)){
                val videoParams = getBaseVideoParams(projectNodeData)

                mPlayerOperationHelper = PlayerOperationHelper()
                // Restores the fit state saved earlier, so reopening the node shows its previous
                // mode.
                mPlayerOperationHelper?.resumeSaveData(projectNodeData.iWork, projectNodeData.playSaveData)

                // The trim helper shares the operation helper and uses the duration from the base
                // params, whose speed factor is always 1.
                mTrimHelper = TrimHelper(mPlayerOperationHelper, videoParams.durationInMs)
                mPlayerProgressBarHelper = PlayerProgressBarHelper(
                    mPlayerOperationHelper,
                    object :PlayerProgressBarHelper.ITimeConvertListener{
                        override fun convertMediaTimeToSrcTime(mediaTime: Long): Long {
                            return mIPlayerView.convertMediaTimeToSrcTime(mediaTime)
                        }

                        override fun convertSrcTimeToMediaTime(position: Long): Long {
                            return mIPlayerView.convertSrcTimeToMediaTime(position)
                        }
                    },
                    videoParams.speedFactor,
                    videoParams.durationInMs
                )

                mIWork = projectNodeData.iWork
                mProjectNodeLiveData.value = projectNodeData
                return
            }
        }


        mProjectNodeLiveData.value = null
    }

    fun save(){
        // Each elvis returns from save silently when nothing is loaded, when the node was not
        // found, or when the helper has no save data.
        val projectData = mProjectData?.copy()?:return
        val projectNodeData = mProjectNodeLiveData.value?.copy()?:return
        val playSaveData = mPlayerOperationHelper?.saveData?:return

        // The loop does not break, so with duplicate ids the last one wins. For example, ids [a,
        // b, a] with node a give index 2. If no id matches, the method returns without saving.
        var index = -1
        for(i in 0 until projectData.projectNodeDataList.size){
            if(TextUtils.equals(projectData.projectNodeDataList[i].id, projectNodeData.id)){
                index = i
            }
        }
        if(index == -1){
            return
        }
        projectNodeData.playSaveData = playSaveData

        val simpleExportImageParams = SimpleExportImageParams()
        simpleExportImageParams.setWidth(256)
        simpleExportImageParams.setHeight(256)
        simpleExportImageParams.setUseTransform(false)
        simpleExportImageParams.setApplyWatermark(false)
        // The thumbnail is 256x256 and is built from the same base video params that playback
        // uses, so it reflects the fit mode just copied into playSaveData.
        projectNodeData.thumbUrl = AppThumbPathGenerator.generatePath(
            ThumbPathParams(
                projectNodeData.iWork,
                90,
                0,
                256,
                256,
                getBaseVideoParams(projectNodeData),
                simpleExportImageParams
            )
        )

        // Replaces the entry at the found index and then stores the whole project through the
        // repository.
        projectData.projectNodeDataList[index] = projectNodeData
        ProjectRepository.update(projectData)
    }

    fun initProgressBar() {
        // Converts the trim start from source time to progress-bar time and uses it as the bar's
        // starting position. Every helper call in this class passes false as the first argument.
        mIProgressView.initPlayerProgressBar(mPlayerProgressBarHelper!!.getProgressBarTimeBySrcTime(false, mTrimHelper!!.getTrimStart()))
    }

    fun getWork(): IWork?{
        return mProjectNodeLiveData.value?.iWork
    }

    fun getVideoParams(): IVideoParams?{
        val projectNodeData = mProjectNodeLiveData.value?:return null
        return getBaseVideoParams(projectNodeData)
    }

    /**
     * Builds fresh params on each call from the node. The speed is fixed at 1 and every dashboard
     * overlay listed here is turned off, so the player and the thumbnail show the plain video.
     */
    private fun getBaseVideoParams(projectNodeData: ProjectNodeData): IVideoParams{
        val videoParams = EditorParamUtils.buildVideoParams(projectNodeData)
        videoParams.speedFactor = 1f
        videoParams.isDashBoardSpeedOn = false
        videoParams.isDashBoardTrackOn = false
        videoParams.isDashBoardGradeOn = false
        videoParams.isDashBoardElevationOn = false
        videoParams.isDashBoardDistanceOn = false
        videoParams.isDashBoardDirectionOn = false
        return videoParams
    }

    fun getFitMode(): Int {
        return mPlayerOperationHelper?.fitMode ?: 0
    }

    fun setFitMode(fitMode: Int) {
        mPlayerOperationHelper?.setFitMode(fitMode)
    }

    fun getIBasePlayerViewListener(): IBasePlayerViewListener {
        return BasePlayerViewListener()
    }

    /**
     * The video neither starts on prepare nor loops. Zoom, horizontal and vertical gestures are
     * off, but gestures in general stay enabled.
     */
    fun getPlayVideoParams(): IPlayVideoParams{
        val params = SimplePlayVideoParams()
        params.setAutoPlayAfterPrepared(false)
        params.setLooping(false)
        params.setGestureZoomEnabled(false)
        params.setGestureHorizontalEnabled(false)
        params.setGestureVerticalEnabled(false)
        params.setGestureEnabled(true)
        return params
    }

    fun getIVideoPlayerViewListener(): IVideoPlayerViewListener {
        return VideoPlayerViewListener()
    }

    fun getPlayerProgressBarListener(): PlayerProgress.IListener {
        return PlayerProgressBarListener()
    }

    /**
     * Always true, so callers treat the screen as edited whatever the user did.
     */
    fun isDataEdited(): Boolean{
        return true
    }

    /**
     * An identity mapping, so the player's media position is shown on the progress bar without
     * conversion.
     */
    fun getProgressBarTimeByMediaTime(mediaTime: Long): Long {
        return mediaTime
    }

    inner class BasePlayerViewListener : IBasePlayerViewListener {
        override fun onLoadingStatusChanged() {
            if (mIPlayerView.isPlayerLoading()) {
                // The lambda given to showLoading calls finish on the loading view.
                mILoadingView.showLoading(true) {
                    mILoadingView.finish()
                }
            } else {
                mILoadingView.hideLoading()
            }
        }

        /**
         * The progress bar is set up only after the player finishes loading, and on the main
         * executor, because initProgressBar reads the trim start and touches the view.
         */
        override fun onLoadingFinish() {
            ThreadManager.getMainExecutor().execute {
                initProgressBar()
            }
        }

        override fun onFail(errorCode: Int, domain: String, desc: String) {
            mILoadingView.showToast(
                InstaToast().setType(InstaToast.Type.Error)
                    .setInfoText("Play Failed, domain: $domain, desc: $desc")
                    .setErrorCode(errorCode)
            )
        }
    }

    inner class VideoPlayerViewListener : IVideoPlayerViewListener {
        /**
         * Player callbacks move to the main executor before touching the views. The length
         * argument is not used.
         */
        override fun onProgressChanged(position: Long, length: Long) {
            ThreadManager.getMainExecutor().execute {
                mIProgressView.updateProgress(getProgressBarTimeByMediaTime(position))
                mIProgressView.updateProgressThumbnail(false, false)
            }
        }

        override fun onPlayStateChanged() {
            ThreadManager.getMainExecutor().execute { mIPlayerView.updatePlayPause() }
        }

        override fun onSeekComplete() {
            ThreadManager.getMainExecutor().execute {
                mIProgressView.updateProgressThumbnail(false, false)
            }
        }

        override fun onCompletion() {
            ThreadManager.getMainExecutor().execute { mIPlayerView.updatePlayPause() }
        }

        /**
         * Turns the fraction into a whole percent for the loading text. For example, 0.456 becomes
         * 45.6, and toInt truncates it to 45.
         */
        override fun onCalculateAntiShakeDataProgress(progress: Float) {
            ThreadManager.getMainExecutor().execute {
                mILoadingView.updateLoadingText(
                    FrameworksStringUtils.getInstance()
                        .getString(R.string.loading_progress, (progress * 100).toInt())
                )
            }
        }
    }

    inner class PlayerProgressBarListener : PlayerProgress.IListener {
        /**
         * Converts the player's total media duration into progress-bar time, so the bar's length
         * matches the positions it receives.
         */
        override fun getDuration(): Long {
            return mPlayerProgressBarHelper!!.getProgressBarTimeByMediaTime(
                false,
                mIPlayerView.getVideoTotalDurationByMEDIA(false)
            )
        }

        /**
         * Only drags made by the user seek the player. Changes that do not come from the user
         * return at once.
         */
        override fun onProgressChanged(progressBarTime: Long, byUser: Boolean) {
            if (!byUser) {
                return
            }
            mIPlayerView.seekToByMediaDuration(
                mPlayerProgressBarHelper!!.getMediaTimeByProgressBarTime(
                    false, progressBarTime
                )
            )
        }

        /**
         * Pauses playback when a drag starts, so the player does not fight the user's seeks.
         */
        override fun onStartTrackingTouch() {
            if (mIPlayerView.isPlaying()) {
                mIPlayerView.pause()
            }
        }

        override fun onStopTrackingTouch() {
            // Refreshes the thumbnail once the drag ends.
            mIProgressView.updateProgressThumbnail(true, false)
        }

        override fun getStartTrimPosition(): Long {
            return mPlayerProgressBarHelper!!.getProgressBarTrimStartPosition(false)
        }

        override fun getEndTrimPosition(): Long {
            return mPlayerProgressBarHelper!!.getProgressBarTrimEndPosition(false)
        }

        override fun getSpeedSectionList(): List<SpeedSection> {
            return mPlayerProgressBarHelper!!.getProgressBarSpeedSectionList(false)
        }

        /**
         * The sample timestamp is ignored. The render param comes only from the player view's
         * current camera transform.
         */
        override fun getProgressRenderParam(sampleTimestamp: Long): ProgressRenderParam? {
            return mPlayerProgressBarHelper!!.getProgressBarRenderParam(
                mIPlayerView.getCameraTransform()
            )
        }

        /**
         * Maps a bar position back to source time through the helper, the reverse of the
         * conversion used in initProgressBar.
         */
        override fun convertToSrcTime(progressBarTime: Long): Long {
            return mPlayerProgressBarHelper!!.getSrcTimeByProgressBarTime(
                false,
                progressBarTime
            )
        }
    }

}
