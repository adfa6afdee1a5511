/*
 * Drives the free-capture editing screen for one project node. loadData finds the project and
 * node, then builds the trim, progress-bar and free-capture helpers around one shared
 * PlayerOperationHelper and publishes the node through LiveData. The player, progress and loading
 * views call back into the listener objects this presenter hands out, and those listeners read the
 * helpers together with the mProgressBarStateEditing flag. Pivot-point records are made from the
 * current progress position and camera transform, their roll is edited in place, and the record
 * list is pushed back to the player and progress views after each change. save writes the helper's
 * save data and a new thumbnail path into copies of the project and node, then updates the
 * repository.
 */
package com.melsatra.insta360.editor.function.freecapture.singlefish

import android.content.DialogInterface
import android.text.TextUtils

import androidx.annotation.UiThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.melsatra.graphicpath.render.engine.Transform
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.ThumbPathParams
import com.melsatra.insta360.editor.function.base.BaseItemEditorPresenter
import com.melsatra.insta360.editor.function.base.view.ILoadingView
import com.melsatra.insta360.editor.function.base.view.IProgressView
import com.melsatra.insta360.editor.model.ProjectRepository
import com.melsatra.insta360.editor.model.data.ProjectData
import com.melsatra.insta360.editor.model.data.ProjectNodeData
import com.melsatra.insta360.editor.single.player.helper.PlayerProgressBarHelper
import com.melsatra.insta360.editor.single.player.newPlayer.FreeCaptureHelper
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
import com.melsatra.insta360.frameworks.ui.player.params.Record
import com.melsatra.insta360.frameworks.ui.player.params.SpeedSection
import com.melsatra.insta360.frameworks.ui.player.params.playstate.StatePoint
import com.melsatra.insta360.frameworks.ui.player.video.IPlayVideoParams
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams
import com.melsatra.insta360.frameworks.ui.player.video.SimplePlayVideoParams
import com.melsatra.insta360.frameworks.ui.view.progressbar.PlayerProgress
import com.melsatra.insta360.frameworks.ui.view.progressbar.ProgressRenderParam
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast

/**
 * Takes four view interfaces from its creator, and every listener created here reports back
 * through them; most helper-backed methods use !! and so expect loadData to have found the node
 * first.
 */
