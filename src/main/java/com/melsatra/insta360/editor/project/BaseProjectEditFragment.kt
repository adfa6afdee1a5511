/*
 * Base fragment for editing one node of a saved project in a video player. It reads the project id
 * and node id from its arguments, wraps the matching node in an EditableWork, binds that work to
 * the player, the progress bar and their observers, and then starts playback. Subclasses supply
 * the views through inflateAndFindViews and the abstract properties, and onCreateView wires the
 * listeners only after those views are set. Player callbacks are re-posted to the main executor
 * before they touch views. A back press asks for confirmation when any edit is dirty, and
 * destruction unbinds the work.
 */
package com.melsatra.insta360.editor.project

import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.abseditor.EditableWork
import com.melsatra.insta360.editor.function.base.ItemEditorFragment
import com.melsatra.insta360.editor.model.ProjectRepository
import com.melsatra.insta360.editor.project.data.ProjectResourceEditor
import com.melsatra.insta360.editor.single.player.observers.ProgressbarObserver
import com.melsatra.insta360.editor.single.player.observers.VideoPlayerObserver
import com.melsatra.insta360.editor.single.utils.EditorParamUtils
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.thread.ThreadManager
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity
import com.melsatra.insta360.frameworks.ui.player.listener.IBasePlayerViewListener
import com.melsatra.insta360.frameworks.ui.player.listener.IGestureListener
import com.melsatra.insta360.frameworks.ui.player.listener.IVideoPlayerViewListener
import com.melsatra.insta360.frameworks.ui.player.video.SimplePlayVideoParams
import com.melsatra.insta360.frameworks.ui.player.video.VideoPlayerView
import com.melsatra.insta360.frameworks.ui.view.progressbar.PlayerProgressBar
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast

abstract class BaseProjectEditFragment : ItemEditorFragment(), IVideoPlayerViewListener {

    /**
     * Set only in loadData once the matching node is found. Until then it is null, which
     * isAnythingEdited treats as edited and onDestroyByFrameworks skips.
     */
    var eWork: EditableWork? = null

    val playerObserver = VideoPlayerObserver()

