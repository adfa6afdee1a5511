/*
 * Runs a speed-editing screen for one project node. It shows a video player, a progress bar in
 * speed-editing mode and a speed selector, and leaves the editing state to
 * SpeedItemEditorPresenter. onViewCreated finds the views, builds the presenter from view
 * adapters, wires the widgets to the presenter's listeners and then loads data. Each non-null
 * live-data emission pushes player parameters, selector items and motion-blur state back to the
 * screen. The presenter calls back through the ISpeedView overrides to open or close a speed
 * section, while mIsEditingSpeed decides whether the play button may appear.
 */
package com.melsatra.insta360.editor.function.speed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.function.base.ItemEditorFragment
import com.melsatra.insta360.editor.function.base.view.ILoadingViewImp
import com.melsatra.insta360.editor.function.base.view.IPlayerViewImp
import com.melsatra.insta360.editor.function.base.view.IProgressViewImp
import com.melsatra.insta360.editor.single.player.newPlayer.SpeedItem
import com.melsatra.insta360.editor.single.player.widget.speed.DefaultSpeedSelector
import com.melsatra.insta360.editor.single.utils.EditorParamUtils
import com.melsatra.insta360.editor.widget.FeatureConfig
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
import com.melsatra.insta360.frameworks.log.PrefixLog
import com.melsatra.insta360.frameworks.ui.abseditor.AbsSpeedEditorUI
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity
import com.melsatra.insta360.frameworks.ui.player.listener.IGestureListener
import com.melsatra.insta360.frameworks.ui.player.video.VideoPlayerView
import com.melsatra.insta360.frameworks.ui.view.progressbar.PlayerProgressBar
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils

class SpeedItemEditorFragment : ItemEditorFragment(), ISpeedView {
    /**
     * Used only by finish, to log teardown.
     */
    private val mPrefixLog: PrefixLog = PrefixLog(true, PrefixLog.PrefixEnum.PROJECT, "SpeedItemEditorFragment")
    private lateinit var mSpeedEditorPresenter: SpeedItemEditorPresenter
    private lateinit var mProgressBar: PlayerProgressBar
    private lateinit var mPlayerView: VideoPlayerView
    private lateinit var mPlayResumeView: View
    private lateinit var mConfirmBarView: View
    private lateinit var mCancelBarView: View
    private lateinit var mTitleBarView: TextView
    /**
     * Built lazily on the first showSpeedToast call and reused after that.
     */
    private var mSpeedToast: InstaToast? = null
    /**
     * Stops the toast from being shown twice and stops a hide call when nothing is showing.
     */
    private var mIsSpeedToastShowing = false
    /**
     * True between startEditSpeed and stopEditSpeed, and keeps the play button hidden during that
     * time.
     */
    private var mIsEditingSpeed = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.editor_fragment_speed_item_editor, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mPlayResumeView = view.findViewById(R.id.play_iv)
        mPlayerView = view.findViewById(R.id.player)
        mProgressBar = view.findViewById(R.id.play_pb)
        val motionBlurTv = view.findViewById<TextView>(R.id.player_motion_blur_tv)
        motionBlurTv.text = FrameworksStringUtils.getInstance().getString(R.string.motionblur)
        mCancelBarView = view.findViewById(R.id.cancel_iv)
        mConfirmBarView = view.findViewById(R.id.confirm_iv)
        mTitleBarView = view.findViewById(R.id.title_tv)
        // The order matters here. The presenter's adapters capture mProgressBar and mPlayerView,
        // so they must be found first. The init methods then read listeners from the presenter,
        // and loadData comes last.
        createPresenter()
        initPlayResumeView()
        initConfirmAndCancelBarView()
        initSpeedWidget()
        initVideoPlayerView()
        initProgressBar()
        loadData()
    }

    private fun createPresenter() {
        // The safe cast gives null when the host is not a FrameworksActivity. The loading adapter
        // gets that value together with a callback to finish.
        val editorActivity = (activity as? FrameworksActivity)
        val iLoadingView = ILoadingViewImp(
            editorActivity
        ) { finish() }
        // The lambda reads mPlayerView.videoParams each time it is called, not once at creation.
        val iProgressView = IProgressViewImp(
            mProgressBar
        ) { mPlayerView.videoParams }
        val iPlayerView = IPlayerViewImp(mPlayerView) { updatePlayPause() }
        val iSpeedPlayerView = ISpeedPlayerViewImp(mPlayerView, iPlayerView)
        mSpeedEditorPresenter = SpeedItemEditorPresenter(this, iSpeedPlayerView, iLoadingView, iProgressView)
    }

    private fun loadData() {
        // Bundle.getLong returns 0 for a missing key, so this is null only when the arguments are
        // null. getString does return null for a missing key.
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
        mSpeedEditorPresenter.loadData(projectDataId, projectNodeDataId)
        // A null emission is skipped. Any other emission reapplies player params, rebuilds the
        // selector items and refreshes the motion-blur UI.
        mSpeedEditorPresenter.getLiveData().observe(this, { data ->
            if (data == null) return@observe
            setVideoParams()
            setSpeedSelectorData()
            updateMotionBlur()
        })
    }

    private fun setVideoParams() {
        val videoParams = mSpeedEditorPresenter.getVideoParams()
        // Guards against an uninitialized player. It applies params, then motion blur, then starts
        // playback.
        if (videoParams != null && ::mPlayerView.isInitialized) {
            mPlayerView.setParams(videoParams, mSpeedEditorPresenter.getPlayVideoParams())
            mPlayerView.setMotionBlur(videoParams.isMotionBlur)
            mPlayerView.play()
        }
    }

    override fun onDestroyView() {
        // Pauses the player and detaches its listeners before the progress bar and the player
        // resources are destroyed.
        mPlayerView?.pause()
        mPlayerView?.setBasePlayerViewListener(null)
        mPlayerView?.setVideoPlayerViewListener(null)
        mProgressBar.destroy()
        mPlayerView?.destroyResources(true)
        super.onDestroyView()
    }

    override fun onBackPressed(): Boolean {
        // If there are unsaved edits, a confirm dialog opens and finishes on accept. Returning
        // true consumes the back press.
        if (mSpeedEditorPresenter.isDataEdited()) {
            showConfirmDialog { finish() }
            return true
        }
        return super.onBackPressed()
    }

    private fun initPlayResumeView() {
        // Hides the resume button and saves the current section. It closes an open speed edit,
        // saves again, and then resumes playback.
        mPlayResumeView.setOnClickListener {
            mPlayResumeView.visibility = View.GONE
            mSpeedEditorPresenter.saveSpeedSection()
            if (mIsEditingSpeed) {
                stopEditSpeed()
            }
            mSpeedEditorPresenter.saveSpeedSection()
            mPlayerView.resume()
        }
    }

    private fun initConfirmAndCancelBarView() {
        mTitleBarView.setText(FrameworksStringUtils.getInstance().getString(R.string.editor_speed_editor_title))
        mConfirmBarView.setOnClickListener {
            // Removes the presenter callback, saves the pending section and the whole edit, then
            // leaves speed mode and releases the player.
            mSpeedEditorPresenter.removeCallback()
            mSpeedEditorPresenter.saveSpeedSection()
            mSpeedEditorPresenter.save()
            mProgressBar.stopEditSpeed()
            mPlayerView.destroyResources(true)
        }
        mCancelBarView.setOnClickListener {
            // Sends cancel to the activity's back handling.
            getActivity()?.onBackPressed()
        }
    }

    private fun initVideoPlayerView() {
        mPlayerView.setLifecycle(lifecycle)
        mPlayerView.setBasePlayerViewListener(mSpeedEditorPresenter.getIBasePlayerViewListener())
        mPlayerView.setVideoPlayerViewListener(mSpeedEditorPresenter.getIVideoPlayerViewListener())
        mPlayerView.setGestureListener(object : IGestureListener {
            override fun onTap(e: MotionEvent?): Boolean {
                // A tap only pauses playback and never resumes it. Returning true consumes the
                // tap.
                if (mPlayerView.isPlaying()) {
                    mPlayerView.pause()
                }
                return true
            }
        })
    }

    private fun initSpeedWidget() {
        // Switches the progress bar into speed-editing mode before its listeners are set.
        mProgressBar.enterSpeedEditingMode()
        requireView().findViewById<DefaultSpeedSelector>(R.id.speed_selector)
            .setSpeedSelectListener(object : AbsSpeedEditorUI.ISpeedSelectorListener<SpeedItem> {

                override fun onSpeedSelect(item: SpeedItem) {
                    // 每次只能编辑选取单个区间
                    if (mSpeedEditorPresenter.getCurrentSpeed() > 0) {
                        return
                    }
                    mSpeedEditorPresenter.startSpeedSection(item.value)
                    updateMotionBlur()
                }

                override fun onConfirmClicked() {
                    // Confirm passes true and cancel passes false. Both then reset the UI through
                    // stopEditSpeed.
                    mSpeedEditorPresenter.stopSpeedSection(true)
                    stopEditSpeed()
                }

                override fun onCancelClicked() {
                    mSpeedEditorPresenter.stopSpeedSection(false)
                    stopEditSpeed()
                }
            })
        requireView().findViewById<DefaultSpeedSelector>(R.id.speed_selector).setShowBackBtn(false)
        requireView().findViewById<DefaultSpeedSelector>(R.id.speed_selector)
            .setMotionBlurChangedListener { _, isChecked ->
                mSpeedEditorPresenter.setMotionBlur(isChecked)
                mPlayerView.setMotionBlur(isChecked)
            }
    }

    private fun setSpeedSelectorData() {
        val work = mSpeedEditorPresenter.work
        requireView().findViewById<DefaultSpeedSelector>(R.id.speed_selector)
            .setData(getSpeedItems(), 16.0f / EditorParamUtils.getSpeedFactor(work))
    }

    private fun initProgressBar() {
        mProgressBar.setListener(mSpeedEditorPresenter.playerProgressBarListener)
        mProgressBar.setFreeCaptureListener(mSpeedEditorPresenter.getFreeCaptureListener())
        mProgressBar.setRecordDeleteEnable(false)
    }

    /**
     * Returns an empty list when work is null. Otherwise it builds one SpeedItem for each factor
     * that FeatureConfig gives for the work.
     */
    private fun getSpeedItems(): MutableList<SpeedItem> {
        val items = mutableListOf<SpeedItem>()
        val work = mSpeedEditorPresenter.work
        if (work != null) {
            val factors = FeatureConfig().getSpeedArray(work)
            return factors.map { SpeedItem(it) }.toMutableList()
        }
        return items
    }

    override fun startEditSpeed(startLimit: Long, endLimit: Long) {
        // The flag is set before updatePlayPause, so the resume button stays hidden while editing.
        // The limits set the range the progress bar allows for the section, and deletion is off
        // until stopEditSpeed.
        mIsEditingSpeed = true
        mPlayerView.pause()
        mProgressBar.startEditSpeed(startLimit, endLimit)
        mProgressBar.setDeleteEnable(false)
        updatePlayPause()
    }

    /**
     * Undoes startEditSpeed. It resets the selector, turns deletion back on and refreshes motion
     * blur, the play button and the speed info.
     */
    override fun stopEditSpeed() {
        mIsEditingSpeed = false
        requireView().findViewById<DefaultSpeedSelector>(R.id.speed_selector).resetUI()
        mProgressBar.stopEditSpeed()
        mProgressBar.setDeleteEnable(true)
        // 调整运动模糊变灰
        updateMotionBlur()
        updatePlayPause()
        updateSpeedInfo()
    }

    private fun updateMotionBlur() {
        // Whether any accelerated section exists is passed as the first argument, next to the
        // stored motion-blur flag.
        val containsTimeLapse = mSpeedEditorPresenter.containsAccelerateSpeed()
        val isMotionBlur = mSpeedEditorPresenter.isMotionBlur
        requireView().findViewById<DefaultSpeedSelector>(R.id.speed_selector)
            .updateMotionBlurUI(containsTimeLapse, isMotionBlur)
    }

    override fun updateSpeedInfo() {
        // The selector stays enabled only while no section is open (speed <= 0). A speed of 0.5
        // disables it and hides the toast. A speed of 2 disables it and shows the toast.
        val speed = mSpeedEditorPresenter.getCurrentSpeed()
        requireView().findViewById<DefaultSpeedSelector>(R.id.speed_selector).isEnabled = speed <= 0

        if (speed > 1) {
            showSpeedToast()
            return
        }

        hideSpeedToast()
    }

    private fun showSpeedToast() {
        if (mSpeedToast == null) {
            mSpeedToast = InstaToast()
                .setInfoText(FrameworksStringUtils.getInstance().getString(R.string.speed_tips))
                .setType(InstaToast.Type.Snackbar)
                .setOperationText(FrameworksStringUtils.getInstance().getString(R.string.guide_do_not_show_again))
                .setOnOperationClicked(object : InstaToast.IOnOperationClickedListener {
                    // The "do not show again" action stores false under the preference key, which
                    // blocks later shows, and then hides the toast.
                    override fun onOperationClicked() {
                        SharedPreferenceUtils.setBoolean("player_new_speed_tips_show", false)
                        hideSpeedToast()
                    }
                })
        }
        // Shows only when the preference is not false (it defaults to true) and the toast is not
        // already showing. The flag is set even when the context is not a FrameworksActivity.
        if (SharedPreferenceUtils.getBoolean(
                "player_new_speed_tips_show",
                true
            ) && !mIsSpeedToastShowing
        ) {
            mIsSpeedToastShowing = true
            if (context is FrameworksActivity) {
                (context as FrameworksActivity).showToast(mSpeedToast)
            }
        }
    }

    private fun hideSpeedToast() {
        // Does nothing unless the flag is set. Once set, the flag is always cleared, even if no
        // toast can be hidden.
        if (mIsSpeedToastShowing) {
            mIsSpeedToastShowing = false
            if (mSpeedToast != null && context is FrameworksActivity) {
                (context as FrameworksActivity).hideToast(mSpeedToast)
            }
        }
    }

    override fun onDeleteSpeedInfo() {
        // 删除速度后，调整运动模糊变灰
        updateMotionBlur()
    }

    /**
     * The presenter uses this to turn the selector's confirm button on or off.
     */
    override fun setSpeedEditSureEnabled(enabled: Boolean) {
        requireView().findViewById<DefaultSpeedSelector>(R.id.speed_selector)
            .setConfirmBtnEnabled(enabled)
    }

    private fun finish() {
        // The isInitialized check avoids touching an unset player. The activity is finished in
        // either case.
        if (::mPlayerView.isInitialized) {
            mPlayerView.pause()
            mPlayerView.setBasePlayerViewListener(null)
            mPlayerView.setVideoPlayerViewListener(null)
            mProgressBar.destroy()
            mPlayerView.destroyResources(true)
            mPrefixLog.d("finish")
        }

        activity?.finish()
    }

    private fun updatePlayPause() {
        // The resume button shows only when playback is paused and no speed section is being
        // edited.
        if (!mPlayerView.isPlaying() && !mIsEditingSpeed) {
            mPlayResumeView.visibility = View.VISIBLE
        } else {
            mPlayResumeView.visibility = View.GONE
        }
    }
}
