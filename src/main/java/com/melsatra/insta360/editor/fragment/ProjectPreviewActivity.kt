/*
 * Plays a stored project full screen from a given start position and hands the final playback
 * position back to the fragment that opened it. The fragment calls launch with a project id and a
 * position. On the first window focus the project is looked up and the player is set up and
 * started; if no project is found, the screen closes. Player callbacks update the duration label,
 * the seek bar range, the position label and the play/pause icon on the UI thread. Each touch on
 * the controls shows the bottom bar again and restarts its hide timer. Leaving by finish or back
 * returns RESULT_OK with the current position.
 */
package com.melsatra.insta360.editor.fragment

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.model.ProjectRepository
import com.melsatra.insta360.editor.model.data.ProjectData
import com.melsatra.insta360.editor.single.utils.EditorParamUtils
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity
import com.melsatra.insta360.frameworks.ui.base.NoOrientationControl
import com.melsatra.insta360.frameworks.ui.player.listener.IBasePlayerViewListener
import com.melsatra.insta360.frameworks.ui.player.listener.IGestureListener
import com.melsatra.insta360.frameworks.ui.player.listener.IProjectPlayerViewListener
import com.melsatra.insta360.frameworks.ui.player.project.ProjectPlayerView
import com.melsatra.insta360.frameworks.ui.player.video.SimplePlayVideoParams
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

@NoOrientationControl
class ProjectPreviewActivity : FrameworksActivity() {

    companion object {
        /**
         * Passed by launch as the request code to startActivityForResult, so the launching
         * fragment can match its result against this value.
         */
        var RESULT_CODE_PROGRESS_PREVIEW = 30
            private set
        /**
         * Extra key under which finish and onBackPressed return the player's current position.
         */
        var TAG_RESULT_PROGRESS_PREVIEW = "progress_preview"
            private set

        private var KEY_PROJECT_DATA_ID = "key_project_data_id"
        private var KEY_PROJECT_CURRENT_DURATION = "key_project_current_duration"

        /**
         * Starts the activity from the fragment, so the result goes to that fragment's
         * onActivityResult; currentDuration is the position that playback restores to.
         */
        fun launch(fragment: Fragment, projectDataId: Long, currentDuration: Long) {
            val intent = Intent(fragment.context, ProjectPreviewActivity::class.java)
            intent.putExtra(KEY_PROJECT_DATA_ID, projectDataId)
            intent.putExtra(KEY_PROJECT_CURRENT_DURATION, currentDuration)
            fragment.startActivityForResult(intent, RESULT_CODE_PROGRESS_PREVIEW)
        }
    }

    lateinit var mPlayerView: ProjectPlayerView
    lateinit var mPlayPauseBtn: ImageView
    lateinit var mCurPosition: TextView
    lateinit var mVideoDuration: TextView
    lateinit var mSeekBar: SeekBar
    lateinit var mExitBtn: ImageView
    lateinit var mBottomBar: ViewGroup

    var mMainHandler = Handler(Looper.getMainLooper())
    var mProjectData: ProjectData? = null
    /**
     * Guards the setup in onWindowFocusChanged, since focus can be gained many times while the
     * activity lives.
     */
    var mHasInit = false

    override fun onCreateByFrameworks(savedInstanceState: Bundle?) {
        super.onCreateByFrameworks(savedInstanceState)
        setFullScreen(true)
        setContentView(R.layout.activity_project_preview)
        mPlayerView = findViewById(R.id.project_preview_player)
        mPlayPauseBtn = findViewById(R.id.project_preview_play_pause)
        mCurPosition = findViewById(R.id.project_preview_cur_position)
        mVideoDuration = findViewById(R.id.project_preview_duration)
        mSeekBar = findViewById(R.id.project_preview_seek)
        mExitBtn = findViewById(R.id.project_preview_exit)
        mBottomBar = findViewById(R.id.project_preview_bottom_bar)

        mPlayerView.setLifecycle(lifecycle)
        mPlayerView.setBasePlayerViewListener(object : IBasePlayerViewListener {
            override fun onLoadingStatusChanged() {
                if (mPlayerView.isLoading) {
                    // Cancelling the loading dialog closes the preview.
                    showLoading(true, DialogInterface.OnCancelListener {
                        finish()
                    })
                } else {
                    hideLoading()
                }
            }

            override fun onLoadingFinish() {
                runOnUiThread {
                    // Formats with the UTC time zone so no local offset is added to the
                    // millisecond value, e.g. 125000 ms gives "02:05"; the minutes field only
                    // holds 0 to 59, so hours are not shown.
                    mVideoDuration.text = SimpleDateFormat("mm:ss", Locale.ENGLISH).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(mPlayerView.videoTotalDuration))
                    // The seek bar range is the total duration, so one progress step equals one
                    // player position unit, matching updateCurPosition and seekTo.
                    mSeekBar.max = mPlayerView.videoTotalDuration.toInt()
                }
            }

            override fun onFail(errorCode: Int, domain: String?, desc: String?) {
                showToast(InstaToast().setInfoText("($errorCode)$desc"))
            }
        })

