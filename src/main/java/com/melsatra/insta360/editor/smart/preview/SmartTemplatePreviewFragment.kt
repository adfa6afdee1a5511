/*
 * Plays a looping video preview of a smart template inside a TextureView and lets the user step
 * through neighbouring templates, pause, mute, or pick the shown template. The presenter, created
 * in onCreateByFrameworks, receives the argument strings in onViewCreated and publishes template
 * data and a preview file through LiveData; the file observer and the surface-available callback
 * both call play(), because the MediaPlayer exists only once the surface is ready.
 * mMediaPlayerState is kept next to every player call so later calls can tell whether to start,
 * re-prepare or skip. Picking a template observes a further LiveData that opens the file chooser,
 * releases the player and closes the activity.
 */
package com.melsatra.insta360.editor.smart.preview

import android.app.Activity
import android.content.DialogInterface
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.lifecycle.Observer
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.function.utils.DurationUtils
import com.melsatra.insta360.editor.smart.choose.SmartTemplateChooseFileActivity
import com.melsatra.insta360.editor.smart.choose.data.MediaTemplateWrapper
import com.melsatra.insta360.editor.smart.module.TemplateData
import com.melsatra.insta360.editor.smart.presenter.SmartTemplatePreviewPresenter
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
import com.melsatra.insta360.frameworks.log.PrefixLog
import com.melsatra.insta360.frameworks.thread.ThreadManager
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity
import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment
import com.melsatra.insta360.frameworks.ui.view.CircularProgress
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils
import com.google.gson.Gson
import java.util.Timer
import java.util.TimerTask

/**
 * Passes itself to the presenter constructor as the IPreviewLoadingView, and all loading and toast
 * calls go to the host only when it is a FrameworksActivity.
 */
class SmartTemplatePreviewFragment : FrameworksFragment(), IPreviewLoadingView {

    private lateinit var mTemplatePreviewBackView: View
    private lateinit var mTemplatePreviewNameTv: TextView

    private lateinit var mTemplatePreviewCountTv: TextView

    private lateinit var mPresenter: SmartTemplatePreviewPresenter

    private val mTemplateDataObserver = Observer<TemplateData> { templateData ->
        mPrefixLog.d("mTemplateDataObserver templateData:$templateData")
        // Null data is ignored; updateUi skips any text view that is not yet bound.
        templateData?.also {
            updateUi(it)
        }
    }

    /**
     * A null file shows a network error toast and leaves the player alone; otherwise play() runs
     * and the previous and next arrows show only when the presenter reports a neighbouring
     * template on that side.
     */
    private val mTemplatePreviewFileObserver = Observer<String?> { templatePreviewFile ->
        mPrefixLog.d("mTemplatePreviewFileObserver string:$templatePreviewFile")
        if (templatePreviewFile == null) {
            // 为预览时没有文件返回
            showToast(
                InstaToast().setType(InstaToast.Type.Error).setInfoText(
                    FrameworksStringUtils.getInstance().getString(R.string.network_error)
                )
            )
        } else {
            play()
            if (mPresenter.hasPreTemplateData()) {
                mPreView.visibility = View.VISIBLE
            } else {
                mPreView.visibility = View.GONE
            }
            if (mPresenter.hasNextTemplateData()) {
                mNextView.visibility = View.VISIBLE
            } else {
                mNextView.visibility = View.GONE
            }
        }
    }

    private lateinit var mPreviewTextureView: TextureView
    private var mSurfaceTexture: SurfaceTexture? = null
    private lateinit var mPlayProgressBar: CircularProgress

    private lateinit var mPreView: View
    private lateinit var mNextView: View

    private lateinit var mCurrentProgressBarTv: TextView
    private lateinit var mTotalProgressBarTv: TextView
    private lateinit var mProgressBar: AppCompatSeekBar

    private lateinit var mResumeAndPauseIv: ImageView
    private lateinit var mVolumeIv: ImageView

    /**
     * Kept apart from the player so the choice survives a re-prepare; the prepared listener
     * applies it to every newly prepared source.
     */
    private var mVolumeMute = false
    private lateinit var mUseTemplateBtn: Button

