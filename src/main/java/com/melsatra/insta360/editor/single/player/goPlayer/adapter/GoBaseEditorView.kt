/*
 * Base view for one work in a swipeable player list; it keeps local and camera works, and recycle
 * and normal modes, apart. onViewCreated wires the header and edit buttons once. Each onBind
 * rebuilds the operation bar, the titles and the drag icons from the subclass's config. The drag
 * view deletes on a left swipe and stars or downloads on a right swipe, with one vibration pulse
 * per completed swipe. Work-valid events close the page when a camera work stops being reachable.
 */
package com.melsatra.insta360.editor.single.player.goPlayer.adapter

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.abseditor.EditableWork
import com.melsatra.insta360.editor.abseditor.data.BaseResourceEditor
import com.melsatra.insta360.editor.abseditor.data.CameraResourceEditor
import com.melsatra.insta360.editor.abseditor.data.DefaultResourceEditor
import com.melsatra.insta360.editor.single.player.base.BaseEditorView
import com.melsatra.insta360.editor.single.player.base.BaseWorkListActivity
import com.melsatra.insta360.editor.single.player.base.DELETE
import com.melsatra.insta360.editor.single.player.base.RECOVER
import com.melsatra.insta360.editor.single.player.base.viewPageListView.BaseItemView
import com.melsatra.insta360.editor.single.player.base.viewPageListView.BaseListAdapter
import com.melsatra.insta360.editor.single.player.widget.DynamicIconBtnListLayout
import com.melsatra.insta360.editor.single.player.widget.OperationListLayout
import com.melsatra.insta360.editor.utils.GoPlayerHelper
import com.melsatra.insta360.editor.widget.FakeDragView
import com.melsatra.insta360.frameworks.event.WorkValidChangeEvent
import com.melsatra.insta360.frameworks.log.Logger
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.repository.IWorkRepository
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils

/**
 * isLocal and isRecycle are fixed for the view's lifetime and are exposed unchanged through
 * isCurrentLocal and isCurrentRecycle.
 */
