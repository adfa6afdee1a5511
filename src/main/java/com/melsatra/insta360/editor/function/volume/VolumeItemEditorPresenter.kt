/*
 * Edits the source volume of one clip in a project. loadData must run first: it finds the node by
 * id, works on a copy of it, restores the player state from that copy, and builds the trim and
 * progress-bar helpers that the listener classes use, several of them through `!!`. The node copy
 * is published through LiveData, and saveVolume writes the new volume into it. save copies the
 * project again, puts only that volume into the matching node, persists the project and closes the
 * view. The video-player callbacks and onLoadingFinish post their view updates to the main
 * executor, and mThumbStateEditing is passed into every progress-bar time conversion.
 */
package com.melsatra.insta360.editor.function.volume

import android.content.DialogInterface
import android.text.TextUtils
import androidx.annotation.UiThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.melsatra.insta360.editor.R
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
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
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
import java.util.ArrayList

/**
 * Takes three view interfaces: the player, the loading and finish view, and the progress bar that
 * the listeners drive.
 */
class VolumeItemEditorPresenter(
    private val mIPlayerView: IPlayerView,
    private val mILoadingView: ILoadingView,
    private val mIProgressView: IProgressView
) : BaseItemEditorPresenter() {

    /**
     * Project found by loadData; save changes a copy of it rather than this reference.
     */
    private var mProjectData: ProjectData? = null
    /**
     * Holds the copied node being edited, or null when the project, its node list or the requested
     * id could not be found.
     */
    private val mProjectNodeLiveData = MutableLiveData<ProjectNodeData>()
    private var mPlayerOperationHelper: PlayerOperationHelper? = null
    private var mPlayerProgressBarHelper: PlayerProgressBarHelper? = null
    /**
     * Passed to every progress-bar conversion; nothing in this class sets it to anything but
     * false.
     */
    private var mThumbStateEditing = false
    private var mTrimHelper: TrimHelper? = null
    private var mIWork: IWork? = null

    /**
     * Scans the node list in order and loads the first node whose id matches. If nothing is found,
     * the value is set to null and the helpers stay null, so the listeners must not be used until
     * a node has been loaded.
     */
    @UiThread
    fun loadData(projectDataId: Long, projectNodeDataId: String) {
        mProjectData = ProjectRepository.query(projectDataId)

        val projectNodeDataList = mProjectData?.projectNodeDataList
        if (null == projectNodeDataList) {
            // A null value tells observers that nothing could be loaded.
            mProjectNodeLiveData.value = null
            return
        }

        // 取出其中一个
        for (projectNodeData in projectNodeDataList) {
            // TextUtils.equals also treats two nulls as equal.
            if (TextUtils.equals(projectNodeDataId, projectNodeData.id)
            ) {
                // Copy
                val copy = projectNodeData.copy()
                mPlayerOperationHelper = PlayerOperationHelper()
                // Player state is restored from the copy before the trim and progress helpers are
                // built on the same operation helper.
                mPlayerOperationHelper?.resumeSaveData(
                    copy.iWork as IWork,
                    copy.playSaveData
                )

                // Uses the base params, so the duration fed to both helpers is taken with
                // speedFactor forced to 1.
                val iVideoParams = getBaseVideoParams(copy)
                mTrimHelper = TrimHelper(
                    mPlayerOperationHelper,
                    iVideoParams.durationInMs
                )
                // Media and source time conversions are delegated to the player view, so they
                // depend on what the view currently has loaded.
                mPlayerProgressBarHelper =
                    PlayerProgressBarHelper(
                        mPlayerOperationHelper,
                        object : PlayerProgressBarHelper.ITimeConvertListener {
                            override fun convertMediaTimeToSrcTime(position: Long): Long {
                                return mIPlayerView.convertMediaTimeToSrcTime(position)
                            }

                            override fun convertSrcTimeToMediaTime(position: Long): Long {
                                return mIPlayerView.convertSrcTimeToMediaTime(position)
                            }

                        },
                        iVideoParams.speedFactor,
                        iVideoParams.durationInMs
                    )
                mIWork = copy.iWork
                // Calls setValue, which LiveData only allows on the main thread, hence @UiThread.
                mProjectNodeLiveData.value = copy
                return
            }
        }

        mProjectNodeLiveData.value = null
    }

    val liveData: LiveData<ProjectNodeData>
        get() {
            return mProjectNodeLiveData
        }

    /**
     * Rebuilt from the current node on every access; null until loadData has found a node.
     */
    val videoParams: IVideoParams?
        get() {
            mProjectNodeLiveData.value?.let {
                return getBaseVideoParams(it)
            }
            return null
        }

    /**
     * Forces speed to 1 and turns off every dashboard overlay, so this editor plays the clip at
     * normal speed without overlays whatever the node's own settings are.
     */
    private fun getBaseVideoParams(projectNodeData: ProjectNodeData): IVideoParams {
        val videoParams = EditorParamUtils.buildVideoParams(projectNodeData)
        videoParams.speedFactor = 1f
        videoParams.isDashBoardDirectionOn = false
        videoParams.isDashBoardDistanceOn = false
        videoParams.isDashBoardElevationOn = false
        videoParams.isDashBoardGradeOn = false
        videoParams.isDashBoardSpeedOn = false
        videoParams.isDashBoardTrackOn = false
        return videoParams
    }

    /**
     * Returns a new object on each access: the player stays paused after preparing and does not
     * loop. Zoom and both drag directions are off, while the gesture master switch is on.
     */
    val playVideoParams: IPlayVideoParams
        get() {
            val simplePlayVideoParams = SimplePlayVideoParams()
            simplePlayVideoParams.autoPlayAfterPrepared = false
            simplePlayVideoParams.isLooping = false
            simplePlayVideoParams.gestureZoomEnabled = false
            simplePlayVideoParams.setGestureHorizontalEnabled(false)
            simplePlayVideoParams.setGestureVerticalEnabled(false)
            simplePlayVideoParams.setGestureEnabled(true)
            return simplePlayVideoParams
        }

    val work: IWork?
        get() {
            return mIWork
        }

    /**
     * Has no effect if no node is loaded or the node has no playSaveData; the value stays on the
     * copy until save.
     */
    fun saveVolume(volume: Float) {
        mProjectNodeLiveData.value?.playSaveData?.sourceVolume = volume
    }

    /**
     * Matches the node by id in a fresh project copy, keeping the last match because the loop does
     * not break. If no node is loaded, nothing is saved and the view stays open. If no id matches,
     * the unchanged copy is still written and the view finishes.
     */
    fun save() {
        val copy = mProjectData?.copy()
        if (copy != null) {
            val projectNodeData = mProjectNodeLiveData.value
            if (projectNodeData != null) {
                var index = -1
                for (i in copy.projectNodeDataList.indices) {
                    if (TextUtils.equals(
                            copy.projectNodeDataList[i].id,
                            projectNodeData.id
                        )
                    ) {
                        index = i
                    }
                }
                if (index != -1) {
                    // Only sourceVolume is carried over; other changes made to the edited copy are
                    // not written back.
                    copy.projectNodeDataList[index].playSaveData?.sourceVolume = projectNodeData.playSaveData?.sourceVolume!!
                }
                // Saving happens before finish, so the view closes only after the update call
                // returns.
                ProjectRepository.update(copy)
                mILoadingView.finish()
            }
        }
    }

    /**
     * Each of these getters returns a new inner-class instance, and all of them share the
     * presenter's fields.
     */
    val playerProgressBarListener: PlayerProgress.IListener
        get() {
            return PlayerProgressBarListener()
        }

    val iBasePlayerViewListener: IBasePlayerViewListener
        get() {
            return BasePlayerViewListener()
        }

    val iVideoPlayerViewListener: IVideoPlayerViewListener
        get() {
            return VideoPlayerViewListener()
        }

    inner class BasePlayerViewListener : IBasePlayerViewListener {
        /**
         * Shows a cancellable loading dialog while the player loads; cancelling it finishes the
         * view.
         */
        override fun onLoadingStatusChanged() {
            if (mIPlayerView.isPlayerLoading()) {
                mILoadingView.showLoading(true,
                    DialogInterface.OnCancelListener { // 取消，直接退出当前的一切
                        mILoadingView.finish()
                    }
                )
            } else {
                mILoadingView.hideLoading()
            }
        }

        /**
         * Puts the bar at the trim start converted to progress-bar time; this needs loadData to
         * have created both helpers.
         */
        fun initProgressBar() {
            mIProgressView.initPlayerProgressBar(
                mPlayerProgressBarHelper!!.getProgressBarTimeBySrcTime(
                    mThumbStateEditing,
                    mTrimHelper!!.trimStart
                )
            )
        }

        override fun onLoadingFinish() {
            // Posted to the main executor so the progress view is touched on the main thread.
            ThreadManager.getMainExecutor().execute {
                initProgressBar()
            }
        }

        /**
         * Reports the failure as an error toast that shows the domain, description and code;
         * playback is not retried.
         */
        override fun onFail(errorCode: Int, domain: String, desc: String) {
            mILoadingView.showToast(
                InstaToast().setType(InstaToast.Type.Error)
                    .setInfoText("Play Failed, domain: $domain, desc: $desc").setErrorCode(errorCode)
            )
        }
    }

    inner class VideoPlayerViewListener : IVideoPlayerViewListener {
        override fun onProgressChanged(position: Long, length: Long) {
            ThreadManager.getMainExecutor().execute {
                // Falls back to 0 when no progress helper exists yet.
                mIProgressView.updateProgress(
                    mPlayerProgressBarHelper?.getProgressBarTimeByMediaTime(
                        mThumbStateEditing,
                        position
                    ) ?: 0L
                )
                // Passes false for both flags, the same as on seek complete, unlike the drag end,
                // which passes true first.
                mIProgressView.updateProgressThumbnail(false, false)
            }
        }

        override fun onPlayStateChanged() {
            ThreadManager.getMainExecutor().execute {
                mIPlayerView.updatePlayPause()
            }
        }

        override fun onSeekComplete() {
            ThreadManager.getMainExecutor().execute() {
                mIProgressView.updateProgressThumbnail(false, false)
            }
        }

        override fun onCompletion() {
            ThreadManager.getMainExecutor().execute {
                mIPlayerView.updatePlayPause()
            }
        }

        override fun onCalculateAntiShakeDataProgress(progress: Float) {
            ThreadManager.getMainExecutor().execute {
                // Progress arrives as a fraction, so 0.42 is shown as 42 in the loading text.
                mILoadingView.updateLoadingText(
                    FrameworksStringUtils.getInstance().getString(R.string.loading_progress, (progress * 100).toInt())
                )
            }
        }
    }

    inner class PlayerProgressBarListener : PlayerProgress.IListener {
        /**
         * Maps the total media duration, asked for with the argument false, into progress-bar
         * time.
         */
        override fun getDuration(): Long {
            return mPlayerProgressBarHelper!!.getProgressBarTimeByMediaTime(
                mThumbStateEditing,
                mIPlayerView.getVideoTotalDurationByMEDIA(false)
            )
        }

        override fun onProgressChanged(position: Long, byUser: Boolean) {
            // Only changes made by the user seek the player; changes with byUser false leave
            // playback alone.
            if (byUser) {
                // Bar time is converted back to media time before seeking, the reverse of
                // onProgressChanged in VideoPlayerViewListener.
                mIPlayerView.seekToByMediaDuration(
                    mPlayerProgressBarHelper!!.getMediaTimeByProgressBarTime(
                        mThumbStateEditing,
                        position
                    )
                )
            }
        }

        override fun onStartTrackingTouch() {
            // Dragging pauses playback, and nothing here resumes it when the drag stops.
            if (mIPlayerView.isPlaying()) {
                mIPlayerView.pause()
            }
        }

        override fun onStopTrackingTouch() {
            mIProgressView.updateProgressThumbnail(true, false)
        }

        /**
         * Trim bounds come from the progress helper, which was set up with the trim helper's
         * operation helper.
         */
        override fun getStartTrimPosition(): Long {
            return mPlayerProgressBarHelper!!.getProgressBarTrimStartPosition(mThumbStateEditing)
        }

        override fun getEndTrimPosition(): Long {
            return mPlayerProgressBarHelper!!.getProgressBarTrimEndPosition(mThumbStateEditing)
        }

        /**
         * No speed sections, which matches the speed factor forced to 1.
         */
        override fun getSpeedSectionList(): List<SpeedSection> {
            return ArrayList()
        }

        override fun getProgressRenderParam(time: Long): ProgressRenderParam? {
            // The render param depends only on the player's current camera transform.
            return mPlayerProgressBarHelper!!.getProgressBarRenderParam(mIPlayerView.getCameraTransform())
        }

        override fun convertToSrcTime(progressTime: Long): Long {
            // Lets the bar map its positions back to source time with the same flag as the other
            // conversions.
            return mPlayerProgressBarHelper!!.getSrcTimeByProgressBarTime(mThumbStateEditing, progressTime)
        }

    }


}
