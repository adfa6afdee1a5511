/*
 * Lets the user choose the trim window of one project node in a dialog. It plays the node's media
 * looped over that window and shows a thumbnail progress strip, an aspect selector, a lock toggle
 * and arrows that step through recommended segments. SmartTrimEditorPresenter is built in onCreate
 * with this fragment as its item, progress-bar, player and loading views. Each value from the
 * presenter's LiveData runs mObserver, which rebuilds the player for video or image and refreshes
 * lock, ratio, tips, start text and aspect. Input arrives through updateData, and results leave
 * through ISmartTrimCallback after the player and strip are released.
 */
package com.melsatra.insta360.editor.smart.choose.part

import android.content.DialogInterface
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer

import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.fragment.FrameworksDialogFragment
import com.melsatra.insta360.editor.function.base.view.ILoadingView
import com.melsatra.insta360.editor.model.data.ProjectNodeData
import com.melsatra.insta360.editor.smart.choose.presenter.ProjectDataProxy
import com.melsatra.insta360.editor.smart.choose.presenter.SmartTrimEditorPresenter
import com.melsatra.insta360.editor.smart.choose.view.ProjectNodeDataProxy
import com.melsatra.insta360.editor.utils.getScreenWidth
import com.melsatra.insta360.editor.utils.kotlind.function.ui.click
import com.melsatra.insta360.editor.utils.kotlind.function.ui.setVisible
import com.melsatra.insta360.editor.utils.kotlind.function.ui.setVisibleOrInVisible
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
import com.melsatra.insta360.frameworks.log.Logger
import com.melsatra.insta360.frameworks.model.FileType
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity
import com.melsatra.insta360.frameworks.ui.player.video.IPlayVideoParams
import com.melsatra.insta360.frameworks.ui.player.video.SimplePlayVideoParams
import com.melsatra.insta360.frameworks.ui.player.video.VideoPlayerView
import com.melsatra.insta360.frameworks.ui.view.progressbar.PlayerProgress
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast
import com.melsatra.insta360.frameworks.ui.widget.SelectableWidget

import kotlinx.android.synthetic.main.editor_fragment_smart_trim_editor_part.*

class SmartTrimEditorPartFragment(private val offset: Int = 0, private val onDialogStarted: (SmartTrimEditorPartFragment) -> Unit = {}) : FrameworksDialogFragment(), ISmartTrimItemView, ISmartTrimProgressBar, ISmartTrimPlayerView, ILoadingView {

    private val logger = Logger.getLogger(javaClass)
    private lateinit var mPlayerView: VideoPlayerView
    private lateinit var mCancelView: View
    private lateinit var mConfirmView: View
    private lateinit var mLockView: ImageView
    private lateinit var mTrimParentView: View
    private lateinit var mTrimAspectView: SelectableWidget
    private lateinit var mPlayerProgress: PlayerProgress
    private lateinit var mTrimStartTv: TextView
    private lateinit var mProgressContainer: View
    private lateinit var mTrimSeekBar: AppCompatSeekBar
    private lateinit var mTipsTv: TextView
    private var mProjectDataProxy: ProjectDataProxy? = null
    private lateinit var mPresenter: SmartTrimEditorPresenter

    // Node being edited; its isLock gates the arrows, the lock icon and the progress strip, and
    // its segmentList feeds the segment counter and arrows.
    private var mProjectNodeDataProxy: ProjectNodeDataProxy? = null
    // Uptime in milliseconds of the last refresh taken by the first branch of
    // updateProgressThumbnail, used for its 500 ms window.
    private var mLastUpdateProgressThumbnailTime = 0L
    private var mISmartTrimCallback: ISmartTrimCallback? = null

