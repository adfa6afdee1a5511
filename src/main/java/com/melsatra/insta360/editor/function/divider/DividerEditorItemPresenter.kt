/*
 * Splits one clip of a stored project into two clips at the progress bar's current position, and
 * drives the player, progress bar and loading views while the user picks that point. loadData
 * looks up the node by id, builds the player-operation, trim and progress-bar helpers from the
 * node's saved play data, and then publishes the node through LiveData. The inner listeners
 * convert between progress-bar time, media time and source time, keep the bar and its thumbnails
 * in step with playback, and show loading state. save turns the bar position into source time,
 * checks it against the trim range, writes two trimmed copies of the node into a new list,
 * measures each copy's duration through the player view and stores the project. loadData has to
 * succeed before the listeners are used, because several of them dereference the helpers with !!.
 */
package com.melsatra.insta360.editor.function.divider

import android.content.DialogInterface
import android.text.TextUtils

import androidx.annotation.UiThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.ThumbPathParams
import com.melsatra.insta360.editor.fragment.utils.transition.TransitionUtil
import com.melsatra.insta360.editor.function.base.view.ILoadingView
import com.melsatra.insta360.editor.function.base.view.IProgressView
import com.melsatra.insta360.editor.model.ProjectRepository
import com.melsatra.insta360.editor.model.data.ProjectData
import com.melsatra.insta360.editor.model.data.ProjectNodeData
import com.melsatra.insta360.editor.single.player.helper.PlayerProgressBarHelper
import com.melsatra.insta360.editor.single.player.newPlayer.PlayerOperationHelper
import com.melsatra.insta360.editor.single.player.newPlayer.TrimHelper
import com.melsatra.insta360.editor.single.utils.EditorParamUtils
import com.melsatra.insta360.editor.thumb.AppThumbPathGenerator
import com.melsatra.insta360.editor.utils.ProjectNodeEntityIdUtil
import com.melsatra.insta360.frameworks.export.task.single.params.image.IExportImageParams
import com.melsatra.insta360.frameworks.export.task.single.params.image.SimpleExportImageParams
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.thread.ThreadManager
import com.melsatra.insta360.frameworks.ui.player.listener.IBasePlayerViewListener
import com.melsatra.insta360.frameworks.ui.player.listener.IVideoPlayerViewListener
import com.melsatra.insta360.frameworks.ui.player.params.CutScene
import com.melsatra.insta360.frameworks.ui.player.params.SpeedSection
import com.melsatra.insta360.frameworks.ui.player.video.IPlayVideoParams
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams
import com.melsatra.insta360.frameworks.ui.player.video.SimplePlayVideoParams
import com.melsatra.insta360.frameworks.ui.view.progressbar.PlayerProgress
import com.melsatra.insta360.frameworks.ui.view.progressbar.ProgressRenderParam
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils

/**
 * Holds one project and one of its nodes at a time; the four views are supplied by the caller, and
 * the player view also serves as a duration calculator during save.
 */
