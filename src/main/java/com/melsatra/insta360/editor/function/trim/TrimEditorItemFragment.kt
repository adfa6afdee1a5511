/*
 * Plays one project video and lets the user pick a trim range, with TrimEditorItemPresenter
 * holding the data and this fragment switching views and modes. onViewCreated binds the views,
 * builds the presenter from small adapter objects around the player, progress bar and activity,
 * wires listeners, then loads the node named by two argument ids. Each non-null node from the
 * presenter's LiveData starts playback; a null node closes the activity. mIsEditingTrim splits the
 * screen into a playback mode and a trim-editing mode, which changes what the trim handles and the
 * play button do. Confirm saves the trim and the project, while back with unsaved edits asks
 * first.
 */
package com.melsatra.insta360.editor.function.trim

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.lifecycle.Observer

import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.function.base.ItemEditorFragment
import com.melsatra.insta360.editor.function.base.view.ILoadingViewImp
import com.melsatra.insta360.editor.function.base.view.IPlayerViewImp
import com.melsatra.insta360.editor.function.base.view.IProgressViewImp
import com.melsatra.insta360.editor.model.data.ProjectNodeData
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity
import com.melsatra.insta360.frameworks.ui.player.listener.IGestureListener
import com.melsatra.insta360.frameworks.ui.player.video.VideoPlayerView
import com.melsatra.insta360.frameworks.ui.view.progressbar.PlayerProgressBar

/**
 * 视频剪辑页
 */
class TrimEditorItemFragment : ItemEditorFragment(), ITrimItemView {

    private lateinit var mPresenter: TrimEditorItemPresenter
    private lateinit var mPlayerView: VideoPlayerView
    private lateinit var mProgressBar: PlayerProgressBar
    private lateinit var mPlayResumeView: View

    private lateinit var mTrimStartView: View
    private lateinit var mTrimEndView: View
    private lateinit var mTrimTimeTv: TextView
    private lateinit var mTrimTitleTv: TextView
    private lateinit var mTrimCancelView: View
    private lateinit var mTrimConfirmView: View
    /**
     * True from the first handle tap until dealExitTrimSave; while true the handles forward to the
     * presenter and the play button ends editing.
     */
    private var mIsEditingTrim = false
    /**
     * Lets the presenter's enterTrimStart callback open edit mode once per fragment instance;
     * later calls do nothing.
     */
    private var mIsFirstEnter = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.editor_fragment_trim_item_editor, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mPlayerView = view.findViewById(R.id.player)
        mProgressBar = view.findViewById(R.id.play_pb)
        mPlayResumeView = view.findViewById(R.id.play_iv)

        mTrimStartView = view.findViewById(R.id.new_player_trim_start)
        mTrimEndView = view.findViewById(R.id.new_player_trim_end)
        mTrimTimeTv = view.findViewById(R.id.tv_player_trim_time)
        mTrimTitleTv = view.findViewById(R.id.title_tv)
        mTrimCancelView = view.findViewById(R.id.cancel_iv)
        mTrimConfirmView = view.findViewById(R.id.confirm_iv)

