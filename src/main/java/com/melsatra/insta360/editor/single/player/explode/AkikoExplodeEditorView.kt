/*
 * Hosts one editor page that switches between two player states: a normal player and a segmented
 * explode player. Both are created lazily and added to the same container in the inflated layout.
 * At most one of them is the active playerState, and setPlayState hides every other state and
 * shows the chosen one. Most lifecycle, click, setting and orientation callbacks go to the active
 * state and do nothing when there is none. play picks the state from the work's AI module, stop
 * clears it and batch-saves the edit, and a result for the explode request code switches between
 * the two states.
 */
package com.melsatra.insta360.editor.single.player.explode

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.melsatra.insta360.editor.IEditorApi
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.abseditor.BatchSaveItem
import com.melsatra.insta360.editor.abseditor.Ratio
import com.melsatra.insta360.editor.abseditor.TrimSaveItem
import com.melsatra.insta360.editor.single.player.base.ADJUST_CONSTRAINT
import com.melsatra.insta360.editor.single.player.base.VIEW_MODE
import com.melsatra.insta360.editor.single.player.base.viewPageListView.BaseItemView
import com.melsatra.insta360.editor.single.player.base.viewPageListView.BaseListAdapter
import com.melsatra.insta360.editor.single.player.explode.playstate.BasePlayerState
import com.melsatra.insta360.editor.single.player.explode.playstate.NormalStatePlayer
import com.melsatra.insta360.editor.single.player.explode.playstate.SegmentPlayerView
import com.melsatra.insta360.editor.single.player.setting.DefaultSwitchItemBuilder
import com.melsatra.insta360.editor.single.player.setting.SettingItem
import com.melsatra.insta360.editor.single.player.setting.SwitchItem
import com.melsatra.insta360.editor.single.player.widget.DynamicIconBtnListLayout
import com.melsatra.insta360.editor.single.player.widget.OperationListLayout
import com.melsatra.insta360.editor.single.player.widget.bindConstraintData
import com.melsatra.insta360.editor.single.player.widget.bindDownloadIcon
import com.melsatra.insta360.editor.single.player.widget.bindRatioData
import com.melsatra.insta360.editor.single.player.widget.bindStarIcon
import com.melsatra.insta360.editor.utils.GoPlayerHelper
import com.melsatra.insta360.editor.widget.FilterBeautyView
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
import com.melsatra.insta360.frameworks.log.Logger
import com.melsatra.insta360.frameworks.model.FileType
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.model.viewconstraint.Constraint
import com.melsatra.insta360.frameworks.repository.IWorkRepository
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog
import com.melsatra.insta360.frameworks.ui.view.dialog.IConfirmDialog
import com.melsatra.insta360.frameworks.ui.widget.SelectableWidget

open class AkikoExplodeEditorView(context: Context, orientation: BaseItemView.ORIENTATION, loc: IEditorApi.WorkLocation) : BaseAkikoEditorView(context, orientation, loc) {

    /**
     * The active state, initially null. While it is null, forwarded callbacks do nothing,
     * configSettings returns an empty list and prepareChangeOrientation returns false.
     */
    var playerState: BasePlayerState? = null
    open val titleTv: TextView by lazy { findViewById<TextView>(R.id.editing_title) }
    open val editBtn: View by lazy { findViewById<View>(R.id.edit_btn) }
    open val topNormalView: View by lazy { findViewById<View>(R.id.top_normal_view) }
    open val topEditView: View by lazy { findViewById<View>(R.id.edit_top_view) }
    val filterView: FilterBeautyView by lazy { findViewById<FilterBeautyView>(R.id.filter_beauty_view) }
    val functionLayout: DynamicIconBtnListLayout by lazy { findViewById<DynamicIconBtnListLayout>(R.id.operation_layout) }
    val editIconLayout: OperationListLayout by lazy { findViewById<OperationListLayout>(R.id.bottom_edit_view) }
    val progressContainer: FrameLayout by lazy { findViewById<FrameLayout>(R.id.progress_bar_container) }
    val progressBarLayout: View by lazy { findViewById<View>(R.id.progress_layout) }
    val explodeBtn: ImageView by lazy { findViewById<ImageView>(R.id.icon_explode) }
    /**
     * Created on first access, and added to state_view_container at that moment. The first access
     * must therefore come after initView has inflated the layout; in initView it is both() that
     * triggers it.
     */
    val normalStatePlayer: NormalStatePlayer by lazy {
        NormalStatePlayer(context, this).also {
            findViewById<ViewGroup>(R.id.state_view_container).addView(it)
        }
    }
    /**
     * Created lazily in the same way as normalStatePlayer. The two states share one container and
     * are shown or hidden rather than added and removed.
     */
    val explodeStatePlayer: SegmentPlayerView by lazy {
        SegmentPlayerView(context, this).also {
            findViewById<ViewGroup>(R.id.state_view_container).addView(it)
        }
    }
    /**
     * The tag includes this instance's hash code, so log lines from several editor views can be
     * told apart.
     */
    val sLogger: Logger = Logger.getLogger("AkikoExplodeEditorView_${hashCode()}")