class SingleFishFreeCapturePresenter(
        private val mIPlayerView: ISingleFishPlayerView,
        private val mIProgressView: IProgressView,
        private val mILoadingView: ILoadingView,
        private val mISingleFishFreeCaptureView: ISingleFishFreeCaptureView,
) : BaseItemEditorPresenter() {

    // live data
    private val mProjectNodeLiveData = MutableLiveData<ProjectNodeData>()

    // data
    private var mProjectData: ProjectData? = null
    /**
     * Set only when loadData finds the node; read by isFreeCaptureable and
     * isCurrentPositionFreeCaptured.
     */
    private var mIWork: IWork? = null

    // helper
    private var mPlayerOperationHelper: PlayerOperationHelper? = null
    /**
     * The trim, progress-bar and free-capture helpers are all built in loadData from the same
     * PlayerOperationHelper instance, and stay null until a matching node is found.
     */
    private var mTrimHelper: TrimHelper? = null
    private var mPlayerProgressBarHelper: PlayerProgressBarHelper? = null
    private var mFreeCaptureHelper: FreeCaptureHelper? = null

    // state
    private var mProgressBarStateEditing: Boolean = false

    // rec
    private var mCurrentPivotRecord: Record? = null

    /**
     * Gives observers a read-only view of the loaded node, which is null after any failed load.
     */
    fun getLiveData(): LiveData<ProjectNodeData> {
        return mProjectNodeLiveData
    }

    /**
     * Before any work is loaded, the safe call yields null, and null != -1 is true, so this
     * returns true.
     */
    fun isFreeCaptureable(): Boolean {
        return mIWork?.stabType != -1
    }

    /**
     * Every failure path (unknown project id, no node list, no node with a matching id) posts null
     * so observers can react. Only the first node whose id matches is used, because the loop
     * breaks after it.
     */
    @UiThread
    fun loadData(projectDataId: Long, projectNodeDataId: String) {

        // project
        mProjectData = ProjectRepository.query(projectDataId)
        if (mProjectData == null) {
            mProjectNodeLiveData.setValue(null)
            return
        }

        // node
        val projectNodeDataList = mProjectData!!.projectNodeDataList
        if (projectNodeDataList == null) {
            mProjectNodeLiveData.setValue(null)
            return
        }
        var find = false
        for (projectNodeData in projectNodeDataList) {
            if (TextUtils.equals(
                    projectNodeDataId, projectNodeData.id)) {
                find = true

                // params
                val videoParams: IVideoParams = EditorParamUtils.buildVideoParams(projectNodeData)

                // helper
                mPlayerOperationHelper = PlayerOperationHelper()
                // The node's stored playSaveData is restored against its work before the
                // record-change listener below is attached.
                mPlayerOperationHelper?.resumeSaveData(projectNodeData.iWork, projectNodeData.playSaveData)
                // On every record list change, the player view gets the current list (an empty
                // list if the helper is gone) and the progress cover is redrawn.
                mPlayerOperationHelper?.setOnRecordListChangedListener(object : PlayerOperationHelper.IOnRecordListChangedListener {
                    override fun onRecordListChanged() {
                        mIPlayerView.applyRecordListEdit(mPlayerOperationHelper?.recordList ?: ArrayList())
                        mIProgressView.updateProgressCoverView()
                    }
                })

                // TrimHelper and FreeCaptureHelper both get the shared operation helper and the
                // clip duration in milliseconds.
                mTrimHelper = TrimHelper(mPlayerOperationHelper, videoParams.durationInMs)
                // Conversion between media time and source time is delegated to the player view,
                // while the helper also gets the speed factor and duration.
                mPlayerProgressBarHelper = PlayerProgressBarHelper(
                        mPlayerOperationHelper,
                        object : PlayerProgressBarHelper.ITimeConvertListener {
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
                mFreeCaptureHelper = FreeCaptureHelper(mPlayerOperationHelper, videoParams.durationInMs)

                // work
                mIWork = projectNodeData.iWork

                // The value is posted only after the helpers and mIWork are set, so an observer
                // that runs on it finds them ready.
                mProjectNodeLiveData.setValue(projectNodeData)
                break
            }
        }
        if (!find) {
            mProjectNodeLiveData.setValue(null)
            return
        }
    }

    /**
     * Turns the progress-bar time into source time, then asks FreeCaptureHelper for a record built
     * from that time, the project screen ratio, the camera transform (a default Transform when the
     * view has none) and the view centre. The record then goes to onEnterPivotPoint, which shows
     * the roll editor only while paused.
     */
    fun makePoint() {
        val record: Record?
        if (mFreeCaptureHelper != null) {
            val srcTime = mPlayerProgressBarHelper!!.getSrcTimeByProgressBarTime(
                    mProgressBarStateEditing,
                    mIProgressView.getProgressBarTime()
            )
            record = mFreeCaptureHelper!!.makePoint(
                    srcTime,
                    mProjectData?.screenRatio,
                    mIPlayerView.getCameraTransform() ?: Transform(),
                    mIPlayerView.getCenterPositionValues()
            )
        } else {
            record = null
        }
        onEnterPivotPoint(record!!)
    }

    /**
     * Expects the record's first point to be a StatePoint and sets its preRoll in radians in
     * place. It then runs the same refresh as the record-change listener: push the full list to
     * the player and redraw the progress cover.
     */
    fun editRecordRoll(record: Record, radian: Float) {
        val statePoint = record.pointList[0] as StatePoint
        statePoint.preRoll = radian
        mIPlayerView.applyRecordListEdit(mPlayerOperationHelper?.recordList ?: ArrayList())
        mIProgressView.updateProgressCoverView()
    }

    /**
     * For a video, the current progress-bar time is converted to source time and checked against
     * the records. For any other work, having any record at all counts as captured. This needs
     * mIWork to be set.
     */
    fun isCurrentPositionFreeCaptured(): Boolean {
        val work = mIWork!!
        val freeCaptured: Boolean
        if (work.isVideo) {
            val srcTime = mIPlayerView.convertMediaTimeToSrcTime(mIProgressView.getProgressBarTime())
            freeCaptured = mFreeCaptureHelper?.isPositionFreeCaptured(srcTime) ?: false
        } else {
            freeCaptured = mFreeCaptureHelper?.hasRecord() ?: false
        }
        return freeCaptured
    }

    // ============== SAVE ==============
    fun isDataEdited(): Boolean {
        return true
    }

    /**
     * Returns without writing if the save data, project or loaded node is missing. The project and
     * node are copied, the copied node gets the new save data and thumbnail, and it replaces the
     * entry with the same id.
     */
    @UiThread
    fun save() {
        val saveData = mPlayerOperationHelper?.saveData ?: return
        val projectData = mProjectData?.copy() ?: return
        val projectNodeData = mProjectNodeLiveData.value?.copy() ?: return
        val projectNodeDataList: ArrayList<ProjectNodeData> = projectData.projectNodeDataList
        // ============== PROJECT_NODE ==============
        projectNodeData.playSaveData = saveData
        // ============== THUMB ==============
        projectNodeData.thumbUrl = getThumbPath(projectNodeData, projectNodeData.iWork)
        // The loop does not break, so if ids repeat, the last matching index is the one replaced;
        // if none matches, nothing is stored.
        var findIndex = -1
        val size = projectNodeDataList.size
        for (i in 0 until size) {
            if (TextUtils.equals(projectNodeData.id,
                            projectNodeDataList[i].id)) {
                findIndex = i
            }
        }
        if (findIndex != -1) {
            projectNodeDataList[findIndex] = projectNodeData
            projectData.projectNodeDataList = projectNodeDataList

            // This is the only place the presenter writes to the repository.
            ProjectRepository.update(projectData)
        }
    }

    /**
     * Builds 256 by 256 export params without a watermark. In save, this runs after playSaveData
     * is replaced, so the video params are built from the node that already holds the new save
     * data.
     */
    private fun getThumbPath(projectNodeData: ProjectNodeData, iWork: IWork): String {
        var exportParams = SimpleExportImageParams()
        exportParams.setHeight(256)
        exportParams.setWidth(256)
        exportParams.setApplyWatermark(false)
        exportParams.setUseTransform(false) // 缩略图不使用transform参数
        val thumbParams = ThumbPathParams(iWork, 90,0, 256, 256,
                EditorParamUtils.buildVideoParams(projectNodeData),
                exportParams
        )
        return AppThumbPathGenerator.generatePath(thumbParams)
    }

    // ============== MEDIA ProgressBarTime ==============
    fun getProgressBarTimeByMediaTime(time: Long): Long {
        // Converted through the progress-bar helper; media time is returned as is until it exists.
        return mPlayerProgressBarHelper?.getProgressBarTimeByMediaTime(mProgressBarStateEditing, time) ?: time
    }

    // ============== PROGRESS ==============
    fun initProgressBar() {
        // Places the bar at the trim start, converting it from source time to bar time. This runs
        // from onLoadingFinish on the main executor and needs loadData to have succeeded.
        mIProgressView.initPlayerProgressBar(
                mPlayerProgressBarHelper!!.getProgressBarTimeBySrcTime(mProgressBarStateEditing, mTrimHelper!!.trimStart)
        )
    }

    /**
     * Reads the work from the LiveData node; it is null until a load succeeds.
     */
    fun getWork(): IWork? {
        return mProjectNodeLiveData.value?.iWork
    }

    // ============== PARAMS ==============
    fun getVideoParams(): IVideoParams? {
        // Returns null before a node is loaded; otherwise fresh params are built from the node on
        // each call.
        val projectNodeData = mProjectNodeLiveData.value ?: return null
        return EditorParamUtils.buildVideoParams(projectNodeData)
    }

    fun getPlayVideoParams(): IPlayVideoParams {
        // The player does not autoplay or loop, applies pivot points and the grid mask, and keeps
        // gestures on while turning off zoom, horizontal and vertical gestures.
        val params = SimplePlayVideoParams()
        params.setAutoPlayAfterPrepared(false)
        params.setLooping(false)
        params.setApplyPivotPoint(true)
        params.setGestureZoomEnabled(false)
        params.setGestureHorizontalEnabled(false)
        params.setGestureVerticalEnabled(false)
        params.setGestureEnabled(true)
        params.setApplyGridMask(true)
        return params
    }

    // ============== PlayerView ==============
    fun getIBasePlayerViewListener(): IBasePlayerViewListener {
        // Each call returns a new inner listener, and each listener reads the presenter's current
        // state when it runs.
        return BasePlayerViewListener()
    }

    fun getIVideoPlayerViewListener(): IVideoPlayerViewListener {
        return VideoPlayerViewListener()
    }

    // ============== start OPERATE ==============
    fun onEnterPivotPoint(record: Record) {
        // The roll editor appears only while paused; onPlayStateChanged reopens it on pause when a
        // pivot record is current.
        if (!mIPlayerView.isPlaying()) {
            mISingleFishFreeCaptureView.showRollEdit(record)
        }
    }

    /**
     * Leaving a pivot hides the editor and resets the view angle, while deleting only hides the
     * editor because the delete callback resets the angle itself.
     */
    fun onLeavePivotPoint() {
        mISingleFishFreeCaptureView.hideRollEdit()
        mIPlayerView.resetViewAngle()
    }

    fun onDeletePivotPoint() {
        mISingleFishFreeCaptureView.hideRollEdit()
    }
    // ============== end OPERATE ==============

    // ============== helper CALL ==============
    // ============== start PROGRESS ==============
    fun getPlayerProgressBarListener(): PlayerProgress.IListener {
        return PlayerProgressBarListener()
    }

    /**
     * Every record list and current record shown on the bar comes from the progress-bar helper,
     * using the editing flag.
     */
    fun getFreeCaptureListener(): PlayerProgress.IFreeCaptureListener {
        return object : PlayerProgress.IFreeCaptureListener {
            override fun getPivotRecordList(): List<Record> {
                return mPlayerProgressBarHelper!!.getPivotPointRecordList(mProgressBarStateEditing)
            }

            override fun getSmartTrackRecordList(): List<Record> {
                return mPlayerProgressBarHelper!!.getSmartTrackRecordList(mProgressBarStateEditing)
            }

            override fun getViewFinderRecordList(): List<Record> {
                return mPlayerProgressBarHelper!!.getViewFinderRecordList(mProgressBarStateEditing)
            }

            override fun getCurrentSmartTrack(): Record? {
                return mPlayerProgressBarHelper!!.getCurrentSmartTrack(mProgressBarStateEditing)
            }

            override fun getCurrentViewFinder(): Record? {
                return mPlayerProgressBarHelper!!.getCurrentViewFinder(mProgressBarStateEditing)
            }

            /**
             * Ignored during playback. On a timeline click, pivot points snap the bar to their
             * start time and other records use the clicked value: a pivot starting at 3000 clicked
             * at 3400 moves the bar to 3000.
             */
            override fun onEnterEditRecord(recordId: Int, clickValue: Long, isClick: Boolean) {
                if (!mIPlayerView.isPlaying()) {
                    val trackRecord = mFreeCaptureHelper?.findRecord(recordId)
                    if (trackRecord != null) {
                        if (isClick) { // 判断是否点击了时间轴
                            val clickTime = if (trackRecord.type == Record.Type.PIVOTPOINT) {
                                trackRecord.startTime
                            } else {
                                clickValue
                            }
                            mIProgressView.setProgressFromOutside(clickTime)
                        }
                    }
                }
            }

            /**
             * Remembers the pivot only if the id resolves to a PIVOTPOINT record, so a later pause
             * can reopen its roll editor.
             */
            override fun onEnterPivotPoint(recordId: Int) {
                val statePoint = mFreeCaptureHelper?.findRecord(recordId)
                if (statePoint != null && statePoint.type == Record.Type.PIVOTPOINT) {
                    mCurrentPivotRecord = statePoint
                    this@SingleFishFreeCapturePresenter.onEnterPivotPoint(statePoint)
                    mIPlayerView.resetViewAngle()
                }
            }

            override fun onLeavePivotPoint(recordId: Int) {
                mCurrentPivotRecord = null
                this@SingleFishFreeCapturePresenter.onLeavePivotPoint()
            }

            /**
             * Deletes the record, resets the angle, hides the editor and clears the remembered
             * pivot, so a later pause will not reopen a removed record.
             */
            override fun onFreeCaptureDeleteBtnClicked(recordId: Int) {
                mFreeCaptureHelper?.deleteRecord(recordId)
                mIPlayerView.resetViewAngle()
                this@SingleFishFreeCapturePresenter.onDeletePivotPoint()
                mCurrentPivotRecord = null
            }
        }
    }
    // ============== end PROGRESS ==============


    // ============== anonymous class CALLBACK ==============
    inner class BasePlayerViewListener : IBasePlayerViewListener {
        /**
         * Cancelling the loading dialog finishes the loading view.
         */
        override fun onLoadingStatusChanged() {
            if (mIPlayerView.isPlayerLoading()) {
                mILoadingView.showLoading(true, object : DialogInterface.OnCancelListener {
                    override fun onCancel(dialog: DialogInterface) {
                        mILoadingView.finish()
                    }
                })
            } else {
                mILoadingView.hideLoading()
            }
        }

        override fun onLoadingFinish() {
            // Runs initProgressBar on the main executor once loading finishes.
            ThreadManager.getMainExecutor().execute {
                initProgressBar()
            }
        }

        override fun onFail(errorCode: Int, domain: String, desc: String) {
            mILoadingView.showToast(
                    InstaToast()
                            .setType(InstaToast.Type.Error)
                            .setInfoText("Play Failed, domain: $domain, desc: $desc")
                            .setErrorCode(errorCode)
            )
        }
    }

    inner class VideoPlayerViewListener : IVideoPlayerViewListener {
        /**
         * Converts the player's media time to bar time (raw time before the helper exists), then
         * refreshes the thumbnail on the main executor.
         */
        override fun onProgressChanged(currentTime: Long, totalTime: Long) {
            ThreadManager.getMainExecutor().execute {
                mIProgressView.updateProgress(getProgressBarTimeByMediaTime(currentTime))
                // onSeekBarProgressChanged
                mIProgressView.updateProgressThumbnail(false, false)
            }
        }

        /**
         * Once playback starts, this hides the editor and resets the angle. On pause it reopens
         * the editor for the remembered pivot, or otherwise takes the same leave path.
         */
        override fun onPlayStateChanged() {
            ThreadManager.getMainExecutor().execute {
                mIPlayerView.updatePlayPause()
                if (!mIPlayerView.isPlaying() && mCurrentPivotRecord!= null) {
                    onEnterPivotPoint(mCurrentPivotRecord!!)
                } else {
                    onLeavePivotPoint()
                }
            }
        }

        override fun onSeekComplete() {
            ThreadManager.getMainExecutor().execute {
                mIProgressView.updateProgressThumbnail(false, false)
            }
        }

        override fun onCompletion() {
            ThreadManager.getMainExecutor().execute {
                // onMediaCompletion
                mIPlayerView.updatePlayPause()
            }
        }

        /**
         * The progress fraction becomes a whole percentage: 0.456 times 100 is 45.6, and toInt
         * truncates it to 45.
         */
        override fun onCalculateAntiShakeDataProgress(progress: Float) {
            ThreadManager.getMainExecutor().execute {
                mILoadingView.updateLoadingText(
                        FrameworksStringUtils.getInstance().getString(R.string.loading_progress, (progress * 100).toInt())
                )
            }
        }
    }

    inner class PlayerProgressBarListener : PlayerProgress.IListener {
        override fun getDuration(): Long {
            // The player's total media duration is converted to bar time, so the bar's length
            // matches its other positions.
            return mPlayerProgressBarHelper!!.getProgressBarTimeByMediaTime(mProgressBarStateEditing, mIPlayerView.getVideoTotalDurationByMEDIA(false))
        }

        /**
         * Only user-driven changes seek the player, and the bar time is converted back to media
         * time first.
         */
        override fun onProgressChanged(progress: Long, fromUser: Boolean) {
            if (fromUser) {
                mIPlayerView.seekToByMediaDuration(mPlayerProgressBarHelper!!.getMediaTimeByProgressBarTime(mProgressBarStateEditing, progress))
            }
        }

        /**
         * Playback is paused while the user drags the bar.
         */
        override fun onStartTrackingTouch() {
            if (mIPlayerView.isPlaying()) {
                mIPlayerView.pause()
            }
        }

        override fun onStopTrackingTouch() {
            // onSeekBarProgressChanged
            mIProgressView.updateProgressThumbnail(true, false)
        }

        override fun getStartTrimPosition(): Long {
            return mPlayerProgressBarHelper!!.getProgressBarTrimStartPosition(mProgressBarStateEditing)
        }

        override fun getEndTrimPosition(): Long {
            return mPlayerProgressBarHelper!!.getProgressBarTrimEndPosition(mProgressBarStateEditing)
        }

        override fun getSpeedSectionList(): List<SpeedSection> {
            return mPlayerProgressBarHelper!!.getProgressBarSpeedSectionList(mProgressBarStateEditing)
        }

        /**
         * The render parameter depends only on the current camera transform; the time argument is
         * not used.
         */
        override fun getProgressRenderParam(time: Long): ProgressRenderParam? {
            return mPlayerProgressBarHelper!!.getProgressBarRenderParam(mIPlayerView.getCameraTransform())
        }

        /**
         * Maps a bar position to source time with the same editing flag used for the other
         * conversions.
         */
        override fun convertToSrcTime(progress: Long): Long {
            return mPlayerProgressBarHelper!!.getSrcTimeByProgressBarTime(mProgressBarStateEditing, progress)
        }
    }
    // ============== end CALLBACK ==============
    // ============== helper CALL ==============
}
