/*
 * Shows one still image from a camera work in an ImagePlayerView, with overlay controls that
 * ImageUIStateSwitcher moves between normal, immersive and filter states. initView inflates the
 * layout and adds the player, and onViewCreated then builds the switcher from those views. onBind
 * attaches the filter panel and an ImagePlayerObserver to the work. play registers this view as a
 * config observer, loads the player once and wires the ratio and constraint pickers to edits on
 * the work; stop undoes the registration and frees the player. Sharing stops playback and sets a
 * flag so that onActivityResume starts it again.
 */
package com.melsatra.insta360.editor.single.player.goPlayer.adapter

import android.content.Context
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import com.melsatra.insta360.editor.Editor
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.abseditor.BatchSaveItem
import com.melsatra.insta360.editor.abseditor.EditableWork
import com.melsatra.insta360.editor.abseditor.Ratio
import com.melsatra.insta360.editor.single.player.base.ADJUST_CONSTRAINT
import com.melsatra.insta360.editor.single.player.base.BaseWorkListActivity
import com.melsatra.insta360.editor.single.player.base.DELETE
import com.melsatra.insta360.editor.single.player.base.DOWNLOAD
import com.melsatra.insta360.editor.single.player.base.FILTER
import com.melsatra.insta360.editor.single.player.base.VIEW_MODE
import com.melsatra.insta360.editor.single.player.base.viewPageListView.BaseItemView
import com.melsatra.insta360.editor.single.player.base.viewPageListView.BaseListAdapter
import com.melsatra.insta360.editor.single.player.goPlayer.widget.ImageUIStateSwitcher
import com.melsatra.insta360.editor.single.player.newPlayer.RecordUtils
import com.melsatra.insta360.editor.single.player.observers.ImagePlayerObserver
import com.melsatra.insta360.editor.single.player.setting.SettingItem
import com.melsatra.insta360.editor.single.player.setting.SwitchItem
import com.melsatra.insta360.editor.single.player.widget.bindConstraintData
import com.melsatra.insta360.editor.single.player.widget.bindRatioData
import com.melsatra.insta360.editor.single.player.widget.bindStarIcon
import com.melsatra.insta360.editor.single.utils.EditorParamUtils
import com.melsatra.insta360.editor.widget.FakeDragView
import com.melsatra.insta360.editor.widget.FilterBeautyView
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.model.viewconstraint.Constraint
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity
import com.melsatra.insta360.frameworks.ui.player.image.IImageParams
import com.melsatra.insta360.frameworks.ui.player.image.ImagePlayerView
import com.melsatra.insta360.frameworks.ui.player.image.SimplePlayImageParams
import com.melsatra.insta360.frameworks.ui.player.listener.IBasePlayerViewListener
import com.melsatra.insta360.frameworks.ui.player.listener.IGestureListener
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast
import com.melsatra.insta360.frameworks.ui.widget.SelectableWidget