    /**
     * Created in onCreateView after the views exist. loadData runs later from onViewCreated and
     * calls onBind, which needs this to be initialised.
     */
    lateinit var progressBarObserver: ProgressbarObserver

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Must run first: the subclass assigns playerView, mPlayResumeView and progressBar here,
        // and every later line reads them.
        val view = inflateAndFindViews(inflater, container, savedInstanceState)
        // Tapping the player only pauses it, so this view is what restarts playback.
        mPlayResumeView.setOnClickListener {
            if (!playerView.isPlaying()) {
                playerView.resume()
            }
        }
        initPlayerView()
        progressBarObserver = ProgressbarObserver(playerView, progressBar)
        return view
    }

    /**
     * Returns true when there is no work, when edit() returns null, or when background music,
     * trim, speed or filter is dirty. For example, a change to speed alone gives true, and no
     * changes give false.
     */
    open fun isAnythingEdited(): Boolean {
        return eWork?.let {
            val editor = it.edit()
            editor == null || (
                editor.isBgmDirty() ||
                editor.isTrimDirty() ||
                editor.isSpeedDirty() ||
                editor.isFilterDirty()
                )
        } ?: true
    }

    override fun onBackPressed(): Boolean {
        // Returning true consumes the back press while the dialog is shown, and only its confirm
        // action abandons the edits and closes the screen. Returning false lets the default back
        // handling run.
        return if (isAnythingEdited()) {
            showConfirmDialog {
                abandon()
                finish()
            }
            return true
        } else {
            false
        }
    }

    fun loadData() {
        val id = arguments?.getLong("project_data_id")
        val nodeId = arguments?.getString("project_note_data_id")
        if (id == null) {
            activity?.finish()
            return
        }
        if (nodeId == null) {
            activity?.finish()
            return
        }
        // If the project or its node list is missing, nothing happens and the screen stays open.
        // Only a node id with no match closes it.
        ProjectRepository.query(id)?.let { data ->
            data.projectNodeDataList?.let { nodes ->
                val node = nodes.firstOrNull { TextUtils.equals(nodeId, it.id) }
                if (node != null) {
                    eWork = EditableWork(
                        node.iWork as IWork,
                        ProjectResourceEditor(node)
                    )
                    // eWork is set and bound before play() so that onProgressChanged, which reads
                    // eWork!!, has a work to convert times with.
                    onBind(eWork!!)
                    val params = EditorParamUtils.buildVideoParams(node)
                    playerView.setParams(params, playVideoParams)
                    playerView.play()
                } else {
                    activity?.finish()
                    return
                }
            }
        }
    }

    open fun onBind(eWork: EditableWork) {
        // The player serves as the time converter for the work's time helper, and the progress bar
        // then maps its times through that same helper.
        eWork.timeHelper().setTimeConverter(playerView)
        progressBar.setTimerConverter(eWork.timeHelper())
        playerObserver.subscribeWork(eWork, playerView)
        progressBarObserver.bindWork(eWork)
    }

    open fun unBind(eWork: EditableWork) {
        playerObserver.unSubscribe()
        progressBarObserver.unBind()
        // Undoes onBind. The leak check runs after both observers have released the work.
        eWork.checkListenerLeak()
    }

    override fun onDestroyByFrameworks() {
        super.onDestroyByFrameworks()
        eWork?.let { unBind(it) }
    }

    private fun initPlayerView() {
        playerView.setLifecycle(lifecycle)
        playerView.setBasePlayerViewListener(object : IBasePlayerViewListener {
            override fun onLoadingStatusChanged() {
                if (playerView.isLoading) {
                    // Cancelling the loading dialog closes the whole screen through finish().
                    showLoading(true, DialogInterface.OnCancelListener {
                        finish()
                    })
                } else {
                    hideLoading()
                }
            }

            override fun onLoadingFinish() {
                // Once loading ends, the progress bar is rebuilt from the player's current params
                // on the main thread. This is skipped if the player has no params.
                ThreadManager.getMainExecutor().execute {
                    playerView.videoParams?.let { params ->
                        progressBar.destroy()
                        progressBar.init(params, true, 0L)
                    }
                }
            }

            override fun onFail(errorCode: Int, domain: String, desc: String) {
                InstaToast()
                    .setType(InstaToast.Type.Error)
                    .setInfoText("Play Failed, domain: $domain, desc: $desc")
                    .setErrorCode(errorCode)
                    .let {
                        showToast(it)
                    }
            }
        })
        playerView.setVideoPlayerViewListener(this)
        playerView.setGestureListener(object : IGestureListener {
            // A tap only pauses and returns true to consume the event; resuming is left to
            // mPlayResumeView.
            override fun onTap(e: MotionEvent?): Boolean {
                if (playerView.isPlaying) {
                    playerView.pause()
                }
                return true
            }
        })
    }
    override fun onPlayStateChanged() {
        ThreadManager.getMainExecutor().execute {
            // Keeps the screen awake only while the video is playing.
            playerView.keepScreenOn = playerView.isPlaying
            updatePlayPauseBtn()
        }
    }

    override fun onSeekComplete() {
        ThreadManager.getMainExecutor().execute {
            progressBar.updateProgressThumbnailIfNeed()
        }
    }

    override fun onCompletion() {
        ThreadManager.getMainExecutor().execute {
            updatePlayPauseBtn()
        }
    }

    override fun onCalculateAntiShakeDataProgress(progress: Float) {
        ThreadManager.getMainExecutor().execute {
            // progress is a fraction scaled to a whole percent, so 0.375 becomes 37.
            FrameworksStringUtils.getInstance()
                    .getString(R.string.loading_progress, (progress * 100).toInt())
                    .let {
                        updateLoadingText(it)
                    }
        }
    }

    override fun onProgressChanged(position: Long, length: Long) {
        ThreadManager.getMainExecutor().execute {
            // The player reports media time, which is converted back to source time before the bar
            // shows it.
            progressBar.setProgressFromOutside(eWork!!.timeHelper().convertMediaTimeToSrcTime(position), false)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadData()
    }

    abstract fun inflateAndFindViews(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View

    abstract var playerView: VideoPlayerView

    abstract var mPlayResumeView: View

    abstract var progressBar: PlayerProgressBar

    abstract fun abandon()

    abstract fun save()

    /**
     * These helpers forward to the host only when it is a FrameworksActivity and do nothing
     * otherwise.
     */
    fun showLoading(cancelable: Boolean, onCancelListener: DialogInterface.OnCancelListener) {
        (activity as? FrameworksActivity)?.showLoading(cancelable, onCancelListener)
    }

    fun hideLoading() {
        (activity as? FrameworksActivity)?.hideLoading()
    }

    fun showToast(toast: InstaToast) {
        (activity as? FrameworksActivity)?.showToast(toast)
    }

    fun updateLoadingText(loadingText: String) {
        (activity as? FrameworksActivity)?.updateLoadingText(loadingText)
    }

    fun updatePlayPauseBtn() {
        // The resume view is shown only while playback is stopped or paused.
        if (playerView.isPlaying()) {
            mPlayResumeView.visibility = View.GONE
        } else {
            mPlayResumeView.visibility = View.VISIBLE
        }
    }

    fun finish() {
        // Releases the progress bar and the player resources before finishing the host activity.
        // It is reached from the back dialog and from cancelling the loading dialog.
        progressBar.destroy()
        playerView.destroyResources(true)
        activity?.finish()
    }

    companion object {
        /**
         * Shared by every instance. Auto-play is off so that loadData starts playback itself, and
         * only taps stay enabled among the gestures.
         */
        val playVideoParams = SimplePlayVideoParams().apply {
            isAutoPlayAfterPrepared = false
            looping = false
            gestureZoomEnabled = false
            gestureHorizontalEnabled = false
            gestureVerticalEnabled = false
            isGestureEnabled = true
        }
    }
}
