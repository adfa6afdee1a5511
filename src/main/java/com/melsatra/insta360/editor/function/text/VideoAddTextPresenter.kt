/*
 * Edits a title-text overlay on one video node of a saved project and keeps the player and its
 * progress bar in sync while editing. loadData must run first: it finds the node by id, works on a
 * copy of it, and builds the operation, trim and progress-bar helpers from that copy. The other
 * methods rely on those helpers. Text, font and color edits change the copy's
 * playSaveData.floatTextDataList and set mIsEdited. save() then writes the copy back into the
 * project, with a regenerated thumbnail, and persists it through ProjectRepository. Three inner
 * listener classes turn player and progress-bar callbacks into view updates, seeks and time
 * conversions.
 */
package com.melsatra.insta360.editor.function.text

import android.text.TextUtils
import android.view.Gravity
import androidx.annotation.UiThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.ThumbPathParams
import com.melsatra.insta360.editor.function.base.BaseItemEditorPresenter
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
import com.melsatra.insta360.frameworks.app.FrameworksApplication
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
import com.melsatra.insta360.frameworks.export.task.single.params.image.SimpleExportImageParams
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
import com.melsatra.insta360.frameworks.ui.player.widget.text.FloatTextData
import com.melsatra.insta360.frameworks.ui.player.widget.text.font.TextFontEnum
import com.melsatra.insta360.frameworks.ui.view.progressbar.PlayerProgress
import com.melsatra.insta360.frameworks.ui.view.progressbar.ProgressRenderParam
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast

class VideoAddTextPresenter(private val mIVideoAddTextPlayerView: IVideoAddTextPlayerView, private val mILoadingView: ILoadingView, private val mIProgressView: IProgressView) : BaseItemEditorPresenter() {

    /**
     * Project loaded by loadData; save() writes the edited node back into its node list.
     */
    private var mProjectData: ProjectData? = null
    private var mIWork: IWork? = null
    /**
     * Holds the edited copy of the node, or null when the project or node is missing; every getter
     * and edit method reads it.
     */
    private val mProjectNodeLiveData = MutableLiveData<ProjectNodeData>()
    private var mTrimHelper: TrimHelper? = null
    /**
     * Set by addText, changeTextFont and changeTextColor and never cleared here; save() does
     * nothing until it is true.
     */
    private var mIsEdited = false
    private var mPlayerOperationHelper: PlayerOperationHelper? = null

    internal var mPlayerProgressBarHelper: PlayerProgressBarHelper? = null
    /**
     * Passed into every PlayerProgressBarHelper conversion, so each bar-time, media-time and
     * source-time mapping depends on it.
     */
    internal var mThumbStateEditing = false

