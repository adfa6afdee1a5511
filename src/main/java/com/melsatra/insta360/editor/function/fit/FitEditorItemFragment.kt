/*
 * Hosts a screen where the user chooses how a video fits the player, previews the clip, and then
 * saves or discards the choice. onCreateView binds the views, builds a FitEditorItemPresenter from
 * adapters that wrap the player, progress bar and loading view, and wires the listeners.
 * onViewCreated then asks the presenter to load project data using ids from the arguments, and
 * highlights the mode matching the presenter's fit mode. When the presenter's live data delivers a
 * node, the player gets its parameters and starts playing. Confirm saves through the presenter and
 * closes the activity, while cancel closes it without saving.
 */
package com.melsatra.insta360.editor.function.fit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.function.base.ItemEditorFragment
import com.melsatra.insta360.editor.function.base.view.ILoadingView
import com.melsatra.insta360.editor.function.base.view.ILoadingViewImp
import com.melsatra.insta360.editor.function.base.view.IPlayerView
import com.melsatra.insta360.editor.function.base.view.IPlayerViewImp
import com.melsatra.insta360.editor.function.base.view.IProgressView
import com.melsatra.insta360.editor.function.base.view.IProgressViewImp
import com.melsatra.insta360.editor.model.data.ProjectNodeData
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity
import com.melsatra.insta360.frameworks.ui.player.listener.IGestureListener
import com.melsatra.insta360.frameworks.ui.player.video.VideoPlayerView
import com.melsatra.insta360.frameworks.ui.view.progressbar.PlayerProgressBar

class FitEditorItemFragment : ItemEditorFragment() {

    private lateinit var mPlayerView: VideoPlayerView

    private lateinit var mProgressBar: PlayerProgressBar

    private lateinit var mCenterModeView: TextView
    private lateinit var mFillInScreenModeView: TextView

    private lateinit var mPlayResumeView: View

