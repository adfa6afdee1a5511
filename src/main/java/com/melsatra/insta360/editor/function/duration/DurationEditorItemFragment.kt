/*
 * Edits a clip's duration in seconds while the clip plays in a preview. onViewCreated binds the
 * player, seek bar, progress bar and resume icon, builds a DurationEditorItemPresenter from view
 * adapters, wires the presenter's listeners into the widgets, and then loads data from the
 * fragment arguments. Once the presenter's live data emits a non-null node, the fragment hands the
 * player its parameters, starts playback and moves the seek bar to the current duration. A player
 * callback keeps the resume icon in step with playback, and finish releases the player before
 * closing the activity.
 */
package com.melsatra.insta360.editor.function.duration

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.function.base.ItemEditorFragment
import com.melsatra.insta360.editor.function.base.view.ILoadingViewImp
import com.melsatra.insta360.editor.function.base.view.IPlayerViewImp
import com.melsatra.insta360.editor.function.base.view.IProgressView
import com.melsatra.insta360.editor.function.base.view.IProgressViewImp
import com.melsatra.insta360.editor.model.data.ProjectNodeData
import com.melsatra.insta360.editor.widget.TextSeekBar
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity
import com.melsatra.insta360.frameworks.ui.player.listener.IGestureListener
import com.melsatra.insta360.frameworks.ui.player.video.VideoPlayerView
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog
import com.melsatra.insta360.frameworks.ui.view.dialog.IConfirmDialog
import com.melsatra.insta360.frameworks.ui.view.progressbar.PlayerProgressBar

class DurationEditorItemFragment : ItemEditorFragment() {

    /**
     * Created in createPresenter. The presenter must exist before initProgressBarView, initSeekBar
     * and initVideoPlayerView run, because each of them reads one of its listeners.
     */
    private lateinit var mPresenter: DurationEditorItemPresenter

    private lateinit var mSeekBar: TextSeekBar // 时长

    private lateinit var mPlayerView: VideoPlayerView

    private lateinit var mProgressBar: PlayerProgressBar

