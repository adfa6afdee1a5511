/*
 * Hosts a single-fisheye video player where the user marks free-capture pivot points. A long press
 * pauses playback, then switches the player into pivot mode with a synthetic touch-down, and
 * lifting the finger asks the presenter to record a point at the current camera view. All data
 * work goes through SingleFishFreeCapturePresenter, which receives wrapped player, progress and
 * loading views, plus this fragment as the target for showing or hiding the roll editor. The
 * presenter is built in onCreateView before any listener is wired, and data is loaded in
 * onViewCreated. Confirm saves before closing; cancel closes without saving.
 */
package com.melsatra.insta360.editor.function.freecapture.singlefish

import android.content.Context
import android.os.Bundle
import android.os.SystemClock
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import com.melsatra.insbase.arlog.Log
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.abseditor.EditableWork
import com.melsatra.insta360.editor.abseditor.data.DefaultResourceEditor
import com.melsatra.insta360.editor.function.base.ItemEditorFragment
import com.melsatra.insta360.editor.function.base.view.ILoadingView
import com.melsatra.insta360.editor.function.base.view.ILoadingViewImp
import com.melsatra.insta360.editor.function.base.view.IPlayerViewImp
import com.melsatra.insta360.editor.function.base.view.IProgressViewImp
import com.melsatra.insta360.editor.utils.kotlind.function.ui.setVisible
import com.melsatra.insta360.editor.widget.PivotPointEditView
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity
import com.melsatra.insta360.frameworks.ui.player.listener.IGestureListener
import com.melsatra.insta360.frameworks.ui.player.params.Record
import com.melsatra.insta360.frameworks.ui.player.video.VideoPlayerView
import com.melsatra.insta360.frameworks.ui.view.progressbar.PlayerProgressBar
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast

class SingleFishFreeCaptureFragment : ItemEditorFragment(), ISingleFishFreeCaptureView {

    private lateinit var mPlayerView: VideoPlayerView
    private lateinit var mPivotPointEditView: PivotPointEditView
    private lateinit var mPlayResumeView: View
    private lateinit var mProgressBar: PlayerProgressBar
    private lateinit var mPresenter: SingleFishFreeCapturePresenter

    private lateinit var mConfirmView: View
    private lateinit var mCancelView: View
    private lateinit var mLoadingView: ILoadingView

    /**
     * True from the moment showLongPressMenu enters pivot mode until the next onUp. While it is
     * set, further long presses are ignored.
     */
    private var mIsInFreeCapture = false
    /**
     * The record whose roll the pivot editor currently changes. It is null while the editor is
     * hidden, so roll changes made then are dropped.
     */
    private var mCurrentPivotRecord: Record? = null
    /**
     * Long-press position waiting for playback to stop. updatePlayPause retries with it after a
     * pause, and showLongPressMenu clears it once pivot mode starts, so each press opens pivot
     * mode at most once.
     */
    private var mLongPressEventAxis: FloatArray? = null