    // Runs for each value the presenter posts while this fragment's lifecycle is active; a null
    // value is ignored and changes nothing.
    private val mObserver = Observer<ProjectNodeData> {
        it ?: return@Observer
        // Video and image nodes both get a looping play range, but they set listeners and params
        // in a different order.
        if (it.iWork.isVideo) {
            initPlayerViewByVideo()
        } else {
            initPlayerViewByImage()
        }
        updateLock()
        (mPlayerView.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
            dimensionRatio = mPresenter.getCurrentRatio()
        }
        val segmentList = mProjectNodeDataProxy?.segmentList
        // The counter and arrows are shown only for two or more segments, so a null list, an empty
        // list or a single segment hides them.
        recommended_container.setVisible(!segmentList.isNullOrEmpty() && segmentList.size > 1)
        val tipsInfo = mPresenter.getTipsText()
        if (TextUtils.isEmpty(tipsInfo)) {
            mTipsTv.visibility = View.INVISIBLE
            mTipsTv.text = tipsInfo
        } else {
            mTipsTv.visibility = View.VISIBLE
            mTipsTv.text = tipsInfo
        }
        // Besides the label, this recomputes the segment counter and arrow visibility for the new
        // start.
        setTrimStartText(mPresenter.getTrimStart())
        mTrimAspectView.current = mPresenter.getCurrentAspectItem()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter must exist before onViewCreated, because initTipsView and initAspectView
        // query it directly.
        mPresenter = SmartTrimEditorPresenter(this, this, this, this)
        mPresenter.getLiveData().observe(this, mObserver)
    }

    override fun onDestroyView() {
        // Releases the progress strip before the view hierarchy goes away.
        mPlayerProgress.destroy()
        super.onDestroyView()
    }

    // Before onCreate the proxies are only stored in fields; the presenter receives them here only
    // if it has already been created.
    fun updateData(projectDataProxy: ProjectDataProxy, projectNodeDataProxy: ProjectNodeDataProxy) {
        mProjectNodeDataProxy = projectNodeDataProxy
        mProjectDataProxy = projectDataProxy
        if (this::mPresenter.isInitialized) {
            mPresenter.setData(mProjectDataProxy, projectNodeDataProxy)
        }
    }

    fun setSmartTrimCallback(iSmartTrimCallback: ISmartTrimCallback) {
        mISmartTrimCallback = iSmartTrimCallback
    }

    // Does nothing, and fires no callback, until onViewCreated has assigned the player view. The
    // save data is read before the player is released.
    fun confirm(needJump: Boolean) {
        if (this::mPlayerView.isInitialized) {
            val saveProjectNodeData = mPresenter.getSaveProjectNodeData()
            destroyResource()
            saveProjectNodeData?.let {
                mISmartTrimCallback?.onConfirm(it, false, needJump)
            }
        }
    }

    private fun initPlayerViewByVideo() {
        val trimStart = mPresenter.getTrimStart()
        val trimDur = mPresenter.getTrimDuration()
        mPlayerView.setBasePlayerViewListener(mPresenter.getIBasePlayerViewListener())
        mPlayerView.setVideoPlayerViewListener(mPresenter.getIVideoPlayerViewListener())
        // Listeners are attached before the range is set and playback starts.
        initPlayerViewTrimRange(trimStart, trimDur)
        mProgressContainer.visibility = View.VISIBLE
    }

    // Params are applied first. The source window trimStart to trimStart + trimDuration is then
    // converted to media time, so start 2000 and duration 3000 become the media times of 2000 and
    // 5000. Playback then starts and the strip is attached.
    override fun initPlayerViewTrimRange(trimStart: Long, trimDuration: Long) {
        logger.d("initPlayerViewTrimRange start: $trimStart .. trim dur: $trimDuration")
        val params = getPlayVideoParams()
        mPlayerView.setParams(mPresenter.getVideoParams(), params)
        val start = mPlayerView.convertSrcTimeToMediaTime(trimStart)
        val end = mPlayerView.convertSrcTimeToMediaTime(trimStart + trimDuration)
        mPlayerView.setCustomizedPlayRange(start, end)
        mPlayerView.play()
        mPlayerProgress.setListener(mPresenter.getPlayerProgressBarListener())
        mPlayerProgress.trimStart()
    }