class DividerEditorItemPresenter(
    private val mIDividerEditorView: IDividerEditorView,
    internal val mIPlayerView: IDividerPlayerView,
    internal val mILoadingView: ILoadingView,
    internal val mIProgressView: IProgressView
) {

    /**
     * Set by loadData; save edits the result of copy() on this value, and the repository is
     * updated only with that edited copy.
     */
    private var mProjectData: ProjectData? = null
    /**
     * Holds null when the project, its node list or the requested node cannot be found, so
     * observers must handle null.
     */
    private val mProjectNodeLiveData = MutableLiveData<ProjectNodeData?>()
    private var mIWork: IWork? = null

    private var mPlayerOperationHelper: PlayerOperationHelper? = null
    private var mTrimHelper: TrimHelper? = null
    internal var mPlayerProgressBarHelper: PlayerProgressBarHelper? = null

    /**
     * Always true here; it is passed as the thumb-state flag in
     * VideoPlayerViewListener.onProgressChanged, while the other conversions pass
     * mThumbStateEditing, which is also true.
     */
    internal var mIsEdited: Boolean = true

    // 进度条总是处于编辑状态
    internal val mThumbStateEditing: Boolean = true

    @UiThread
    fun loadData(projectDataId: Long, projectNodeDataId: String) {
        // query may return null, for example for an unknown id, and that ends the load with a null
        // node.
        this.mProjectData = ProjectRepository.query(projectDataId)
        val projectData = mProjectData
        if (projectData == null) {
            mProjectNodeLiveData.value = null
            return
        }
        val projectNodeDataList = projectData.projectNodeDataList
        if (projectNodeDataList == null) {
            mProjectNodeLiveData.value = null
            return
        }
        // The first node whose id matches wins; TextUtils.equals also treats two nulls as equal.
        for (data in projectNodeDataList) {
            if (TextUtils.equals(projectNodeDataId, data.id)) {
                val baseVideoParams = getBaseVideoParams(data)
                mPlayerOperationHelper = PlayerOperationHelper()
                // The operation helper is restored from the node's saved play data before
                // TrimHelper and PlayerProgressBarHelper are built on it, so they see its trim
                // state; the !! on the next lines cannot fail because the field was just assigned.
                mPlayerOperationHelper?.resumeSaveData(data.iWork, data.playSaveData)
                mTrimHelper = TrimHelper(mPlayerOperationHelper!!, baseVideoParams.durationInMs)
                // The progress-bar helper converts times by delegating to the player view, so its
                // results depend on the params currently set on that view.
                mPlayerProgressBarHelper = PlayerProgressBarHelper(
                    mPlayerOperationHelper!!,
                    object : PlayerProgressBarHelper.ITimeConvertListener {
                        override fun convertSrcTimeToMediaTime(srcTime: Long): Long {
                            return mIPlayerView.convertSrcTimeToMediaTime(srcTime)
                        }

                        override fun convertMediaTimeToSrcTime(mediaTime: Long): Long {
                            return mIPlayerView.convertMediaTimeToSrcTime(mediaTime)
                        }
                    },
                    baseVideoParams.speedFactor,
                    baseVideoParams.durationInMs
                )
                mIWork = data.iWork
                // Published only after every helper is built, so observers that react to this
                // value can already use the listeners.
                mProjectNodeLiveData.setValue(data)
                return
            }
        }
        // Reached when no node id matches; the helpers keep whatever values an earlier load left.
        mProjectNodeLiveData.setValue(null)
    }

    fun getLiveData(): LiveData<ProjectNodeData?> {
        return mProjectNodeLiveData
    }

    // 把刚开始的速度重置了
    fun getVideoParams(): IVideoParams? {
        // getBaseVideoParams already forces speedFactor to 1; clearing the speed sections as well
        // makes the player show the clip without any speed changes.
        val data = mProjectNodeLiveData.value ?: return null
        val baseVideoParams = getBaseVideoParams(data)
        // 不播放变速
        baseVideoParams.speedSectionList = ArrayList()
        baseVideoParams.speedFactor = 1f
        return baseVideoParams
    }

    /**
     * A new object is returned on each call: general gestures stay on but zoom, horizontal and
     * vertical gestures are off, and playback neither starts by itself nor loops.
     */
    fun getPlayVideoParams(): IPlayVideoParams {
        val playVideoParams = SimplePlayVideoParams()
        playVideoParams.gestureZoomEnabled = false
        playVideoParams.gestureHorizontalEnabled = false
        playVideoParams.gestureVerticalEnabled = false
        playVideoParams.gestureEnabled = true
        playVideoParams.autoPlayAfterPrepared = false
        playVideoParams.looping = false
        return playVideoParams
    }

    fun getWork(): IWork? {
        return mIWork
    }

    fun isEdited(): Boolean {
        return mIsEdited
    }

    /**
     * Order matters: the split point and trim range are checked first, then the project copy is
     * edited, and only at the end is the repository written and the screen finished; any early
     * return leaves the stored project unchanged.
     */
    fun save() {
        // 把当前 progressTime 转成 srcTime
        val srcTime = mPlayerProgressBarHelper?.getSrcTimeByProgressBarTime(
            mThumbStateEditing,
            mIProgressView.getProgressBarTime()
        )
        val trimStart = mPlayerOperationHelper?.getTrimStart()
        val trimEnd = mPlayerOperationHelper?.getTrimEnd()
        // Null means loadData has not set the helpers, so the call does nothing.
        if (srcTime == null || trimStart == null || trimEnd == null) {
            return
        }
        var realTrimStart: Long = trimStart
        var realTrimEnd: Long = trimEnd

        // A value of -1 means the side is not trimmed, so the start becomes 0 and the end becomes
        // the clip's full source duration as reported by the player view.
        if (realTrimStart == -1L) {
            realTrimStart = 0L
        }
        if (realTrimEnd == -1L) {
            realTrimEnd = mIPlayerView.getVideoTotalDurationBySRC(false)
        }
        // The bounds are inclusive, but a point on either bound is then rejected by the 500 ms
        // rule below.
        if (srcTime < realTrimStart || srcTime > realTrimEnd) {
            return
        }

        // 两段都不能小于 500ms
        // 分成 realTrimStart ~ srcTime & srcTime ~ realTrimEnd 两段
        if ((srcTime - realTrimStart) < 500 || (realTrimEnd - srcTime) < 500) {
            // Example: with the trim range 0 to 10000 and srcTime 9700, the second part is 300 ms
            // long, which is under 500, so an error toast is shown and nothing is saved.
            val toast = InstaToast()
                .setType(InstaToast.Type.Error)
                .setInfoText(R.string.editor_fragment_divider_item_toast)
            mILoadingView.showToast(toast)
            return
        }

        // 备份一个 projectData 和 projectNodeData
        val projectData = mProjectData?.copy()
        val projectNodeData = mProjectNodeLiveData.value?.copy()
        // Both copies must exist; a missing node here means loadData did not find one.
        if (projectData == null || projectNodeData == null) {
            return
        }

        // 找到 projectData 里面保存的是哪一个 projectNodeData
        val projectNodeDataList = projectData.projectNodeDataList
        // -1 stays when the node's id is not in the copied project's list, and in that case
        // nothing is saved.
        var indexProjectNodeData = -1
        for ((index, data) in projectNodeDataList.withIndex()) {
            if (TextUtils.equals(data.id, projectNodeData.id)) {
                indexProjectNodeData = index
                break
            }
        }
        if (indexProjectNodeData == -1) {
            return
        }

        // 第 1 段植入 trimStart 和 trimEnd
        val firstSaveData = projectNodeData.playSaveData
        // The frame count is reset on both parts; the first part keeps its original start and now
        // ends at the split point.
        firstSaveData.frameCount = 0
        firstSaveData.trimStart = realTrimStart
        firstSaveData.trimEnd = srcTime
        projectNodeData.playSaveData = firstSaveData

        // 第 2 段额外拷贝 1 份出来充当为第 2 段，并生成新的 id
        // 第 2 段是植入 trimStart 和 trimEnd 以及第 2 段拆分的 thumbUrl
        val secondProjectNodeData = projectNodeData.copy()
        // The second part gets a new id generated from the work's first url, so both parts can sit
        // in the same list with different ids.
        val newId = ProjectNodeEntityIdUtil.generateId(secondProjectNodeData.iWork.urls[0])
        secondProjectNodeData.id = newId
        val secondSaveData = secondProjectNodeData.playSaveData
        secondSaveData.frameCount = 0
        secondSaveData.trimStart = srcTime
        secondSaveData.trimEnd = realTrimEnd
        secondProjectNodeData.playSaveData = secondSaveData
        val simpleExportImageParams: IExportImageParams = SimpleExportImageParams().apply {
            width = 256
            height = 256
            useTransform = false
            applyWatermark = false
        }
        val thumbPathParams = ThumbPathParams(
            secondProjectNodeData.iWork,
            90,
            0,
            256,
            256,
            getBaseVideoParams(secondProjectNodeData),
            simpleExportImageParams
        )
        // Only the second part gets a newly generated thumbnail path, built at 256 by 256 with
        // transform and watermark off; the first part keeps its own thumbUrl.
        secondProjectNodeData.thumbUrl = AppThumbPathGenerator.generatePath(thumbPathParams)
        
        // 第 1 段的转场置空
        projectNodeData.cutScene = CutScene(CutScene.Type.NONE, 0)

        // 第 1 段覆写到 projectNodeDataList[indexProjectNodeData] 上面
        projectNodeDataList[indexProjectNodeData] = projectNodeData

        // 第二段播放数据以及缩略图地址是上面新生成的
        // 将 source 添加到新生成的 list 中
        val list: ArrayList<ProjectNodeData> = ArrayList()
        // The new list keeps the order: nodes up to and including the first part, then the second
        // part, then the rest. Example: [A, B, C] split at index 1 gives [A, B1, B2, C].
        for (index in 0..indexProjectNodeData) {
            list.add(projectNodeDataList[index])
        }
        list.add(secondProjectNodeData)
        for (index in indexProjectNodeData + 1 until projectNodeDataList.size) {
            list.add(projectNodeDataList[index])
        }

        // 通过 mIPlayerView 计算 list[indexProjectNodeData] 的播放时长
        var baseVideoParams = getBaseVideoParams(list[indexProjectNodeData])
        // The shared player view is reconfigured with each part's params just to read its media
        // duration, so these calls must stay in this order, and afterwards the view holds the
        // second part's params.
        mIPlayerView.setParams(baseVideoParams, getPlayVideoParams())
        list[indexProjectNodeData].duration = mIPlayerView.getVideoTotalDurationByMEDIA(true)
        // 通过 mIPlayerView 计算 list[indexProjectNodeData+1] 的播放时长
        baseVideoParams = getBaseVideoParams(list[indexProjectNodeData + 1])
        mIPlayerView.setParams(baseVideoParams, getPlayVideoParams())
        list[indexProjectNodeData + 1].duration = mIPlayerView.getVideoTotalDurationByMEDIA(true)

        // 设置 ProjectData
        projectData.projectNodeDataList = list
        // Transitions are computed for the new list after it is assigned; the first part's cut
        // scene was set to NONE above.
        TransitionUtil.setTransition(projectData)
        ProjectRepository.update(projectData)
        // finish is reached only when the split was stored.
        mILoadingView.finish()
    }

    /**
     * All params in this class are built here, so every use plays at speed factor 1 with all
     * dashboard overlays turned off.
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
     * Each getter returns a new inner-class instance; all of them read the presenter's current
     * fields rather than copies.
     */
    fun getPlayerProgressBarListener(): PlayerProgress.IListener {
        return PlayerProgressBarListener()
    }

    fun getIBasePlayerViewListener(): IBasePlayerViewListener {
        return BasePlayerViewListener()
    }

    fun getIVideoPlayerViewListener(): IVideoPlayerViewListener {
        return VideoPlayerViewListener()
    }

    inner class PlayerProgressBarListener : PlayerProgress.IListener {

        /**
         * Gives 0 until loadData has built the progress-bar helper.
         */
        override fun getDuration(): Long {
            return mPlayerProgressBarHelper?.getProgressBarTimeByMediaTime(
                mThumbStateEditing,
                mIPlayerView.getVideoTotalDurationByMEDIA(false)
            ) ?: 0L
        }

        /**
         * Only drags by the user cause a seek; position changes that come from playback arrive
         * with fromUser false and are ignored.
         */
        override fun onProgressChanged(curr: Long, fromUser: Boolean) {
            if (fromUser) {
                // 把 curr 这个时间（progressTime）转成 mediaTime
                mIPlayerView.seekToByMediaDuration(
                    mPlayerProgressBarHelper!!.getMediaTimeByProgressBarTime(mThumbStateEditing, curr)
                )
            }
        }

        /**
         * Playback is paused while the thumb is dragged, so progress callbacks do not move the bar
         * under the user's finger.
         */
        override fun onStartTrackingTouch() {
            if (mIPlayerView.isPlaying()) {
                mIPlayerView.pause()
            }
        }

        /**
         * The first flag forces a thumbnail for the position where the drag ended, whereas
         * playback and seek callbacks pass false.
         */
        override fun onStopTrackingTouch() {
            // 强制获取当前时间的缩略图
            mIProgressView.updateProgressThumbnail(true, false)
        }

        override fun getStartTrimPosition(): Long {
            return mPlayerProgressBarHelper!!.getProgressBarTrimStartPosition(mThumbStateEditing)
        }

        override fun getEndTrimPosition(): Long {
            return mPlayerProgressBarHelper!!.getProgressBarTrimEndPosition(mThumbStateEditing)
        }

        override fun getSpeedSectionList(): List<SpeedSection> {
            return mPlayerProgressBarHelper!!.getProgressBarSpeedSectionList(mThumbStateEditing)
        }

        override fun getProgressRenderParam(curr: Long): ProgressRenderParam? {
            return mPlayerProgressBarHelper!!.getProgressBarRenderParam(mIPlayerView.getCameraTransform())
        }

        override fun convertToSrcTime(curr: Long): Long {
            return mPlayerProgressBarHelper!!.getSrcTimeByProgressBarTime(mThumbStateEditing, curr)
        }
    }

    inner class BasePlayerViewListener : IBasePlayerViewListener {
        override fun onLoadingStatusChanged() {
            if (mIPlayerView.isPlayerLoading()) {
                // Cancelling the loading dialog finishes the whole screen, not only the loading.
                mILoadingView.showLoading(
                    true,
                    DialogInterface.OnCancelListener {
                        mILoadingView.finish()
                    })
            } else {
                mILoadingView.hideLoading()
            }
        }

        override fun onLoadingFinish() {
            // Posted to the main executor because it changes the progress view.
            ThreadManager.getMainExecutor().execute {
                // The bar starts at the trim start, converted from source time to progress bar
                // time.
                mIProgressView.initPlayerProgressBar(
                    mPlayerProgressBarHelper!!.getProgressBarTimeBySrcTime(
                        mThumbStateEditing,
                        mTrimHelper!!.trimStart
                    )
                )
            }
        }

        /**
         * The player's domain and message are shown as they are, together with the numeric code.
         */
        override fun onFail(code: Int, domain: String, message: String) {
            val toast = InstaToast()
                .setType(InstaToast.Type.Error)
                .setInfoText("Play Failed, domain: $domain, desc: $message")
                .setErrorCode(code)
            mILoadingView.showToast(toast)
        }
    }

    inner class VideoPlayerViewListener : IVideoPlayerViewListener {
        /**
         * The bar shows 0 until the helper exists; after each update the thumbnail is refreshed
         * without forcing it.
         */
        override fun onProgressChanged(position: Long, length: Long) {
            ThreadManager.getMainExecutor().execute {
                // 更新进度并刷新缩略图
                mIProgressView.updateProgress(
                    if (mPlayerProgressBarHelper != null)
                        mPlayerProgressBarHelper!!.getProgressBarTimeByMediaTime(
                            mIsEdited,
                            position
                        )
                    else 0L
                )
                mIProgressView.updateProgressThumbnail(false, false)
            }
        }

        /**
         * Both play-state changes and completion only refresh the play/pause control on the main
         * executor.
         */
        override fun onPlayStateChanged() {
            ThreadManager.getMainExecutor().execute {
                mIPlayerView.updatePlayPause()
            }
        }

        override fun onSeekComplete() {
            ThreadManager.getMainExecutor().execute {
                // 刷新当前进度的缩略图
                mIProgressView.updateProgressThumbnail(false, false)
            }
        }

        override fun onCompletion() {
            ThreadManager.getMainExecutor().execute {
                mIPlayerView.updatePlayPause()
            }
        }

        /**
         * progress is a fraction scaled to a whole percent, and toInt drops the fraction: for
         * example 0.375 becomes 37.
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
}
