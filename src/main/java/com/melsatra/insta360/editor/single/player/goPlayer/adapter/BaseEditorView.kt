/*
 * Builds a single-work player page: it shows up to three operation buttons and the top-bar
 * controls, and runs the delete, trash, recover, download and star actions through
 * Editor.getInstance().dependency. Config decides which button types go in which slots. Subclasses
 * supply the drag view, the setting items, player teardown and the remaining button types. onBind
 * sets work and editableWork, and the actions read them, so they depend on a bound work. Swipe
 * gestures on fakeDragView are another way to trigger delete and star or download.
 */
package com.melsatra.insta360.editor.single.player.goPlayer.adapter

import android.content.Context
import android.os.Build
import android.os.SystemClock
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager2.widget.ViewPager2

import com.melsatra.insta360.editor.Editor
import com.melsatra.insta360.editor.IEditorApi
import com.melsatra.insta360.editor.IEditorDependency
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.abseditor.EditableWork
import com.melsatra.insta360.editor.abseditor.data.BaseResourceEditor
import com.melsatra.insta360.editor.abseditor.data.DefaultResourceEditor
import com.melsatra.insta360.editor.single.EditorManager
import com.melsatra.insta360.editor.single.player.setting.GoPlayerSettingPopupWindow
import com.melsatra.insta360.editor.single.player.setting.NormalItem
import com.melsatra.insta360.editor.single.player.setting.SettingItem
import com.melsatra.insta360.editor.single.player.setting.SwitchItem
import com.melsatra.insta360.editor.single.statistic.player.newplayer.umengAnalytics.NewPlayerUmengAnalytics
import com.melsatra.insta360.editor.utils.GoPlayerHelper
import com.melsatra.insta360.editor.widget.FakeDragView
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
import com.melsatra.insta360.frameworks.download.IWorkDownloadDelegate
import com.melsatra.insta360.frameworks.log.Logger
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity
import com.melsatra.insta360.frameworks.ui.player.params.ViewMode
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog
import com.melsatra.insta360.frameworks.ui.view.dialog.IConfirmDialog
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast
import com.melsatra.insta360.frameworks.ui.widget.AspectWidget

/**
 * isLocal picks the local-storage or camera path in every action. isRecycle makes local delete
 * permanent and turns off horizontal swiping.
 */
abstract class BaseEditorView(context: Context, var isLocal: Boolean, var isRecycle: Boolean, var config: Config) : ConstraintLayout(context, null, 0) {
    var work: IWork? = null
    /**
     * Invoked after the work is deleted, trashed or recovered, so the host can drop this page.
     */
    var removeListener: (() -> Unit)? = null

    open val titleTv: TextView by lazy {
        findViewById<TextView>(R.id.go_player_tv_title)
    }

    open val titleTv2: TextView by lazy {
        findViewById<TextView>(R.id.new_player_edit_title)
    }

    open val shareBtn: View by lazy {
        findViewById<View>(R.id.go_player_share)
    }

    open val moreBtn: View by lazy {
        findViewById<View>(R.id.go_player_more)
    }

    open val backBtn: View by lazy {
        findViewById<View>(R.id.go_player_back)
    }

    open val topNormalView: View by lazy {
        findViewById<View>(R.id.top_normal_view)
    }

    open val topEditView: View by lazy {
        findViewById<View>(R.id.edit_top_view)
    }

    open val goOp0: ImageView by lazy {
        findViewById<ImageView>(R.id.goAspect)
    }

    open val goOp1: ImageView by lazy {
        findViewById<ImageView>(R.id.go_op_1)
    }

    open val goOp2: ImageView by lazy {
        findViewById<ImageView>(R.id.go_op_2)
    }

    open val goPlayerOperationMenu: View by lazy {
        findViewById<View>(R.id.go_player_operation_menu)
    }

    open val editCancelBtn: View by lazy {
        findViewById<View>(R.id.edit_cancel)
    }

