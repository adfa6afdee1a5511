/*
 * Loads one clip node of a stored project, builds the helpers for trimming and the progress bar,
 * and gives the player, loading and progress views their listeners. When saving, it writes the
 * clip back with a duration computed from its trim window. loadData must run first, because it
 * fills the project, the live data, the operation helper, the trim helper and the progress-bar
 * helper, and most later calls dereference these with !!. The duration seek bar sets the trim end
 * in whole seconds, sends it to the player and rebuilds the progress bar. save copies the node,
 * applies the operation helper's saved play data and replaces the node in the project, except when
 * a template-built project would change duration.
 */
package com.melsatra.insta360.editor.function.duration

import android.content.DialogInterface
import android.text.TextUtils
import androidx.annotation.UiThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.melsatra.graphicpath.render.source.ExtraInfoAsset
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.function.base.view.ILoadingView
import com.melsatra.insta360.editor.function.base.view.IProgressView
import com.melsatra.insta360.editor.model.ProjectRepository
import com.melsatra.insta360.editor.model.data.ProjectData
import com.melsatra.insta360.editor.model.data.ProjectNodeData
import com.melsatra.insta360.editor.single.player.helper.PlayerProgressBarHelper
import com.melsatra.insta360.editor.single.player.newPlayer.PlayerOperationHelper
import com.melsatra.insta360.editor.single.player.newPlayer.TrimHelper
import com.melsatra.insta360.editor.single.player.newPlayer.data.PlayerSaveData
import com.melsatra.insta360.editor.single.utils.EditorParamUtils
import com.melsatra.insta360.editor.widget.TextSeekBar
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
import com.melsatra.insta360.frameworks.log.PrefixLog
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