    /**
     * Looks up the project, then scans its nodes for a matching id. If the project, its node list
     * or the node is missing, the live data is set to null. On a match it posts a copy of the
     * node, so edits stay off the stored node until save() replaces it.
     */
    @UiThread
    fun loadData(projectDataId: Long, projectNodeDataId: String) {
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
                val copy = projectNodeData.copy()
                val videoParams = this.getBaseVideoParams(copy)

                mPlayerOperationHelper = PlayerOperationHelper()
                // Restores the node's saved play state into the new operation helper before the
                // trim and progress-bar helpers are built on top of it.
                mPlayerOperationHelper?.resumeSaveData(copy.iWork as IWork, copy.playSaveData)

                mTrimHelper = TrimHelper(mPlayerOperationHelper!!, videoParams.durationInMs)
                // Time conversion goes through the view's own mapping, and the helper gets the
                // copy's speed factor, which getBaseVideoParams forces to 1.0.
                mPlayerProgressBarHelper = PlayerProgressBarHelper(mPlayerOperationHelper!!, object : PlayerProgressBarHelper.ITimeConvertListener {

                    override fun convertMediaTimeToSrcTime(mediaTime: Long): Long {
                        return mIVideoAddTextPlayerView.convertMediaTimeToSrcTime(mediaTime)
                    }

                    override fun convertSrcTimeToMediaTime(srcTime: Long): Long {
                        return mIVideoAddTextPlayerView.convertSrcTimeToMediaTime(srcTime)
                    }

                }, videoParams.speedFactor, videoParams.durationInMs)

                mIWork = copy.iWork
                mProjectNodeLiveData.value = copy
                return
            }
        }
        mProjectNodeLiveData.value = null
    }

    val liveData: LiveData<ProjectNodeData>
        get() = mProjectNodeLiveData

    fun isDataEdited(): Boolean {
        return mIsEdited
    }

    /**
     * True only when a node is loaded and its overlay list has at least one entry; a null list
     * counts as no text.
     */
    fun isContainerText(): Boolean {
        val value = mProjectNodeLiveData.value
        if (value != null) {
            val hasText = value.playSaveData.floatTextDataList?.isNotEmpty() ?: false
            if (!hasText) {
                return false
            }
            return true
        }
        return false
    }

    /**
     * Does nothing unless an edit was made. It finds the node's index by id with a linear scan. An
     * index equal to the list size means no match and becomes -1, and then nothing is written. On
     * a match it regenerates a 256x256 thumbnail with transform and watermark off, stores the copy
     * at that index and updates the repository.
     */
    fun save() {
        if (!mIsEdited) return

        val value = mProjectNodeLiveData.value
        if (value != null) {
            mProjectData?.let { projectData ->
                val projectNodeDataList = projectData.projectNodeDataList!!
                val size = projectNodeDataList.size
                var i = 0
                while (i < size) {
                    if (TextUtils.equals(projectNodeDataList[i].id, value.id)) {
                        break
                    }
                    i++
                }
                // node not found in the project
                if (i >= size) {
                    i = -1
                }
                if (i != -1) {
                    val exportImageParams = SimpleExportImageParams()
                    exportImageParams.height = 256
                    exportImageParams.width = 256
                    exportImageParams.isUseTransform = false
                    exportImageParams.isApplyWatermark = false
                    // Passes the fixed values 90 and 0 and the same 256x256 size as the export
                    // params; the media params come from the current copy.
                    val params = ThumbPathParams(value.iWork as IWork, 90, 0, 256, 256, getVideoParams() as IMediaParams?, exportImageParams)
                    value.thumbUrl = AppThumbPathGenerator.generatePath(params)
                    projectNodeDataList[i] = value
                    ProjectRepository.update(projectData)
                }
            }
        }
    }

    /**
     * Only the first overlay's text counts; a missing node or an empty list gives "" rather than
     * null.
     */
    fun getTitleText(): String {
        val value = mProjectNodeLiveData.value
        if (value != null) {
            val textFloatList = value.playSaveData.floatTextDataList
            if (textFloatList != null && textFloatList.size != 0) {
                return textFloatList[0].text
            }
        }
        return ""
    }

    /**
     * Replaces the whole overlay list with one new entry that spans 0 to originalDuration. The
     * entry uses the font, size, gravity and margin from textFontData, and keeps the current text
     * and color. The live data is not re-posted; the change goes straight to the view through
     * editTextFloat.
     */
    fun changeTextFont(textFontData: TextFontData) {
        val value = mProjectNodeLiveData.value
        if (value != null) {
            mIsEdited = true
            val floatTextData = FloatTextData().apply {
                this.textFontEnum = textFontData.textFontEnum
                this.text = getTitleText()
                this.textSize = textFontData.textSize
                this.startTime = 0
                this.endTime = value.originalDuration
                this.textColor = getFloatTextColor()
                this.gravity = textFontData.gravity
                this.margin = textFontData.rect
            }
            val floatTextDataList = ArrayList<FloatTextData>().apply {
                add(floatTextData)
            }
            value.playSaveData.floatTextDataList = floatTextDataList
            mPrefixLog.e("changeTextFont floatTextDataList : $floatTextDataList")
            mIVideoAddTextPlayerView.editTextFloat(floatTextDataList)
        }
    }

    /**
     * Reads the first overlay's color. A missing node, a null list or an empty list all fall back
     * to R.color.black.
     */
    fun getFloatTextColor(): Int {
        var floatTextColor = FrameworksApplication.getInstance().resources.getColor(R.color.black)
        val value = mProjectNodeLiveData.value
        if (value != null) {
            value.playSaveData.floatTextDataList?.let { it ->
                if (it.isEmpty()) {
                    return floatTextColor
                }
                floatTextColor = it[0].textColor
                return floatTextColor
            }
        }
        return floatTextColor
    }

    /**
     * With no overlay it returns center gravity, a null margin, League Gothic Regular and the
     * center text-size dimension. Otherwise it copies gravity, margin, font and size from the
     * first overlay. The label is always editor_text_font_text_center.
     */
    fun getFloatTextFont(): TextFontData {
        val font = TextFontData(Gravity.CENTER, null, TextFontEnum.FONT_LEAGUE_GOTHIC_REGULAR,
            FrameworksApplication.getInstance().resources.getDimensionPixelOffset(R.dimen.editor_add_title_material_center_text_size),
            R.string.editor_text_font_text_center)
        val value = mProjectNodeLiveData.value
        if (value != null) {
            value.playSaveData.floatTextDataList?.let {
                if (it.isEmpty()) {
                    return font
                }
                val floatTextData = it[0]
                return TextFontData(floatTextData.gravity, floatTextData.margin, floatTextData.textFontEnum,
                    floatTextData.textSize, R.string.editor_text_font_text_center)
            }
        }
        return font
    }

    /**
     * Returns early if the text is unchanged. A null titleText never matches the "" from
     * getTitleText, so it goes on to the empty branch.
     */
    fun addText(titleText: String?) {
        if (TextUtils.equals(getTitleText(), titleText)) return
        val value = mProjectNodeLiveData.value
        if (value != null) {
            mIsEdited = true
            // Empty or null text clears the overlays and saves right away. mIsEdited was set just
            // above, so save() proceeds. It then calls finish() on the loading view without
            // re-posting the live data.
            if (TextUtils.isEmpty(titleText)) {
                value.playSaveData.floatTextDataList = ArrayList()

                save()
                mILoadingView.finish()

                return
            }

            val floatTextDataList = value.playSaveData.floatTextDataList
            // With no overlay yet, it creates one centered League Gothic entry in black, sized
            // from the center text-size dimension and spanning 0 to originalDuration.
            if (floatTextDataList == null || floatTextDataList.isEmpty()) {
                val copyOnWriteArrayList = ArrayList<FloatTextData>()
                val floatTextData = FloatTextData().also {
                    it.textFontEnum = TextFontEnum.FONT_LEAGUE_GOTHIC_REGULAR
                    it.text = titleText!!
                    it.textSize = FrameworksApplication.getInstance().resources.getDimensionPixelSize(R.dimen.editor_add_title_material_center_text_size)
                    it.gravity = Gravity.CENTER
                    it.textColor = FrameworksApplication.getInstance().resources.getColor(R.color.black)
                    it.startTime = 0
                    it.endTime = value.originalDuration
                    it.textColor = it.textColor
                }
                copyOnWriteArrayList.add(floatTextData)
                value.playSaveData.floatTextDataList = copyOnWriteArrayList
            } else {
                // only the first text float data is edited
                floatTextDataList[0].text = titleText!!
                value.playSaveData.floatTextDataList = floatTextDataList
            }
            // Re-posting the same copy notifies LiveData observers after either branch has changed
            // the list.
            mProjectNodeLiveData.value = value
        }
    }

    /**
     * Marks the node edited even when the change is not applied. The color changes only when an
     * overlay exists: the first entry is copied, recolored and made the only entry, and the view
     * gets the new list. Any later entries are dropped.
     */
    fun changeTextColor(textColor: Int) {
        val value = mProjectNodeLiveData.value
        if (value != null) {
            mIsEdited = true
            val floatTextData = value.playSaveData.floatTextDataList
            if (floatTextData != null && !floatTextData.isEmpty()) {
                val textFloatData = floatTextData[0].copy()
                textFloatData.textColor = textColor
                val copyOnWriteArrayList = ArrayList<FloatTextData>()
                copyOnWriteArrayList.add(textFloatData)
                value.playSaveData.floatTextDataList = copyOnWriteArrayList
                mPrefixLog.e("changeTextColor $copyOnWriteArrayList")
                mIVideoAddTextPlayerView.editTextFloat(copyOnWriteArrayList)
            }
        }
    }

    val work: IWork?
        get() = mIWork

    /**
     * Rebuilds the params from the current copy on each call, so the result reflects edits made
     * since loadData; it is null before a node is loaded.
     */
    fun getVideoParams(): IVideoParams? {
        val value = mProjectNodeLiveData.value
        return if (value != null) {
            this.getBaseVideoParams(value)
        } else {
            null
        }
    }

    /**
     * Overrides the built params with speed 1.0 and every dashboard overlay off, so the player
     * here shows plain video at normal speed.
     */
    private fun getBaseVideoParams(copy: ProjectNodeData): IVideoParams {
        return EditorParamUtils.buildVideoParams(copy).also {
            it.speedFactor = 1.0f
            it.isDashBoardDirectionOn = false
            it.isDashBoardDistanceOn = false
            it.isDashBoardElevationOn = false
            it.isDashBoardGradeOn = false
            it.isDashBoardSpeedOn = false
            it.isDashBoardTrackOn = false
        }
    }

    /**
     * Only the master gesture switch is on; zoom and horizontal and vertical gestures are off, and
     * playback neither auto-starts nor loops.
     */
    fun getPlayVideoParams(): IPlayVideoParams {
        return SimplePlayVideoParams().apply {
            this.setGestureZoomEnabled(false)
            this.setGestureHorizontalEnabled(false)
            this.setGestureVerticalEnabled(false)
            this.setGestureEnabled(true)
            this.setAutoPlayAfterPrepared(false)
            this.isLooping = false
        }
    }

    /**
     * Needs a successful loadData, because both helpers are dereferenced with !!. It converts the
     * trim start from source time to bar time for the initial bar position.
     */
    fun initProgressBar() {
        mIProgressView.initPlayerProgressBar(mPlayerProgressBarHelper!!.getProgressBarTimeBySrcTime(mThumbStateEditing, mTrimHelper!!.trimStart))
    }

    fun getIBasePlayerViewListener(): IBasePlayerViewListener {
        return BasePlayerViewListener()
    }

    fun getIVideoPlayerViewListener(): IVideoPlayerViewListener {
        return VideoPlayerViewListener()
    }

    fun getPlayerProgressBarListener(): PlayerProgress.IListener {
        return PlayerProgressBarListener()
    }

    /**
     * Player callbacks are each re-posted to the main executor before they touch the views.
     */
    inner class VideoPlayerViewListener : IVideoPlayerViewListener {
        override fun onProgressChanged(position: Long, length: Long) {
            // Converts the player's media position to bar time; before loadData has built the
            // helper it reports 0.
            ThreadManager.getMainExecutor().execute {
                mIProgressView.updateProgress(
                    if (mPlayerProgressBarHelper != null) mPlayerProgressBarHelper!!.getProgressBarTimeByMediaTime(mThumbStateEditing, position) else 0
                )
                mIProgressView.updateProgressThumbnail(false, false)
            }
        }

        override fun onPlayStateChanged() {
            ThreadManager.getMainExecutor().execute { mIVideoAddTextPlayerView.updatePlayPause() }
        }

        override fun onSeekComplete() {
            ThreadManager.getMainExecutor().execute { mIProgressView.updateProgressThumbnail(false, false) }
        }

        override fun onCompletion() {
            ThreadManager.getMainExecutor().execute { mIVideoAddTextPlayerView.updatePlayPause() }
        }

        /**
         * progress is a fraction, for example 0.456 * 100 = 45.6, which becomes 45 in the loading
         * text.
         */
        override fun onCalculateAntiShakeDataProgress(progress: Float) {
            ThreadManager.getMainExecutor().execute { mILoadingView.updateLoadingText(FrameworksStringUtils.getInstance().getString(R.string.loading_progress, (progress * 100).toInt())) }
        }

    }

    /**
     * Supplies the progress bar with duration, trim bounds and render info, all in bar time
     * derived from mThumbStateEditing.
     */
    inner class PlayerProgressBarListener : PlayerProgress.IListener {
        override fun getDuration(): Long {
            return mPlayerProgressBarHelper!!.getProgressBarTimeByMediaTime(mThumbStateEditing, mIVideoAddTextPlayerView.getVideoTotalDurationByMEDIA(false))
        }

        /**
         * Only user drags seek, after conversion from bar time to media time; updates set through
         * updateProgress do not trigger a seek.
         */
        override fun onProgressChanged(progress: Long, isFromUser: Boolean) {
            if (isFromUser) {
                mIVideoAddTextPlayerView.seekToByMediaDuration(
                    mPlayerProgressBarHelper!!.getMediaTimeByProgressBarTime(mThumbStateEditing, progress)
                )
            }
        }

        /**
         * Pauses playback while the user drags so the position does not move under the finger.
         */
        override fun onStartTrackingTouch() {
            if (mIVideoAddTextPlayerView.isPlaying()) {
                mIVideoAddTextPlayerView.pause()
            }
        }

        override fun onStopTrackingTouch() {
            mIProgressView.updateProgressThumbnail(true, false)
        }

        override fun getStartTrimPosition(): Long {
            return mPlayerProgressBarHelper!!.getProgressBarTrimStartPosition(mThumbStateEditing)
        }

        override fun getEndTrimPosition(): Long {
            return mPlayerProgressBarHelper!!.getProgressBarTrimEndPosition(mThumbStateEditing)
        }

        /**
         * Returns no sections, in line with the speed factor of 1.0 set in getBaseVideoParams.
         */
        override fun getSpeedSectionList(): List<SpeedSection> {
            return ArrayList()
        }

        /**
         * The progress argument is not used; the result depends only on the view's current camera
         * transform.
         */
        override fun getProgressRenderParam(progress: Long): ProgressRenderParam? {
            return mPlayerProgressBarHelper!!.getProgressBarRenderParam(mIVideoAddTextPlayerView.getCameraTransform())
        }

        override fun convertToSrcTime(progress: Long): Long {
            return mPlayerProgressBarHelper!!.getSrcTimeByProgressBarTime(mThumbStateEditing, progress)
        }

    }

    /**
     * Loading callbacks drive the loading view. onLoadingFinish is where the progress bar first
     * gets set up.
     */
    inner class BasePlayerViewListener : IBasePlayerViewListener {
        override fun onLoadingStatusChanged() {
            if (mIVideoAddTextPlayerView.isPlayerLoading()) {
                // The callback given to showLoading calls finish() on the same loading view.
                mILoadingView.showLoading(true) { mILoadingView.finish() }
            } else {
                mILoadingView.hideLoading()
            }
        }

        override fun onLoadingFinish() {
            // Posted to the main executor, since initProgressBar updates the progress view.
            ThreadManager.getMainExecutor().execute { initProgressBar() }
        }

        override fun onFail(iErrorCode: Int, errorMessage: String, msg: String) {
            // The toast shows the error domain and description as text and carries the numeric
            // code separately.
            mILoadingView.showToast(InstaToast().setType(InstaToast.Type.Error).setInfoText("Play Failed, domain: $errorMessage, desc: $msg").setErrorCode(iErrorCode))
        }

    }

    companion object {

        /**
         * Shared logger for the changeTextFont and changeTextColor messages.
         */
        private val mPrefixLog = PrefixLog(false, PrefixLog.PrefixEnum.PROJECT, "VideoAddTextPresenter")
    }
}
