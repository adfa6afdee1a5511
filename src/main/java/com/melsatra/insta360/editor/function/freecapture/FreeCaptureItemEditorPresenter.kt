/*
 * Drives a free-capture editing screen: it loads one project node, restores its playback edits,
 * and lets the user place pivot points, view-finder ranges and smart-track ranges on a timeline.
 * loadData must run first. It looks up the project and node, restores a PlayerOperationHelper from
 * the node's saved play data, and builds TrimHelper, FreeCaptureHelper and PlayerProgressBarHelper
 * around that same operation helper and the clip duration. Until those exist, most other methods
 * return early or fall back to defaults. Times appear as progress-bar time, media time and source
 * time, and PlayerProgressBarHelper converts between them, using the player view for the media and
 * source conversions. Edits change records held by the operation helper and reach the player
 * through applyRecordListEdit; save writes them back into the node and the repository, while the
 * player, bar and tracker call in through the listener objects returned by the get...Listener
 * methods.
 */
package com.melsatra.insta360.editor.function.freecapture

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.annotation.UiThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.melsatra.graphicpath.render.engine.Transform
import com.melsatra.insbase.joml.Quaternionf
import com.melsatra.insbase.joml.Vector3f
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.function.base.view.ILoadingView
import com.melsatra.insta360.editor.function.base.view.IProgressView
import com.melsatra.insta360.editor.model.ProjectRepository
import com.melsatra.insta360.editor.model.data.NodeDataRecordType
import com.melsatra.insta360.editor.model.data.ProjectData
import com.melsatra.insta360.editor.model.data.ProjectNodeData
import com.melsatra.insta360.editor.single.player.helper.PlayerProgressBarHelper
import com.melsatra.insta360.editor.single.player.newPlayer.FreeCaptureHelper
import com.melsatra.insta360.editor.single.player.newPlayer.PlayerOperationHelper
import com.melsatra.insta360.editor.single.player.newPlayer.TrimHelper
import com.melsatra.insta360.editor.single.utils.EditorParamUtils
import com.melsatra.insta360.editor.utils.kotlind.utils.isValid
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.model.viewconstraint.Constraint
import com.melsatra.insta360.frameworks.thread.ThreadManager
import com.melsatra.insta360.frameworks.ui.player.listener.IBasePlayerViewListener
import com.melsatra.insta360.frameworks.ui.player.listener.ITrackImageListener
import com.melsatra.insta360.frameworks.ui.player.listener.IVideoPlayerViewListener
import com.melsatra.insta360.frameworks.ui.player.params.Record
import com.melsatra.insta360.frameworks.ui.player.params.SpeedSection
import com.melsatra.insta360.frameworks.ui.player.params.playstate.StatePoint
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams
import com.melsatra.insta360.frameworks.ui.view.progressbar.PlayerProgress
import com.melsatra.insta360.frameworks.ui.view.progressbar.ProgressRenderParam
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast
import kotlin.math.min

/**
 * Drives four views: mIFreeCaptureView for view-finder, roll-edit and smart-track UI;
 * mILoadingView for loading, toasts and finishing; mIPlayerView for playback, camera transform and
 * time conversion; and mIProgressView for the timeline bar.
 */