    override fun onConstraintChange(constraint: Constraint?) {
    }

    override fun onDataChange(item: BatchSaveItem) {
    }

    /**
     * Registers four callbacks with singleHelper. They stop playback, call removeListener, show
     * the loading indicator while releasing the active state's resources, and, through post, hide
     * the loading indicator and call removeListener.
     */
    init {
        singleHelper.setListener(
            { stop() },
            { removeListener?.invoke() },
            {
                (context as? FrameworksActivity)?.showLoading(true, null)
                // Only the active state is released here; a hidden state is left untouched.
                playerState?.destroyResource()
            },
            {
                // post queues the hide and the listener removal on the view's UI thread instead of
                // running them inline.
                post {
                    (context as? FrameworksActivity)?.hideLoading()
                    removeListener?.invoke()
                }
            }
        )
    }

    override fun onActivityStop() {
        // Lets the screen turn off once the activity stops, before the active state handles the
        // stop.
        keepScreenOn = false
        playerState?.onActivityStop()
    }

    /**
     * Always returns the same two states with normal first. Calling it forces both lazy states
     * into existence.
     */
    fun both(): List<BasePlayerState> {
        return arrayListOf(normalStatePlayer as BasePlayerState, explodeStatePlayer as BasePlayerState)
    }


    /**
     * Returns every state except the given one, compared by equality. With null, neither state
     * matches, so both are returned.
     */
    fun mutate(state: BasePlayerState?): List<BasePlayerState> {
        return both()
                .filter { it != state }
    }

    override fun initView() {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Inflating with attachToRoot true places the layout inside this view. This must come
        // before both(), whose lazy states look up state_view_container in the layout.
        LayoutInflater.from(context).inflate(R.layout.explode_edit_video_player_view, this, true)
        both().forEach {
            it.initView()
        }
    }

    /**
     * Switching to the current state does nothing. Otherwise every other state is hidden before
     * the new one becomes active and is shown, so going from normal to explode hides normal and
     * then shows explode. Passing null hides both and leaves no active state.
     */
    fun setPlayState(playState: BasePlayerState?) {
        if (playState != playerState) {
            mutate(playState).forEach {
                it.hide()
            }
            playerState = playState
            playerState?.show()
        }
    }

    override fun onConfirmClicked() {
        playerState?.onConfirmClicked()
    }

    override fun onCancelClicked() {
        playerState?.onCancelClicked()
    }


    override fun onViewCreated() {
        super.onViewCreated()
        // Both states get this call, whether or not they are active.
        both().forEach {
            it.onViewCreated()
        }
    }

    override fun onSettingClicked() {
        showSetting()
    }

    override fun onSupportConstraintListChange() {
        bindConstraintView()
    }

    override fun onBind(work: IWork) {
        super.onBind(work)
        // The states are bound with editableWork, not with the raw work argument, after the base
        // class has handled the work.
        both().forEach {
            it.onBind(editableWork)
        }
        val name = GoPlayerHelper.getPlayerTitle(context, editableWork)
        titleTv.text = name
        // The star icon comes from the repository's star flag for the passed work.
        val isStar = IWorkRepository.isWorkStar(work)
        addFavBtn?.setImageResource(if (isStar) R.drawable.ic_star else R.drawable.ic_star_white)
    }

