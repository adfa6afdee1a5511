/*
 * Shows a screen where the user sets the source volume of one project node while its video plays
 * as a preview. onViewCreated binds the views first. It then builds the presenter from loading,
 * progress and player view adapters, and only after that runs the init steps, because those steps
 * read listeners from mPresenter. loadData asks the presenter for the node. An observer on its
 * liveData then pushes the video params into the player and the saved volume into the seek bar.
 * Releasing the seek bar saves the volume through the presenter and applies it to the player at
 * once, while the confirm button calls the presenter's save.
 */
package com.melsatra.insta360.editor.function.volume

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
import com.melsatra.insta360.editor.function.base.view.IProgressViewImp
import com.melsatra.insta360.editor.model.data.ProjectNodeData
import com.melsatra.insta360.editor.widget.TextSeekBar
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity
import com.melsatra.insta360.frameworks.ui.player.listener.IGestureListener
import com.melsatra.insta360.frameworks.ui.player.video.VideoPlayerView
import com.melsatra.insta360.frameworks.ui.view.progressbar.PlayerProgressBar

class VolumeItemEditorFragment : ItemEditorFragment() {

    private lateinit var mVolumeSeekBar: TextSeekBar
    private lateinit var mIvVolume: ImageView
    private lateinit var mPlayResumeView: View
    private lateinit var mPlayerView: VideoPlayerView
    private lateinit var mPresenter: VolumeItemEditorPresenter
    private lateinit var mProgressBar: PlayerProgressBar
    private lateinit var mVolumeTitleTv: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.editor_fragment_volume, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mVolumeSeekBar = view.findViewById(R.id.project_volume_seek_bar)
        mIvVolume = view.findViewById(R.id.volume_iv)
        mPlayResumeView = view.findViewById(R.id.project_volume_play_iv)
        mPlayerView = view.findViewById(R.id.project_volume_player)
        mProgressBar = view.findViewById(R.id.project_volume_thumb_pb)
        mVolumeTitleTv = view.findViewById(R.id.title_tv)
        // This must come after the findViewById calls, because IProgressViewImp and IPlayerViewImp
        // are handed mProgressBar and mPlayerView directly, and reading those lateinit fields
        // earlier would throw.
        createPresenter()
        initVolumeSeekBar()
        initResumePlayIv()
        initVideoPlayerView()
        initProgressBarView()
        initCancelAndConfirm()
        loadData()
    }

    private fun createPresenter() {
        val frameworksActivity = activity as FrameworksActivity
        // The loading view's callback goes to this fragment's finish(), which releases the player
        // before closing the activity.
        val mILoadingView = ILoadingViewImp(frameworksActivity, { finish() })
        // The lambda reads videoParams each time it is called, so it returns whatever params
        // setParams later puts into the player.
        val mIProgressView = IProgressViewImp(mProgressBar) { mPlayerView.videoParams }
        // IPlayerViewImp is handed updatePlayPause, which shows the resume button only while
        // playback is paused.
        val mIPlayerView = IPlayerViewImp(mPlayerView, ::updatePlayPause)
        mPresenter = VolumeItemEditorPresenter(mIPlayerView, mILoadingView, mIProgressView)
    }

    override fun onDestroyView() {
        // Pauses and detaches the presenter's listeners before freeing player resources, in the
        // same order as finish().
        mPlayerView.pause()
        mPlayerView.setBasePlayerViewListener(null)
        mPlayerView.setVideoPlayerViewListener(null)
        mProgressBar.destroy()
        mPlayerView.destroyResources(true)
        super.onDestroyView()
    }

    private fun initVolumeSeekBar() {
        mVolumeSeekBar.setSeekBarChangeListener(object : TextSeekBar.IOnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: TextSeekBar?,
                progress: Int, fromUser: Boolean) {
                // no-op
            }

            override fun onStartTrackingTouch(seekBar: TextSeekBar?) {
                // no-op
            }

            // The volume is only committed when the finger lifts, never on each progress change.
            // Progress is divided by 100, so progress 75 gives 0.75f for both the presenter and
            // the player.
            override fun onStopTrackingTouch(seekBar: TextSeekBar?) {
                if (seekBar != null) {
                    val volume = seekBar.progress / 100.0f
                    mPresenter.saveVolume(volume)
                    setVolumeIv(mVolumeSeekBar.progress)
                    mPlayerView.setVolume(volume)
                }
            }
        })
    }

    private fun setVolumeIv(progress: Int) {
        // Progress 0 shows the mute icon, and any other value shows the normal icon.
        if (progress == 0) {
            mIvVolume.setImageResource(R.drawable.editor_edit_item_edit_content_volume_mute_icon)
        } else {
            mIvVolume.setImageResource(R.drawable.editor_edit_item_edit_content_volume_icon)
        }
    }

    private fun initResumePlayIv() {
        mPlayResumeView.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                // Taps on the player pause it, and this button resumes it, so together they toggle
                // playback.
                if (!mPlayerView.isPlaying) {
                    mPlayerView.resume()
                }
            }
        })
    }

    private fun initVideoPlayerView() {
        mPlayerView.setLifecycle(lifecycle)
        mPlayerView.setBasePlayerViewListener(mPresenter.iBasePlayerViewListener)
        mPlayerView.setVideoPlayerViewListener(mPresenter.iVideoPlayerViewListener)
        mPlayerView.setGestureListener(object : IGestureListener {
            override fun onTap(e: MotionEvent?): Boolean {
                if (mPlayerView.isPlaying) {
                    mPlayerView.pause()
                }
                // The tap is reported as handled whether or not the player was playing.
                return true
            }
        })
    }

    private fun initProgressBarView() {
        mProgressBar.setListener(mPresenter.playerProgressBarListener)
    }

    private fun initCancelAndConfirm() {
        val text = FrameworksStringUtils.getInstance().getString(R.string.editor_volume_item_editor_title)
        mVolumeTitleTv.text = text
        // view is non-null here because this runs from onViewCreated.
        view!!.findViewById<ImageView>(R.id.cancel_iv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                activity?.onBackPressed()
            }
        })
        view!!.findViewById<ImageView>(R.id.confirm_iv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mPresenter.save()
            }
        })
    }

    private fun loadData() {
        // Bundle.getLong falls back to 0L for a missing key, so projectId is null only when there
        // are no arguments. noteId is also null when its key is absent.
        val projectId = arguments?.getLong("project_data_id")
        val noteId = arguments?.getString("project_note_data_id")
        if (projectId == null) {
            activity?.finish()
            return
        }
        if (noteId == null) {
            activity?.finish()
            return
        }
        // The load starts before observing. LiveData hands its current value to a newly active
        // observer, so a value that is already set is still delivered. Null emissions are skipped.
        mPresenter.loadData(projectId, noteId)
        mPresenter.liveData.observe(this, Observer {
            if (it == null) {
                return@Observer
            }
            setParams()
            setVolumeSeekBar(it)
        })
    }

    private fun setParams() {
        if (::mPlayerView.isInitialized) {
            val videoParams = mPresenter.videoParams
            mPlayerView.setParams(videoParams, mPresenter.playVideoParams)
            // Playback restarts with fresh params on every non-null emission.
            mPlayerView.play()
        }
    }

    private fun setVolumeSeekBar(projectNodeData: ProjectNodeData) {
        if (::mVolumeSeekBar.isInitialized) {
            // This is the reverse of the mapping in onStopTrackingTouch. A sourceVolume of 0.5
            // becomes 50, and toInt truncates, so 0.337 becomes 33.
            mVolumeSeekBar.setProgress((projectNodeData.playSaveData.sourceVolume * 100).toInt())
        }

    }

    private fun finish() {
        // This releases the player in the same order as onDestroyView and then finishes the
        // activity. If the player was never set, it only finishes the activity.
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
        // The resume button is hidden while playing and visible otherwise.
        if (mPlayerView.isPlaying) {
            mPlayResumeView.visibility = View.GONE
        } else {
            mPlayResumeView.visibility = View.VISIBLE
        }
    }
}