    private fun initPlayerViewByImage() {
        val params = getPlayVideoParams()
        mPlayerView.setParams(mPresenter.getVideoParams(), params)
        mPlayerView.setBasePlayerViewListener(mPresenter.getIBasePlayerViewListener())
        mPlayerView.setVideoPlayerViewListener(mPresenter.getIVideoPlayerViewListener())
        val trimStart = mPresenter.getTrimStart()
        val start = mPlayerView.convertSrcTimeToMediaTime(trimStart)
        val end = mPlayerView.convertSrcTimeToMediaTime(trimStart + mPresenter.getTrimDuration())
        // The image path also records the converted start as the restore position, on the same
        // params object already passed to the player.
        params.restorePlayPosition = start
        mPlayerView.setCustomizedPlayRange(start, end)
        mPlayerView.play()
        mPlayerProgress.setListener(mPresenter.getPlayerProgressBarListener())
        mPlayerProgress.trimStart()
        mProgressContainer.visibility = View.VISIBLE
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.editor_fragment_smart_trim_editor_part, container, false)
    }

    override fun onStart() {
        super.onStart()
        // Dialog attributes are applied with the offset on every start, after which the host is
        // handed this instance.
        dialog.setPlayerDialogAttrs(offset)
        onDialogStarted(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initTipsView(view)
        initConfirmAndCancel(view)
        initPlayerView(view)
        initProgressBarView(view)
        initAspectView(view)
        // An empty handler makes the container clickable, so taps on it are consumed there and not
        // passed on.
        recommended_container.click { }
        pre_material_iv.click {
            // The arrows do nothing while the node is locked; without a proxy the node counts as
            // unlocked.
            val isLock = mProjectNodeDataProxy?.isLock ?: false
            if(isLock){
                return@click
            }
            mPresenter.preSegment()
        }
        next_material_iv.click {
            val isLock = mProjectNodeDataProxy?.isLock ?: false
            if(isLock){
              return@click
            }
            mPresenter.nextSegment()
        }
    }

    private fun initTipsView(view: View) {
        mTipsTv = view.findViewById(R.id.trim_editor_tip_tv)
        val tipsInfo = mPresenter.getTipsText()
        if (TextUtils.isEmpty(tipsInfo)) {
            mTipsTv.visibility = View.INVISIBLE
            mTipsTv.text = tipsInfo
        } else {
            mTipsTv.visibility = View.VISIBLE
            mTipsTv.text = tipsInfo
        }
    }

    private fun initConfirmAndCancel(view: View) {
        mLockView = view.findViewById(R.id.trim_editor_lock_iv)
        // Sends the inverted lock state, or true when there is no proxy. updateLock then re-reads
        // isLock from the proxy, so the icon changes only if the callback changed it. Nothing
        // happens when the presenter has no save data.
        mLockView.setOnClickListener {
            val saveProjectNodeData = mPresenter.getSaveProjectNodeData()
            saveProjectNodeData?.let {
                mISmartTrimCallback?.onLockChanged(
                    it,
                    mProjectNodeDataProxy,
                    mProjectNodeDataProxy?.let { data -> !data.isLock } ?: true
                )
                updateLock()
            }
        }
        mConfirmView = view.findViewById(R.id.trim_editor_confirm_iv)
        mConfirmView.setOnClickListener {
            val saveProjectNodeData = mPresenter.getSaveProjectNodeData()
            destroyResource()
            saveProjectNodeData?.let {
                mISmartTrimCallback?.onConfirm(it)
            }
        }
        mTrimParentView = view.findViewById(R.id.trim_parent_view)
        // Tapping the background cancels without resetting the node, unlike the cancel button
        // below.
        mTrimParentView.setOnClickListener {
            destroyResource()
            mISmartTrimCallback?.onCancel()
        }
        mCancelView = view.findViewById(R.id.trim_editor_cancel_iv)
        mCancelView.setOnClickListener {
            destroyResource()
            // The cancel button resets the node proxy before reporting cancel.
            mProjectNodeDataProxy?.reset()
            mISmartTrimCallback?.onCancel()
        }
    }

    fun updateLock() {
        // The strip is disabled while locked; with no proxy it stays enabled and shows the
        // unlocked icon.
        mPlayerProgress.isEnabled = mProjectNodeDataProxy?.let { !it.isLock } ?: true
        val isLocked = mProjectNodeDataProxy?.isLock ?: false
        mLockView.setImageResource(
            if (isLocked) {
                R.drawable.editor_smart_trim_editor_lock
            } else {
                R.drawable.editor_smart_trim_editor_unlock
            }
        )
    }

    // Every confirm and cancel path calls this before its callback, so the player and strip are
    // released first.
    private fun destroyResource() {
        destroyVideo()
        mPlayerProgress.destroy()
    }

    private fun destroyVideo() {
        mPlayerView.pause()
        // Detaching the listeners stops the presenter from getting further player callbacks during
        // teardown.
        mPlayerView.setBasePlayerViewListener(null)
        mPlayerView.setVideoPlayerViewListener(null)
        mPlayerView.destroyResources(true)
    }

    private fun initPlayerView(view: View) {
        mPlayerView = view.findViewById(R.id.trim_player_view)
        // Ties the player to this fragment's lifecycle.
        mPlayerView.setLifecycle(lifecycle)
    }

    private fun getPlayVideoParams(): IPlayVideoParams {
        // A fresh params object is built on each call, with all gestures turned off so touches
        // cannot pan or zoom the preview.
        val params = SimplePlayVideoParams()
        params.isGestureHorizontalEnabled = false
        params.isGestureVerticalEnabled = false
        params.isGestureZoomEnabled = false
        params.isGestureEnabled = false
        params.loadingBackgroundColor = resources.getColor(R.color.color_252525)
        params.loadingImageResId = R.drawable.loading_and_error_place_holder
        return params
    }

    private fun initProgressBarView(view: View) {
        mProgressContainer = view.findViewById(R.id.trim_progress_container)
        mTrimStartTv = view.findViewById(R.id.trim_start_tv)
        mPlayerProgress = view.findViewById(R.id.trim_choose_thumb_progress)
        mTrimSeekBar = view.findViewById(R.id.trim_seek_bar)
        // The seek bar is display-only; it moves only through updateProgress.
        mTrimSeekBar.isEnabled = false
    }

    private fun initAspectView(view: View) {
        mTrimAspectView = view.findViewById(R.id.trim_editor_aspect)
        mTrimAspectView.setData(mPresenter.getAspectItem())
        mTrimAspectView.current = mPresenter.getCurrentAspectItem()
        // A selection is passed to the presenter. The layout is resized later, through editAspect
        // or the observer.
        mTrimAspectView.setOnSelectChangedListener {
            mPresenter.setCurrentAspectItem(it)
        }
    }

    // Segment startTime is scaled by 1000 to the unit of trimStart and compared exactly, so a
    // start of 2.5 matches only trimStart 2500.
    private fun updateCurrentSegment(trimStart: Long) {
        val segmentList = mProjectNodeDataProxy?.segmentList
        val recommendedTv = requireView().findViewById<TextView>(R.id.recommended_tv)
        if (segmentList.isNullOrEmpty()) {
            recommendedTv.text = ""
            return
        }
        val currentIndex = segmentList.indexOfFirst { (it.startTime * 1000L).toLong() == trimStart }
        if (currentIndex != -1) {
            // With three segments and a match at index 1, the label reads "2 / 3", or "Highlight 2
            // of 3" when the first segment is a SegmentHighLight. Index 0 hides the previous arrow
            // and index 2 hides the next one.
            val se = segmentList.first()
            val info: String = if(se is SegmentHighLight){
                "Highlight ${currentIndex + 1} of ${segmentList.size}"
            }else{
               "${currentIndex + 1} / ${segmentList.size}"
            }
            recommendedTv.text = info
            mPresenter.setCurSegmentIndex(currentIndex)
            val nextMaterialIv =
                requireView().findViewById<ImageView>(R.id.next_material_iv)
            nextMaterialIv.setVisibleOrInVisible(currentIndex != segmentList.lastIndex)
            val preMaterialIv =
                requireView().findViewById<ImageView>(R.id.pre_material_iv)
            preMaterialIv.setVisibleOrInVisible(currentIndex != 0)
        } else {
            // Start time is not on a segment boundary: show arrows by position relative to the segments
            recommendedTv.text = ""
            // The next arrow shows while trimStart is before the start of the list's last segment.
            // The previous arrow shows once trimStart reaches the second segment's start, or the
            // only segment's start. With segments at 0, 4 and 9, a trimStart of 5000 shows both
            // arrows and 1000 hides the previous one.
            val first = segmentList.last()
            val last = segmentList.first()
            val lateStartTime = first.startTime * 1000
            val firstStartTime = segmentList.getOrNull(1)?.let { it.startTime * 1000 } ?: last.startTime * 1000
            val nextMaterialIv =
                requireView().findViewById<ImageView>(R.id.next_material_iv)
            nextMaterialIv.setVisibleOrInVisible(trimStart < lateStartTime)
            val preMaterialIv =
                requireView().findViewById<ImageView>(R.id.pre_material_iv)
            preMaterialIv.setVisibleOrInVisible(trimStart >= firstStartTime)
        }
    }

    override fun showToast(toast: InstaToast) {
        (activity as? FrameworksActivity)?.showToast(toast)
    }

    override fun showLoading(cancelable: Boolean, onCancelListener: DialogInterface.OnCancelListener) {
    }

    override fun updateLoadingText(loadingText: String) {
    }

    override fun hideLoading() {
    }

    override fun setVolume(volume: Float) {
        mPlayerView.setVolume(volume)
    }

    override fun setPlayRange(start: Long, end: Long) {
        mPlayerView.setCustomizedPlayRange(start, end)
    }

    override fun getVideoCurrentPositionBySRC(): Long {
        // Converts the player's current media position to source time so the presenter works in
        // one time base.
        return mPlayerView.convertMediaTimeToSrcTime(mPlayerView.videoCurrentPosition)
    }

    override fun getVideoTotalDurationBySRC(applyTrim: Boolean): Long {
        // Reads the player's trimmed total duration, passing true, and converts it to source time.
        return mPlayerView.convertMediaTimeToSrcTime(mPlayerView.getVideoTotalDuration(true))
    }

    override fun getVideoTotalDurationByMEDIA(applyTrim: Boolean): Long {
        return mPlayerView.getVideoTotalDuration(true)
    }

    override fun convertSrcTimeToMediaTime(time: Long): Long {
        return mPlayerView.convertSrcTimeToMediaTime(time)
    }

    override fun convertMediaTimeToSrcTime(time: Long): Long {
        return mPlayerView.convertMediaTimeToSrcTime(time)
    }

    override fun play() {
    }

    override fun updatePlayPause() {
    }

    override fun seekToByMediaDuration(position: Long) {
        mPlayerView.seekTo(position)
    }

    override fun seekToBySrcDuration(position: Long) {
        // Source positions are converted to media time before seeking.
        mPlayerView.seekTo(mPlayerView.convertSrcTimeToMediaTime(position))
    }

    override fun editAspect() {
        mPresenter.getCurrentAspectItem()
        // Nothing changes unless the presenter returns a constraint.
        val constraint = mPresenter.getCurrentConstraint()
        if (constraint != null) {
            val projectSize = mPresenter.getCurrentScreenRatio()
            (mPlayerView.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                dimensionRatio = mPresenter.getCurrentRatio()
            }
            // A copy of only the first two entries of the screen ratio is made for the UNPANORAMA
            // case.
            val projectSizeNEW = intArrayOf(projectSize[0], projectSize[1])
            val fileType = mProjectNodeDataProxy?.projectNodeData?.iWork?.fileType
            // UNPANORAMA files get only the screen ratio; other types get the constraint first,
            // then the ratio.
            if (fileType == FileType.UNPANORAMA) {
                mPlayerView.setScreenRatio(projectSizeNEW)
            } else {
                mPlayerView.setConstraint(constraint)
                mPlayerView.setScreenRatio(projectSize)
            }
        }
    }

    override fun finish() {
    }

    override fun pause() {
        mPlayerView.pause()
    }

    override fun isPlaying() = mPlayerView.isPlaying()

    override fun resume() {
        mPlayerView.resume()
    }

    override fun getCameraTransform() = mPlayerView.getCameraTransform()

    override fun isPlayerLoading(): Boolean = mPlayerView.isLoading()

    override fun setTrimStartText(trimStart: Long) {
        var textStartTime = trimStart
        val isVideo = mProjectNodeDataProxy?.projectNodeData?.iWork?.isVideo
        // Non-video nodes always show a start of 0; when isVideo is null (no proxy) the real start
        // is kept. 2345 formats as "2.35", using the default locale's decimal separator.
        if (isVideo != null && !isVideo) {
            textStartTime = 0L
        }
        val value = String.format("%.2f", textStartTime / 1000f)
        mTrimStartTv.text = FrameworksStringUtils.getInstance().getString(R.string.editor_smart_template_trim_start_str, value)
        // The adjusted value is passed on, so an image node matches a segment only at start 0.
        updateCurrentSegment(textStartTime)
    }

    override fun initPlayerProgressBar(position: Long) {
        // Returns early if the player has no params yet. The old strip is destroyed and the new
        // one is built in a post, after layout, when the seek bar has a width.
        val videoParams = mPlayerView.videoParams ?: return
        mPlayerProgress.destroy()
        requireView().findViewById<AppCompatSeekBar>(R.id.trim_seek_bar).post {
            val seekBar = requireView().findViewById<AppCompatSeekBar>(R.id.trim_seek_bar)
            val seekBarWidth = seekBar.width
            // Half the screen width not covered by the bar, so a 1080 px screen and a 900 px bar
            // give 90.
            val disParent = (getScreenWidth() - seekBarWidth) * 0.5f
            // Trim duration per pixel of the bar, so 3000 over 900 px gives about 3.33.
            val perPx = mPresenter.getTrimDuration() * 1f / seekBarWidth
            mPlayerProgress.init(videoParams, true, position, disParent.toInt(), perPx)
            // A negative position also refreshes the cover view right after init.
            if (position < 0) {
                updateProgressCoverView()
            }
        }
    }

    override fun updateProgressCoverView() {
        mPlayerProgress.updateCoverView()
    }

    override fun getProgressBarTime() = mPlayerProgress.getTime()

    override fun setProgressFromOutside(time: Long) {
    }

    override fun updateProgress(time: Long) {
        // The time is truncated to Int for the seek bar.
        mTrimSeekBar.progress = time.toInt()
    }

    override fun editTrimStart(start: Long) {
    }

    override fun updateThumbProgressBarTime(progressBarTime: Long) {
        logger.d("updateThumbProgressBarTime $progressBarTime")
        mPlayerProgress.setProgressFromOutside(progressBarTime, false)
    }

    override fun updateSpeedInfo(info: String) {
        // The view may already be gone, in which case the update is skipped.
        view?.findViewById<TextView>(R.id.trim_speed)?.text = info
    }

    override fun updateProgressThumbnail(forced: Boolean, renderParamChanged: Boolean) {
        // Full refresh at most every 500 ms unless forced
        if (forced || SystemClock.uptimeMillis() - mLastUpdateProgressThumbnailTime > 500) {
            // A forced or out-of-window call refreshes with true and restarts the 500 ms window.
            mPlayerProgress.updateProgressThumbnail(true)
            mLastUpdateProgressThumbnailTime = SystemClock.uptimeMillis()
        } else {
            // Inside the window the strip receives renderParamChanged instead, and the timestamp
            // is left unchanged even when that value is true.
            mPlayerProgress.updateProgressThumbnail(renderParamChanged)
        }
    }

    override fun editBmg() {
    }

    override fun editTrimEnd(end: Long) {
    }
}
