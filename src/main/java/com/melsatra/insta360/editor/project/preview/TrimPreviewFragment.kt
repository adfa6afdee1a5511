/*
 * Previews the trim window of one project node in a full-screen dialog. It plays only that window
 * and shows its start time. On confirm it hands the presenter's edited copy back through
 * onConfirmClick. The fragment passes itself to a lazily built TrimPreviewPresenter in all four
 * view roles, and the presenter drives the player and progress strip through the overrides below,
 * many of which are empty. Setup happens in onViewCreated; the first onStart after it runs onInit
 * and shows the host's loading. Closing, tapping the area above, confirming and losing the camera
 * or card all end in dismissDialog, which may ask before discarding a changed trim start and then
 * releases the player and progress strip.
 */
package com.melsatra.insta360.editor.project.preview

import android.content.DialogInterface
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSeekBar
import androidx.constraintlayout.widget.ConstraintLayout

import com.melsatra.graphicpath.render.engine.Transform
import com.melsatra.insta360.editor.IEditorDependency
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.fragment.FrameworksDialogFragment
import com.melsatra.insta360.editor.function.base.view.ILoadingView
import com.melsatra.insta360.editor.gallery.GalleryCameraStatusMonitor
import com.melsatra.insta360.editor.model.data.ProjectNodeData
import com.melsatra.insta360.editor.smart.choose.part.ISmartTrimItemView
import com.melsatra.insta360.editor.smart.choose.part.ISmartTrimPlayerView
import com.melsatra.insta360.editor.smart.choose.part.ISmartTrimProgressBar
import com.melsatra.insta360.editor.utils.getScreenWidth
import com.melsatra.insta360.editor.utils.kotlind.function.fullScreen
import com.melsatra.insta360.editor.utils.kotlind.function.ui.click
import com.melsatra.insta360.editor.utils.kotlind.utils.getS
import com.melsatra.insta360.frameworks.log.Logger
import com.melsatra.insta360.frameworks.model.FileType
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity
import com.melsatra.insta360.frameworks.ui.player.video.IPlayVideoParams
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams
import com.melsatra.insta360.frameworks.ui.player.video.SimplePlayVideoParams
import com.melsatra.insta360.frameworks.ui.player.video.VideoPlayerView
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog
import com.melsatra.insta360.frameworks.ui.view.dialog.IConfirmDialog
import com.melsatra.insta360.frameworks.ui.view.progressbar.PlayerProgress
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast

/**
 * 切条剪辑预览
 */