    open val editConfirmBtn: View by lazy {
        findViewById<View>(R.id.edit_confirm)
    }

    /**
     * None hides the slot. Delete, Recover and Download share configCommon. ViewMode, Filter and
     * Edit fall through to the subclass's configDiff.
     */
    private fun configOp(view: ImageView, btnType: BtnType) {
        when (btnType) {
            BtnType.None -> {
                view.visibility = View.GONE
            }
            BtnType.Delete -> {
                configCommon(view, btnType)
            }
            BtnType.Recover -> {
                configCommon(view, btnType)
            }
            BtnType.Download -> {
                configCommon(view, btnType)
            }
            else -> configDiff(view, btnType)
        }
    }

    /**
     * The else branch is never reached from configOp, which only passes the three handled types
     * here.
     */
    private fun configCommon(view: ImageView, btnType: BtnType) {
        view.visibility = View.VISIBLE
        when (btnType) {
            BtnType.Delete -> {
                view.setImageResource(R.drawable.ic_go_player_delete)
                view.setOnClickListener { onDeleteClicked() }
            }
            BtnType.Recover -> {
                view.setImageResource(R.drawable.ic_recovery_from_trash)
                view.setOnClickListener { onRecoverClicked() }
            }
            BtnType.Download -> {
                view.setImageResource(R.drawable.ic_player_setting_download)
                view.setOnClickListener { downloadFromCamera() }
            }
            else -> Unit
        }
    }

    /**
     * If a local copy exists and the work is in the recycle bin, the work is taken out of the bin,
     * its local copy is deleted, and a fresh download is queued at priority 1. A local copy
     * outside the bin only gets the already-downloaded toast. Without a local copy, the download
     * is queued straight away. Throws if no work is bound.
     */
    protected fun downloadFromCamera() {
        val work = work
        if (work!!.containLocalWork()) {
            if (Editor.getInstance().dependency.isWorkRecycleBin(work)) {
                val list = arrayListOf(work)
                Editor.getInstance().dependency.removeRecycleBinWorkList(list)
                Editor.getInstance().dependency.deleteLocalWorkList(list)
                val config = IWorkDownloadDelegate.DownloadConfig.Builder().setPriority(1).build()
                toast(InstaToast.Type.Info, R.string.downloading)
                IWorkDownloadDelegate.getInstance().addDownloadWork(work, config)
            } else {
                toast(InstaToast.Type.Info, R.string.has_been_downloaded)
            }
            return
        }
        val config = IWorkDownloadDelegate.DownloadConfig.Builder().setPriority(1).build()
        toast(InstaToast.Type.Info, R.string.downloading)
        IWorkDownloadDelegate.getInstance().addDownloadWork(work, config)
    }

    /**
     * Swiping between pages is disabled while viewing the recycle bin.
     */
    open fun configFakeDragView(viewPager: ViewPager2) {
        fakeDragView.setViewPager2(viewPager)
        fakeDragView.setEnabledHorizontalGesture(!isRecycle)
    }


    /**
     * Latch shared by both drag directions, so crossing full drag progress vibrates once until
     * progress falls back to 0.7 or below.
     */
    var vibrated = false