    /**
     * Assigned only in setVideoParams, once the presenter has a work to wrap.
     */
    private lateinit var eWork: EditableWork

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.editor_fragment_single_fish_free_capture, container, false)
        mPlayerView = view.findViewById(R.id.single_fish_player_view)
        mProgressBar = view.findViewById(R.id.single_fish_player_progress_bar)
        mPlayResumeView = view.findViewById(R.id.single_fish_resume_view)
        mConfirmView = view.findViewById(R.id.confirm_iv)
        mCancelView = view.findViewById(R.id.cancel_iv)

        mPivotPointEditView = view.findViewById(R.id.pivot_edit_view)
        mPivotPointEditView.viewFinderBtn.setVisible(false)
        // Each roll change from the dial goes to the presenter for the record last passed to
        // showRollEdit.
        mPivotPointEditView.onRadiansChangeListener = {
            mCurrentPivotRecord?.let { record ->
                mPresenter.editRecordRoll(record, it)
            }
        }

        // Order matters here: createPresenter needs the player and progress bar found above, and
        // the init calls below hand the presenter's listeners to those views.
        createPresenter()
        initPlayerView()
        initProgressBarView()
        initPlayerResumeView()
        initConfirmAndCancelView(view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Loading waits until the view exists, because the LiveData observer touches the player
        // and the progress bar.
        loadData()
    }

    override fun hideRollEdit() {
        mCurrentPivotRecord = null
        mPivotPointEditView.visibility = View.GONE
    }

    /**
     * A null record leaves both the editor and the current record unchanged. The dial starts from
     * the first point's preRoll.
     */
    override fun showRollEdit(record: Record?) {
        record?.let {
            mCurrentPivotRecord = record
            mPivotPointEditView.setRadianFromOutside(it.firstPoint.preRoll)
            mPivotPointEditView.visibility = View.VISIBLE
        }
    }

    private fun createPresenter() {
        // The loading view's callback closes the screen through finish, which releases player
        // resources before finishing the activity.
        mLoadingView = ILoadingViewImp(activity as? FrameworksActivity) { finish() }
        val progressView = IProgressViewImp(mProgressBar, mPlayerView) { mPlayerView.videoParams }
        // Player state changes call updatePlayPause, which also continues a long press that was
        // waiting for the pause.
        val basePlayerView = IPlayerViewImp(mPlayerView) {
            updatePlayPause()
        }
        mPresenter = SingleFishFreeCapturePresenter(
            ISingleFishPlayerViewImp(mPlayerView, basePlayerView),
            progressView,
            mLoadingView,
            this
        )
    }

    private fun initPlayerView() {
        mPlayerView.apply {
            setLifecycle(this@SingleFishFreeCaptureFragment.lifecycle)
            // Gestures stay on so that taps and long presses still arrive, but dragging and
            // zooming are off outside pivot mode. showLongPressMenu turns dragging on and onUp
            // turns it off again.
            setGestureEnabled(true)
            setGestureHorizontalEnabled(false)
            setGestureVerticalEnabled(false)
            setGestureZoomEnabled(false)
            setBasePlayerViewListener(mPresenter.getIBasePlayerViewListener())
            setVideoPlayerViewListener(mPresenter.getIVideoPlayerViewListener())
            setGestureListener(object : IGestureListener {
                // A tap only pauses. Playback resumes only through the resume view.
                override fun onTap(e: MotionEvent?): Boolean {
                    if (mPlayerView.isPlaying) {
                        mPlayerView.pause()
                    }
                    return true
                }

                override fun onUp() {
                    // Lifting the finger ends pivot mode: the point is recorded, the player
                    // returns to the non-dragging gesture setup and the resume button shows again.
                    if (mIsInFreeCapture) {
                        doLookHere()
                        setPivotMode(false)
                        mIsInFreeCapture = false
                        mPlayResumeView.visibility = View.VISIBLE
                        setGestureEnabled(true)
                        setGestureVerticalEnabled(false)
                        setGestureHorizontalEnabled(false)
                        setForceGridMaskDisplay(false)
                    }
                }

                override fun onLongPress(e: MotionEvent?) {
                    e?.let {
                        Log.e("wfeii", "onLongPress")
                        // A long press during pivot mode is ignored. The resume button hides only
                        // when showPointFreeCapture accepts the press.
                        if (mIsInFreeCapture) return
                        if (showPointFreeCapture(e.x, e.y)) {
                            mPlayResumeView.visibility = View.GONE
                        }
                    }
                }
            })
        }
    }

    private fun loadData() {
        // getLong yields a non-null value whenever arguments exist, so the first check below only
        // catches missing arguments. The string check also needs the key to be present.
        val projectDataId = arguments?.getLong("project_data_id")
        val projectNodeDataId = arguments?.getString("project_note_data_id")
        if (projectDataId == null) {
            activity?.finish()
            return
        }
        if (projectNodeDataId == null) {
            activity?.finish()
            return
        }
        mPresenter.loadData(projectDataId, projectNodeDataId)
        mPresenter.getLiveData().observe(this, Observer {
            // A null value from the presenter closes the screen. Otherwise the player is set up,
            // and the progress bar hides its free-capture control when the presenter reports free
            // capture is not allowed.
            if (it == null) {
                activity?.finish()
                return@Observer
            }
            setVideoParams()
            if (!mPresenter.isFreeCaptureable()) {
                mProgressBar.hideFreeCapture()
            }
        })
    }

    private fun setVideoParams() {
        val params = mPresenter.getVideoParams()
        // Nothing happens while the presenter has no params. The time helper converts times
        // through the player view, and the progress bar uses that same helper, so both follow one
        // timeline.
        if (params != null && this::mPlayerView.isInitialized) {
            mPlayerView.setParams(params, mPresenter.getPlayVideoParams())
            mPlayerView.play()
            eWork = EditableWork(mPresenter.getWork()!!, DefaultResourceEditor())
            eWork.timeHelper().setTimeConverter(mPlayerView)

            mProgressBar.setTimerConverter(eWork.timeHelper())
        }

    }

    // 执行自由创建
    private fun showPointFreeCapture(x: Float, y: Float): Boolean {
        // Refuses with an error toast when free capture is unavailable or the current position
        // already has a free-capture point. Returning false tells onLongPress to keep the resume
        // button visible.
        if (!mPresenter.isFreeCaptureable()) {
            val toast = InstaToast().setType(InstaToast.Type.Error)
                    .setInfoText(
                            FrameworksStringUtils.getInstance().getString(R.string.close_stabilization_confirm_title)
                    )

            mLoadingView.showToast(toast)
            return false
        }

        if (mPresenter.isCurrentPositionFreeCaptured()) {
            val toast = InstaToast().setType(InstaToast.Type.Error)
                    .setInfoText(
                            FrameworksStringUtils.getInstance().getString(R.string.delete_freecapture_hint)
                    )

            mLoadingView.showToast(toast)
            return false
        }

        // The position is stored before pausing so that the pause callback can call this method
        // again, and that second call finds the player paused. Example: a press while playing
        // leads to pause, then updatePlayPause, then showPointFreeCapture, then showLongPressMenu.
        mLongPressEventAxis = floatArrayOf(x, y)
        if (mPlayerView.isPlaying) {
            mPlayerView.pause()   // 自动回调updatePlayPause
        } else {
            showLongPressMenu()
        }

        return true
    }

    private fun showLongPressMenu() {
        // Does nothing if no press position is stored.
        val axies = mLongPressEventAxis ?: return
        vibrate(100L)
        mPlayerView.setForceGridMaskDisplay(true)
        mPlayerView.setPivotMode(true)
        mPlayerView.setGestureEnabled(true)
        mPlayerView.setGestureVerticalEnabled(true)
        mPlayerView.setGestureHorizontalEnabled(true)
        // A synthetic ACTION_DOWN at the press position lets the player treat the finger that is
        // still held as the start of a drag from that point. The event is recycled right after
        // delivery.
        val fakeDownEvent = MotionEvent.obtain(
                SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, axies[0], axies[1], 0
        )
        mPlayerView.onFakeTouchEvent(fakeDownEvent)
        fakeDownEvent.recycle()
        val toast = InstaToast().setType(InstaToast.Type.Hide)
                .setInfoText(
                        FrameworksStringUtils.getInstance().getString(R.string.hold_to_make_pivotpoint)
                )

        mLoadingView.showToast(toast)
        // Cleared before the flag is set, so later play-state callbacks do not reopen pivot mode.
        mLongPressEventAxis = null
        mIsInFreeCapture = true
    }

    private fun vibrate(secMill: Long, amplitude: Int = VibrationEffect.DEFAULT_AMPLITUDE) {
        // From API 26 a one-shot VibrationEffect with the given amplitude is used; older versions
        // take only the duration in milliseconds.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            (context?.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator)?.vibrate(
                    VibrationEffect.createOneShot(secMill, amplitude)
            )
        } else {
            (context?.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator)?.vibrate(secMill)
        }
    }

    private fun initProgressBarView() {
        mProgressBar.apply {
            setListener(mPresenter.getPlayerProgressBarListener())
            setFreeCaptureListener(mPresenter.getFreeCaptureListener())
        }
    }

    private fun initPlayerResumeView() {
        mPlayResumeView.setOnClickListener {
            if (!mPlayerView.isPlaying) {
                mPlayerView.resume()
            }
        }
    }

    private fun initConfirmAndCancelView(view: View) {
        val titleView = view.findViewById<TextView>(R.id.title_tv)
        titleView.text = FrameworksStringUtils.getInstance()
                .getString(R.string.editor_edit_item_edit_content_free_capture)
        // Confirm releases the player and progress bar, then saves, then closes. Cancel does the
        // same without saving.
        mConfirmView.setOnClickListener {
            destroyResource()
            mPresenter.save()
            finish()
        }
        mCancelView.setOnClickListener {
            destroyResource()
            finish()
        }
    }

    private fun doLookHere() {
        // No point is made while the player has no camera transform.
        if (mPlayerView.cameraTransform != null) {
            mPresenter.makePoint()
            mPlayerView.setForceGridMaskDisplay(false)
        }
    }

    /**
     * Player listeners are cleared first, so presenter callbacks are detached by the time the
     * player's resources are released.
     */
    private fun destroyResource() {
        // 释放开销比较大的内存
        mPlayerView.setBasePlayerViewListener(null)
        mPlayerView.setVideoPlayerViewListener(null)
        mProgressBar.destroy()
        mPlayerView.destroyResources(true)
    }

    private fun finish() {
        // Checks that the player view is initialized before tearing down. It then runs the same
        // teardown as destroyResource, preceded by a pause.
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
        // Besides toggling the resume button, this continues a pending long press once the player
        // reports a state change.
        if (mPlayerView.isPlaying) {
            mPlayResumeView.visibility = View.GONE
        } else {
            mPlayResumeView.visibility = View.VISIBLE
        }

        mLongPressEventAxis?.let {
            showPointFreeCapture(it[0], it[1])
        }
    }
}