class TrimPreviewFragment(private val projectNodeData: ProjectNodeData,
                          private val iVideoParams: () -> IVideoParams,
                          private val isSlip: Boolean = false,
                          private var onInit: TrimPreviewFragment.() -> Unit = {},
                          private val onConfirmClick: (TrimPreviewFragment, ProjectNodeData) -> Unit)
    : FrameworksDialogFragment(),
        ISmartTrimItemView,
        ISmartTrimProgressBar,
        ISmartTrimPlayerView,
        ILoadingView,
        GalleryCameraStatusMonitor {
    private val logger: Logger = Logger.getLogger(javaClass)

    // Built on first use, which is presenter.init in onViewCreated. It holds the copy
    // (projectNodeDataCp) that the user edits while projectNodeData stays as it came in.
    private val presenter by lazy { TrimPreviewPresenter(projectNodeData, iVideoParams, this, this, this, this, isSlip) }

    // Uptime in ms of the last full thumbnail refresh, used by updateProgressThumbnail to allow at
    // most one such refresh per 500 ms.
    private var mLastUpdateProgressThumbnailTime = 0L

    // True once the confirm button is tapped, so the dismiss that confirm triggers skips the
    // discard prompt; reset when the view is recreated and when the user picks give up.
    private var isConfirmClick = false

    // Set by the caller; while false, dismissDialog never prompts, even if the trim start has
    // changed.
    var isNeedCancelDialog = false

    // onViewCreated 之后的首次 onStart 时回调 onDialogStarted 并显示加载
    private var isViewCreatedStart = false

    // Clears the confirm flag so a recreated view does not inherit a tap from an earlier one.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        isConfirmClick = false
        return inflater.inflate(R.layout.fragment_trim_slip_layout, container, false)
    }

    // Reapplies full screen on every start, but the block below runs once per created view because
    // the flag is cleared inside it.
    override fun onStart() {
        super.onStart()
        dialog?.fullScreen()
        if (isViewCreatedStart) {
            // Runs with the fragment as receiver, after presenter.init, since onViewCreated runs
            // before this onStart.
            onInit(this)
            (activity as? FrameworksActivity)?.showLoading()
            isViewCreatedStart = false
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The flag is set before confirm so the dismissDialog reached through confirm closes
        // without the discard prompt.
        view.findViewById<ImageView>(R.id.trim_slip_confirm).click {
            isConfirmClick = true
            confirm()
        }

        view.findViewById<View>(R.id.trim_slip_above_view).click {
            destroyResourceAndQuit()
        }

        view.findViewById<ImageView>(R.id.trim_slip_close).click {
            destroyResourceAndQuit()
        }

        // The seek bar is display only; it moves through updateProgress, never by the user.
        view.findViewById<AppCompatSeekBar>(R.id.trim_slip_seek_bar).isEnabled = false

        view.findViewById<VideoPlayerView>(R.id.trim_slip_player_view).setLifecycle(lifecycle)
        // Must run before the player wiring below, which reads trim start, duration and video
        // params from the presenter.
        presenter.init()
        isViewCreatedStart = true

        // The thumbnail progress strip is enabled only for video works.
        view.findViewById<PlayerProgress>(R.id.trim_slip_progress).isEnabled = projectNodeData.iWork.isVideo

        if (projectNodeData.iWork.isVideo) {
            initPlayerViewByVideo()
        } else {
            initPlayerViewByImage()
        }

        // For images the text always shows 0.00, see setTrimStartText.
        setTrimStartText(presenter.getTrimStart())
    }

    // 确认使用裁剪好的时间范围
    fun confirm() {
        // Passes the presenter's edited copy, not the constructor's projectNodeData, which stays
        // untouched for the comparison in dismissDialog.
        onConfirmClick.invoke(this, presenter.projectNodeDataCp)
        destroyResourceAndQuit()
    }

    // Player listeners are attached before initPlayerViewTrimRange sets params and starts
    // playback, so the presenter receives the first player callbacks.
    private fun initPlayerViewByVideo() {
        val trimStart = presenter.getTrimStart()
        val trimDuration = presenter.getTrimDuration()
        requireView().findViewById<VideoPlayerView>(R.id.trim_slip_player_view).setBasePlayerViewListener(presenter.getIBasePlayerViewListener())
        requireView().findViewById<VideoPlayerView>(R.id.trim_slip_player_view).setVideoPlayerViewListener(presenter.getIVideoPlayerViewListener())
        initPlayerViewTrimRange(trimStart, trimDuration)
    }

    // Also called by the presenter, and each call reapplies params, play range and progress
    // listener for a new window. For example, start 2000 and duration 5000 play source time 2000
    // to 7000, each end converted to media time separately.
    override fun initPlayerViewTrimRange(trimStart: Long, trimDuration: Long) {
        logger.d("initPlayerViewTrimRange start: $trimStart .. trim dur: $trimDuration")
        val playParams = getPlayVideoParams()
        val videoParams = presenter.getVideoParams()

        // Lets the presenter adjust the video params for the new start before they reach the
        // player.
        presenter.handleParamsSlip(trimStart, videoParams)
        requireView().findViewById<VideoPlayerView>(R.id.trim_slip_player_view).setParams(videoParams, playParams)

        // 播放范围
        val playStartPosition = requireView().findViewById<VideoPlayerView>(R.id.trim_slip_player_view).convertSrcTimeToMediaTime(trimStart)
        val playEndPosition = requireView().findViewById<VideoPlayerView>(R.id.trim_slip_player_view).convertSrcTimeToMediaTime(trimStart + trimDuration)

        requireView().findViewById<VideoPlayerView>(R.id.trim_slip_player_view).setCustomizedPlayRange(playStartPosition, playEndPosition)
        requireView().findViewById<VideoPlayerView>(R.id.trim_slip_player_view).play()

        requireView().findViewById<PlayerProgress>(R.id.trim_slip_progress).setListener(presenter.getPlayerProgressBarListener())
        requireView().findViewById<PlayerProgress>(R.id.trim_slip_progress).trimStart()
    }

    // The image path sets params before listeners and skips handleParamsSlip, but uses the same
    // source-to-media play range as video.
    private fun initPlayerViewByImage() {
        val playParams = getPlayVideoParams()
        requireView().findViewById<VideoPlayerView>(R.id.trim_slip_player_view).setParams(presenter.getVideoParams(), playParams)
        requireView().findViewById<VideoPlayerView>(R.id.trim_slip_player_view).setBasePlayerViewListener(presenter.getIBasePlayerViewListener())
        requireView().findViewById<VideoPlayerView>(R.id.trim_slip_player_view).setVideoPlayerViewListener(presenter.getIVideoPlayerViewListener())
        val trimStart = presenter.getTrimStart()

        // 播放范围
        val playStartPosition = requireView().findViewById<VideoPlayerView>(R.id.trim_slip_player_view)
            .convertSrcTimeToMediaTime(trimStart)
        val playEndPosition = requireView().findViewById<VideoPlayerView>(R.id.trim_slip_player_view)
            .convertSrcTimeToMediaTime(trimStart + presenter.getTrimDuration())

        requireView().findViewById<VideoPlayerView>(R.id.trim_slip_player_view).setCustomizedPlayRange(playStartPosition, playEndPosition)
        requireView().findViewById<VideoPlayerView>(R.id.trim_slip_player_view).play()

        requireView().findViewById<PlayerProgress>(R.id.trim_slip_progress).setListener(presenter.getPlayerProgressBarListener())
        requireView().findViewById<PlayerProgress>(R.id.trim_slip_progress).trimStart()
    }

    // Every exit from the buttons goes through the prompt logic in dismissDialog.
    private fun destroyResourceAndQuit() {
        dismissDialog()
    }

    // The real close is wrapped in action so it can run at once or later from the prompt's give-up
    // button.
    override fun dismissDialog(allowingStateLoss: Boolean) {
        val action = {
            destroyResource()
            super.dismissDialog(allowingStateLoss)
        }
        // Prompts only when the user did not confirm, the caller asked for it, and the copy's trim
        // start differs from the original, for example 0 versus 1500.
        if (!isConfirmClick && isNeedCancelDialog && presenter.projectNodeDataCp.playSaveData.trimStart != projectNodeData.playSaveData.trimStart) {
            ConfirmDialog()
                .setTitle(getS(R.string.confirm_change_slip_dialog_title))
                .setBtnPrimaryText(getS(R.string.give_up))
                .setBtnCancelText(getS(R.string.cancel))
                .setDescriptionVisible(false)
                .setPrimaryBtnVisible(true)
                .setPrimaryBtnEnable(true)
                .setSecondaryBtnVisible(true)
                .setSecondaryBtnEnable(true)
                .setConfirmDialogButtonClickListener(object : IConfirmDialog.ConfirmDialogButtonClickListener {
                    override fun onBtnPrimaryClicked() {
                        // Choosing give up closes without returning the edit; cancel does nothing,
                        // so the dialog stays open with the edit kept.
                        isConfirmClick = false
                        action.invoke()
                    }

                    override fun onBtnSecondaryClicked() {
                    }
                })
                .show(parentFragmentManager, "Confirm")
        } else {
            action.invoke()
        }
    }

    // Releases the player first, then detaches the progress listener before destroying the strip
    // so it cannot call back into the presenter. It is also reached from onDestroyView.
    private fun destroyResource() {
        destroyVideo()
        requireView().findViewById<PlayerProgress>(R.id.trim_slip_progress).setListener(null)
        requireView().findViewById<PlayerProgress>(R.id.trim_slip_progress).destroy()
    }

    private fun destroyVideo() {
        requireView().findViewById<VideoPlayerView>(R.id.trim_slip_player_view).pause()
        requireView().findViewById<VideoPlayerView>(R.id.trim_slip_player_view).setBasePlayerViewListener(null)
        requireView().findViewById<VideoPlayerView>(R.id.trim_slip_player_view).setVideoPlayerViewListener(null)
        requireView().findViewById<VideoPlayerView>(R.id.trim_slip_player_view).destroyResources(true)
    }

    // The preview disables every gesture, so pan, zoom and swipe do not move the view, and it sets
    // the loading colour and placeholder image.
    private fun getPlayVideoParams(): IPlayVideoParams {
        val playVideoParams = SimplePlayVideoParams()
        playVideoParams.setGestureHorizontalEnabled(false)
        playVideoParams.setGestureVerticalEnabled(false)
        playVideoParams.setGestureZoomEnabled(false)
        playVideoParams.setGestureEnabled(false)
        playVideoParams.setLoadingBackgroundColor(resources.getColor(R.color.color_252525))
        playVideoParams.setLoadingImageResId(R.drawable.loading_and_error_place_holder)
        return playVideoParams
    }

    // Hides the loading shown by onStart in case the presenter never hid it, then releases player
    // and progress.
    override fun onDestroyView() {
        super.onDestroyView()
        (activity as? FrameworksActivity)?.hideLoading()
        destroyResource()
    }

    // Loading is shown only through the host activity in onStart, so these loading hooks do
    // nothing here.
    override fun showLoading(cancelable: Boolean, onCancelListener: DialogInterface.OnCancelListener) {
    }

    override fun updateLoadingText(loadingText: String) {
    }

    override fun hideLoading() {
        (activity as? FrameworksActivity)?.hideLoading()
    }

    override fun showToast(toast: InstaToast) {
        (activity as? FrameworksActivity)?.showToast(toast)
    }

    // Playback is started by the init methods above, so these player callbacks from the presenter
    // are ignored.
    override fun play() {
    }

    override fun updatePlayPause() {
    }

    override fun setProgressFromOutside(time: Long) {
    }

    override fun pause() {
        requireView().findViewById<VideoPlayerView>(R.id.trim_slip_player_view).pause()
    }

    override fun isPlaying(): Boolean {
        return requireView().findViewById<VideoPlayerView>(R.id.trim_slip_player_view).isPlaying
    }

    override fun resume() {
        requireView().findViewById<VideoPlayerView>(R.id.trim_slip_player_view).resume()
    }

    override fun setVolume(volume: Float) {
        requireView().findViewById<VideoPlayerView>(R.id.trim_slip_player_view).setVolume(volume)
    }

    override fun setPlayRange(start: Long, end: Long) {
        requireView().findViewById<VideoPlayerView>(R.id.trim_slip_player_view).setCustomizedPlayRange(start, end)
    }

    override fun getCameraTransform(): Transform? {
        return requireView().findViewById<VideoPlayerView>(R.id.trim_slip_player_view).getCameraTransform()
    }

    override fun isPlayerLoading(): Boolean {
        return requireView().findViewById<VideoPlayerView>(R.id.trim_slip_player_view).isLoading()
    }

    // The player reports media time; the presenter works in source time, so the position is
    // converted back.
    override fun getVideoCurrentPositionBySRC(): Long {
        val playerPosition = requireView().findViewById<VideoPlayerView>(R.id.trim_slip_player_view).getVideoCurrentPosition()
        return requireView().findViewById<VideoPlayerView>(R.id.trim_slip_player_view).convertMediaTimeToSrcTime(playerPosition)
    }

    // Always asks the player for the total with true, whatever applyTrim is, then converts that
    // media duration to source time.
    override fun getVideoTotalDurationBySRC(applyTrim: Boolean): Long {
        val videoTotalDuration = requireView().findViewById<VideoPlayerView>(R.id.trim_slip_player_view).getVideoTotalDuration(true)
        return requireView().findViewById<VideoPlayerView>(R.id.trim_slip_player_view).convertMediaTimeToSrcTime(videoTotalDuration)
    }

    override fun getVideoTotalDurationByMEDIA(applyTrim: Boolean): Long {
        return requireView().findViewById<VideoPlayerView>(R.id.trim_slip_player_view).getVideoTotalDuration(true)
    }

    override fun convertSrcTimeToMediaTime(time: Long): Long {
        return requireView().findViewById<VideoPlayerView>(R.id.trim_slip_player_view).convertSrcTimeToMediaTime(time)
    }

    override fun convertMediaTimeToSrcTime(time: Long): Long {
        return requireView().findViewById<VideoPlayerView>(R.id.trim_slip_player_view).convertMediaTimeToSrcTime(time)
    }

    // Takes media time as is, while seekToBySrcDuration converts from source time first.
    override fun seekToByMediaDuration(position: Long) {
        requireView().findViewById<VideoPlayerView>(R.id.trim_slip_player_view).seekTo(position)
    }

    override fun seekToBySrcDuration(position: Long) {
        val mediaTime = requireView().findViewById<VideoPlayerView>(R.id.trim_slip_player_view).convertSrcTimeToMediaTime(position)
        requireView().findViewById<VideoPlayerView>(R.id.trim_slip_player_view).seekTo(mediaTime)
    }

    // Sets the view's layout ratio from the presenter, then gives non-panoramic works only the
    // screen ratio and other works the constraint as well.
    override fun editAspect() {
        val currentConstraint = presenter.getCurrentConstraint()
        val currentScreenRatio = presenter.getCurrentScreenRatio()

        (requireView().findViewById<VideoPlayerView>(R.id.trim_slip_player_view).layoutParams as? ConstraintLayout.LayoutParams)?.dimensionRatio =
            presenter.getCurrentRatio()
        // Copies the first two entries of the presenter's array into a new one before handing it
        // to the player.
        val finalRatio = intArrayOf(currentScreenRatio[0], currentScreenRatio[1])
        if (projectNodeData.iWork.fileType == FileType.UNPANORAMA) {
            requireView().findViewById<VideoPlayerView>(R.id.trim_slip_player_view).setScreenRatio(finalRatio)
        } else {
            requireView().findViewById<VideoPlayerView>(R.id.trim_slip_player_view).setConstraint(currentConstraint)
            requireView().findViewById<VideoPlayerView>(R.id.trim_slip_player_view).setScreenRatio(currentScreenRatio)
        }
    }


    // Trim edges and background music are not edited in this preview, so these hooks do nothing.
    override fun editTrimStart(start: Long) {
    }

    override fun editTrimEnd(end: Long) {
    }

    override fun editBmg() {
    }

    override fun finish() {
    }

    // 更新切条起始时间文本
    override fun setTrimStartText(trimStart: Long) {
        // Negative starts show as 0 and images always show 0. For example, 1234 ms formats as
        // "1.23".
        val showTrimStart = if (projectNodeData.iWork.isVideo) (if (trimStart >= 0) trimStart else 0L) else 0L
        val formatStr = String.format("%.2f", showTrimStart / 1000f)
        requireView().findViewById<TextView>(R.id.trim_slip_speed).text = getS(R.string.editor_smart_template_trim_start_str, formatStr)
    }

    // Does nothing until the player has video params. The old strip is destroyed and rebuilt after
    // the seek bar is laid out, since its width is needed. For example, duration 5000 over 1000 px
    // gives 5 ms per px, and a 1080 px screen gives an offset of 40 px.
    override fun initPlayerProgressBar(position: Long) {
        requireView().findViewById<VideoPlayerView>(R.id.trim_slip_player_view).getVideoParams()?.let {
            requireView().findViewById<PlayerProgress>(R.id.trim_slip_progress).destroy()
            requireView().findViewById<AppCompatSeekBar>(R.id.trim_slip_seek_bar).post {
                val seekBarWidth = requireView().findViewById<AppCompatSeekBar>(R.id.trim_slip_seek_bar).width
                val msPerPx = presenter.getTrimDuration() * 1f / seekBarWidth
                requireView().findViewById<PlayerProgress>(R.id.trim_slip_progress).init(it, true, position, ((getScreenWidth() - seekBarWidth) * 0.5f).toInt(), msPerPx)
                // A negative position also refreshes the cover view once the strip is rebuilt.
                if (position < 0) {
                    updateProgressCoverView()
                }
            }
        }
    }

    override fun updateProgressCoverView() {
        requireView().findViewById<PlayerProgress>(R.id.trim_slip_progress).updateCoverView()
    }

    override fun getProgressBarTime(): Long {
        return requireView().findViewById<PlayerProgress>(R.id.trim_slip_progress).time
    }

    // Uses view? so a late call after the view is gone is ignored instead of throwing as
    // requireView would. The time is truncated to an Int.
    override fun updateProgress(time: Long) {
        view?.findViewById<AppCompatSeekBar>(R.id.trim_slip_seek_bar)?.progress = time.toInt()
    }

    override fun updateThumbProgressBarTime(progressBarTime: Long) {
        logger.d("updateThumbProgressBarTime $progressBarTime")
        requireView().findViewById<PlayerProgress>(R.id.trim_slip_progress).setProgressFromOutside(progressBarTime, false)
    }

    override fun updateSpeedInfo(info: String) {
        view?.findViewById<TextView>(R.id.trim_speed)?.text = info
    }

    // A forced call, or any call over 500 ms after the last full refresh, renders with true and
    // restamps the time. Calls in between, for example 300 ms later, pass renderParamChanged
    // through unchanged.
    override fun updateProgressThumbnail(forced: Boolean, renderParamChanged: Boolean) {
        if (forced || SystemClock.uptimeMillis() - mLastUpdateProgressThumbnailTime > 500) {
            requireView().findViewById<PlayerProgress>(R.id.trim_slip_progress).updateProgressThumbnail(true)
            mLastUpdateProgressThumbnailTime = SystemClock.uptimeMillis()
        } else {
            requireView().findViewById<PlayerProgress>(R.id.trim_slip_progress).updateProgressThumbnail(renderParamChanged)
        }
    }

    // Only camera removal closes the preview; other statuses just reach the base monitor.
    override fun onCameraStatusChanged(status: IEditorDependency.CameraStatus) {
        super<GalleryCameraStatusMonitor>.onCameraStatusChanged(status)
        if (status == IEditorDependency.CameraStatus.ABSENT) {
            handleCameraChanged()
        }
    }

    // Only a missing SD card closes the preview.
    override fun onSDChanged(state: IEditorDependency.CameraCardState?) {
        super<GalleryCameraStatusMonitor>.onSDChanged(state)
        if (state == IEditorDependency.CameraCardState.STOR_CS_NOCARD) {
            handleCameraChanged()
        }
    }

    // Closes through dismissDialog, so the discard prompt can still appear; works with local
    // content keep the preview open.
    private fun handleCameraChanged() {
        // 编辑本地内容的话 插拔不想管
        if (!projectNodeData.iWork.containLocalWork()) {
            dismissDialog()
        }
    }
}