class FreeCaptureItemEditorPresenter(
    private val mIFreeCaptureView: IFreeCaptureView,
    private val mILoadingView: ILoadingView,
    private val mIPlayerView: IFreeCapturePlayerView,
    private val mIProgressView: IProgressView
) {
    /**
     * Set by loadData and read back by save, getRatio and the calls that pass screenRatio; stays
     * null when the repository has no such project.
     */
    private var mProjectData: ProjectData? = null
    /**
     * Holds the selected node, or null when the project or node is missing; save and
     * getVideoParams read it back, so both stop early while it is null.
     */
    private val mProjectNodeLiveData = MutableLiveData<ProjectNodeData?>()
    /**
     * Restored from the node's saved play data and shared by the three helpers built beside it in
     * loadData, so its record list is the one every edit changes and the one save writes back.
     */
    private var mPlayerOperationHelper: PlayerOperationHelper? = null
    private var mTrimHelper: TrimHelper? = null
    private var mIWork: IWork? = null
    private var mFreeCaptureHelper: FreeCaptureHelper? = null

    /**
     * Selected pivot record. It is set on entry to a pivot and cleared on delete or exit. While it
     * is non-null, a user seek keeps the bar's edit status and pausing re-shows its roll editor.
     */
    private var mCurrentPivotRecord: Record? = null
    /**
     * Smart-track and view-finder records selected on the timeline; onTrimRecord trims whichever
     * is set, checking smart track first.
     */
    private var mCurrentSmartTrackRecord: Record? = null
    private var mCurrentViewFinderRecord: Record? = null
    private var mPlayerProgressBarHelper: PlayerProgressBarHelper? = null
    private var isEnterViewFinding = false
    /**
     * Main-looper handler used to run the end-of-track stop from the track callback.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Only the first node whose id matches projectNodeDataId is used. The live data gets that
     * node, or null when the project, its node list or a matching node is missing, so observers of
     * getLiveData hear the outcome in every case.
     */
    @UiThread
    fun loadData(projectDataId: Long, projectNodeDataId: String) {
        mProjectData = ProjectRepository.query(projectDataId)
        if (mProjectData == null) {
            mProjectNodeLiveData.value = null
            return
        }
        // Guards a null node list before it is iterated.
        mProjectData!!.projectNodeDataList ?: run {
            mProjectNodeLiveData.value = null
            return
        }
        mProjectData!!.projectNodeDataList.forEach { data ->
            if (TextUtils.equals(projectNodeDataId, data.id)) {
                // The listener reads mPlayerOperationHelper when it fires rather than capturing
                // it, so it sees the field once apply has returned and the assignment is done;
                // each record list change is pushed to the player.
                mPlayerOperationHelper = PlayerOperationHelper().apply {
                    resumeSaveData(data.iWork as IWork, data.playSaveData)
                    setOnRecordListChangedListener(
                        object : PlayerOperationHelper.IOnRecordListChangedListener {
                            override fun onRecordListChanged() {
                                mIPlayerView.applyRecordListEdit(
                                    mPlayerOperationHelper?.recordList ?: ArrayList()
                                )
                            }
                        })
                }
                mIWork = data.iWork
                // Both helpers below get the clip's durationInMs from the node's video params; the
                // progress bar helper also takes its speedFactor.
                EditorParamUtils.buildVideoParams(data).let { param ->
                    mTrimHelper = TrimHelper(mPlayerOperationHelper, param.durationInMs)
                    mFreeCaptureHelper =
                        FreeCaptureHelper(mPlayerOperationHelper, param.durationInMs).apply {
                            setFreeCaptureListener(
                                object : FreeCaptureHelper.IFreeCaptureListener {
                                    override fun onViewFinderStatus(
                                        isLittleStar: Boolean,
                                        pitch: Double
                                    ) {
                                        // Little-star mode is entered with the reported pitch and
                                        // a fixed second argument of 0.0, and left otherwise.
                                        if (isLittleStar) {
                                            mIFreeCaptureView.enterViewFinderLittleStarMode(pitch, 0.0)
                                        } else {
                                            mIFreeCaptureView.leaveViewFinderLittleStarMode()
                                        }
                                    }

                                    // Reaching the end of a view-finder disables the view-finder
                                    // control and pauses playback, queued on the main executor.
                                    override fun onViewFinderEnd() {
                                        ThreadManager.mainExecutor.execute {
                                            mIFreeCaptureView.setViewFinderEnable(false)
                                            mIPlayerView.pause()
                                        }
                                    }

                                    // Delegates to the presenter's own stopSmartTrack, which reads
                                    // the current bar time itself.
                                    override fun onSmartTrackEnd() {
                                        this@FreeCaptureItemEditorPresenter.stopSmartTrack()
                                    }

                                    override fun onViewFinderControllerValueChanged(value: Float) {
                                        ThreadManager.mainExecutor.execute {
                                            mIFreeCaptureView.setViewFinderControllerValue(value)
                                        }
                                    }

                                    // Unlike the neighbouring callbacks, this one updates the view
                                    // on the calling thread without re-posting to the main
                                    // executor.
                                    override fun onViewFinderFovDistanceChanged(
                                        fov: Float,
                                        distance: Float
                                    ) {
                                        mIFreeCaptureView.setGestureFov(fov.toDouble())
                                        mIFreeCaptureView.setGestureDistance(distance.toDouble())
                                    }
                                })
                        }
                    // The helper gets media and source conversion only through these two calls to
                    // the player view.
                    mPlayerProgressBarHelper =
                        PlayerProgressBarHelper(mPlayerOperationHelper, object :
                            PlayerProgressBarHelper.ITimeConvertListener {
                            override fun convertMediaTimeToSrcTime(mediaTime: Long): Long {
                                return mIPlayerView.convertMediaTimeToSrcTime(mediaTime)
                            }

                            override fun convertSrcTimeToMediaTime(srcTime: Long): Long {
                                return mIPlayerView.convertSrcTimeToMediaTime(srcTime)
                            }
                        }, param.speedFactor, param.durationInMs)

                }
                // Published only after all helpers exist, so observers reacting to it can call
                // methods that need them.
                mProjectNodeLiveData.value = data
                return
            }
        }
        mProjectNodeLiveData.value = null
    }

    fun getLiveData(): LiveData<ProjectNodeData?> {
        return mProjectNodeLiveData
    }

    fun getRatio(): IntArray {
        // Falls back to -1, -1 when no project is loaded.
        return mProjectData?.screenRatio ?: intArrayOf(-1, -1)
    }

    /**
     * False only when the work has stabType -1 and is insta media. For example, stabType 0 gives
     * true, and with no work loaded the null stabType differs from -1, so the result is true.
     */
    fun isFreeCaptureable(): Boolean {
        return (mIWork?.stabType != -1) || (mIWork?.isInstaMedia != true)
    }

    /**
     * No-op without a selected pivot. Otherwise it deletes the pivot by id through the helper,
     * resets the view angle, hides the roll editor, then clears the selection.
     */
    fun deleteCurrentPivotPoint() {
        mCurrentPivotRecord ?: return
        mFreeCaptureHelper?.deleteRecord(mCurrentPivotRecord!!.id)
        mIFreeCaptureView.resetViewAngle()
        onLeavePivotPoint()
        mCurrentPivotRecord = null
    }

    /**
     * Only the first point's preRoll changes, so the record needs at least one point and that
     * point must be a StatePoint for the cast. The whole record list is then re-applied to the
     * player and the bar's cover view refreshed.
     */
    fun editRecordRoll(record: Record, radian: Float) {
        (record.pointList[0] as StatePoint).preRoll = radian
        mIPlayerView.applyRecordListEdit(mPlayerOperationHelper?.recordList ?: ArrayList())
        mIPlayerView.resetViewAngle()
        mIProgressView.updateProgressCoverView()
    }

    /**
     * Every point of the record gets the constraint's default fov and distance, and the record
     * takes the constraint's name, before the list is re-applied.
     */
    fun editRecordConstraint(record: Record, constraint: Constraint) {
        record.pointList.forEach {
            it.fov = constraint.defaultFov
            it.distance = constraint.defaultDistance
        }
        record.constraintName = constraint.name
        mIPlayerView.applyRecordListEdit(mPlayerOperationHelper?.recordList ?: ArrayList())
        mIPlayerView.resetViewAngle()
        mIProgressView.updateProgressCoverView()
    }

    /**
     * Writes yaw and pitch from the transform into the first point, using 0 for both when
     * transform is null, and stores pos as that point's position values as given, null included.
     */
    fun editRecordPov(record: Record, transform: Transform?, pos: DoubleArray?) {
        (record.pointList[0] as StatePoint).yaw = transform?.yaw ?: 0f
        (record.pointList[0] as StatePoint).pitch = transform?.pitch ?: 0f
        (record.pointList[0] as StatePoint).positionValues = pos
        mIPlayerView.applyRecordListEdit(mPlayerOperationHelper?.recordList ?: ArrayList())
        mIProgressView.updateProgressCoverView()
    }

    /**
     * Remembers the record even when it is not a pivot point or playback is running; the roll
     * editor is shown only for a pivot while paused.
     */
    fun onEnterPivotPoint(record: Record) {
        mCurrentPivotRecord = record
        if (record.type == Record.Type.PIVOTPOINT && !mIPlayerView.isPlaying()) {
            mIFreeCaptureView.showRollEdit(record)
        }
    }

    fun onLeavePivotPoint() {
        mIFreeCaptureView.hideRollEdit()
    }

    /**
     * Unlike onEnterPivotPoint, this does not store the record.
     */
    fun onEnterSmartTrackPoint(record: Record) {
        if (record.type == Record.Type.SMARTTRACK && !mIPlayerView.isPlaying()) {
            mIFreeCaptureView.showRollEdit(record)
        }
    }

    /**
     * After hiding the roll editor, it re-enters the selected pivot, if any. That pivot's roll
     * editor comes back when the conditions of onEnterPivotPoint hold.
     */
    fun onLeaveSmartTrackPoint() {
        mIFreeCaptureView.hideRollEdit()
        mCurrentPivotRecord?.let {
            onEnterPivotPoint(it)
        }
    }

    fun onDeletePivotPoint() {
        mIFreeCaptureView.hideRollEdit()
    }

    /**
     * The view-finder control is enabled only where the current position is not already
     * free-captured. Its starting value comes from the camera's fov and distance, capped at 2/3: a
     * helper result of 0.9 becomes about 0.667, and a missing helper gives 0.
     */
    fun enterViewFinder() {
        isEnterViewFinding = true
        mIFreeCaptureView.enterViewFinder()
        mIFreeCaptureView.setViewFinderEnable(!isCurrentPositionFreeCaptured())
        val transform = mIPlayerView.getCameraTransform() ?: Transform()
        min(
            mFreeCaptureHelper?.getViewFinderControllerValueByFovDistance(
                transform.fov,
                transform.distance
            ) ?: 0f, 2f / 3f
        ).let {
            mIFreeCaptureView.setViewFinderControllerValue(it)
        }
    }

    /**
     * Either commits or discards the pending view-finder in the operation helper, then restores
     * the view's normal mode and angle.
     */
    fun leaveViewFinder(saveRecord: Boolean) {
        isEnterViewFinding = false
        if (saveRecord) {
            mPlayerOperationHelper?.saveViewFinder()
        } else {
            mPlayerOperationHelper?.abandonViewFinder()
        }
        mIFreeCaptureView.leaveViewFinder()
        mIFreeCaptureView.resetViewAngle()
    }

    /**
     * Starts at the source time under the bar thumb, with the project's screen ratio and the
     * current camera transform. Playback resumes only when the helper reports the start as valid,
     * and nothing happens before the progress bar helper exists.
     */
    fun startViewFinder() {
        mPlayerProgressBarHelper ?: return
        var isValidViewFinder = false
        mFreeCaptureHelper?.run {
            isValidViewFinder = startViewFinder(
                mPlayerProgressBarHelper!!.getSrcTimeByProgressBarTime(
                    false,
                    mIProgressView.getProgressBarTime()
                ),
                mProjectData?.screenRatio,
                mIPlayerView.getCameraTransform() ?: Transform()
            )
        }
        if (isValidViewFinder) {
            mIPlayerView.resume()
        }
    }

    /**
     * Playback is paused before the end time is read from the bar; nothing happens before loadData
     * has built the progress bar helper.
     */
    fun stopViewFinder() {
        mPlayerProgressBarHelper ?: return
        mIPlayerView.pause()
        mFreeCaptureHelper?.stopViewFinder(
            mPlayerProgressBarHelper!!.getSrcTimeByProgressBarTime(
                false,
                mIProgressView.getProgressBarTime()
            ),
            mIPlayerView.getCameraTransform() ?: Transform()
        )
    }

    /**
     * Passes the slider value with the camera's current pitch; loadData's listener callbacks are
     * the routes by which the helper can push a controller value or fov and distance back to the
     * view.
     */
    fun onViewFinderControlBarValueChanged(value: Float) {
        val transform = mIPlayerView.getCameraTransform() ?: Transform()
        mFreeCaptureHelper?.onControllerValueChanged(value, transform.pitch.toDouble())
    }

    /**
     * Hands the camera's current fov, distance and pitch to the helper after a zoom.
     */
    fun onZoomChanged() {
        val transform = mIPlayerView.getCameraTransform() ?: Transform()
        mFreeCaptureHelper?.onFovDistanceChanged(transform.fov, transform.distance, transform.pitch.toDouble())
    }

    fun findLastPivotRecordBeforeTime(srcTime: Long): Record? {
        return mFreeCaptureHelper?.findLastPivotRecordBeforeTime(srcTime)
    }

    /**
     * Source time under the bar thumb, or 0 before loadData has built the progress bar helper;
     * several checks and track callbacks read the current time through it.
     */
    fun getSrcTimeByProgressBarTime(): Long {
        return mPlayerProgressBarHelper?.getSrcTimeByProgressBarTime(
            false,
            mIProgressView.getProgressBarTime()
        ) ?: 0
    }

    /**
     * Unlike the view-finder and point calls, this converts the bar time with true as the first
     * argument and passes a fixed 1 by 1 ratio instead of the project's screen ratio. The view
     * starts tracking at screenPoint even when no free-capture helper exists.
     */
    fun startSmartTrack(screenPoint: FloatArray, constraintName: String?) {
        mPlayerProgressBarHelper ?: return
        mFreeCaptureHelper?.let {
            it.startSmartTrack(
                mPlayerProgressBarHelper!!.getSrcTimeByProgressBarTime(
                    true,
                    mIProgressView.getProgressBarTime()
                ),
                intArrayOf(1, 1),
                constraintName,
                mIPlayerView.getCameraTransform() ?: Transform()
            )
        }
        mIFreeCaptureView.startSmartTrack(screenPoint)
    }

    /**
     * Reached from the user, from the helper's onSmartTrackEnd and from a type 1 track status. The
     * view stops first, then the helper gets the end source time and camera transform.
     */
    fun stopSmartTrack() {
        mPlayerProgressBarHelper ?: return
        mIFreeCaptureView.stopSmartTrack()
        mFreeCaptureHelper?.stopSmartTrack(
            mPlayerProgressBarHelper!!.getSrcTimeByProgressBarTime(
                false,
                mIProgressView.getProgressBarTime()
            ),
            mIPlayerView.getCameraTransform() ?: Transform()
        )
    }

    /**
     * Commits the pending view-finder without leaving view-finder mode, unlike
     * leaveViewFinder(true).
     */
    fun saveViewFinder() {
        mPlayerOperationHelper?.saveViewFinder()
    }

    /**
     * For video, this asks whether the source time under the thumb lies in a free-captured range;
     * for anything else, any record at all counts. Without a helper the answer is false.
     */
    fun isCurrentPositionFreeCaptured(): Boolean {
        return if (mIWork?.isVideo == true) {
            mFreeCaptureHelper?.isPositionFreeCaptured(
                getSrcTimeByProgressBarTime()
            ) ?: false
        } else {
            mFreeCaptureHelper?.hasRecord() ?: false
        }
    }

    /**
     * False before loadData has built the progress bar helper, or when no free-capture helper
     * exists.
     */
    fun isViewFinderAndSmartTrackEnabled(): Boolean {
        mPlayerProgressBarHelper ?: return false
        return mFreeCaptureHelper?.isViewFinderAndSmartTrackEnabled(
            mPlayerProgressBarHelper!!.getSrcTimeByProgressBarTime(
                false,
                mIProgressView.getProgressBarTime()
            )
        ) ?: false
    }

    /**
     * Places the bar at the trim start converted to bar time, or at the bar time for source time 0
     * when there is no trim helper; called once player loading finishes.
     */
    fun initProgressBar() {
        mPlayerProgressBarHelper ?: return
        mIProgressView.initPlayerProgressBar(
            mPlayerProgressBarHelper!!.getProgressBarTimeBySrcTime(
                false,
                mTrimHelper?.trimStart ?: 0
            )
        )
    }

    /**
     * Stops silently when no project, node or save data is loaded. The record list goes under
     * DIRECT_TRACK if that entry passes isValid, else under BIGBOOM if that one does, else under
     * SELF, so an existing valid entry is overwritten rather than a SELF entry being added.
     */
    fun save() {
        mProjectData ?: return
        val projectNodeData = mProjectNodeLiveData.value ?: return
        val saveData = mPlayerOperationHelper?.saveData ?: return
        if (projectNodeData.recordMap[NodeDataRecordType.DIRECT_TRACK].isValid()) {
            projectNodeData.recordMap[NodeDataRecordType.DIRECT_TRACK] = saveData.recordList
        } else if (projectNodeData.recordMap[NodeDataRecordType.BIGBOOM].isValid()) {
            projectNodeData.recordMap[NodeDataRecordType.BIGBOOM] = saveData.recordList
        } else {
            projectNodeData.recordMap[NodeDataRecordType.SELF] = saveData.recordList
        }
        projectNodeData.playSaveData = saveData
        // Finds the node's slot by id; when none matches, the repository is not updated, but the
        // screen is still finished.
        var position = -1
        for (i in 0 until mProjectData!!.projectNodeDataList.size) {
            if (TextUtils.equals(mProjectData!!.projectNodeDataList[i].id, projectNodeData.id)) {
                position = i
                break
            }
        }
        if (position != -1) {
            mProjectData!!.projectNodeDataList[position] = projectNodeData
            ProjectRepository.update(mProjectData!!)
        }
        mILoadingView.finish()
    }

    @UiThread
    fun getVideoParams(): IVideoParams? {
        // Rebuilt from the node on each call rather than cached; null until loadData has found a
        // node.
        val projectNodeData = mProjectNodeLiveData.value ?: return null
        return EditorParamUtils.buildVideoParams(projectNodeData)
    }

    @UiThread
    fun getWork(): IWork? {
        return mIWork
    }

    fun isDataEdited(): Boolean {
        return true
    }

    /**
     * Creates a pivot at the bar's source time from the screen ratio, the camera transform and the
     * view's centre position values, then selects it through onEnterPivotPoint; the helper must
     * return a record here.
     */
    fun makePoint() {
        mPlayerProgressBarHelper ?: return
        val pivotPointRecord = mFreeCaptureHelper?.makePoint(
            mPlayerProgressBarHelper!!.getSrcTimeByProgressBarTime(
                false,
                mIProgressView.getProgressBarTime()
            ), mProjectData?.screenRatio, mIPlayerView.getCameraTransform() ?: Transform(),
            mIFreeCaptureView.getCenterPositionValues()
        )
        onEnterPivotPoint(pivotPointRecord!!)
    }

    /**
     * Every time in these timeline callbacks is converted through the progress bar helper with
     * false as its first argument, and each falls back to 0 or an empty list before that helper
     * exists.
     */
    fun getPlayerProgressBarListener(): PlayerProgress.IListener {
        return object : PlayerProgress.IListener {
            override fun getDuration(): Long {
                return mPlayerProgressBarHelper?.getProgressBarTimeByMediaTime(
                    false,
                    mIPlayerView.getVideoTotalDurationByMEDIA(false)
                ) ?: 0
            }

            /**
             * Changes not made by the user are ignored. The bar position becomes media time for
             * the seek, and the edit status is reset only when no pivot is selected.
             */
            override fun onProgressChanged(position: Long, byUser: Boolean) {
                if (!byUser) return
                mPlayerProgressBarHelper?.let { helper ->
                    mIPlayerView.seekToByMediaDuration(
                        helper.getMediaTimeByProgressBarTime(
                            false,
                            position
                        )
                    )
                    if (mCurrentPivotRecord == null) {
                        mIProgressView.resetEditStatus()
                    }
                }
            }

            /**
             * Pauses playback while the thumb is dragged; onStopTrackingTouch then forces a
             * thumbnail refresh.
             */
            override fun onStartTrackingTouch() {
                if (mIPlayerView.isPlaying()) {
                    mIPlayerView.pause()
                }
            }

            override fun onStopTrackingTouch() {
                mIProgressView.updateProgressThumbnail(
                    forced = true,
                    renderParamChanged = false
                )
            }

            override fun getStartTrimPosition(): Long {
                return mPlayerProgressBarHelper?.getProgressBarTrimStartPosition(false) ?: 0
            }

            override fun getEndTrimPosition(): Long {
                return mPlayerProgressBarHelper?.getProgressBarTrimEndPosition(false) ?: 0
            }

            override fun getSpeedSectionList(): List<SpeedSection> {
                return mPlayerProgressBarHelper?.getProgressBarSpeedSectionList(false)
                    ?: ArrayList()
            }

            /**
             * The progress argument is not used; the render param comes from the current camera
             * transform.
             */
            override fun getProgressRenderParam(progress: Long): ProgressRenderParam? {
                return mPlayerProgressBarHelper?.getProgressBarRenderParam(mIPlayerView.getCameraTransform())
            }

            override fun convertToSrcTime(progress: Long): Long {
                return mPlayerProgressBarHelper?.getSrcTimeByProgressBarTime(false, progress) ?: 0
            }
        }
    }

    fun getIBasePlayerViewListener(): IBasePlayerViewListener {
        return object : IBasePlayerViewListener {
            /**
             * While the player reports loading, shows loading with a lambda that finishes the
             * screen; otherwise hides it.
             */
            override fun onLoadingStatusChanged() {
                if (mIPlayerView.isPlayerLoading()) {
                    mILoadingView.showLoading(true) {
                        mILoadingView.finish()
                    }
                } else {
                    mILoadingView.hideLoading()
                }
            }

            /**
             * The bar is initialised only after loading, on the main executor; before loadData has
             * built the progress bar helper this does nothing.
             */
            override fun onLoadingFinish() {
                ThreadManager.mainExecutor.execute {
                    initProgressBar()
                }
            }

            /**
             * Shows an error toast carrying the player's code, domain and description.
             */
            override fun onFail(errorCode: Int, errorDomain: String, errorDesc: String) {
                mILoadingView.showToast(
                    InstaToast()
                        .setType(InstaToast.Type.Error)
                        .setInfoText("Play Failed, domain: $errorDomain, desc: $errorDesc")
                        .setErrorCode(errorCode)
                )
            }
        }
    }

    fun getIVideoPlayerViewListener(): IVideoPlayerViewListener {
        return object : IVideoPlayerViewListener {
            /**
             * Each tick queues two main-executor tasks; the first converts media time to bar time,
             * moves the bar and refreshes its thumbnail without forcing it.
             */
            override fun onProgressChanged(mediaTime: Long, projectDuration: Long) {
                ThreadManager.mainExecutor.execute {
                    mPlayerProgressBarHelper?.let {
                        mIProgressView.updateProgress(
                            it.getProgressBarTimeByMediaTime(
                                false,
                                mediaTime
                            )
                        )
                        mIProgressView.updateProgressThumbnail(
                            forced = false,
                            renderParamChanged = false
                        )
                    }
                }
                // This source time is read on the main executor from the bar's time, after the
                // queued bar update has run, then handed to the free-capture helper.
                ThreadManager.mainExecutor.execute {
                    val updateVideoSrcTime =
                        mPlayerProgressBarHelper?.getSrcTimeByProgressBarTime(
                            false,
                            mIProgressView.getProgressBarTime()
                        ) ?: 0
                    mFreeCaptureHelper?.let {
                        it.onProgressChanged(
                            updateVideoSrcTime,
                            mIPlayerView.getCameraTransform() ?: Transform()
                        )
                    }
                }
            }

            /**
             * When paused, a pending long-press axis opens the free-capture menu and the selected
             * pivot's roll editor is re-shown; when playing, the roll editor is hidden.
             */
            override fun onPlayStateChanged() {
                ThreadManager.mainExecutor.execute {
                    mIPlayerView.updatePlayPause()
                    if (!mIPlayerView.isPlaying()) {
                        if (mIFreeCaptureView.getLongPressEventAxis() != null) {
                            mIFreeCaptureView.enterFreeCaptureMenu()
                        }
                    }
                    if (!mIPlayerView.isPlaying()) {
                        mCurrentPivotRecord?.let {
                            onEnterPivotPoint(it)
                        }
                    } else {
                        onLeavePivotPoint()
                    }
                }
            }

            override fun onSeekComplete() {
                ThreadManager.mainExecutor.execute {
                    mIProgressView.updateProgressThumbnail(
                        forced = false,
                        renderParamChanged = false
                    )
                }
            }

            /**
             * The helper gets the final camera transform on the callback's own thread; only the
             * play/pause refresh is queued to the main executor.
             */
            override fun onCompletion() {
                mFreeCaptureHelper?.onCompletion(mIPlayerView.getCameraTransform())
                ThreadManager.mainExecutor.execute {
                    mIPlayerView.updatePlayPause()
                }
            }

            /**
             * Progress is a fraction shown as a whole percentage, truncated: 0.456 becomes 45.
             */
            override fun onCalculateAntiShakeDataProgress(progress: Float) {
                ThreadManager.mainExecutor.execute {
                    mILoadingView.updateLoadingText(
                        FrameworksStringUtils.getInstance().getString(
                            R.string.loading_progress,
                            ((progress * 100).toInt())
                        )
                    )
                }
            }
        }
    }

    /**
     * Only onTrackStatusNotify acts; types other than 0 and 1 are ignored.
     */
    fun getITrackImageListener(): ITrackImageListener {
        return object : ITrackImageListener {
            override fun onTrackStatusNotify(
                type: Int,
                value: Float,
                rotation: FloatArray?,
                unsmoothRotation: FloatArray?
            ) {
                // type 0 reports a tracked view, type 1 ends the smart track
                when (type) {
                    0 -> {
                        // stab type 2 uses the current camera transform, others the raw rotation
                        if (mIPlayerView.getStabType() != 2) {
                            // The raw rotation is read as a quaternion from the first four
                            // elements, so unsmoothRotation must be non-null with at least four
                            // values. Its YXZ Euler angles supply pitch from x and yaw from y;
                            // every other field keeps the value a new Transform starts with.
                            val eulerAnglesYXZ = Quaternionf(
                                unsmoothRotation!![0],
                                unsmoothRotation[1],
                                unsmoothRotation[2],
                                unsmoothRotation[3]
                            ).getEulerAnglesYXZ(Vector3f())
                            val transform = Transform()
                            transform.pitch = eulerAnglesYXZ.x
                            transform.yaw = eulerAnglesYXZ.y
                            mFreeCaptureHelper?.onTrackSuccess(
                                getSrcTimeByProgressBarTime(),
                                type,
                                transform
                            )
                        } else {
                            // Requires the player to have a camera transform at this point.
                            mFreeCaptureHelper?.onTrackSuccess(
                                getSrcTimeByProgressBarTime(), type,
                                mIPlayerView.getCameraTransform()!!
                            )
                        }
                    }
                    1 -> {
                        // Posted to the main-looper handler rather than run on the callback's
                        // thread.
                        handler.post {
                            stopSmartTrack()
                        }
                    }
                }
            }

            override fun onTrackStart(obj: String?, isDetectSkeleton: Boolean) {
            }

            override fun onStopTrack(point: Long) {
            }
        }
    }

    fun getProgressChangeListener(): PlayerProgress.IProgressListener {
        return PlayerProgress.IProgressListener { _, _ -> }
    }

    /**
     * Timeline queries for the three record kinds, each returning an empty list or null before the
     * progress bar helper exists.
     */
    fun getFreeCaptureListener(): PlayerProgress.IFreeCaptureListener {
        return object : PlayerProgress.IFreeCaptureListener {
            override fun getPivotRecordList(): List<Record> {
                return mPlayerProgressBarHelper?.getPivotPointRecordList(false) ?: ArrayList()
            }

            override fun getSmartTrackRecordList(): List<Record> {
                return mPlayerProgressBarHelper?.getSmartTrackRecordList(false) ?: ArrayList()
            }

            override fun getViewFinderRecordList(): List<Record> {
                return mPlayerProgressBarHelper?.getViewFinderRecordList(false) ?: ArrayList()
            }

            override fun getCurrentSmartTrack(): Record? {
                return mPlayerProgressBarHelper?.getCurrentSmartTrack(false)
            }

            override fun getCurrentViewFinder(): Record? {
                return mPlayerProgressBarHelper?.getCurrentViewFinder(false)
            }

            /**
             * Unknown ids are ignored. A smart-track record is stored and may show the roll
             * editor, and a view-finder record is only stored. A pivot, when clicked, first moves
             * the bar to the record's startTime and is then selected.
             */
            override fun onEnterEditRecord(recordId: Int, srcTime: Long, isClick: Boolean) {
                val record = mFreeCaptureHelper?.findRecord(recordId)
                record?.also {
                    if (it.type == Record.Type.SMARTTRACK) {
                        mCurrentSmartTrackRecord = record
                        onEnterSmartTrackPoint(record)
                    } else if (it.type == Record.Type.VIEWFINDER) {
                        mCurrentViewFinderRecord = record
                    } else if (it.type == Record.Type.PIVOTPOINT) {
                        if (isClick) {
                            mIProgressView.setProgressFromOutside(it.startTime)
                        }
                        onEnterPivotPoint(record)
                        mCurrentPivotRecord = record
                    }
                }
            }

            /**
             * Order matters: onLeaveSmartTrackPoint can re-show the selected pivot's roll editor,
             * so onLeavePivotPoint runs after it to hide the editor again before the pivot is
             * cleared.
             */
            override fun onExitEditRecord(recordId: Int) {
                mCurrentSmartTrackRecord = null
                mCurrentViewFinderRecord = null
                onLeaveSmartTrackPoint()
                onLeavePivotPoint()
                mCurrentPivotRecord = null
            }

            /**
             * Deletes by the given id, which need not be the selected pivot, yet the pivot
             * selection is cleared either way.
             */
            override fun onFreeCaptureDeleteBtnClicked(recordId: Int) {
                mFreeCaptureHelper?.deleteRecord(recordId)
                mIFreeCaptureView.resetViewAngle()
                onDeletePivotPoint()
                mCurrentPivotRecord = null
            }

            /**
             * Trims the selected smart track, else the selected view-finder. The bar positions
             * become source times, the record is trimmed and the list re-applied. The record's
             * resulting start and end are returned as bar times, so the bar shows what the trim
             * kept. With neither record selected, the input positions are returned unchanged.
             */
            override fun onTrimRecord(
                recordId: Int,
                timePROGRESS: LongArray?,
                isTrimStart: Boolean
            ): LongArray {
                if (mCurrentSmartTrackRecord != null && timePROGRESS != null) {
                    mCurrentSmartTrackRecord!!.trim(
                        mPlayerProgressBarHelper?.getSrcTimeByProgressBarTime(
                            false, timePROGRESS[0]
                        ) ?: 0,
                        mPlayerProgressBarHelper?.getSrcTimeByProgressBarTime(
                            false, timePROGRESS[1]
                        ) ?: 0
                    )
                    mIPlayerView.applyRecordListEdit(
                        mPlayerOperationHelper?.recordList ?: ArrayList()
                    )
                    return longArrayOf(
                        mPlayerProgressBarHelper!!.getProgressBarTimeBySrcTime(
                            false,
                            mCurrentSmartTrackRecord!!.startTime
                        ),
                        mPlayerProgressBarHelper!!.getProgressBarTimeBySrcTime(
                            false,
                            mCurrentSmartTrackRecord!!.endTime
                        )
                    )
                } else if (mCurrentViewFinderRecord != null && timePROGRESS != null) {
                    mCurrentViewFinderRecord!!.trim(
                        mPlayerProgressBarHelper?.getSrcTimeByProgressBarTime(
                            false, timePROGRESS[0]
                        ) ?: 0,
                        mPlayerProgressBarHelper?.getSrcTimeByProgressBarTime(
                            false, timePROGRESS[1]
                        ) ?: 0
                    )
                    mIPlayerView.applyRecordListEdit(
                        mPlayerOperationHelper?.recordList ?: ArrayList()
                    )
                    return longArrayOf(
                        mPlayerProgressBarHelper!!.getProgressBarTimeBySrcTime(
                            false,
                            mCurrentViewFinderRecord!!.startTime
                        ),
                        mPlayerProgressBarHelper!!.getProgressBarTimeBySrcTime(
                            false,
                            mCurrentViewFinderRecord!!.endTime
                        )
                    )
                }
                return timePROGRESS!!
            }
        }
    }
}