    // 用来记录加载template状态
    private var isLoadingTemplate = false

    /**
     * MediaPlayer does not expose its state, so the fragment records it by hand beside each player
     * call it makes.
     */
    enum class MediaPlayerState {
        IDLE, INITIALIZED, PREPARED, STARTED, PAUSED, STOPPED, RELEASED
    }

    private var mMediaPlayerState: MediaPlayerState = MediaPlayerState.IDLE

    /**
     * One timer per prepared source: it is cancelled before a new one is scheduled and in onStop.
     */
    private var mTimer: Timer? = null

    private var mMediaPlayer: MediaPlayer? = null

    private var mSurface: Surface? = null

    // Source currently being prepared, so a repeated call for the same file can be skipped.
    private var mPreparingFile: Any? = null

    /**
     * Registered only from the use-template button. The loading flag is cleared first so the
     * button works again after a failure. On success the template goes to the chooser as Gson JSON
     * together with the wrapper's own json, then the player and surface are released and the
     * activity finishes; a null or unsuccessful wrapper shows a network error toast instead.
     */
    private val mMediaTemplateObserver = Observer<MediaTemplateWrapper?> {
        isLoadingTemplate = false
        it?.takeIf { it.isSuccess() }?.also { wrapper ->
            SmartTemplateChooseFileActivity.startActivity(
                activity as Activity?,
                Gson().toJson(wrapper.mediaTemplate),
                wrapper.json
            )
            release()
            finish()
        } ?: showToast(
            InstaToast().setInfoText(
                FrameworksStringUtils.getInstance().getString(R.string.network_error)
            )
        )
    }

    override fun hideLoadingView() {
        hideLoading()
    }