        // Order matters: the adapters in createPresenter capture the views bound above, the init
        // methods read listeners from mPresenter, and loadData runs last so results land on wired
        // views.
        createPresenter()
        initVideoPlayerView()
        initProgressBarView()
        initResumePlayIv()
        initTrimView()
        initTrimCancelAndConfirm()
        loadData()
    }

    private fun createPresenter() {
        // When the loading view ends the screen, it goes through the local finish(), which
        // releases the player before closing the activity.
        val loadingView = ILoadingViewImp(activity as? FrameworksActivity, { this.finish() })
        val progressView = IProgressViewImp(mProgressBar, getVideoParams = { mPlayerView.videoParams })
        val playerView = IPlayerViewImp(mPlayerView, { updatePlayPause() })
        // Trim-specific player adapter that wraps both the raw player view and the generic player
        // adapter.
        val trimPlayerView = ITrimPlayerViewImp(mPlayerView, playerView)
        mPresenter = TrimEditorItemPresenter(this, trimPlayerView, loadingView, progressView)
    }

    private fun loadData() {
        // Bundle.getLong returns 0 for a missing key, so this is null only when arguments is null;
        // getString returns null for a missing key, which the second branch handles.
        val projectDataId = arguments?.getLong("project_data_id")
        val projectNoteDataId = arguments?.getString("project_note_data_id")

        when {
            projectDataId == null -> {
                activity?.finish()
                return
            }
            projectNoteDataId == null -> {
                activity?.finish()
                return
            }
            else -> {
                mPresenter.loadData(projectDataId, projectNoteDataId)
                // Bound to the fragment lifecycle; every non-null emission re-applies the
                // presenter's params and restarts playback.
                mPresenter.getLiveData().observe(this, Observer<ProjectNodeData?> {
                    if (it == null) {
                        activity?.finish()
                        return@Observer
                    } else {
                        setVideoParams()
                    }
                })
            }
        }
    }

    private fun setVideoParams() {
        val videoParams = mPresenter.getVideoParams()
        if (videoParams == null) {
            return
        }
        // Guards against the player field not yet being assigned when the observer fires.
        if (::mPlayerView.isInitialized) {
            mPlayerView.apply {
                setParams(videoParams, mPresenter.getPlayVideoParams())
                play()
            }
        }
    }

    /**
     * Same teardown as finish() without the isInitialized guard, so it relies on onViewCreated
     * having run.
     */
    override fun onDestroyView() {
        mPlayerView.pause()
        mPlayerView.setBasePlayerViewListener(null)
        mPlayerView.setVideoPlayerViewListener(null)
        mProgressBar.destroy()
        mPlayerView.destroyResources(true)
        super.onDestroyView()
    }

    override fun onBackPressed(): Boolean {
        // With unsaved edits the back press is consumed (true) and only the dialog's confirm
        // action closes the screen.
        if (mPresenter.isDataEdited()) {
            showConfirmDialog { finish() }
            return true
        }

        return super.onBackPressed()
    }

    private fun initVideoPlayerView() {
        mPlayerView.setLifecycle(lifecycle)
        mPlayerView.setBasePlayerViewListener(mPresenter.getIBasePlayerViewListener())
        mPlayerView.setVideoPlayerViewListener(mPresenter.getIVideoPlayerViewListener())
        // Taps only pause; resuming goes through mPlayResumeView, which updatePlayPause shows
        // whenever playback stops.
        mPlayerView.setGestureListener(object : IGestureListener {
            override fun onTap(e: MotionEvent?): Boolean {
                if (mPlayerView.isPlaying) {
                    mPlayerView.pause()
                }
                return true
            }
        })
    }

    private fun initProgressBarView() {
        mProgressBar.setListener(mPresenter.getPlayerProgressBarListener())
    }

    private fun initResumePlayIv() {
        // In edit mode the play button acts as "done", saving the trim and returning to range
        // playback instead of resuming.
        mPlayResumeView.setOnClickListener {
            if (mIsEditingTrim) {
                dealExitTrimSave()
            } else if (!mPlayerView.isPlaying) {
                mPlayerView.resume()
            }
        }
    }

    private fun initTrimView() {
        // First tap on either handle enters edit mode on that side; later taps just move the
        // selection through the presenter.
        mTrimStartView.setOnClickListener {
            if (mIsEditingTrim) {
                mPresenter.onTrimStartClicked()
            } else {
                dealEnterTrimEditStart()
            }
        }
        mTrimEndView.setOnClickListener {
            if (mIsEditingTrim) {
                mPresenter.onTrimEndClicked()
            } else {
                dealEnterTrimEditEnd()
            }
        }
    }

    /**
     * 保存普通剪辑
     */
    private fun dealExitTrimSave() {
        // Clears the mode and both selections, then turns range playback back on to match the mode
        // switch.
        mIsEditingTrim = false
        mTrimStartView.isSelected = false
        mTrimEndView.isSelected = false
        mPlayerView.setPlayRangeEnabled(true)

        // Trim is stored in the presenter before the progress bar leaves trim mode and is reset,
        // so the reset and cover reflect the new range.
        mPresenter.saveTrim()
        mProgressBar.stopTrim()
        mPresenter.resetProgressBar()
        mProgressBar.updateCoverView()

        val videoParams = mPresenter.getVideoParams()
        // Without params the player keeps its previous setup and does not restart.
        if (videoParams == null) {
            return
        }
        mPlayerView.apply {
            setParams(videoParams, mPresenter.getPlayVideoParams())
            play()
        }
    }

    /**
     * 进入编辑模式
     */
    private fun dealEnterTrimEditStart() {
        mIsEditingTrim = true
        // Range playback stays off for as long as edit mode lasts; dealExitTrimSave turns it back
        // on.
        mPlayerView.setPlayRangeEnabled(false)
        mPresenter.resetProgressBar()
        mPresenter.onTrimStartClicked()
    }

    /**
     * 进入编辑模式
     */
    private fun dealEnterTrimEditEnd() {
        mIsEditingTrim = true
        mPlayerView.setPlayRangeEnabled(false)
        mPresenter.resetProgressBar()
        mPresenter.onTrimEndClicked()
    }

    private fun initTrimCancelAndConfirm() {
        mTrimTitleTv.text = FrameworksStringUtils.getInstance().getString(R.string.player_edit_trim)
        // Cancel goes through the activity's back handling rather than finishing directly.
        mTrimCancelView.setOnClickListener {
            activity?.onBackPressed()
        }
        mTrimConfirmView.setOnClickListener {
            // Saves the current trim even if editing is still open, then the whole project,
            // releases the player and drops presenter callbacks; the activity itself is not
            // finished here.
            mPresenter.saveTrim()
            mPresenter.save()
            mPlayerView.destroyResources(true)
            mPresenter.removeCallBack()
        }
    }

    override fun enterTrimStart() {
        // Because of this check, a repeated presenter call cannot re-enter edit mode after the
        // user has left it.
        if (mIsFirstEnter) {
            mIsFirstEnter = false
            dealEnterTrimEditStart()
        }

    }

    override fun isEditingTrim(): Boolean {
        return mIsEditingTrim
    }

    /**
     * Start and end selection are exclusive: each setter clears the other handle.
     */
    override fun setTrimStartSelected() {
        mTrimStartView.isSelected = true
        mTrimEndView.isSelected = false
    }

    override fun setTrimEndSelected() {
        mTrimStartView.isSelected = false
        mTrimEndView.isSelected = true
    }

    override fun beginTrim(start: Long) {
        // Only the progress bar's trim state changes here; the position value stays with the
        // presenter.
        mProgressBar.trimStart()
    }

    override fun endTrim(end: Long) {
        mProgressBar.trimEnd()
    }

    override fun setTrimDurationText(text: String) {
        mTrimTimeTv.text = text
    }

    private fun finish() {
        // Guard lets the loading view call finish even if the player field was never assigned.
        if (::mPlayerView.isInitialized) {
            mPlayerView.pause()
            mPlayerView.setBasePlayerViewListener(null)
            mPlayerView.setVideoPlayerViewListener(null)
            mProgressBar.destroy()
            mPlayerView.destroyResources(true)
        }
        activity?.finish()
    }

    private fun updatePlayPause() {
        // Called through the IPlayerViewImp callback: the resume button is hidden while playing
        // and shown when paused.
        if (mPlayerView.isPlaying) {
            mPlayResumeView.visibility = View.GONE
        } else {
            mPlayResumeView.visibility = View.VISIBLE
        }
    }

}