        mPlayerView.setProjectPlayerViewListener(object : IProjectPlayerViewListener {
            override fun onPlayStateChanged() {
                runOnUiThread {
                    updatePlayPauseBtn()
                }
            }

            override fun onProgressChanged(position: Long, length: Long) {
                runOnUiThread {
                    updateCurPosition(position)
                }
            }
        })

        mPlayerView.setGestureListener(object : IGestureListener {
            override fun onTap(e: MotionEvent?): Boolean {
                showBottomBar()
                return false
            }
        })

        mPlayPauseBtn.setOnClickListener {
            showBottomBar()
            if (mPlayerView.isPlaying) {
                mPlayerView.pause()
            } else {
                mPlayerView.resume()
            }
        }

        mSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Records whether this drag paused playback, so that on release playback resumes only
            // in that case and a video the user had paused stays paused.
            private var mIsPauseBySeekBar = false

            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only user drags seek; progress set by updateCurPosition also fires this
                // callback, and seeking on it would feed the player's own position back into it.
                if (fromUser) {
                    showBottomBar()
                    mPlayerView.seekTo(progress.toLong())
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                showBottomBar()
                if (mPlayerView.isPlaying) {
                    mPlayerView.pause()
                    mIsPauseBySeekBar = true
                }
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                showBottomBar()
                if (mIsPauseBySeekBar) {
                    mIsPauseBySeekBar = false
                    if (!mPlayerView.isPlaying) {
                        mPlayerView.resume()
                    }
                }
            }
        })

        mExitBtn.setOnClickListener {
            finish()
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        if (hasFocus && !mHasInit) {
            mHasInit = true
            // Defaults to -1 when the id extra is absent and to 0 for the start position.
            val projectDataId = intent.getLongExtra(KEY_PROJECT_DATA_ID, -1L)
            val currentDuration = intent.getLongExtra(KEY_PROJECT_CURRENT_DURATION, 0)
            mProjectData = ProjectRepository.query(projectDataId)
            val projectData = mProjectData
            if (null != projectData) {
                val videoParams = SimplePlayVideoParams()
                // Playback starts at the position passed to launch instead of at the beginning.
                videoParams.setRestorePlayPosition(currentDuration)
                videoParams.setApplyProxy(true)
                mPlayerView.setParams(EditorParamUtils.buildProjectParams(projectData), videoParams)
                mPlayerView.play()
                mPlayerView.setScreenRatio(projectData.screenRatio)
            } else {
                // No project for this id, so the preview closes. The bottom bar is still shown
                // below.
                finish()
            }
            showBottomBar()
        }
    }

    override fun finish() {
        // The position is read and stored in the result before destroyResources releases the
        // player.
        setResult(Activity.RESULT_OK, Intent().putExtra(TAG_RESULT_PROGRESS_PREVIEW, mPlayerView.videoCurrentPosition))
        mPlayerView.destroyResources(true)
        super.finish()
    }

    override fun onBackPressed() {
        // Stores the position before the default back handling runs, so leaving by back also
        // returns it.
        setResult(Activity.RESULT_OK, Intent().putExtra(TAG_RESULT_PROGRESS_PREVIEW, mPlayerView.videoCurrentPosition))
        super.onBackPressed()
    }

    private fun updatePlayPauseBtn() {
        if (mPlayerView.isPlaying) {
            mPlayPauseBtn.setImageResource(R.drawable.ic_player_new_pause)
        } else {
            mPlayPauseBtn.setImageResource(R.drawable.ic_player_new_play)
        }
    }

    private fun updateCurPosition(positionMS: Long) {
        mCurPosition.text = SimpleDateFormat("mm:ss", Locale.ENGLISH).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(positionMS))
        // Progress uses the same millisecond scale as the max set in onLoadingFinish.
        mSeekBar.progress = positionMS.toInt()
    }

    /**
     * Kept as one instance so that removeCallbacks in showBottomBar can cancel a hide that is
     * still pending.
     */
    private val mHideBottomBarRunnable = object : Runnable {
        override fun run() {
            mBottomBar.visibility = View.GONE
        }
    }

    // Shows the bottom bar and hides it again after 3 seconds without interaction
    private fun showBottomBar() {
        // Cancelling first restarts the countdown on each interaction instead of queueing several
        // hides.
        mMainHandler.removeCallbacks(mHideBottomBarRunnable)
        mMainHandler.postDelayed(mHideBottomBarRunnable, 3000L)
        mBottomBar.visibility = View.VISIBLE
    }
}