    /**
     * The presenter and both observers are set up before any view exists, with the fragment as
     * lifecycle owner.
     */
    override fun onCreateByFrameworks(savedInstanceState: Bundle?) {
        super.onCreateByFrameworks(savedInstanceState)
        mPresenter = SmartTemplatePreviewPresenter(this)
        mPresenter.getTemplateDataLiveData().observe(this, mTemplateDataObserver)
        mPresenter.getTemplatePreviewFileLiveData().observe(this, mTemplatePreviewFileObserver)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(
        R.layout.editor_fragment_smart_template_preview,
        container,
        false
    )

    /**
     * Every view is bound before loading starts, so observers fired by the load can use them; both
     * argument strings are required and a missing one throws NullPointerException.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initToolBarView(view)
        initPreviewTextureView(view)
        initNextAndPreView(view)
        initProgressBarView(view)
        initResumeAndPauseView(view)
        initUseTemplateBtn(view)
        initVolumeView(view)
        val data = arguments?.getString("data_template")
        if (data == null)
            throw NullPointerException()
        else {
            val dataList =
                arguments?.getString("data_template_list")
            if (dataList == null)
                throw NullPointerException()
            mPresenter.loadTemplateData(data, dataList)
        }
    }

    override fun onPause() {
        super.onPause()
        // Pauses only a playing player, and the icon then follows the real player state.
        if (mMediaPlayer?.isPlaying == true) {
            mMediaPlayer?.pause()
            mMediaPlayerState = MediaPlayerState.PAUSED
        }
        updateResumeAndPause()
    }

    /**
     * After stop() the player has to be prepared again, which is why the play button treats
     * STOPPED by calling play() instead of start(); the state is set to STOPPED even when no
     * player exists.
     */
    override fun onStop() {
        super.onStop()
        mTimer?.cancel()
        mMediaPlayer?.stop()
        mMediaPlayerState = MediaPlayerState.STOPPED
    }

    // =================================初始化view=================================
    private fun initToolBarView(view: View) {
        mTemplatePreviewBackView = view.findViewById(R.id.template_preview_back_iv)
        mTemplatePreviewBackView.setOnClickListener { finish() }
        mTemplatePreviewNameTv = view.findViewById(R.id.template_preview_name_tv)
        mTemplatePreviewCountTv = view.findViewById(R.id.template_preview_count_tv)
    }

    /**
     * Runs once prepareAsync finishes. A duration of -1 means unknown and leaves the total label
     * unchanged. The timer ticks every 100 ms and hands each update to the main thread, converting
     * position to a percentage: 3000 ms of 12000 ms gives 25. The saved mute choice is applied
     * before start().
     */
    private val mPreparedListener = MediaPlayer.OnPreparedListener { player ->
        mMediaPlayerState = MediaPlayerState.PREPARED
        val duration = player.duration
        if (duration != -1)
            mTotalProgressBarTv.text = DurationUtils.getShowTime(duration.toLong())
        mTimer?.cancel()
        mTimer = Timer()
        mTimer?.schedule(object : TimerTask() {
            override fun run() {
                ThreadManager.getMainExecutor().execute {
                    if (mMediaPlayer?.isPlaying == true) {
                        val allDuration = mMediaPlayer?.duration?.toFloat() ?: -1f
                        val progress = (mMediaPlayer?.currentPosition ?: 0).toFloat()
                        mProgressBar.progress = ((progress / allDuration) * 100).toInt()
                        mCurrentProgressBarTv.text =
                            DurationUtils.getShowTime(progress.toLong())
                    }
                }
            }
        }, 0, 100)
        if (mVolumeMute) {
            player.setVolume(0f, 0f)
        } else {
            player.setVolume(1f, 1f)
        }
        player.start()
        mPlayProgressBar.visibility = View.GONE
        mMediaPlayerState = MediaPlayerState.STARTED
        updateResumeAndPause()
    }
    /**
     * Resetting the state to IDLE lets the next play() for the same file pass the duplicate check.
     * Returning false tells MediaPlayer the error was not handled, so it goes on to its completion
     * listener, and none is set here.
     */
    private val mErrorListener = MediaPlayer.OnErrorListener { mp, what, extra ->
        mPrefixLog.e("Player Error what:$what extra:$extra")
        mMediaPlayerState = MediaPlayerState.IDLE
        mPlayProgressBar.visibility = View.GONE
        showToast(
            InstaToast().setType(InstaToast.Type.Error).setInfoText(
                FrameworksStringUtils.getInstance().getString(R.string.network_error)
            )
        )
        false
    }

    /**
     * Does nothing while the presenter has no demo file. reset() returns the player to its idle
     * state, which setDataSource requires, even if it was playing or prepared. The spinner stays
     * visible until the prepared or error listener hides it. With no player yet, only the state
     * and mPreparingFile change, and initMediaPlayer later resets the state to IDLE.
     */
    private fun play() {
        mPresenter.getTemplateDemoFile()?.also { templatePreviewFile ->
            mPrefixLog.d("play templatePreviewFile:$templatePreviewFile")
            // Calls come from both the file observer and the surface callback, so a second call
            // for the same file while a prepare is pending returns here instead of setting a data
            // source twice.
            if (mMediaPlayerState == MediaPlayerState.INITIALIZED && templatePreviewFile == mPreparingFile) {
                return@play
            }
            mMediaPlayerState = MediaPlayerState.INITIALIZED
            mPreparingFile = templatePreviewFile
            mMediaPlayer?.reset()
            mPlayProgressBar.visibility = View.VISIBLE
            mMediaPlayer?.setDataSource(templatePreviewFile)
            mMediaPlayer?.isLooping = true
            mMediaPlayer?.prepareAsync()
        }
    }

    private fun updateUi(templateData: TemplateData) {
        if (::mTemplatePreviewNameTv.isInitialized) {
            mTemplatePreviewNameTv.text = templateData.name
        }
        if (::mTemplatePreviewCountTv.isInitialized) {
            mTemplatePreviewCountTv.text =
                FrameworksStringUtils.getInstance().getString(
                    R.string.editor_smart_template_list_item_count,
                    templateData.templateMaterialCount.toString()
                )
        }
    }

    /**
     * Order follows MediaPlayer's lifecycle: stop, reset, then release. The state becomes RELEASED
     * only if a player existed, and nulling both fields makes a repeat call do nothing.
     */
    private fun release() {
        mMediaPlayer?.run {
            stop()
            reset()
            release()
            mMediaPlayerState = MediaPlayerState.RELEASED
        }
        mMediaPlayer = null
        mSurface?.release()
        mSurface = null
    }

    private fun initPreviewTextureView(view: View) {
        // 获取预览view
        mPreviewTextureView = view.findViewById(R.id.template_preview_texture_view)
        mPreviewTextureView.surfaceTextureListener =
            object : TextureView.SurfaceTextureListener {
                // Returning true lets the TextureView release the SurfaceTexture itself, while
                // release() frees the player and the Surface wrapped around it.
                override fun onSurfaceTextureDestroyed(surface: SurfaceTexture?): Boolean {
                    release()
                    return true
                }

                // Each time a surface appears a fresh player is built for it and the current file
                // is prepared again.
                override fun onSurfaceTextureAvailable(
                    surface: SurfaceTexture?,
                    width: Int,
                    height: Int
                ) {
                    surface?.also {
                        initMediaPlayer(it)
                        play()
                    }
                }

                override fun onSurfaceTextureSizeChanged(
                    surface: SurfaceTexture?,
                    width: Int,
                    height: Int
                ) {
                }

                override fun onSurfaceTextureUpdated(surface: SurfaceTexture?) {
                }
            }
        mPlayProgressBar = view.findViewById(R.id.play_circular_Progress)
        mPlayProgressBar.visibility = View.GONE
    }

    /**
     * Wires the listeners and the Surface into a new player. Setting IDLE last clears any
     * INITIALIZED mark left by an earlier play() call made while no player existed.
     */
    private fun initMediaPlayer(surfaceTexture: SurfaceTexture) {
        mSurfaceTexture = surfaceTexture
        mSurface = Surface(surfaceTexture)
        mMediaPlayer = MediaPlayer()
        mMediaPlayer?.apply {
            setOnPreparedListener(mPreparedListener)
            setOnErrorListener(mErrorListener)
            setSurface(mSurface)
            setScreenOnWhilePlaying(true)
            isLooping = true
            setOnVideoSizeChangedListener(object : MediaPlayer.OnVideoSizeChangedListener {
                override fun onVideoSizeChanged(mediaPlayer: MediaPlayer, width: Int, height: Int) {
                    // The listener can report 0x0 before the size is known, which would otherwise
                    // divide by zero below.
                    if (width == 0 || height == 0)
                        return
                    updateTextureViewSizeCenter(width, height)
                }
            })
        }
        mMediaPlayerState = MediaPlayerState.IDLE
    }

    /**
     * Fills the screen width and scales the height to keep the video's aspect ratio, with integer
     * division: a 1920x1080 video on a 1080-wide screen gives 1080 * 1080 / 1920 = 607.
     */
    private fun updateTextureViewSizeCenter(videoWidth: Int, videoHeight: Int) {
        val layoutParams = mPreviewTextureView.layoutParams
        layoutParams.width = FrameworksSystemUtils.getScreenSize()[0]
        layoutParams.height = videoHeight * layoutParams.width / videoWidth
        mPreviewTextureView.layoutParams = layoutParams
    }


    /**
     * Chooses the icon from the player's own isPlaying, not from mMediaPlayerState.
     */
    fun updateResumeAndPause() {
        if (mMediaPlayer?.isPlaying == true) {
            mResumeAndPauseIv.setImageResource(R.drawable.editor_text_pause)
        } else {
            mResumeAndPauseIv.setImageResource(R.drawable.editor_text_play)
        }
    }

    private fun initNextAndPreView(view: View) {
        mPreView = view.findViewById(R.id.template_pre_material_iv)
        mNextView = view.findViewById(R.id.template_next_material_iv)
        // Only forwards the click; the next file comes back through the presenter's preview file
        // LiveData.
        mPreView.setOnClickListener { mPresenter.preTemplate() }
        mNextView.setOnClickListener { mPresenter.nextTemplate() }
    }

    private fun initProgressBarView(view: View) {
        mCurrentProgressBarTv = view.findViewById(R.id.template_preview_current_progress_tv)
        mTotalProgressBarTv = view.findViewById(R.id.template_preview_total_duration_tv)
        mProgressBar = view.findViewById(R.id.template_preview_progress_seek_bar)
        // Consuming every touch keeps the seek bar display-only, so it moves only through the
        // timer.
        mProgressBar.setOnTouchListener { _, _ ->
            return@setOnTouchListener true
        }
    }

    private fun initVolumeView(view: View) {
        mVolumeIv = view.findViewById(R.id.template_preview_music_volume_iv)
        mVolumeIv.setImageResource(R.drawable.editor_edit_item_edit_content_volume_icon)
        // Flips the volume on the current player at once, and the flag keeps the choice for later
        // prepares.
        mVolumeIv.setOnClickListener {
            if (mVolumeMute) {
                mMediaPlayer?.setVolume(1f, 1f)
                mVolumeIv.setImageResource(R.drawable.editor_edit_item_edit_content_volume_icon)
                mVolumeMute = false
            } else {
                mMediaPlayer?.setVolume(0f, 0f)
                mVolumeIv.setImageResource(R.drawable.editor_template_preview_volume_mute)
                mVolumeMute = true
            }
        }
    }

    private fun initResumeAndPauseView(view: View) {
        mResumeAndPauseIv = view.findViewById(R.id.template_preview_play_or_pause_iv)
        // A paused player simply resumes, while a stopped one goes back through play() and a full
        // prepare.
        mResumeAndPauseIv.setOnClickListener {
            // 播放与暂停
            if (mMediaPlayer?.isPlaying == true) {
                mMediaPlayer?.pause()
                mMediaPlayerState = MediaPlayerState.PAUSED
                updateResumeAndPause()
            } else {
                if (mMediaPlayerState == MediaPlayerState.PAUSED) {
                    mMediaPlayer?.start()
                    updateResumeAndPause()
                } else if (mMediaPlayerState == MediaPlayerState.STOPPED) {
                    play()
                }
                mMediaPlayerState = MediaPlayerState.STARTED
            }
        }
    }

    private fun initUseTemplateBtn(view: View) {
        mUseTemplateBtn = view.findViewById(R.id.template_preview_use_btn)
        mUseTemplateBtn.text = FrameworksStringUtils.getInstance()
            .getString(R.string.editor_smart_template_preview_use_template)
        // The flag blocks repeat taps until mMediaTemplateObserver clears it. The preview is
        // paused during the request.
        mUseTemplateBtn.setOnClickListener {
            // 防止多次点击
            if (isLoadingTemplate) {
                return@setOnClickListener
            }
            isLoadingTemplate = true
            showLoadingView()
            if (mMediaPlayer?.isPlaying == true) {
                mMediaPlayer?.pause()
            }
            mPlayProgressBar.visibility = View.GONE
            // Observing again with the same observer and owner is ignored by LiveData, so repeated
            // taps do not stack observers.
            mPresenter.getMediaTemplateLiveData().observe(
                this@SmartTemplatePreviewFragment,
                mMediaTemplateObserver
            )
            mPresenter.loadMediaTemplate()
        }
    }

    override fun showLoadingView() {
        // Cancelable loading dialog whose cancel listener does nothing.
        showLoading(true) {
        }
    }

    private fun showLoading(cancelable: Boolean, onCancelListener: DialogInterface.OnCancelListener) {
        (activity as? FrameworksActivity)?.showLoading(cancelable, onCancelListener)
    }

    private fun hideLoading() {
        (activity as? FrameworksActivity)?.hideLoading()
    }

    override fun showToast(toast: InstaToast) {

        (activity as? FrameworksActivity)?.apply {
            showToast(toast)
        }
    }

    private fun finish() {
        activity?.finish()
    }

    override fun onDestroyView() {
        // Download is stopped before the view is torn down.
        mPresenter.stopDownLoad()
        super.onDestroyView()
    }

    fun onBackPressed(): Boolean {
        return false
    }

    companion object {
        /**
         * Shared by all instances, so log lines carry the same tag.
         */
        private val mPrefixLog: PrefixLog =
            PrefixLog(true, PrefixLog.PrefixEnum.PROJECT, "SmartTemplatePreviewFragment")
    }
}
