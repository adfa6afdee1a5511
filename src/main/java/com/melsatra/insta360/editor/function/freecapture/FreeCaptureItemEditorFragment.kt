/*
 * Runs the free capture editor screen. It reads a project id and node id from its arguments and
 * hands them to FreeCaptureItemEditorPresenter. Each time the presenter's live data delivers a
 * project node, it rebuilds the pivot gears, eWork and the player setup. The presenter drives the
 * screen through the view interfaces this fragment implements, and the fragment sends player
 * gestures, progress bar clicks and pivot edits back to it. Boolean flags track the long-press
 * menu, smart tracking and view finder modes, and those flags gate taps, the add-pivot button and
 * the play/pause icon.
 */
package com.melsatra.insta360.editor.function.freecapture

import android.content.DialogInterface
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer

import com.melsatra.graphicpath.render.engine.Transform
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.abseditor.EditableWork
import com.melsatra.insta360.editor.abseditor.data.DefaultResourceEditor
import com.melsatra.insta360.editor.function.base.ItemEditorFragment
import com.melsatra.insta360.editor.function.base.view.ILoadingView
import com.melsatra.insta360.editor.function.base.view.ILoadingViewImp
import com.melsatra.insta360.editor.function.base.view.IProgressView
import com.melsatra.insta360.editor.single.player.goPlayer.PivotEditorHelper
import com.melsatra.insta360.editor.single.player.newPlayer.widget.SmartTrackLayout
import com.melsatra.insta360.editor.single.player.newPlayer.widget.ViewFinderControllerBar
import com.melsatra.insta360.editor.single.utils.ViewModeUtils
import com.melsatra.insta360.editor.utils.ModelLoader
import com.melsatra.insta360.editor.widget.FeatureConfig
import com.melsatra.insta360.editor.widget.PivotPointEditView
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
import com.melsatra.insta360.frameworks.model.viewconstraint.Constraint
import com.melsatra.insta360.frameworks.thread.ThreadManager
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity
import com.melsatra.insta360.frameworks.ui.player.listener.IGestureListener
import com.melsatra.insta360.frameworks.ui.player.params.Record
import com.melsatra.insta360.frameworks.ui.player.video.IPlayVideoParams
import com.melsatra.insta360.frameworks.ui.player.video.SimplePlayVideoParams
import com.melsatra.insta360.frameworks.ui.player.video.VideoPlayerView
import com.melsatra.insta360.frameworks.ui.view.progressbar.PlayerProgressBar
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast

import java.util.Arrays

/**
 * One instance serves as every view role the presenter needs. Presenter calls that touch playback
 * end up on mPlayerView or mProgressBar.
 */
class FreeCaptureItemEditorFragment : ItemEditorFragment(), IFreeCaptureView, ILoadingView, IFreeCapturePlayerView, IProgressView {

    /**
     * Assigned in initVideoPlayerView from onViewCreated. finish checks isInitialized because it
     * can run from onCreateByFrameworks, before any view exists.
     */
    internal lateinit var mPlayerView: VideoPlayerView

    private lateinit var mResumePlayIv: View
    private lateinit var mProgressBar: PlayerProgressBar
    /**
     * The record open in the pivot edit view, set by showRollEdit and cleared by hideRollEdit.
     * While it is non-null, scrolling forces the grid mask and stopSmartTrack leaves the add-pivot
     * button hidden.
     */
    private var mCurrentPivotRecord: Record? = null
    private lateinit var mFreeCaptureCancelAndConfirmContainer: View
    private lateinit var mFreeCaptureMenu: View
    private lateinit var mFreeCaptureMenuLookHere: TextView
    private lateinit var mFreeCaptureMenuFollowThis: TextView
    private lateinit var mFreeCaptureMenuViewFinder: TextView
    private lateinit var mFreeCaptureMenuRotateWheel: ImageView
    /**
     * Built in onCreateByFrameworks with a callback that calls finish. The add-pivot click shows
     * its error toasts through it.
     */
    private lateinit var mLoadingView: ILoadingView

    private val featureConfig: FeatureConfig = FeatureConfig()
    private lateinit var mRotateAnim: Animation

    private lateinit var mPivotPointEditView: PivotPointEditView
    private lateinit var mViewFinderCancelAndConfirmContainer: View

    /**
     * The constraint named "wide" (ignoring case) from the 1:1 constraint result. When it is
     * present, startSmartTrack keeps the camera's pitch and yaw but takes fov and distance from
     * its defaults.
     */
    private var trackConstraint: Constraint? = null

    /**
     * True from enterFreeCaptureMenu until dealExitFreeCaptureMenu. Taps on the player are not
     * consumed while it is set.
     */
    private var mIsLongPressMenuShowing = false
    /**
     * Set by startSmartTrack and cleared by stopSmartTrack. While set, taps are not consumed,
     * add-pivot stays hidden and dealEnterFreeCaptureMenu does not start another track.
     */
    private var mIsSmartTracking = false
    /**
     * Set by dealEnterViewFiner and cleared by both view finder exits. It gates taps,
     * updatePlayPause and the add-pivot button.
     */
    private var mIsViewFindering = false
    /**
     * Read by enterFreeCaptureMenu, which returns at once while this is null and clears it after
     * use. Each stored axis therefore drives at most one menu entry.
     */
    private var mLongPressEventAxis: FloatArray? = null