    private lateinit var mPlayResumeView: ImageView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.editor_fragment_duration, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mPlayerView = view.findViewById(R.id.player)
        mSeekBar = view.findViewById(R.id.editor_duration_seek)
        mProgressBar = view.findViewById(R.id.play_pb)
        mPlayResumeView = view.findViewById(R.id.play_iv)
        // This order matters. createPresenter needs mProgressBar and mPlayerView already assigned,
        // and the init calls that follow need the presenter.
        createPresenter()
        initProgressBarView()
        initDividerCancelAndConfirm(view)
        initResumePlayIv()
        initSeekBar()
        initVideoPlayerView()
        loadData()
    }

    private fun createPresenter() {
        val activity = activity as? FrameworksActivity
        // When the loading view invokes this callback, finish() runs, which releases the player
        // before the activity closes.
        val loadingView = ILoadingViewImp(activity) { finish() }
        // The lambda reads the player's videoParams each time the progress view calls it, so it
        // always sees the current value rather than a copy.
        val progressView: IProgressView = IProgressViewImp(mProgressBar) {
            mPlayerView.videoParams
        }
        val playerView = IPlayerViewImp(
            mPlayerView
        ) { updatePlayPause() }
        val durationPlayerView = IDurationPlayerViewImp(mPlayerView, playerView)
        mPresenter = DurationEditorItemPresenter(durationPlayerView, loadingView, progressView, this)
    }

    private fun loadData() {
        // This is null only when the fragment has no arguments; a bundle that lacks the key
        // returns 0 instead.
        val viewData = arguments?.getLong("project_data_id")
        val noteViewId = arguments?.getString("project_note_data_id")
        if (viewData == null) {
            activity?.finish()
            return
        }
        if (noteViewId == null) {
            activity?.finish()
            return
        }
        mPresenter.loadData(viewData, noteViewId)
        // Null emissions are ignored. Each non-null emission re-applies the player parameters,
        // which restarts playback, and resets the seek bar.
        mPresenter.getLiveData().observe(this, Observer<ProjectNodeData?> {
            if (it == null) {
                return@Observer
            }
            setVideoParams()
            initSeekBarPosition()
        })
    }

    /**
     * 设置播放参数
     */
    private fun setVideoParams() {
        val videoParams = mPresenter.getVideoParams() ?: return
        // Returns quietly if the player view was never bound.
        if (!this::mPlayerView.isInitialized) {
            return
        }
        mPlayerView.setParams(videoParams, mPresenter.getPlayVideoParams())
        mPlayerView.play()
    }

    private fun initSeekBarPosition() {
        if (!this::mSeekBar.isInitialized) {
            return
        }
        // Treats the duration as milliseconds and converts it to the seek bar's seconds, so 4000
        // becomes 4.
        mSeekBar.progress = (mPresenter.getCurDuration() / 1000)
    }

    /**
     * 初始化进度条
     */
    private fun initProgressBarView() {
        mProgressBar.setListener(mPresenter.progressBarListener)
    }

    /**
     * 初始化页面上下操作栏
     */
    private fun initDividerCancelAndConfirm(view: View) {
        view.findViewById<TextView>(R.id.title_tv).text =
            FrameworksStringUtils.getInstance().getString(R.string.editor_project_title_duration)
        // Cancel goes through the activity's normal back handling and saves nothing.
        view.findViewById<View>(R.id.cancel_iv).setOnClickListener { activity?.onBackPressed() }
        // Confirm passes the save to the presenter.
        view.findViewById<View>(R.id.confirm_iv).setOnClickListener { mPresenter.save() }
    }

    private fun initResumePlayIv() {
        mPlayResumeView.setOnClickListener {
            // The icon only resumes a paused player. Pausing happens through the tap handler in
            // initVideoPlayerView.
            if (!mPlayerView.isPlaying) {
                mPlayerView.resume()
            }
        }
    }

    private fun initSeekBar() {
        // Limits the duration to 1 to 10 seconds, labelled as, for example, "3s" for a progress of
        // 3.
        mSeekBar.setMax(10)
        mSeekBar.setMin(1)
        mSeekBar.setSeekBarChangeListener(mPresenter.durationSeekBarListener)
        mSeekBar.setTextShowStrategy { progress, _ -> "${progress}s" }
    }

    private fun initVideoPlayerView() {
        // PlayerView
        mPlayerView.setLifecycle(lifecycle)
        mPlayerView.setBasePlayerViewListener(mPresenter.basePlayerListener)
        mPlayerView.setVideoPlayerViewListener(mPresenter.videoPlayerListener)
        // A tap pauses a playing player, and the player callback then shows the resume icon.
        mPlayerView.setGestureListener(object : IGestureListener {
            override fun onTap(e: MotionEvent?): Boolean {
                if (mPlayerView.isPlaying) {
                    mPlayerView.pause()
                }
                // Returning false leaves the tap unconsumed.
                return false
            }
        })
    }


    private fun finish() {
        // Skips teardown if the player was never bound. The listeners are cleared before the
        // resources are destroyed, so the presenter gets no callbacks during the release.
        if (this::mPlayerView.isInitialized) {
            mPlayerView.pause()
            mPlayerView.setBasePlayerViewListener(null)
            mPlayerView.setVideoPlayerViewListener(null)
            mProgressBar.destroy()
            mPlayerView.destroyResources(true)
        }

        activity?.finish()
    }

    private fun updatePlayPause() {
        // The icon shows only while playback is stopped, so it acts as a resume button.
        if (mPlayerView.isPlaying) {
            mPlayResumeView.visibility = View.GONE
        } else {
            mPlayResumeView.visibility = View.VISIBLE
        }
    }


    /**
     * Shows a dialog with only the primary button visible, and that button just dismisses it; the
     * dialog has no other effect.
     */
    fun showTemplateTipDialog() {
        val dialog = ConfirmDialog()
        dialog.setTitle(FrameworksStringUtils.getInstance().getString(R.string.template_not_change_tip))
            .setDescriptionVisible(true)
            .setDescription(FrameworksStringUtils.getInstance().getString(R.string.template_not_change_tip_descrition))
            .setPrimaryBtnVisible(true)
            .setSecondaryBtnVisible(false)
            .setCancelBtnVisible(false)
            .setBtnPrimaryBg(IConfirmDialog.BtnBgStyle.GradientYellow)
            .setBtnPrimaryText(FrameworksStringUtils.getInstance().getString(R.string.sure))
            .setConfirmDialogButtonClickListener(object :
                IConfirmDialog.ConfirmDialogButtonClickListener {
                // Left empty because the secondary button is hidden.
                override fun onBtnSecondaryClicked() {
                }

                override fun onBtnPrimaryClicked() {
                    dialog.dismiss()
                }
            })

        dialog.show(fragmentManager, "showTemplateTipDialog")
    }
}