    override fun onBatchSave(item: BatchSaveItem) {
        val arr = item.arr
        // Rebinds the download icon once for each TrimSaveItem in the batch and ignores other item
        // types. A batch with several trim items rebinds several times.
        for (arg in arr) {
            if (arg is TrimSaveItem) {
                bindDownloadStateView()
            }
        }
    }

    private fun bindConstraintView() {
        // A missing constraintWidget counts as visible because null != false holds. Only a bind
        // that returns false hides the ADJUST_CONSTRAINT item.
        val vis = if (constraintWidget?.let { it.bindConstraintData(editableWork) } != false) View.VISIBLE else View.GONE
        functionLayout.setItemVisible(ADJUST_CONSTRAINT, vis == View.VISIBLE)
    }

    override fun play() {
        super.play()
        // Uses the explode state when the AI module reports that explode should show, and the
        // normal state otherwise.
        setPlayState(if (editableWork.aiModule.showExplode()) explodeStatePlayer else normalStatePlayer)
    }

    fun bindUI() {
        // The VIEW_MODE item needs ratio support for this work and either no aspectWidget or a
        // ratio bind that returns true.
        val rvisi = if (featureConfig.supportRatio(editableWork) && aspectWidget?.let { it.bindRatioData(editableWork) } != false) View.VISIBLE else View.GONE
        functionLayout.setItemVisible(VIEW_MODE, rvisi == View.VISIBLE)
        bindConstraintView()

        aspectWidget?.setOnSelectChangedListener(object : SelectableWidget.IOnSelectChangedListener {
            override fun onSelect(item: SelectableWidget.Item) {
                // The selected item's bundle is cast to Ratio and written straight into the work's
                // edit. The constraint listener below does the same with Constraint.
                val ratio = item.bundle as Ratio
                editableWork.edit().setRatio(ratio)
            }
        })

        constraintWidget?.setOnSelectChangedListener(object : SelectableWidget.IOnSelectChangedListener {
            override fun onSelect(item: SelectableWidget.Item) {
                val constraint = item.bundle as Constraint
                editableWork.edit().setConstraint(constraint)
            }
        })

        addFavBtn?.let { bindStarIcon(it, editableWork) }
        bindDownloadStateView()
    }

    private fun bindDownloadStateView() {
        downloadBtn?.let { bindDownloadIcon(it, editableWork) }
    }

    override fun stop() {
        super.stop()
        // Both states are hidden before the listener-leak check and the batch save of the edit.
        setPlayState(null)
        editableWork.checkListenerLeak()
        editableWork.edit().batchSave(false, true)
    }