    /**
     * Before API 26 the duration-only vibrate call is used and amplitude is ignored.
     */
    fun vibrate(secMill: Long, amplitude: Int = VibrationEffect.DEFAULT_AMPLITUDE) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            (context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator)
                .vibrate(VibrationEffect.createOneShot(secMill, amplitude))
        } else {
            (context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator)
                .vibrate(secMill)
        }
    }

    /**
     * Applies Config to the three operation slots and to share/more visibility, then wires the
     * top-bar buttons. The views must already be inflated. Back only finishes the host when it is
     * a FrameworksActivity.
     */
    open fun onCreateView() {
        configOp(goOp0, config.opZero)
        configOp(goOp1, config.opFirst)
        configOp(goOp2, config.opSecond)
        shareBtn?.visibility = if (config.showShare) View.VISIBLE else View.GONE
        moreBtn?.visibility = if (config.showMore) View.VISIBLE else View.GONE
        backBtn?.setOnClickListener {
            (context as? FrameworksActivity)?.finish()
        }
        moreBtn?.setOnClickListener {
            showSetting()
        }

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

    /**
     * Marks this page as the playing one. Subclasses overriding play or stop should call super to
     * keep it accurate.
     */
    var isCurrent = false
    open fun play() {
        isCurrent = true
    }

    open fun stop() {
        isCurrent = false
    }


    /**
     * There are three paths. Local in the recycle bin asks for confirmation, then deletes for
     * good. Local outside the bin moves the work to trash only when no project uses it. Camera
     * asks for confirmation, cancels any pending download, then deletes on the camera. stop() runs
     * before each removal.
     */
    fun onDeleteClicked() {
        if (isLocal) {
            if (isRecycle) {
                // The count argument is "1" because a single work is being deleted.
                val msg = FrameworksStringUtils.getInstance().getString(R.string.delete_files_confirm_tips, 1.toString())
                showDeleteConfirmDialog(msg, "dialog_delete_tag", {
                    stop()
                    Editor.getInstance().dependency.deleteWork(work, true, false)
                    removeListener?.invoke()
                }, {

                })
            } else {
                val list = arrayListOf<IWork>()
                list.add(work!!)
                Editor.getInstance().dependency.queryWorksInProject(list, object : IEditorDependency.IWorksInProjectCallback {
                    override fun isUsedInProject(works: MutableList<IWork>?) {
                        // A null or empty result means no project references the work, so trashing
                        // is allowed. Otherwise the work stays and an error toast is shown.
                        if (works.isNullOrEmpty()) {
                            stop()
                            Editor.getInstance().dependency.moveToTrash(work)
                            toast(InstaToast.Type.Success, R.string.move_to_recycle_bin)
                            removeListener?.invoke()
                        } else {
                            toast(InstaToast.Type.Error, R.string.cannot_remove_project_ref)
                        }
                    }
                })

            }
        } else {
            val msg = FrameworksStringUtils.getInstance().getString(R.string.delete_files_confirm_tips_camera, 1.toString())
            showDeleteConfirmDialog(msg, "dialog_delete_tag", {
                stop()
                IWorkDownloadDelegate.getInstance().removeDownloadWork(work)
                deleteFromCamera()
            }, {

            })
        }
    }

    /**
     * Shows loading and releases player resources on the calling thread. Then, on a worker thread,
     * it tears down the progress bar and makes the gap before deletion at least 1000 ms. For
     * example, a 300 ms teardown is followed by a 700 ms sleep. After deleting, it posts back to
     * hide loading and fire removeListener.
     */
    fun deleteFromCamera() {
        (context as? FrameworksActivity)?.showLoading(true, null)
        destroyPlayerResources(false)
        Thread {
            val start = SystemClock.uptimeMillis()
            destroyPlayerProgressBar()
            val end = SystemClock.uptimeMillis()
            // An interrupt cuts the wait short and deletion proceeds anyway.
            if (end - start < 1000) { // wait for the player to reset before deleting
                sLogger.d("destroy time < 1000ms, wait for player reset")
                try {
                    Thread.sleep(1000 - (end - start))
                } catch (ignore: InterruptedException) {
                }
            }
            Editor.getInstance().dependency.deleteWork(work, false, true)
            post {
                (context as? FrameworksActivity)?.hideLoading()
                removeListener?.invoke()
            }
        }.start()
    }

    /**
     * The success toast is shown before recoverFromTrash is called, whatever that call does.
     */
    fun onRecoverClicked() {
        (context as? FrameworksActivity)?.showToast(
            InstaToast().setType(InstaToast.Type.Success).setInfoText(R.string.recover_successful)
        )
        Editor.getInstance().dependency.recoverFromTrash(listOf(work))
        removeListener?.invoke()
    }

    companion object {
        /**
         * Shared by every instance.
         */
        val sLogger: Logger = Logger.getLogger("BaseEditorView")
    }

    /**
     * Does nothing when the context is not a FrameworksActivity.
     */
    fun toast(type: InstaToast.Type, @StringRes text: Int) {
        (context as? FrameworksActivity)?.showToast(
            InstaToast().setType(type).setInfoText(text)
        )
    }

    fun toast(type: InstaToast.Type, str: String, errorCode: Int) {
        (context as? FrameworksActivity)?.showToast(
            InstaToast().setType(type).setInfoText(str).setErrorCode(errorCode)
        )
    }

    /**
     * Must be assigned, normally from configSettings, before updateStarState runs. Otherwise
     * access throws UninitializedPropertyAccessException.
     */
    lateinit var addFav: NormalItem

    lateinit var shake: SwitchItem

    /**
     * The checkbox offering to also remove the other copy is visible only when the work exists in
     * the other location too. In LOCAL mode that means it has a camera copy, and in CAMERA mode a
     * local copy. Any other location hides it. Both buttons log an analytics event before running
     * their callback. Unlike toast, the context cast here throws if the host is not a
     * FrameworksActivity.
     */
    fun showDeleteConfirmDialog(title: String, tag: String, accept: () -> Unit, reject: () -> Unit) {
        val workLocation = EditorManager.getInstance().workLocation
        val visible = when (workLocation) {
            IEditorApi.WorkLocation.LOCAL -> work!!.containCameraWork()
            IEditorApi.WorkLocation.CAMERA -> work!!.containLocalWork()
            else -> false
        }
        val id = when (workLocation) {
            IEditorApi.WorkLocation.LOCAL -> R.string.player_delete_camera_work
            else -> R.string.player_delete_local_work
        }
        ConfirmDialog()
            .setIcon(R.drawable.ic_delete_file)
            .setTitle(title)
            .setCheckBoxText(id)
            .setCheckBoxVisible(visible)
            .setCheckBoxChecked(false)
            .setBtnPrimaryText(R.string.delete)
            .setPrimaryBtnVisible(true)
            .setButtonSecondary(R.string.cancel)
            .setSecondaryBtnVisible(true)
            .setConfirmDialogButtonClickListener(object : IConfirmDialog.ConfirmDialogButtonClickListener {
                override fun onBtnPrimaryClicked() {
                    NewPlayerUmengAnalytics.PlaybackVideo_DeleteVideo("confirm")
                    accept()
                }

                override fun onBtnSecondaryClicked() {
                    NewPlayerUmengAnalytics.PlaybackVideo_DeleteVideo("cancel")
                    reject()
                }
            }).show(
                (context as FrameworksActivity).supportFragmentManager,
                tag
            )
    }

    /**
     * Shows the star state in the favourite item's icon and label. When itemView is null, nothing
     * changes.
     */
    fun updateStarState() {
        val work = work
        val workStar = Editor.getInstance().dependency.isWorkStar(work)
        val icon = if (workStar) R.drawable.ic_star else R.drawable.ic_go_player_setting_collect
        addFav.itemView?.findViewById<ImageView>(R.id.icon)?.setImageResource(icon)
        val title = FrameworksStringUtils.getInstance()
            .getString(if (workStar) R.string.player_setting_remove_collection else R.string.player_setting_collection)
        addFav.itemView?.findViewById<TextView>(R.id.name)?.text = title
    }

    /**
     * Created once on first showSetting and reused afterwards, so configSettings is consulted only
     * once per view.
     */
    var playerSettingPopupWindow: GoPlayerSettingPopupWindow? = null
    fun dismissPlayerSettingPopupWindow() {
        if (playerSettingPopupWindow?.isShowing == true) {
            playerSettingPopupWindow?.dismiss()
        }
    }

    /**
     * Toggles the popup. Opening it anchors it bottom-start on the operation menu and then
     * refreshes the star item, which needs addFav to be set by then.
     */
    open fun showSetting() {
        if (playerSettingPopupWindow == null) {
            playerSettingPopupWindow = GoPlayerSettingPopupWindow(configSettings(), context)
        }
        if (playerSettingPopupWindow!!.isShowing) {
            playerSettingPopupWindow?.dismiss()
        } else {
            playerSettingPopupWindow?.showAtLocation(goPlayerOperationMenu, Gravity.BOTTOM or Gravity.START, 0, 0)
            updateStarState()
        }
    }

    /**
     * Camera mode, or no bound work, yields CameraResourceEditor. Local mode yields
     * DefaultResourceEditor.
     */
    open fun getResourceEditor(): BaseResourceEditor {
        if (work != null) {
            val isDefault = (!isLocal)
            val editor = if (isDefault) {
                sLogger.fi("[getResourceEditor] CameraResourceEditor")
                CameraResourceEditor()
            } else {
                DefaultResourceEditor()
            }
            return editor
        }
        return CameraResourceEditor()
    }

    lateinit var editableWork: EditableWork
    /**
     * editableWork is rebuilt only when a different work arrives. Rebinding an equal work keeps
     * the existing edit state. Title and drag actions are refreshed on every bind.
     */
    open fun onBind(iWork: IWork) {
        // != compares with equals, not identity.
        val changed = work != iWork
        work = iWork
        if (changed) {
            if (!isLocal) {
                sLogger.fi("[super.onBind] use camera work")
                // In camera mode the wrapped camera work is preferred when present, so edits
                // target the camera copy.
                editableWork = if (iWork.containCameraWork()) {
                    EditableWork(iWork.wrappedCameraWork, getResourceEditor())
                } else {
                    EditableWork(iWork, getResourceEditor())
                }
            } else {
                sLogger.fi("[super.onBind] use local work")
                editableWork = EditableWork(iWork, getResourceEditor())
            }
        }
        val title = GoPlayerHelper.getPlayerTitle(context, editableWork)
        titleTv?.text = title
        titleTv2?.text = title
        bindDrag()
    }

    /**
     * Left drag deletes. Right drag stars the work when local and downloads it when on camera. The
     * second lambda receives drag progress and only drives haptics.
     */
    private fun bindDrag() {
        fakeDragView.setLeftDrag(FakeDragView.DragItem({
            onDeleteClicked()
        }) {
            // Example trace: progress 0.5 does nothing. Reaching exactly 1f vibrates once, and
            // staying at 1f does not repeat it. Values between 0.7 and 1 keep the latch set.
            // Dropping to 0.7 resets it, so the next full drag vibrates again.
            if (!vibrated && it == 1f) {
                vibrated = true
                vibrate(50)
            } else if (vibrated && it <= 0.7f) {
                vibrated = false
            }
        })
        fakeDragView.setRightDrag(FakeDragView.DragItem({
            if (isLocal) {
                toggleStar()
            } else {
                downloadFromCamera()
            }
        }) {
            if (!vibrated && it == 1f) {
                vibrated = true
                vibrate(50)
            } else if (vibrated && it <= 0.7f) {
                vibrated = false
            }
        })
        // 设置拖拽图标的时候一定会走updateDragIcon,保证图标的正确性
        updateDragIcon()
    }

    /**
     * The left icon is always delete. The right icon shows star state for local works and download
     * for camera works, so it must be recomputed after any star change.
     */
    private fun updateDragIcon() {
        val rightIcon = if (isLocal) {
            if (!Editor.getInstance().dependency.isWorkStar(work)) R.drawable.gestures_collection else R.drawable.gestures_collected
        } else {
            R.drawable.gestures_download
        }
        fakeDragView.setImageRes(R.drawable.gestures_delete, rightIcon)
    }

    /**
     * Refreshes the drag icon but not the settings popup. updateStarState does that when the popup
     * opens.
     */
    fun toggleStar() {
        val work = work
        if (!Editor.getInstance().dependency.isWorkStar(work)) {
            Editor.getInstance().dependency.star(work)
            toast(InstaToast.Type.Success, R.string.star_success)
        } else {
            Editor.getInstance().dependency.unStar(work)
            toast(InstaToast.Type.Success, R.string.star_cancel)
        }
        updateDragIcon()
    }

    /**
     * A null list gives an empty result. Output order follows the input.
     */
    fun genAspectData(modes: List<ViewMode>?): List<AspectWidget.AspectItem> {
        val list = arrayListOf<AspectWidget.AspectItem>()
        if (modes != null) {
            for (mode in modes) {
                list.add(genAspectData(mode))
            }
        }
        return list
    }

    /**
     * Picks an icon by substring of the mode name, checked in order: 9X16, 1X1, 4X3, 16X9, 47X20.
     * The first match wins. For example, "PANO_16X9_LINEAR" gives wide_16_9. Each branch resolves
     * to one icon whatever the BULLET_TIME, RL or LINEAR parts say. An unmatched name gives 0, and
     * the ViewMode rides along in bundle.
     */
    fun genAspectData(viewMode: ViewMode): AspectWidget.AspectItem {
        val item = AspectWidget.AspectItem()
        val viewModeName = viewMode.viewModeName
        val iconRes = if (viewModeName.contains("9X16")) {
            if (!viewModeName.contains("BULLET_TIME") && !viewModeName.contains("RL")) R.drawable.wide_9_16 else R.drawable.wide_9_16
        } else if (viewModeName.contains("1X1")) {
            if (!viewModeName.contains("BULLET_TIME") && !viewModeName.contains("RL")) R.drawable.wide_1_1 else R.drawable.wide_1_1
        } else if (viewModeName.contains("4X3")) {
            com.melsatra.insta360.frameworks.R.drawable.ic_player_new_ratio_4_3
        } else if (viewModeName.contains("16X9")) {
            if (!viewModeName.contains("BULLET_TIME") && !viewModeName.contains("RL")) {
                if (viewModeName.contains("LINEAR")) R.drawable.wide_16_9 else R.drawable.wide_16_9
            } else {
                R.drawable.wide_16_9
            }
        } else if (viewModeName.contains("47X20")) {
            com.melsatra.insta360.frameworks.R.drawable.ic_player_new_ratio_47_20
        } else {
            0
        }
        item.iconRes = iconRes
        item.bundle = viewMode
        return item
    }


    /**
     * Receives ViewMode, Filter and Edit slots, the types configOp does not handle itself.
     */
    abstract fun configDiff(view: ImageView, btnType: BtnType)

    /**
     * Called once, when the settings popup is first created.
     */
    abstract fun configSettings(): MutableList<SettingItem>

    /**
     * Runs on the worker thread inside deleteFromCamera. The default does nothing.
     */
    open fun destroyPlayerProgressBar() {

    }

    /**
     * Called on the calling thread with false just before a camera deletion.
     */
    abstract fun destroyPlayerResources(destroyParams: Boolean)

    /**
     * Used by configFakeDragView, onBind and the star toggle, so it must be ready before those
     * run.
     */
    abstract val fakeDragView: FakeDragView

    abstract fun onConfirmClicked()

    abstract fun onCancelClicked()
    abstract fun onShareClicked()

    /**
     * None hides a slot. Delete, Download and Recover are configured here, and the rest go to
     * configDiff.
     */
    enum class BtnType {
        None,
        ViewMode,
        Filter,
        Edit,
        Delete,
        Download,
        Recover
    }

    /**
     * opZero, opFirst and opSecond fill goOp0, goOp1 and goOp2 in that order.
     */
    data class Config(
        val opZero: BtnType,
        val opFirst: BtnType,
        val opSecond: BtnType,
        val showMore: Boolean,
        val showShare: Boolean
    )
}