open class GoPhotoEditorView (
           context: Context, isLocal: Boolean,
           isRecycle: Boolean,
           orientation: BaseItemView.ORIENTATION
) : GoBaseEditorView(context, isLocal, isRecycle, orientation), EditableWork.IConfigObserver {

    /**
     * Looked up once on first access and then cached, so it must not be read before initView has
     * inflated the layout that contains it.
     */
    override val fakeDragView: FakeDragView by lazy { findViewById<FakeDragView>(R.id.go_player_fake_drag_view) }

    /**
     * Created in initView; every method that touches it, including stop and onBind, throws if it
     * runs before initView.
     */
    private lateinit var imagePlayerView: ImagePlayerView
    /**
     * Set only by onShareClicked and cleared by onActivityResume, so returning to the activity
     * restarts playback once per share and not on every resume.
     */
    private var manualJumpOut = false

    private val beautyView: FilterBeautyView by lazy { findViewById<FilterBeautyView>(R.id.go_photo_filter_beauty) }

    /**
     * Assigned in onViewCreated; toggleState, play, stop, onBind, the filter button and back
     * handling all need it to exist first.
     */
    lateinit var stateSwitcher: ImageUIStateSwitcher


    override fun initView() {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        LayoutInflater.from(context).inflate(R.layout.go_photo_player_view, this, true)

        imagePlayerView = ImagePlayerView(context)
        // The view's context must be a FrameworksActivity, otherwise this cast throws.
        imagePlayerView.setLifecycle((imagePlayerView.context as FrameworksActivity).lifecycle)
        imagePlayerView.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        imagePlayerView.setBasePlayerViewListener(object : IBasePlayerViewListener {
            override fun onLoadingStatusChanged() {
                // The tip applies only to interval-shooting works, and only once loading has
                // finished; the toast itself is posted to the UI thread.
                if (editableWork.isIntervalShooting && !imagePlayerView.isLoading) {
                    (imagePlayerView.context as? FrameworksActivity)?.runOnUiThread {
                        // Checked inside the posted runnable, so only the page on screen at that
                        // moment shows the tip.
                        if (isCurrent) {
                            singleHelper.toast(R.string.player_interval_shooting_tip, InstaToast.Type.Info)
                        }
                    }
                }
            }

            override fun onFail(errorCode: Int, domain: String?, desc: String?) {
            }
        })
        imagePlayerView.setGestureListener(object : IGestureListener {

            // A tap on the image toggles between normal and immersive controls.
            override fun onTap(e: MotionEvent?): Boolean {
                toggleState()
                return true
            }

        })

        val playerContainer = findViewById<ViewGroup>(R.id.go_player_container)
        playerContainer.addView(imagePlayerView)
    }

    /**
     * Flips only between NORMAL and IMMSERSE; any other state, such as FILTER, is left as it is,
     * so a tap while the filter panel is open does nothing.
     */
    fun toggleState() {
        if (stateSwitcher.currentState == ImageUIStateSwitcher.State.NORMAL) {
            stateSwitcher.switchToState(ImageUIStateSwitcher.State.IMMSERSE)
        } else if (stateSwitcher.currentState == ImageUIStateSwitcher.State.IMMSERSE) {
            stateSwitcher.switchToState(ImageUIStateSwitcher.State.NORMAL)
        }
    }

    override fun configVerticalDragView() {
        super.configVerticalDragView()
        // In vertical layouts the drag view lies over the player, so its single tap must toggle
        // the state too; the other callbacks return false and do not claim the event.
        fakeDragView.setOnGestureChangeListener(object : GestureDetector.OnGestureListener {
            override fun onDown(e: MotionEvent?): Boolean = false

            override fun onShowPress(e: MotionEvent?) {
            }

            override fun onSingleTapUp(e: MotionEvent?): Boolean {
                toggleState()
                return true
            }

            override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean = false

            override fun onLongPress(e: MotionEvent) {
            }

            override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean = false
        })
    }

    override fun onViewCreated() {
        super.onViewCreated()
        // Only vertical layouts give the switcher a drag view; in any other orientation it
        // receives null.
        val fakeDragViewOrNull = if (orientation == ORIENTATION.VERTICAL) fakeDragView else null
        // Needs imagePlayerView from initView and beautyView from the inflated layout, so initView
        // must run before this.
        stateSwitcher = ImageUIStateSwitcher(
                fakeDragViewOrNull, imagePlayerView,
                operationLayout, beautyView,
                findViewById(R.id.top_normal_view),
                findViewById(R.id.mask_view))
    }

    /**
     * For FILTER it returns a fresh button that opens the filter state, and as a side effect it
     * sets up beautyView on every call; every other button type comes from the superclass.
     */
    override fun getConfigView(btnType: Int): View? {
        if (btnType == FILTER) {
            return ImageView(context).apply {
                visibility = View.VISIBLE
                setImageResource(R.drawable.ic_go_player_filter)
                setOnClickListener {
                    stateSwitcher.switchToState(ImageUIStateSwitcher.State.FILTER)
                }
                // Edits are saved at once, and the panel's back button returns the controls to
                // NORMAL.
                beautyView.setSaveImmediate(true)
                beautyView.setShowBackBtn(true)
                beautyView.filterBeautyListener = object : FilterBeautyView.IFilterBeautySelectListener {

                    override fun onBackClicked(isSelectStrength: Boolean) {
                        super.onBackClicked(isSelectStrength)
                        stateSwitcher.switchToState(ImageUIStateSwitcher.State.NORMAL)
                    }

                }
            }
        }
        return super.getConfigView(btnType)
    }

    override fun destroyPlayerResources(destroyParams: Boolean) {
        imagePlayerView.destroyResources(destroyParams)
    }

    /**
     * The observer registration here is paired with the one removed in stop. The player is loaded
     * only while it has no image params, so a repeated play on a loaded player does not rebuild
     * them.
     */
    override fun play() {
        super.play()
        editableWork.registerDataChangeListener(this)

        if (imagePlayerView.imageParams == null) {
            imagePlayerView.setParams(createImageParams(editableWork), SimplePlayImageParams().also {
                // The player receives these params with gestureEnabled turned off.
                it.gestureEnabled = false
            })
            imagePlayerView.play()
        }

        // VIEW_MODE is hidden for recycle items. Otherwise it is shown when there is no aspect
        // widget or when bindRatioData returns true.
        if (!isCurrentRecycle) {
            if (aspectWidget == null || aspectWidget!!.bindRatioData(editableWork)) {
                operationLayout.setItemVisible(VIEW_MODE, true)
            } else {
                operationLayout.setItemVisible(VIEW_MODE, false)
            }
        } else {
            operationLayout.setItemVisible(VIEW_MODE, false)
        }

        bindConstraintView()

        // Selections are written straight to the work's editor; each item's bundle must be a
        // Constraint here, or a Ratio below, or the cast throws.
        constraintWidget?.setOnSelectChangedListener(object : SelectableWidget.IOnSelectChangedListener {
            override fun onSelect(item: SelectableWidget.Item) {
                editableWork.edit().setConstraint(item.bundle as Constraint)
            }
        })
        aspectWidget?.setOnSelectChangedListener(object : SelectableWidget.IOnSelectChangedListener {
            override fun onSelect(item: SelectableWidget.Item) {
                editableWork.edit().setRatio(item.bundle as Ratio)
            }
        })

        addFavBtn?.let { bindStarIcon(it, editableWork) }
        // Every play leaves the controls hidden in immersive mode.
        stateSwitcher.switchToState(ImageUIStateSwitcher.State.IMMSERSE)
    }

    override fun onSupportConstraintListChange() {
        bindConstraintView()
    }

    /**
     * bindRes is null when there is no constraint widget, and that still shows ADJUST_CONSTRAINT;
     * only an explicit false from bindConstraintData hides it.
     */
    private fun bindConstraintView() {
        val bindRes = constraintWidget?.let {
            it.bindConstraintData(editableWork)
        }
        if (bindRes != false) {
            operationLayout.setItemVisible(ADJUST_CONSTRAINT, true)
        } else {
            operationLayout.setItemVisible(ADJUST_CONSTRAINT, false)
        }
    }

    override fun onDataChange(item: BatchSaveItem) {
    }

    /**
     * Only forwards to the superclass; nothing here reacts to a ratio change.
     */
    override fun onRatioChange(ratio: Ratio) {
        super.onRatioChange(ratio)
    }

    override fun onConstraintChange(constraint: Constraint?) {
    }

    override fun onStabTypeChange(type: Int) {
        super.onStabTypeChange(type)
    }

    /**
     * Unregisters the observer added in play, frees the player's resources with destroyParams
     * true, and resets the controls to immersive.
     */
    override fun stop() {
        super.stop()
        editableWork.unRegisterDataChangeListener(this)
        imagePlayerView.destroyResources(true)
        stateSwitcher.switchToState(ImageUIStateSwitcher.State.IMMSERSE)
    }

    /**
     * There are three cases. A local recycle item uses recycleConfig. Any other local item gets
     * VIEW_MODE, FILTER and ADJUST_CONSTRAINT with both flags true. A non-local item gets
     * VIEW_MODE, ADJUST_CONSTRAINT, DELETE and DOWNLOAD with both flags false.
     */
    override val config: Config get() {
        return if (isCurrentLocal) {
            if (isCurrentRecycle) {
                recycleConfig
            } else {
                Config(arrayListOf(
                        VIEW_MODE,
                        FILTER,
                        ADJUST_CONSTRAINT),
                        true, true)
            }
        } else {
            Config(arrayListOf(
                    VIEW_MODE,
                    ADJUST_CONSTRAINT,
                    DELETE,
                    DOWNLOAD),
                    false, false)
        }
    }

    /**
     * After the superclass bind, the beauty view's filter model and a new ImagePlayerObserver are
     * attached to editableWork and the player, and the controls return to immersive.
     */
    override fun onBind(work: IWork) {
        super.onBind(work)
        beautyView.bindFilterModel(editableWork)
        ImagePlayerObserver().bindWork(editableWork, imagePlayerView)
        stateSwitcher.switchToState(ImageUIStateSwitcher.State.IMMSERSE)
    }

    /**
     * For local works the saved record is resumed on top of the unedited save data; for other
     * works only the unedited data is used. The work's ratio is applied when it is non-null, its
     * constraint is always applied, and the resulting filter and strength are logged.
     */
    private fun createImageParams(work: EditableWork): IImageParams {
        val newParams = if (isCurrentLocal) {
            EditorParamUtils.buildImageParams(work, RecordUtils.resumeRecord(work as IWork, EditorParamUtils.createPlayerSaveDataWithoutAnyEdit(work)))
        } else {
            EditorParamUtils.buildImageParams(work, EditorParamUtils.createPlayerSaveDataWithoutAnyEdit(work))
        }
            work.ratio?.let {
                newParams.setScreenRatio(it.toArray())
            }
            newParams.setConstraint(work.constraint)
            sLogger.fi("[createImageParams] filter=${newParams.styleFilter}, strength=${newParams.styleFilterIntensity}")
        return newParams
    }

    /**
     * The params are read before stop, because stop destroys the player's resources. The flag
     * makes onActivityResume call play again when the user comes back.
     */
    override fun onShareClicked() {
        manualJumpOut = true
        val recordParams = imagePlayerView.imageParams
        stop()
        Editor.getInstance().dependency.shareSingle(context as? FrameworksActivity, recordParams, null, null)
    }

    override fun onBatchSave(item: BatchSaveItem) {
    }

    override fun onCancelClicked() {
    }

    override fun onConfirmClicked() {
    }

    override fun onActivityStop() {
    }

    /**
     * Restarts playback only after a share left the activity; other resumes change nothing.
     */
    override fun onActivityResume() {
        if (manualJumpOut) {
            manualJumpOut = false
            play()
        }
    }

    /**
     * The superclass handles the event first. For back press the order is: dismiss the settings
     * popup if it is showing; otherwise return to NORMAL from any other state; otherwise run the
     * event's callback. Back press is always reported as consumed, and any other event is passed
     * on.
     */
    override fun onGlobalUIEvent(event: BaseListAdapter.UiEvent): Boolean {
        return super.onGlobalUIEvent(event) || when(event.event) {
            BaseWorkListActivity.UI_BACK_PRESS -> {
                if (playerSettingPopupWindow?.isShowing == true) {
                    dismissPlayerSettingPopupWindow()
                } else if (!stateSwitcher.isInNormalState()) {
                    stateSwitcher.switchToState(ImageUIStateSwitcher.State.NORMAL)
                } else {
                    event.r?.invoke()
                }
                true
            }
            else -> {
                false
            }
        }
    }

    /**
     * The horizontal correction switch starts from isAntiShakeEnabled and writes stab type 2 when
     * on and -1 when off. The favourite item and del follow it in the list.
     */
    override fun configSettings(): List<SettingItem> {
        return listOf(
                SwitchItem(
                        1,
                        R.drawable.ic_horizontal_correction,
                        FrameworksStringUtils.getInstance().getString(R.string.horizontal_correction),
                        null,
                        { isSwitchOn ->
                            if (isSwitchOn) {
                                editableWork.edit().setStabType(2)
                            } else {
                                editableWork.edit().setStabType(-1)
                            }
                        },
                        editableWork.isAntiShakeEnabled),
                getAddFavItem(),
                del)
    }

}