    // Always lays out from the left edge, ignoring the given left offset
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, 0, top, right, bottom)
    }

    override fun requestLayout() {
        super.requestLayout()
    }

    override fun onShareClicked() {
        playerState?.onShareClicked()
    }

    override fun onActivityResume() {
        playerState?.onActivityResume()
    }

    override fun onGlobalUIEvent(event: BaseListAdapter.UiEvent): Boolean {
        sLogger.fi("[onGlobalUIEvent] eventId=$event")
        // Short-circuits: when the base class handles the event, the active state never sees it. A
        // missing state counts as not handled.
        return super.onGlobalUIEvent(event) || (playerState?.onGlobalUIEvent(event) == true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Explode results are handled here and not forwarded. OK reloads the AI module, sets the
        // in-explode flag and shows the explode state. Any other result clears the flag and falls
        // back to the normal state.
        if (BasePlayerState.EXPLODE_REQUEST_CODE == requestCode) {
            sLogger.fi("[onActivityResult] resultCode=$resultCode")
            if (Activity.RESULT_OK == resultCode) {
                editableWork.aiModule.reload()
                editableWork.aiModule.setInExplodeFlag(true)
                setPlayState(explodeStatePlayer)
            } else {
                editableWork.aiModule.setInExplodeFlag(false)
                setPlayState(normalStatePlayer)
            }
        } else {
            // Every other request code goes to the active state, if there is one.
            playerState?.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * The settings popup is anchored to this whole view.
     */
    override val settingAnchor: View
        get() = this

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        sLogger.fi("[onDetachedFromWindow]")
        // Detaching also stops playback, which hides both states and batch-saves the edit.
        stop()
    }

    override fun configSettings(): List<SettingItem> {
        return playerState?.getSettingItems() ?: arrayListOf()
    }

    /**
     * Returns a switch only when the feature config shows the direction-lock item for this work
     * and anti-shake is enabled; otherwise returns null.
     */
    fun getDirectionLock(): SwitchItem? {
        if (featureConfig.showDirectionLockItem(editableWork) && editableWork.isAntiShakeEnabled) {
            // True only for VR360 files whose stabType equals 2. The value is passed as the
            // switch's last constructor argument.
            val is360Vr = editableWork.fileType == FileType.VR360 && editableWork.stabType == 2
            val directionLock = SwitchItem(
                    2,
                    R.drawable.ic_player_setting_dir_lock,
                    FrameworksStringUtils.getInstance().getString(R.string.lock_direction),
                    { _: Boolean, accept: () -> Unit, cancel: () -> Unit ->
                        dismissPlayerSettingPopupWindow()
                        // When free-capture records exist, a dialog asks first: the primary button
                        // accepts the change and the secondary cancels it. With no records the
                        // change is accepted at once.
                        if (editableWork.curFreeCaptureRecords.isNotEmpty()) {
                            ConfirmDialog()
                                    .setTitle(FrameworksStringUtils.getInstance().getString(R.string.editor_clear_all_records_confirm))
                                    .setBtnPrimaryText(FrameworksStringUtils.getInstance().getString(R.string.sure))
                                    .setButtonSecondary(FrameworksStringUtils.getInstance().getString(R.string.cancel))
                                    .setConfirmDialogButtonClickListener(object : IConfirmDialog.ConfirmDialogButtonClickListener {
                                        override fun onBtnPrimaryClicked() {
                                            accept.invoke()
                                        }

                                        override fun onBtnSecondaryClicked() {
                                            cancel.invoke()
                                        }
                                    })
                                    .show((context as FragmentActivity).supportFragmentManager, "DIALOG_ANTI_SHAKE_CANCEL")
                        } else {
                            accept.invoke()
                        }
                    },
                    { isChecked: Boolean ->
                        directionLockOn = isChecked
                        // Changing the lock in either direction deletes all free captures.
                        editableWork.freeCaptureDataHelper.deleteAllFreeCaptures(false)
                        // Reads item 1's switch through its DefaultSwitchItemBuilder, or uses
                        // false if the item is absent or built another way. That value goes to
                        // updateShakeMode along with the new lock state.
                        updateShakeMode(findItem(1)?.itemBuilder?.let { (it as? DefaultSwitchItemBuilder)?.switchWidget?.isChecked } ?: false, isChecked)
                    },
                    is360Vr
            )
            return directionLock
        }
        return null
    }

    override fun prepareChangeOrientation(to: Int): Boolean {
        return playerState?.prepareChangeOrientation(to)
                ?: false
    }

    fun isLandScape(): Boolean {
        // Reads the orientation from the activity's resources, so the context must be a
        // FrameworksActivity.
        return (context as FrameworksActivity).resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        try {
            // In landscape, the active state enters full screen with the work's default landscape
            // view mode, turning its first value into a Ratio. With no default it uses 16:9 and
            // null. In portrait it leaves full screen. With no active state every branch does
            // nothing, and any exception is caught and printed.
            if (isLandScape()) {
                getViewModeDefaultForLandScape(editableWork)
                        ?.let { playerState?.onEnterFullScreen(Ratio.from(it.first), it.second) }
                        ?: playerState?.onEnterFullScreen(Ratio(16, 9), null)
            } else {
                playerState?.onExitFullScreen()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onScreenShootClick() {
        super.onScreenShootClick()
        // The base class handles the click first, then the active state.
        playerState?.onScreenShootClick()
    }
}