abstract class GoBaseEditorView(
    context: Context,
    private val isLocal: Boolean,
    private val isRecycle: Boolean,
    orientation: BaseItemView.ORIENTATION
) : BaseEditorView(context, orientation) {

    companion object {
        val sLogger: Logger = Logger.getLogger("GoBaseEditorView")
        /**
         * A single instance lives in the companion, so every view that returns it shares the same
         * mutable opList; it shows delete and recover only, with more and share hidden.
         */
        val recycleConfig: Config =
            Config(arrayListOf(DELETE, RECOVER), false, false)
    }

    abstract val fakeDragView: FakeDragView
    /**
     * Read afresh on every onBind, so a subclass may return a different Config per bind.
     */
    abstract val config: Config

    /**
     * Each view is looked up on first access and then cached; these are open so subclasses can
     * substitute their own views.
     */
    open val titleTv: TextView by lazy { findViewById<TextView>(R.id.go_player_tv_title) }
    open val titleTv2: TextView by lazy { findViewById<TextView>(R.id.new_player_edit_title) }
    open val shareBtn: View by lazy { findViewById<View>(R.id.go_player_share) }
    open val moreBtn: View by lazy { findViewById<View>(R.id.go_player_more) }
    open val backBtn: View by lazy { findViewById<View>(R.id.go_player_back) }
    open val topNormalView: View by lazy { findViewById<View>(R.id.top_normal_view) }
    open val topEditView: View by lazy { findViewById<View>(R.id.edit_top_view) }

    val operationLayout: DynamicIconBtnListLayout by lazy { findViewById<DynamicIconBtnListLayout>(R.id.operation_layout) }

    val editIconLayout: OperationListLayout by lazy { findViewById<OperationListLayout>(R.id.bottom_edit_view) }
    open val editCancelBtn: View by lazy { findViewById<View>(R.id.edit_cancel) }
    open val editConfirmBtn: View by lazy { findViewById<View>(R.id.edit_confirm) }

    /**
     * One latch shared by both drag directions, so a drag fires one pulse. For example, progress
     * 1.0 vibrates, 0.85 does nothing, 0.7 resets the latch, and 1.0 again vibrates.
     */
    var vibrated = false


    /**
     * Registers four callbacks on singleHelper: stop playback, run removeListener, show loading
     * and release player resources and the progress bar, then hide loading.
     */
    init {
        singleHelper.setListener({ stop() }, { removeListener?.invoke() }, {
            (context as? FrameworksActivity)?.showLoading(true, null)
            destroyPlayerResources(false)
            destroyPlayerProgressBar()
        }, {
            // post moves hiding the loader and removeListener onto the view's message queue, after
            // the current callback returns.
            post {
                (context as? FrameworksActivity)?.hideLoading()
                removeListener?.invoke()
            }
        })
    }

    override val isCurrentLocal: Boolean
        get() = isLocal

    override val isCurrentRecycle: Boolean
        get() = isRecycle

    override fun configVerticalDragView() {
        super.configVerticalDragView()
        // Recycle mode disables horizontal swipes; the drag handlers are still installed.
        fakeDragView.setEnabledHorizontalGesture(!isRecycle)
        fakeDragView.leftDrag = FakeDragView.DragItem({
            deleteThisWork()
        }, {
            // The exact comparison with 1f means only a fully completed drag triggers the pulse.
            if (!vibrated && it == 1f) {//要触发振动
                vibrated = true
                vibrate(50)
            } else if (vibrated && it <= 0.7f) {
                vibrated = false
            }
        })
        fakeDragView.rightDrag = FakeDragView.DragItem({
            // A right swipe stars local works and downloads camera works; updateDragIcon must pick
            // the icon by the same isLocal split.
            if (isLocal) {
                toggleStar()
            } else {//相机下载
                singleHelper.downloadFromCamera()
            }
        }, {
            if (!vibrated && it == 1f) {//要触发振动
                vibrated = true
                vibrate(50)
            } else if (vibrated && it <= 0.7f) {
                vibrated = false
            }
        })
    }

    private fun updateDragIcon() {
        val right = if (isLocal) {
            // The left icon is always delete; the right icon shows star state for local works and
            // download for camera works.
            if (!IWorkRepository.isWorkStar(work)) R.drawable.gestures_collection else R.drawable.gestures_collected
        } else {
            R.drawable.gestures_download
        }
        fakeDragView.setImageRes(R.drawable.gestures_delete, right)
    }

    /**
     * On API 26 and later this uses a one-shot VibrationEffect, where -1 is DEFAULT_AMPLITUDE;
     * older devices get duration only and ignore amplitude.
     */
    fun vibrate(secMill: Long, amplitude: Int = -1) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            (context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).vibrate(
                VibrationEffect.createOneShot(
                    secMill,
                    amplitude
                )
            )
        } else {
            (context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).vibrate(secMill)
        }
    }

    override fun onViewCreated() {
        super.onViewCreated()
        // Back closes the page only when hosted in a FrameworksActivity; in any other context it
        // does nothing.
        backBtn.setOnClickListener({
            (context as? FrameworksActivity)?.finish()
        })
        moreBtn.setOnClickListener({
            showSetting()
        })
        editCancelBtn.setOnClickListener {
            onCancelClicked()
        }
        editConfirmBtn.setOnClickListener {
            onConfirmClicked()
        }
        shareBtn?.setOnClickListener {
            onShareClicked()
        }
    }

    abstract fun onCancelClicked()

    abstract fun onConfirmClicked()

    /**
     * The settings popup anchors to the bottom edit bar rather than the more button.
     */
    override val settingAnchor: View
        get() = editIconLayout

    override fun dismissPlayerSettingPopupWindow() {
        // Dismisses only a popup that is showing; a null popup is skipped.
        if (playerSettingPopupWindow?.isShowing == true) {
            playerSettingPopupWindow?.dismiss()
        }
    }

    /**
     * A new editor is built on every read. Only a non-null local work gets DefaultResourceEditor;
     * a null work falls back to CameraResourceEditor.
     */
    override val resourceEditor: BaseResourceEditor
        get() = if (work != null) {
            if (isLocal) {
                DefaultResourceEditor()
            } else {
                sLogger.fi("[getResourceEditor] CameraResourceEditor")
                CameraResourceEditor()
            }

        } else {
            CameraResourceEditor()
        }

    override fun createEditableWork(
        work: IWork,
        isLocal: Boolean,
        editor: BaseResourceEditor
    ): EditableWork {
        // Uses the isLocal parameter, not the field. A non-local work holding a camera work is
        // edited through its wrapped camera work; all others are wrapped as is.
        if (!isLocal) {
            if (work.containCameraWork()) {
                sLogger.fi("[createEditableWork] use camera work")
                return EditableWork(work.wrappedCameraWork, editor)
            }
        }
        return EditableWork(work, editor)
    }

    override fun onBind(work: IWork) {
        super.onBind(work)
        // The config is read once so the operation bar and button visibility come from one value.
        // Item views come from getConfigView per type, and the 24dp icon size is converted to
        // pixels.
        val config = this.config
        operationLayout.setImageBtnSize(FrameworksSystemUtils.dp2px(24f))
        operationLayout.setItems(config.opList, object : DynamicIconBtnListLayout.Callback {
            override fun getView(type: Int, parent: ViewGroup): View? {
                return getConfigView(type)
            }
        })
        shareBtn.visibility = if (config.showShare) View.VISIBLE else View.GONE
        moreBtn.visibility = if (config.showMore) View.VISIBLE else View.GONE
        // editableWork must be an IWork here, or the cast throws.
        val name = GoPlayerHelper.getPlayerTitle(context, editableWork as IWork)
        titleTv.text = name
        titleTv2.text = name
        // Horizontal layouts hide the drag view entirely, so only vertical ones refresh its icons.
        if (orientation == BaseItemView.ORIENTATION.HORIZONTAL) {
            fakeDragView.visibility = View.GONE
        } else {
            updateDragIcon()
        }
    }

    abstract fun onShareClicked()

    override fun deleteThisWork() {
        singleHelper.onDeleteClicked(false)
    }

    /**
     * No-op by default; the init loading callback calls it right after
     * destroyPlayerResources(false).
     */
    open fun destroyPlayerProgressBar() {

    }


    override fun toggleStar() {
        // Refreshes the right drag icon after the star state changes.
        super.toggleStar()
        updateDragIcon()
    }

    /**
     * Returns true only for EVENT_WORK_VALID to mark it handled. That event's data must be a
     * WorkValidChangeEvent, or the cast throws.
     */
    override fun onGlobalUIEvent(event: BaseListAdapter.UiEvent): Boolean {
        BaseEditorView.sLogger.fi("[onGlobalUIEvent] eventId=$event")
        when (event.event) {
            BaseWorkListActivity.EVENT_WORK_VALID -> {
                onWorkValidChangeEvent(event.data as WorkValidChangeEvent)
                return true
            }
        }
        return false
    }

    private fun onWorkValidChangeEvent(event: WorkValidChangeEvent) {
        // work must be non-null here; the log line dereferences it with !! before any check.
        BaseEditorView.sLogger.fi("[onWorkValidChangeEvent] eventId=${event.eventId}" +
                " errorCode = ${event.errorCode}" +
                ", work=${event.work}" +
                ",curWork=${work}" +
                ", containCameraWork=${work!!.containCameraWork()} ")
        // Only non-local views react, and only when eventId is -111, errorCode is 0 and the
        // event's work equals the bound work. Then a work that no longer contains a camera work
        // shows a toast and finishes the activity.
        if (!isCurrentLocal) {
            if (event.eventId == -111
                && event.errorCode == 0
                && work == event.work
            ) {
                if (!work!!.containCameraWork()) {
                    BaseEditorView.sLogger.fi("[onWorkValidChangeEvent] 相机文件不可用, finish")
                    (context as? FrameworksActivity)?.run {
                        showToast("camera unconnected,close!")
                        finish()
                    }
                }
            }
        }
    }

    /**
     * The init loading callback passes false.
     */
    abstract fun destroyPlayerResources(destroyParams: Boolean)


    /**
     * opList holds operation types rendered in order by getConfigView; showMore and showShare
     * switch the buttons between VISIBLE and GONE.
     */
    data class Config(
        val opList: MutableList<Int>,
        val showMore: Boolean,
        val showShare: Boolean
    )
}