    private lateinit var mPresenter: FitEditorItemPresenter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.editor_fragment_fit, container, false)
        mPlayerView = view.findViewById(R.id.fit_player_view)
        mProgressBar = view.findViewById(R.id.fit_player_progress_bar)
        mPlayResumeView = view.findViewById(R.id.fit_resume_view)
        mCenterModeView = view.findViewById(R.id.fit_center_mode_view)
        // createPresenter must run after mPlayerView and mProgressBar are assigned, because its
        // adapters capture them. The init calls after it read mPresenter, so this order is
        // required.
        createPresenter()
        initPlayerView()
        initProgressBarView()
        initPlayerResumeView()
        initModeView(view)
        initConfirmAndCancelView(view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // initData runs after loadData, so it reads whatever fit mode the presenter holds at that
        // moment.
        loadData()
        initData()
    }

    private fun createPresenter() {
        // The loading view's callback goes through finish(), so player resources are released
        // before the activity closes. The safe cast yields null if the host is not a
        // FrameworksActivity.
        val loadingView: ILoadingView = ILoadingViewImp(activity as? FrameworksActivity) {
            finish()
        }
        // The lambda asks the player for its video params each time it is called, so the progress
        // view always sees the player's current params.
        val progressBarView: IProgressView = IProgressViewImp(mProgressBar, getVideoParams = {
            mPlayerView.getVideoParams()
        })
        // The player adapter's callback keeps the resume button's visibility in step with the play
        // state.
        val playerView: IPlayerView = IPlayerViewImp(mPlayerView) {
            updatePlayPause()
        }
        mPresenter = FitEditorItemPresenter(playerView, progressBarView, loadingView)
    }

    private fun initPlayerView() {
        mPlayerView.setLifecycle(lifecycle)
        mPlayerView.setBasePlayerViewListener(mPresenter.getIBasePlayerViewListener())
        mPlayerView.setVideoPlayerViewListener(mPresenter.getIVideoPlayerViewListener())
        // A tap only pauses playback, and returning true consumes the event even when nothing
        // changes. Resuming is left to mPlayResumeView.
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

    private fun initPlayerResumeView() {
        mPlayResumeView.setOnClickListener {
            if (!mPlayerView.isPlaying) {
                mPlayerView.resume()
            }
        }
    }

    // Fit modes: 1 = center, 3 = fill in screen
    private fun initModeView(view: View) {
        mCenterModeView.text =
            FrameworksStringUtils.getInstance().getString(R.string.editor_project_fit_center_mode_str)
        mCenterModeView.setOnClickListener {
            mCenterModeView.isSelected = true
            mFillInScreenModeView.isSelected = false
            // The highlight is set before this early return, so tapping the active mode again
            // still fixes the selection but does not notify the presenter a second time.
            if (mPlayerView.fitMode == 1) return@setOnClickListener
            mPlayerView.fitMode = 1
            mPresenter.setFitMode(1)
        }
        // The view is looked up here rather than in onCreateView. This still happens before either
        // click listener can fire and before initData reads it.
        mFillInScreenModeView = view.findViewById(R.id.fit_fill_screen_mode_view)
        mFillInScreenModeView.text =
            FrameworksStringUtils.getInstance().getString(R.string.editor_project_fit_fill_in_mode_str)
        mFillInScreenModeView.setOnClickListener {
            mFillInScreenModeView.isSelected = true
            mCenterModeView.isSelected = false
            if (mPlayerView.fitMode == 3) return@setOnClickListener
            mPlayerView.fitMode = 3
            mPresenter.setFitMode(3)
        }
    }

    private fun initConfirmAndCancelView(view: View) {
        view.findViewById<TextView>(R.id.title_tv).text =
            FrameworksStringUtils.getInstance().getString(R.string.editor_project_fit_title)
        view.findViewById<View>(R.id.confirm_iv).setOnClickListener {
            // save runs before finish because finish tears down the player.
            mPresenter.save()
            finish()
        }
        view.findViewById<View>(R.id.cancel_iv).setOnClickListener {
            finish()
        }
    }

    private fun loadData() {
        // Bundle.getLong returns 0 for a missing key, so this value is null only when there are no
        // arguments at all. getString, by contrast, returns null when its key is absent.
        val projectDataId = arguments?.getLong("project_data_id")
        val projectNodeDataId = arguments?.getString("project_note_data_id")
        if (projectDataId == null) {
            activity?.finish()
            return
        }
        if(projectNodeDataId == null) {
            activity?.finish()
            return
        }
        mPresenter.loadData(projectDataId, projectNodeDataId)
        // The observer is bound to the fragment's lifecycle. Each non-null node reapplies the
        // params and restarts playback, while a null node closes the activity directly.
        mPresenter.getLiveData().observe(this, Observer<ProjectNodeData> {
            if (it == null) {
                activity?.finish()
                return@Observer
            }
           setVideoParams()
        })
    }

    private fun initData() {
        when (mPresenter.getFitMode()) {
            // Mode 0 is shown as center. Any value other than 0, 1 or 3 leaves both buttons
            // unselected.
            1, 0 -> {
                mFillInScreenModeView.isSelected = false
                mCenterModeView.isSelected = true
            }
            3 -> {
                mFillInScreenModeView.isSelected = true
                mCenterModeView.isSelected = false
            }
        }
    }

    private fun setVideoParams() {
        val params = mPresenter.getVideoParams()
        // The isInitialized check keeps an early emission from touching an unbound player. A null
        // params value skips playback.
        if(params != null && this::mPlayerView.isInitialized) {
            mPlayerView.setParams(params, mPresenter.getPlayVideoParams())
            mPlayerView.play()
        }
    }

    private fun finish() {
        // Player resources are released only once the player view has been bound.
        if (this::mPlayerView.isInitialized) {
            destroyResource()
        }
        activity?.finish()
    }

    private fun destroyResource() {
        // The player is paused and the presenter's listeners are detached before destroying, so no
        // player callbacks reach the presenter during teardown.
        mPlayerView.pause()
        mPlayerView.setBasePlayerViewListener(null)
        mPlayerView.setVideoPlayerViewListener(null)
        mProgressBar.destroy()
        mPlayerView.destroyResources(true)
    }

    /**
     * The resume button shows only while the video is paused, for example after a tap pauses it.
     */
    private fun updatePlayPause() {
        if (mPlayerView.isPlaying) {
            mPlayResumeView.visibility = View.GONE
        } else {
            mPlayResumeView.visibility = View.VISIBLE
        }
    }

}