    /**
     * Created in the live data observer from the presenter's work. hideRollEdit, updatePlayPause,
     * initPlayerProgressBar, setProgressFromOutside and dealEnterFreeCaptureMenu read it, so they
     * assume a node has already arrived.
     */
    private lateinit var eWork: EditableWork
    private lateinit var mSmartTrackView: SmartTrackLayout
    /**
     * Screen ratio saved by startSmartTrack before it forces 1:1. stopSmartTrack puts it back only
     * when it is non-null.
     */
    private var mPrevScreenRatio: IntArray? = null
    private lateinit var mViewFinerView: ViewFinderControllerBar
    /**
     * Set and cleared in the same places as mIsViewFindering. Only dealEnterFreeCaptureMenu reads
     * this one.
     */
    private var mIsViewFinding: Boolean = false
    /**
     * Uptime in ms of the last full thumbnail refresh, used for the 500 ms throttle in
     * updateProgressThumbnail.
     */
    private var mLastUpdateProgressThumbnailTime = 0L

    /**
     * Created at construction with this fragment for all four arguments, so it already exists when
     * onCreateByFrameworks calls loadData.
     */
    private var mPresenter: FreeCaptureItemEditorPresenter = FreeCaptureItemEditorPresenter(this, this, this, this)

    override fun onCreateByFrameworks(savedInstanceState: Bundle?) {
        super.onCreateByFrameworks(savedInstanceState)

        mLoadingView = ILoadingViewImp(activity as? FrameworksActivity) {
            finish()
        }

        // Bundle.getLong returns 0 for an absent key, so projectDataId is null only when there are
        // no arguments at all. getString returns null for a missing key, which the second check
        // catches.
        var projectDataId = arguments?.getLong("project_data_id")
        var projectNodeUuid = arguments?.getString("project_note_data_id")

        if (projectDataId == null) {
            finish()
            return
        }

        if (projectNodeUuid == null) {
            finish()
            return
        }
        // Loaded data reaches the screen through getLiveData, which onViewCreated observes.
        mPresenter.loadData(projectDataId, projectNodeUuid)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.editor_fragment_free_capture_item_editor, container, false)
    }

    /**
     * Ends pivot editing. Add-pivot comes back only when pivots are supported for eWork, free
     * capture is available, and neither smart track nor view finder is active.
     */
    override fun hideRollEdit() {
        mCurrentPivotRecord = null
        mPivotPointEditView.visibility = View.GONE
        if (featureConfig.supportPivot(eWork)
            && mPresenter.isFreeCaptureable()
            && !mIsSmartTracking
            && !mIsViewFindering
        ) {
            mProgressBar.setAddPivotPointVisible(true)
        }
    }

    /**
     * Opens the pivot edit view for a record. Smart-track records hide the part control and all
     * others show it. The dial starts at the first point's preRoll, and the gear whose name equals
     * constraintName is preselected; when none matches, the current selection is kept. Pivot-point
     * records also hide add-pivot.
     */
    override fun showRollEdit(record: Record) {
        mCurrentPivotRecord = record
        mPivotPointEditView.setShowGears(true)
        if (record.type === Record.Type.SMARTTRACK) {
            mPivotPointEditView.setShowPart(false)
        } else {
            mPivotPointEditView.setShowPart(true)
        }
        val firstPoint = record.firstPoint
        mPivotPointEditView.setRadianFromOutside(firstPoint.preRoll)
        mPivotPointEditView.visibility = View.VISIBLE

        var selectedItem = mPivotPointEditView.gears.firstOrNull {
            it.name == record.constraintName
        }

        selectedItem?.let {
            mPivotPointEditView.curSelectedGear = it

        }
        if (record.type === Record.Type.PIVOTPOINT) {
            mProgressBar.setAddPivotPointVisible(false)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Rotation played on the menu wheel by enterFreeCaptureMenu and cleared by
        // dealExitFreeCaptureMenu.
        mRotateAnim = AnimationUtils.loadAnimation(activity?.application, R.anim.anim_player_rotate_wheel)

        mPivotPointEditView = view.findViewById(R.id.pivot_edit_view) as PivotPointEditView
        mPivotPointEditView.setShowPart(true)
        mPivotPointEditView.setShowGears(true)
        // Roll and gear changes reach the presenter only while a record is open. With
        // mCurrentPivotRecord null they are dropped.
        mPivotPointEditView.onRadiansChangeListener = { radians ->
            mCurrentPivotRecord?.let { mPresenter.editRecordRoll(it, radians) }
        }

        mPivotPointEditView.onSelectListener = {
            mCurrentPivotRecord?.let { record ->
                val p = it.bundle as Constraint
                mPresenter.editRecordConstraint(record, p)
            }

        }

        // The current pivot point is deleted first, then view finder mode is entered.
        mPivotPointEditView.viewFinderBtn.setOnClickListener {
            mPresenter.deleteCurrentPivotPoint()
            dealEnterViewFiner()
        }

        // These views must be assigned before the observer below is registered, because it uses
        // mPlayerView and mPivotPointEditView.
        initSmartTrackView(view)

        initResumePlayIv(view)

        initProgressBarView(view)

        initFreeCaptureCancelAndConfirm(view)

        initFreeCaptureMenu(view)

        initVideoPlayerView(view)

        initViewFinder(view)

        // Runs for every node the presenter publishes. A null node closes the screen; otherwise
        // the gears, trackConstraint, eWork and player params are rebuilt and playback starts.
        mPresenter.getLiveData().observe(this, Observer { projectNode ->
            if (projectNode == null) {
                finish()
                return@Observer
            }

            if (::mPlayerView.isInitialized) {
                val pair = ViewModeUtils.getConstraintResult(mPresenter.getWork(), mPresenter.getRatio())
                // When the constraint result is null or empty, setItems is skipped and the gear
                // list keeps its previous items.
                val list = pair?.list ?: listOf()
                if (list.isNotEmpty()) {
                    // Only constraints with an entry in sFovGearmap become gears. The map value is
                    // the gear's nickname, and the Constraint itself is passed as the item's
                    // third-from-last argument.
                    val items = list.mapNotNull {
                        PivotEditorHelper.sFovGearmap.get(it.name)?.let { nickName ->
                            PivotPointEditView.GearItem(it.name ?: "null", it, nickName)
                        }
                    }
                    mPivotPointEditView.setItems(items)
                }

                // A separate query at a fixed 1:1 ratio, the same ratio startSmartTrack forces on
                // the player, picks the tracking constraint.
                ViewModeUtils.getConstraintResult(mPresenter.getWork(), intArrayOf(1, 1))?.let { result ->
                    trackConstraint = result.list.firstOrNull { it.name.equals("wide", true) }
                }

                // Throws if the presenter's work is null here. The player becomes the media/source
                // time converter for eWork's time helper, which setProgressFromOutside and the
                // progress bar use.
                eWork = EditableWork(mPresenter.getWork()!!, DefaultResourceEditor())
                eWork.timeHelper().setTimeConverter(mPlayerView)
                // The presenter's params are combined with the fixed playback settings from
                // getPlayVideoParams.
                mPlayerView.setParams(mPresenter.getVideoParams(), getPlayVideoParams())
                mPlayerView.play()

            }
        })


    }

    /**
     * Player listeners are detached before resources are destroyed. finish runs the same sequence.
     */
    override fun onDestroyView() {
        mPlayerView.pause()
        mPlayerView.setBasePlayerViewListener(null)
        mPlayerView.setVideoPlayerViewListener(null)
        mProgressBar.destroy()
        mPlayerView.destroyResources(true)
        super.onDestroyView()
    }

    /**
     * With unsaved edits, back is consumed and a confirm dialog appears. The screen closes only
     * from the dialog's confirm action.
     */
    override fun onBackPressed(): Boolean {
        if (mPresenter.isDataEdited()) {
            showConfirmDialog {
                finish()
            }
            return true
        }
        return super.onBackPressed()
    }

    private fun initViewFinder(view: View) {
        mViewFinerView = view.findViewById(R.id.view_finder_controller_bar)
        mViewFinerView.setCallback(object : ViewFinderControllerBar.Callback {
            // Pressing the bar starts view finder adjustment in the presenter. Releasing it stops
            // adjustment and forces a full thumbnail refresh.
            override fun onPressStatusChange(isPress: Boolean) {
                if (isPress) {
                    mPresenter.startViewFinder()
                } else {
                    mPresenter.stopViewFinder()
                    updateProgressThumbnail(true, false)
                }
            }

            override fun onValueChange(value: Float) {
                mPresenter.onViewFinderControlBarValueChanged(value)
            }
        })
        //viewfinder container
        mViewFinderCancelAndConfirmContainer = view.findViewById(R.id.view_finder_cancel_and_confirm)
        val title = mViewFinderCancelAndConfirmContainer.findViewById<TextView>(R.id.title_tv)
        title.text = FrameworksStringUtils.getInstance().getString(R.string.view_finder_text)

        // Cancel leaves view finder with leaveViewFinder(false); confirm leaves it with
        // leaveViewFinder(true).
        mViewFinderCancelAndConfirmContainer.findViewById<View>(R.id.cancel_iv).setOnClickListener {
            dealExitViewFinderNoSave()
        }
        mViewFinderCancelAndConfirmContainer.findViewById<View>(R.id.confirm_iv).setOnClickListener {
            dealExitViewFinderSave()
        }
    }

    private fun initResumePlayIv(view: View) {
        mResumePlayIv = view.findViewById(R.id.play_iv)
        // View finder state is saved before resuming, and resume is skipped when the player is
        // already playing.
        mResumePlayIv.setOnClickListener {
            mPresenter.saveViewFinder()
            if (!mPlayerView.isPlaying) {
                mPlayerView.resume()
            }
        }
    }


    private fun initSmartTrackView(view: View) {
        mSmartTrackView = view.findViewById(R.id.smart_track_view)
        // The layout's pause button ends tracking through dealExitFollowThis.
        mSmartTrackView.setOnButtonClickListener(object : SmartTrackLayout.OnButtonClickListener{
            override fun onPauseBtnClick() {
                dealExitFollowThis()
            }

        })

    }

    private fun initProgressBarView(view: View) {
        mProgressBar = view.findViewById(R.id.play_pb)
        // initPlayerProgressBar sets the free capture listener again and adds more listeners after
        // each re-init.
        mProgressBar.setListener(mPresenter.getPlayerProgressBarListener())
        mProgressBar.setFreeCaptureListener(mPresenter.getFreeCaptureListener())
        mProgressBar.setAddPivotPointVisible(true)
    }

    private fun initFreeCaptureCancelAndConfirm(view: View) {
        mFreeCaptureCancelAndConfirmContainer = view.findViewById(R.id.free_capture_cancel_and_confirm)

        // Cancel goes through the activity's back handling instead of calling finish directly.
        mFreeCaptureCancelAndConfirmContainer.findViewById<View>(R.id.cancel_iv).setOnClickListener {
            activity?.onBackPressed()
        }
        val title = mFreeCaptureCancelAndConfirmContainer.findViewById<TextView>(R.id.title_tv)
        title.text = FrameworksStringUtils.getInstance().getString(R.string.editor_edit_item_edit_content_free_capture)

        mFreeCaptureCancelAndConfirmContainer.findViewById<View>(R.id.confirm_iv).setOnClickListener {
            // saveViewFinder runs before save, the same call the resume button makes.
            mPresenter.saveViewFinder()
            mPresenter.save()
        }
    }

    private fun initFreeCaptureMenu(view: View) {

        // The menu starts hidden; enterFreeCaptureMenu shows it and a tap on its backdrop closes
        // it.
        mFreeCaptureMenu = view.findViewById(R.id.new_player_long_press_menu)
        mFreeCaptureMenu.setOnClickListener { dealExitFreeCaptureMenu() }
        mFreeCaptureMenuLookHere = view.findViewById(R.id.new_player_lookhere)
        mFreeCaptureMenuLookHere.setText(FrameworksStringUtils.getInstance().getString(R.string.pivot_point_text))
        mFreeCaptureMenuLookHere.setOnClickListener { dealFreeCaptureLookHere() }
        mFreeCaptureMenuFollowThis = view.findViewById(R.id.new_player_followthis)
        mFreeCaptureMenuFollowThis.setText(FrameworksStringUtils.getInstance().getString(R.string.smart_track_text))
        mFreeCaptureMenuFollowThis.setOnClickListener { }
        mFreeCaptureMenuViewFinder = view.findViewById(R.id.new_player_viewfinder)
        mFreeCaptureMenuViewFinder.setText(FrameworksStringUtils.getInstance().getString(R.string.view_finder_text))
        mFreeCaptureMenuViewFinder.setOnClickListener { dealEnterViewFiner() }
        mFreeCaptureMenuRotateWheel = view.findViewById(R.id.new_player_rotate_wheel)
        mFreeCaptureMenu.visibility = View.GONE
    }

    private fun initVideoPlayerView(view: View) {
        mPlayerView = view.findViewById(R.id.player)
        // The player gets the fragment lifecycle and three presenter listeners; gestures are
        // handled below.
        mPlayerView.setLifecycle(lifecycle)
        mPlayerView.setBasePlayerViewListener(mPresenter.getIBasePlayerViewListener())
        mPlayerView.setVideoPlayerViewListener(mPresenter.getIVideoPlayerViewListener())
        mPlayerView.setTrackImageListener(mPresenter.getITrackImageListener())
        mPlayerView.setGestureListener(object : IGestureListener {
            // Every zoom step notifies the presenter. Only the end of a zoom or fling animation
            // forces a thumbnail refresh.
            override fun onZoom() {
                mPresenter.onZoomChanged()
            }

            override fun onZoomAnimation() {
                mPresenter.onZoomChanged()
            }

            override fun onZoomAnimationEnd() {
                mPresenter.onZoomChanged()
                updateProgressThumbnail(true, false)
            }

            override fun onFlingAnimationEnd() {
                updateProgressThumbnail(true, false)
            }
            override fun onUp() {
                // Turns off the grid mask that onScroll forces while a pivot record is open.
                mPlayerView.setForceGridMaskDisplay(false)
            }

            override fun onTap(e: MotionEvent?): Boolean {
                // While the menu, smart track or view finder is active the tap is not consumed.
                // Otherwise a tap pauses playback, never resumes it, and is consumed.
                if (mIsLongPressMenuShowing or mIsSmartTracking or mIsViewFindering) {
                    return false
                }
                if (mPlayerView.isPlaying) {
                    mPlayerView.pause()
                }
                return true
            }

            override fun onScroll() {
                mPlayerView.setForceGridMaskDisplay(mCurrentPivotRecord != null)
            }

            // MotionEvent x and y are relative to the player view. startSmartTrack later divides
            // them by the graph size.
            override fun onLongPress(e: MotionEvent?) {
                e?.let {
                    dealEnterFreeCaptureMenu(it.x, it.y)
                }
            }
        })

    }

    /**
     * Playback settings layered onto the presenter's params: autoplay once prepared, no looping,
     * pivot points and grid mask applied, all gestures on, and no grid mask on pause.
     */
    private fun getPlayVideoParams(): IPlayVideoParams {
        return SimplePlayVideoParams().apply {
            setAutoPlayAfterPrepared(true)
            setLooping(false)
            setApplyPivotPoint(true)
            setGestureZoomEnabled(true)
            setGestureHorizontalEnabled(true)
            setGestureVerticalEnabled(true)
            setGestureEnabled(true)
            setApplyGridMask(true)
            setDisplayGridMaskOnPause(false)
        }
    }

    override fun initPlayerViewTrimRange(trimStart: Long, trimEnd: Long) {
        super.initPlayerViewTrimRange(trimStart, trimEnd)


    }

    override fun play() {

    }

    override fun pause() {
        mPlayerView.pause()
    }

    /**
     * Does nothing until the player has video params. Otherwise the bar is destroyed and
     * re-initialised at position, and a negative position also redraws the cover view. The
     * listeners and eWork's time helper are attached after init, so eWork must exist by then.
     */
    override fun initPlayerProgressBar(position: Long) {
        if (mPlayerView.getVideoParams() != null) {
            mProgressBar.destroy()
            mProgressBar.init(mPlayerView.getVideoParams(), true, position)
            if (position < 0) {
                updateProgressCoverView()
            }
            mProgressBar.setFreeCaptureListener(mPresenter.getFreeCaptureListener())
            mProgressBar.setTimerConverter(eWork.timeHelper())
            mProgressBar.addProgressBarListener(mPresenter.getProgressChangeListener())
            mProgressBar.setUIActionListener(object : PlayerProgressBar.IActionListener {
                // Adding a pivot is refused with an error toast when free capture is unavailable
                // or the current position already has one. Otherwise playback is paused before
                // makePoint and the cover view is redrawn.
                override fun onAddPivotPointClick() {
                    if (!mPresenter.isFreeCaptureable()) {
                        mLoadingView.showToast(
                            InstaToast()
                                .setType(InstaToast.Type.Error)
                                .setInfoText(
                                    FrameworksStringUtils.getInstance()
                                        .getString(R.string.close_stabilization_confirm_title)
                                )
                        )
                        return
                    }
                    if (mPresenter.isCurrentPositionFreeCaptured()) {
                        mLoadingView.showToast(
                            InstaToast()
                                .setType(InstaToast.Type.Error)
                                .setInfoText(
                                    FrameworksStringUtils.getInstance()
                                        .getString(R.string.delete_freecapture_hint)
                                )
                        )
                        return
                    }
                    if (mPlayerView.isPlaying) {
                        mPlayerView.pause()
                    }
                    mPresenter.makePoint()
                    mProgressBar.updateCoverView()
                }
            })
        }

    }

    override fun updateProgressCoverView() {
        mProgressBar.updateCoverView()
    }

    override fun resetEditStatus() {
        mProgressBar.resetEditStatus()
    }

    /**
     * The player position is in media time and is converted to source time.
     */
    override fun getVideoCurrentPositionBySRC(): Long {
        val mediaTime = mPlayerView.videoCurrentPosition
        return mPlayerView.convertMediaTimeToSrcTime(mediaTime)
    }
    override fun getVideoTotalDurationByMEDIA(applyTrim: Boolean): Long {
        return mPlayerView.videoTotalDuration
    }

    override fun getVideoTotalDurationBySRC(applyTrim: Boolean): Long {
        return mPlayerView.convertMediaTimeToSrcTime(mPlayerView.videoTotalDuration)
    }
    override fun getProgressBarTime(): Long {
        return mProgressBar.time
    }

    override fun convertSrcTimeToMediaTime(time: Long): Long {
        return mPlayerView.convertSrcTimeToMediaTime(time)
    }

    override fun convertMediaTimeToSrcTime(time: Long): Long {
        return mPlayerView.convertMediaTimeToSrcTime(time)
    }

    /**
     * position is media time and goes to the player unchanged.
     */
    override fun seekToByMediaDuration(position: Long) {
        mPlayerView.seekTo(position)
    }

    override fun getCameraTransform(): Transform? {
        return mPlayerView.cameraTransform
    }


    override fun isPlayerLoading(): Boolean {
        return mPlayerView.isLoading
    }

    override fun isPlaying(): Boolean {
        return mPlayerView.isPlaying
    }

    /**
     * Finds the last pivot record before the current source time. If it uses the TinyPlanet
     * constraint, tracking is refused with a toast. Otherwise the constraint name comes from that
     * record, or else from the player's current constraint; it is null when neither exists.
     */
    private fun dealEnterFollowThis(screenPoint: FloatArray) {
        var srcTime = mPresenter.getSrcTimeByProgressBarTime()
        var srcConstraintRecord = mPresenter.findLastPivotRecordBeforeTime(srcTime)
        if (srcConstraintRecord?.constraintName == "TinyPlanet") {
            showToast(
                InstaToast()
                    .setInfoText(
                        FrameworksStringUtils.getInstance().getString(R.string.editor_smart_track_failure)
                    )
            )
            return
        }
        val constraintName =
            srcConstraintRecord?.constraintName
                ?: mPlayerView.videoParams.constraint?.name
        mPresenter.startSmartTrack(screenPoint,constraintName)
    }

    /**
     * Puts the presenter's ratio on the player first; stopSmartTrack then overrides it with
     * mPrevScreenRatio when one was saved.
     */
    private fun dealExitFollowThis() {
        mPlayerView.setScreenRatio(mPresenter.getRatio())
        mPresenter.stopSmartTrack()
    }

    override fun showLoading(cancelable: Boolean, onCancelListener: DialogInterface.OnCancelListener) {
        (activity as? FrameworksActivity)?.showLoading(cancelable,onCancelListener)
    }

    /**
     * Tapping outside the long-press menu closes it and brings back what enterFreeCaptureMenu hid.
     */
    private fun dealExitFreeCaptureMenu() {
        mIsLongPressMenuShowing = false
        mFreeCaptureMenuRotateWheel.clearAnimation()
        mFreeCaptureMenu.visibility = View.GONE
        mResumePlayIv.visibility = View.VISIBLE
        mFreeCaptureCancelAndConfirmContainer.visibility = View.VISIBLE
        mProgressBar.setEnabled(true)
    }

    /**
     * Long-press entry point. It does not open the menu itself; after the guards below it starts
     * follow this at the pressed point.
     */
    private fun dealEnterFreeCaptureMenu(rawX: Float, rawY: Float) {
        if (mIsViewFinding) {
            return
        }
        // The menu is skipped in view finder, for non-video work, and when free capture is
        // unavailable and smart track is not supported.
        if (!mPresenter.isFreeCaptureable()) {
            if (!featureConfig.supportSmartTrack(eWork)) {
                return
            }
        }
        val work = mPresenter.getWork()
        // Non-video work returns here; a null work goes on.
        if (work != null && !work.isVideo) {
            return
        }
        if (mPresenter.isCurrentPositionFreeCaptured()) {
            showToast(
                InstaToast()
                    .setInfoText(
                        FrameworksStringUtils.getInstance()
                            .getString(R.string.delete_freecapture_hint)
                    )
            )
            return
        }
        // Skipped while already tracking or within 200 ms of the end. With a duration of 10000 ms,
        // a position of 9850 gives a gap of 150 and nothing starts; at 9700 the gap is 300 and
        // tracking starts.
        if (!mIsSmartTracking) {
            val mediaTime = mPlayerView.getVideoCurrentPosition();
            if (Math.abs(mediaTime - mPlayerView.getVideoTotalDuration()) > 200) {
                dealEnterFollowThis(floatArrayOf(rawX, rawY))
            }

        }
    }

    override fun showToast(toast: InstaToast) {
        (activity as? FrameworksActivity)?.showToast(toast)
    }

    override fun updateProgress(time: Long) {
        mProgressBar.updateProgress(time)
    }

    override fun setProgressFromOutside(time: Long) {
        // time goes through eWork's time helper, with true as the first argument, before reaching
        // the bar.
        val srcTimeByProgressBarTime = eWork.timeHelper().getSrcTimeByProgressBarTime(true, time)
        mProgressBar.setProgressFromOutside(srcTimeByProgressBarTime, true)
    }

    /**
     * A full refresh (true) happens when forced or when more than 500 ms have passed since the
     * last one; otherwise renderParamChanged is passed through. With the last full refresh at
     * 1000, a call at 1300 passes renderParamChanged, and a call at 1600 refreshes fully and
     * records 1600.
     */
    override fun updateProgressThumbnail(forced: Boolean, renderParamChanged: Boolean) {
        if (forced || SystemClock.uptimeMillis() - mLastUpdateProgressThumbnailTime > 500) {
            mProgressBar.updateProgressThumbnail(true)
            mLastUpdateProgressThumbnailTime = SystemClock.uptimeMillis()
        } else {
            mProgressBar.updateProgressThumbnail(renderParamChanged)
        }
    }

    override fun updateLoadingText(loadingText: String) {
        (activity as? FrameworksActivity)?.updateLoadingText(loadingText)
    }

    /**
     * Same cleanup as onDestroyView, but guarded because finish can run from onCreateByFrameworks
     * or the loading view's callback before the player view exists.
     */
    override fun finish() {
        if (::mPlayerView.isInitialized) {
            mPlayerView.pause()
            mPlayerView.setBasePlayerViewListener(null)
            mPlayerView.setVideoPlayerViewListener(null)
            mProgressBar.destroy()
            mPlayerView.destroyResources(true)
        }
        activity?.finish()
    }

    override fun hideLoading() {
        (activity as? FrameworksActivity)?.hideLoading()
    }



    /**
     * Leaves everything alone in view finder mode. While playing, the resume icon is hidden. When
     * paused, the icon is shown and add-pivot returns under the same conditions as hideRollEdit;
     * this method never hides add-pivot.
     */
    override fun updatePlayPause() {
        if (mIsViewFindering) {
            return
        }
        if (mPlayerView.isPlaying) {
            mResumePlayIv.visibility = View.GONE
        } else {
            mResumePlayIv.visibility = View.VISIBLE
            if (featureConfig.supportPivot(eWork)
                && mPresenter.isFreeCaptureable()
                && !mIsSmartTracking
                && !mIsViewFindering
            ) {
                mProgressBar.setAddPivotPointVisible(true)
            }
        }
    }



    override fun getLongPressEventAxis(): FloatArray? {
        return mLongPressEventAxis
    }

    /**
     * Shows the long-press menu and hides the resume icon and confirm bar while disabling the
     * progress bar, until dealExitFreeCaptureMenu restores them. Follow this and view finder are
     * enabled exactly when isViewFinderAndSmartTrackEnabled returns false; look here is always
     * enabled.
     */
    override fun enterFreeCaptureMenu() {
        if (mLongPressEventAxis == null) {
            return
        }
        mResumePlayIv.visibility = View.GONE
        mFreeCaptureCancelAndConfirmContainer.visibility = View.GONE
        mIsLongPressMenuShowing = true
        mProgressBar.setEnabled(false)
        mFreeCaptureMenu.visibility = View.VISIBLE
        mFreeCaptureMenuRotateWheel.startAnimation(mRotateAnim)
        val viewFinderAndSmartTrackEnabled = mPresenter.isViewFinderAndSmartTrackEnabled()
        mFreeCaptureMenuFollowThis.setEnabled(!viewFinderAndSmartTrackEnabled)
        mFreeCaptureMenuViewFinder.setEnabled(!viewFinderAndSmartTrackEnabled)
        mFreeCaptureMenuLookHere.setEnabled(true)


        // (-1, -1) means no long press position to center on
        if (!Arrays.equals(mLongPressEventAxis, floatArrayOf(-1.0f, -1.0f))) {
            mPlayerView.switchToCenter(mLongPressEventAxis)
        }
        mLongPressEventAxis = null
    }

    override fun setGestureFov(fov: Double) {
        mPlayerView.setGestureFov(fov)
    }

    override fun setGestureDistance(distance: Double) {
        mPlayerView.setGestureDistance(distance)
    }
    /**
     * Sphere point under the centre of the screen, given in normalized screen coordinates.
     */
    override fun getCenterPositionValues(): DoubleArray {
        return mPlayerView.screenPointToSpherePoint(doubleArrayOf(0.5, 0.5))
    }

    override fun setViewFinderControllerValue(value: Float) {
        mViewFinerView.setValue(value)
    }

    override fun resetViewAngle() {
        mPlayerView.resetViewAngle()
    }

    override fun applyRecordListEdit(t: List<Record>) {
        mPlayerView.setRecordList(t)
    }

    override fun getStabType(): Int {
        return mPlayerView.stabType
    }

    override fun export(path: String, width: Int, height: Int) {

    }

    override fun enterViewFinder() {
        mPlayerView.enterViewFinder()
    }

    override fun enterViewFinderLittleStarMode(pitch: Double, roll: Double) {
        mPlayerView.enterViewFinderLittleStarMode(pitch, roll)
    }

    override fun leaveViewFinderLittleStarMode() {
        mPlayerView.leaveViewFinderLittleStarMode()
    }

    override fun setViewFinderEnable(enable: Boolean) {

    }

    override fun leaveViewFinder() {
        mPlayerView.leaveViewFinder()
    }

    /**
     * Hides the other controls, turns off looping, saves the screen ratio and forces 1:1. It then
     * replaces the camera transform using trackConstraint's defaults, or keeps it unchanged when
     * trackConstraint is null.
     */
    override fun startSmartTrack(screenPoint: FloatArray) {
        mResumePlayIv.visibility = View.GONE
        mFreeCaptureCancelAndConfirmContainer.visibility = View.GONE
        mFreeCaptureMenu.visibility = View.GONE
        mSmartTrackView.visibility = View.VISIBLE

        mPlayerView.setLooping(false)
        mPrevScreenRatio = mPlayerView.screenRatio
        mPlayerView.screenRatio = intArrayOf(1, 1)

        mPlayerView.getCameraTransform()?.let {
            val transform = if (trackConstraint != null) {
                Transform().apply {
                    this.pitch = it.pitch
                    this.yaw = it.yaw
                    this.fov = trackConstraint!!.defaultFov
                    this.distance = trackConstraint!!.defaultDistance
                }
            } else it
            mPlayerView.setCameraTransform(transform)
        }

        // Normalizes by graph size, so (540, 960) on a 1080x1920 graph becomes (0.5, 0.5).
        val graphSize = mPlayerView.getGraphSize()
        // screen point normalized to the graph size
        val formatScreenPos = floatArrayOf(
            screenPoint[0] / graphSize.first.toFloat(),
            screenPoint[1] / graphSize.second.toFloat()
        )
        // Tracking starts 50 ms later through the smart track view's queue, after the ratio and
        // camera changes above were issued. The four model entries come from ModelLoader in order.
        mSmartTrackView.postDelayed({
            val smartTrackModel = ModelLoader.getSmartTrackModel()
            mPlayerView.startSmartTrack(
                null,
                formatScreenPos,
                smartTrackModel[0],
                smartTrackModel[1],
                smartTrackModel[2],
                smartTrackModel[3],
                0.3f,
                false,
                "",
                0,
                0.28f
            )
        }, 50)

        // The progress bar and add-pivot stay disabled until stopSmartTrack.
        mProgressBar.setAddPivotPointVisible(false)
        mProgressBar.setEnabled(false)
        mIsSmartTracking = true
    }

    private fun dealFreeCaptureLookHere() {

    }

    /**
     * Restores the controls and the saved ratio right away. Hiding the track view and re-enabling
     * the progress bar are posted to the main executor, and add-pivot returns only when no pivot
     * record is open.
     */
    override fun stopSmartTrack() {
        mResumePlayIv.visibility = View.VISIBLE
        mFreeCaptureCancelAndConfirmContainer.visibility = View.VISIBLE
        mPlayerView.stopSmartTrack()
        if (mPrevScreenRatio != null) {
            mPlayerView.screenRatio = mPrevScreenRatio
        }
        mIsSmartTracking = false
        ThreadManager.getMainExecutor().execute {
            mSmartTrackView.visibility = View.GONE
            if (mCurrentPivotRecord == null) {
                mProgressBar.setAddPivotPointVisible(true)
            }
            mProgressBar.setEnabled(true)
        }
    }


    /**
     * Hides the playback controls and the menu, and shows the controller bar with its
     * cancel/confirm bar. It disables the progress bar, hides add-pivot and sets both view finder
     * flags.
     */
    private fun dealEnterViewFiner() {
        mIsViewFinding = true
        mResumePlayIv.visibility = View.GONE
        mFreeCaptureCancelAndConfirmContainer.visibility = View.GONE
        mFreeCaptureMenu.visibility = View.GONE
        mViewFinerView.visibility = View.VISIBLE
        mViewFinderCancelAndConfirmContainer.visibility = View.VISIBLE
        mPresenter.enterViewFinder()
        mProgressBar.setEnabled(false)
        // Gesture zoom stays on while the view finder is open, since zooming sets its framing;
        // both exits keep it on, as in playback.
        mPlayerView.setGestureZoomEnabled(true)

        mIsViewFindering = true
        mProgressBar.setAddPivotPointVisible(false)
        mProgressBar.updateCoverView()
    }

    /**
     * Leaves view finder discarding changes and redraws the cover view. Both exits show add-pivot
     * without checking the conditions hideRollEdit uses.
     */
    private fun dealExitViewFinderNoSave() {
        mIsViewFinding = false
        mResumePlayIv.visibility = View.VISIBLE
        mFreeCaptureCancelAndConfirmContainer.visibility = View.VISIBLE
        mFreeCaptureMenu.visibility = View.GONE
        mViewFinerView.visibility = View.GONE
        mViewFinderCancelAndConfirmContainer.visibility = View.GONE
        mPresenter.leaveViewFinder(false)
        mProgressBar.setEnabled(true)
        mPlayerView.setGestureZoomEnabled(true)
        mProgressBar.updateCoverView()

        mIsViewFindering = false
        mProgressBar.setAddPivotPointVisible(true)
    }

    /**
     * Leaves view finder keeping changes; unlike the discarding exit, it does not redraw the cover
     * view.
     */
    private fun dealExitViewFinderSave() {
        mIsViewFinding = false
        mResumePlayIv.visibility = View.VISIBLE
        mFreeCaptureCancelAndConfirmContainer.visibility = View.VISIBLE
        mFreeCaptureMenu.visibility = View.GONE
        mViewFinerView.visibility = View.GONE
        mViewFinderCancelAndConfirmContainer.visibility = View.GONE
        mPresenter.leaveViewFinder(true)
        mProgressBar.setEnabled(true)
        mPlayerView.setGestureZoomEnabled(true)

        mIsViewFindering = false
        mProgressBar.setAddPivotPointVisible(true)
    }

    override fun resume() {
        mPlayerView.resume()
    }
}