class DurationEditorItemPresenter(
    private val mIPlayerView: IDurationPlayerView,
    private val mILoadingView: ILoadingView,
    private val mIProgressView: IProgressView,
    private val mDurationEditorItemView: DurationEditorItemFragment) {
    /**
     * Holds the node found by loadData, or null when the project, its node list or the id is
     * missing, so observers learn both outcomes; getVideoParams and save read it back.
     */
    private val mProjectNodeLiveData: MutableLiveData<ProjectNodeData?> = MutableLiveData<ProjectNodeData?>()
    private var mProjectData: ProjectData? = null
    /**
     * Restored from the node's saved play data and shared by the trim and progress-bar helpers;
     * its saveData is what save writes back.
     */
    private var mPlayerOperationHelper: PlayerOperationHelper? = null
    private var mPlayerProgressBarHelper: PlayerProgressBarHelper? = null
    /**
     * Passed as the first argument to every progress-bar helper call and never changed here, so
     * all conversions run with true.
     */
    private var mProgressBarThumbMode: Boolean = true
    private var mIWork: IWork? = null

    @UiThread
    fun loadData(projectDataId: Long, projectNodeDataId: String) {
        mPrefixLog.d("loadData projectDataId" + projectDataId + " projectNodeDataId:" + projectNodeDataId)
        // A missing project clears the live data so observers see null rather than a stale node.
        mProjectData = ProjectRepository.query(projectDataId)
        if (mProjectData == null) {
            mProjectNodeLiveData.setValue(null)
            return
        }
        // A project without a node list is handled like a missing project.
        val projectNodeDataList: List<ProjectNodeData?>? = (if (mProjectData != null) mProjectData!!.projectNodeDataList else null)
        if (projectNodeDataList == null) {
            mProjectNodeLiveData.setValue(null)
            return
        }
        // Linear search by id, where the first match wins, so a duplicated id resolves to the
        // earliest node.
        for (data in projectNodeDataList) {
            if (TextUtils.equals(projectNodeDataId, data!!.id)) {
                val params: IVideoParams = EditorParamUtils.buildVideoParams(data)
                mPlayerOperationHelper = PlayerOperationHelper()
                // Save data is restored into the operation helper before the trim and progress-bar
                // helpers receive that same instance.
                mPlayerOperationHelper!!.resumeSaveData(data.iWork, data.playSaveData)
                mTrimHelper = TrimHelper(mPlayerOperationHelper, params.durationInMs)
                // The progress-bar helper delegates media-to-source and source-to-media time
                // conversion to the player view, and also gets the clip's speed factor and
                // duration in ms.
                mPlayerProgressBarHelper = PlayerProgressBarHelper(mPlayerOperationHelper, object : PlayerProgressBarHelper.ITimeConvertListener {
                    override fun convertMediaTimeToSrcTime(position: Long): Long {
                        return mIPlayerView.convertMediaTimeToSrcTime(position)
                    }

                    override fun convertSrcTimeToMediaTime(position: Long): Long {
                        return mIPlayerView.convertSrcTimeToMediaTime(position)
                    }
                }, params.speedFactor, params.durationInMs)
                mIWork = data.iWork
                // The node is published only after every helper is built, so observers never see
                // it while a helper is still null.
                mProjectNodeLiveData.setValue(data)
                return
            }
        }
        // No node with the requested id gives the same null result as a missing project.
        mProjectNodeLiveData.setValue(null)
    }

    fun getLiveData(): LiveData<ProjectNodeData?> {
        return mProjectNodeLiveData
    }

    /**
     * Builds fresh params from the current node, then empties the speed-section list and switches
     * off all six dashboard overlays before returning them. Returns null until loadData has
     * published a node.
     */
    fun getVideoParams(): IVideoParams? {
        val projectNodeData = mProjectNodeLiveData.getValue()
        if (projectNodeData != null) {
            val params: IVideoParams = EditorParamUtils.buildVideoParams(projectNodeData)
            params.speedSectionList = (ArrayList())
            params.setDashBoardDirectionOn(false)
            params.setDashBoardDistanceOn(false)
            params.setDashBoardElevationOn(false)
            params.setDashBoardGradeOn(false)
            params.setDashBoardSpeedOn(false)
            params.setDashBoardTrackOn(false)
            return params
        }
        return null
    }

    /**
     * Playback params turn off autoplay, looping, zoom and horizontal and vertical gestures, while
     * leaving gestures as a whole enabled.
     */
    fun getPlayVideoParams(): IPlayVideoParams {
        val params = SimplePlayVideoParams()
        params.setAutoPlayAfterPrepared(false)
        params.setLooping(false)
        params.setGestureZoomEnabled(false)
        params.setGestureHorizontalEnabled(false)
        params.setGestureVerticalEnabled(false)
        params.setGestureEnabled(true)
        return params
    }

    val work: IWork?
        get() = mIWork

    /**
     * Trim end in ms truncated to Int. For example, a seek bar value of 12 stores 12000, which is
     * returned here. Returns 0 before loadData creates the trim helper.
     */
    fun getCurDuration(): Int {
        return if (mTrimHelper != null) mTrimHelper!!.trimEnd.toInt() else 0
    }

    /**
     * Each read of this property creates a new listener object.
     */
    val basePlayerListener: IBasePlayerViewListener
        get() = object : IBasePlayerViewListener {
            // Cancelling the loading dialog calls finish on the loading view.
            override fun onLoadingStatusChanged() {
                if (mIPlayerView.isPlayerLoading()) {
                    mILoadingView.showLoading(true, object : DialogInterface.OnCancelListener {
                        override fun onCancel(di: DialogInterface) {
                            mILoadingView.finish()
                        }
                    })
                } else {
                    mILoadingView.hideLoading()
                }
            }

            // Posted to the main executor because initProgressBar updates the progress view. It
            // dereferences both helpers with !!, so loading must not finish before loadData found
            // the node.
            override fun onLoadingFinish() {
                ThreadManager.getMainExecutor().execute(object : Runnable {
                    override fun run() {
                        initProgressBar()
                    }
                })
            }

            override fun onFail(errorCode: Int, domain: String, desc: String) {
                mILoadingView.showToast(
                    InstaToast().setType(InstaToast.Type.Error)
                        .setInfoText("Play Failed, domain: " + domain + ", desc: " + desc)
                        .setErrorCode(errorCode))
            }
        }

    /**
     * Starts the bar at the trim start, converted from source time to progress-bar time.
     */
    fun initProgressBar() {
        mIProgressView.initPlayerProgressBar(
            mPlayerProgressBarHelper!!.getProgressBarTimeBySrcTime(
                mProgressBarThumbMode,
                mTrimHelper!!.trimStart))
    }

    /**
     * Every player callback is re-posted to the main executor before touching any view.
     */
    val videoPlayerListener: IVideoPlayerViewListener
        get() = object : IVideoPlayerViewListener {
            // The player position is media time and is converted to progress-bar time before the
            // bar moves.
            override fun onProgressChanged(position: Long, length: Long) {
                ThreadManager.getMainExecutor().execute(object : Runnable {
                    override fun run() {
                        mIProgressView.updateProgress(
                            mPlayerProgressBarHelper!!.getProgressBarTimeByMediaTime(mProgressBarThumbMode, position))
                        mIProgressView.updateProgressThumbnail(false, false)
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

            // Progress in the range 0 to 1 is scaled to a truncated percent, so 0.456 shows as 45.
            override fun onCalculateAntiShakeDataProgress(progress: Float) {
                ThreadManager.getMainExecutor().execute(object : Runnable {
                    override fun run() {
                        mILoadingView.updateLoadingText(
                            FrameworksStringUtils.getInstance().getString(R.string.loading_progress, (progress * 100).toInt()))
                    }
                })
            }
        }

    /**
     * getDuration falls back to 0 before the helper exists, while the other callbacks dereference
     * it with !!.
     */
    val progressBarListener: PlayerProgress.IListener
        get() = object : PlayerProgress.IListener {
            override fun getDuration(): Long {
                return if (mPlayerProgressBarHelper != null) mPlayerProgressBarHelper!!.getProgressBarTimeByMediaTime(
                    mProgressBarThumbMode,
                    mIPlayerView.getVideoTotalDurationByMEDIA(false)) else 0L
            }

            // Only user drags seek the player, so position updates pushed from player progress do
            // not seek back.
            override fun onProgressChanged(position: Long, byUser: Boolean) {
                if (byUser) {
                    mIPlayerView.seekToByMediaDuration(
                        mPlayerProgressBarHelper!!.getMediaTimeByProgressBarTime(mProgressBarThumbMode, position))
                }
            }

            // Grabbing the bar pauses playback so the drag is not fighting the playing position.
            override fun onStartTrackingTouch() {
                if (mIPlayerView.isPlaying()) {
                    mIPlayerView.pause()
                }
            }

            // Passes true as the first flag here, while player-driven refreshes pass false.
            override fun onStopTrackingTouch() {
                mIProgressView.updateProgressThumbnail(true, false)
            }

            // Trim markers are read from the helper already in progress-bar time.
            override fun getStartTrimPosition(): Long {
                return mPlayerProgressBarHelper!!.getProgressBarTrimStartPosition(mProgressBarThumbMode)
            }

            override fun getEndTrimPosition(): Long {
                return mPlayerProgressBarHelper!!.getProgressBarTrimEndPosition(mProgressBarThumbMode)
            }

            override fun getSpeedSectionList(): MutableList<SpeedSection?> {
                return mPlayerProgressBarHelper!!.getProgressBarSpeedSectionList(mProgressBarThumbMode)
            }

            override fun getCurrentSpeedSection(): SpeedSection? {
                return mPlayerProgressBarHelper!!.getCurrentSpeedSection(mProgressBarThumbMode)
            }

            // The time argument is not passed on; the render param is derived only from the
            // player's camera transform.
            override fun getProgressRenderParam(time: Long): ProgressRenderParam? {
                return mPlayerProgressBarHelper!!.getProgressBarRenderParam(mIPlayerView.getCameraTransform())
            }

            // Trim and speed edits made on the bar are ignored; in this code the trim end changes
            // only through the duration seek bar.
            override fun onTrimStartPositionChange(startTime: Long) {}

            override fun onTrimEndPositionChange(endTime: Long) {}

            override fun onTrimming() {}
            override fun onSpeedPositionChange(time: Long) {}
            override fun onSpeedSectionDeleteBtnClicked(deleteSection: SpeedSection?) {}
        }

    /**
     * Created in loadData from the operation helper and the clip's duration in ms.
     */
    private var mTrimHelper: TrimHelper? = null

    /**
     * Only the end of a drag applies a change; intermediate progress values are ignored.
     */
    val durationSeekBarListener: TextSeekBar.IOnSeekBarChangeListener
        get() = object : TextSeekBar.IOnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: TextSeekBar?, progress: Int, fromUser: Boolean) {
            }

            override fun onStartTrackingTouch(seekBar: TextSeekBar?) {}
            override fun onStopTrackingTouch(seekBar: TextSeekBar?) {
                if (seekBar == null) {
                    return
                }
                // Progress is in seconds and becomes ms, so 8 gives a trim end of 8000. The helper
                // and the player both get the new end, then the bar is rebuilt to show the new
                // trim range.
                mTrimHelper?.trimEnd = seekBar.progress * 1000L
                mIPlayerView.editTrimEnd(seekBar.progress * 1000L)
                initProgressBar()
            }
        }

    /**
     * 保存
     */
    fun save() {
        // Does nothing unless loadData found both the project and the node.
        if (mProjectData != null) {
            val projectNodeData: ProjectNodeData? = mProjectNodeLiveData.getValue()
            if (projectNodeData != null) {
                // Edits a copy, so the node held in the live data stays untouched until the copy
                // replaces it in the project.
                val data = projectNodeData.copy()
                if (data != null) {
                    // The extra metadata asset is saved before the template check, so it is saved
                    // even when that check returns early.
                    val asset: ExtraInfoAsset? = data.iWork.copyExtraMetaData()
                    asset?.save()
                    // The copy keeps its loaded play data when the operation helper has no save
                    // data.
                    val saveData: PlayerSaveData? = if (mPlayerOperationHelper != null) mPlayerOperationHelper!!.saveData else null
                    if (saveData != null) {
                        data.playSaveData = saveData
                    }
                    // Position of the node in the project by id, which stays -1 if the node is no
                    // longer listed.
                    var index = -1
                    val count = mProjectData!!.projectNodeDataList.size
                    for (i in 0 until count) {
                        if (TextUtils.equals(mProjectData!!.projectNodeDataList.get(i).id, data.id)) {
                            index = i
                            break
                        }
                    }
                    // Duration is the trim window length, for example a trim start of 2000 and a
                    // trim end of 10000 give 8000.
                    data.duration = data.playSaveData.trimEnd - data.playSaveData.trimStart
                    mPrefixLog.d("save duration:" + data.duration)
                    if (index != -1) {
                        // A template-built project must keep each clip's stored duration: any
                        // change shows the dialog and returns without storing or finishing, while
                        // an equal duration passes.
                        if (mProjectData!!.isCreateByTemplate &&
                            data.duration != mProjectData!!.projectNodeDataList.get(index).duration) {
                            //提示模版不支持裁剪时长提示框
                            mDurationEditorItemView.showTemplateTipDialog()
                            return
                        }
                        // Replaces the node at the same index, persists the project, then closes
                        // through the loading view.
                        mProjectData!!.projectNodeDataList.set(index, data)
                        ProjectRepository.update(mProjectData!!)
                        mILoadingView.finish()
                        return
                    }
                    // If the node is not listed, nothing is stored and the view just finishes.
                    mILoadingView.finish()
                    return
                }
            }
        }
    }

    companion object {
        /**
         * A single logger shared by all presenter instances, used for the load and save debug
         * lines.
         */
        private val mPrefixLog: PrefixLog = PrefixLog(false, PrefixLog.PrefixEnum.PROJECT, "FilterEditorItemPresenter")
    }
}
