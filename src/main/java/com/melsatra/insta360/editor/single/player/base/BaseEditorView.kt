/*
 * Base page view for one work in the player pager. It builds the toolbar buttons, the
 * settings-popup items and the stabilization mapping on top of an EditableWork. onBind must run
 * first: it stores the work, rebuilds editableWork when the work changes, and points singleHelper
 * at it. Most items read editableWork when they are built. showSetting gathers them from the
 * subclass's configSettings and keeps them for findItem. Popup actions usually dismiss the popup
 * before they act. stop cancels any EXIF download that a file-info tap started.
 */
package com.melsatra.insta360.editor.single.player.base

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.util.Pair
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.melsatra.graphicpath.render.source.ImageAsset
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.abseditor.EditableWork
import com.melsatra.insta360.editor.abseditor.Ratio
import com.melsatra.insta360.editor.abseditor.data.BaseResourceEditor
import com.melsatra.insta360.editor.abseditor.data.DefaultResourceEditor
import com.melsatra.insta360.editor.single.player.base.viewPageListView.BaseItemView
import com.melsatra.insta360.editor.single.player.dashboard.view.DashBoardActivity
import com.melsatra.insta360.editor.single.player.setting.DefaultNormalItemBuilder
import com.melsatra.insta360.editor.single.player.setting.GoPlayerSettingPopupWindow
import com.melsatra.insta360.editor.single.player.setting.NormalItem
import com.melsatra.insta360.editor.single.player.setting.SettingItem
import com.melsatra.insta360.editor.single.player.setting.SwitchItem
import com.melsatra.insta360.editor.single.player.widget.bindDownloadIcon
import com.melsatra.insta360.editor.single.statistic.player.newplayer.umengAnalytics.NewPlayerUmengAnalytics
import com.melsatra.insta360.editor.single.utils.EditorPathUtils
import com.melsatra.insta360.editor.single.utils.ViewModeUtils
import com.melsatra.insta360.editor.single.utils.isRecycle
import com.melsatra.insta360.editor.widget.DownloadStateView
import com.melsatra.insta360.editor.widget.FeatureConfig
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
import com.melsatra.insta360.frameworks.camera.CameraType
import com.melsatra.insta360.frameworks.log.Logger
import com.melsatra.insta360.frameworks.model.FileType
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.model.lutfilter.LutFilterLut
import com.melsatra.insta360.frameworks.model.lutfilter.LutFilterOriginal
import com.melsatra.insta360.frameworks.model.manager.DownloadManager2
import com.melsatra.insta360.frameworks.model.manager.params.DownloadParams
import com.melsatra.insta360.frameworks.model.viewconstraint.Constraint
import com.melsatra.insta360.frameworks.repository.IWorkRepository
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog
import com.melsatra.insta360.frameworks.ui.view.dialog.IConfirmDialog
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast
import com.melsatra.insta360.frameworks.ui.widget.FileInfoDialog
import com.melsatra.insta360.frameworks.ui.widget.SelectableWidget
import java.io.File

/**
 * Button types accepted by getConfigView and listed in IconType. getConfigView matches the literal
 * numbers, so changing a value here breaks that match.
 */
const val VIEW_MODE = 1
const val FILTER = 2
const val EDIT = 3
const val DELETE = 4
const val DOWNLOAD = 5
const val RECOVER = 6
const val STAR = 7
const val ADJUST_CONSTRAINT = 8
const val HIGH_LIGHT = 9

/**
 * Subclasses supply the EditableWork, the list of setting items, the anchor view, whether the work
 * is local, and the delete action.
 */
abstract class BaseEditorView(context: Context, orientation: BaseItemView.ORIENTATION) :
    BaseItemView(context, null, orientation) {
    /**
     * onBind compares against this with equals to decide whether editableWork must be rebuilt.
     */
    var work: IWork? = null

    /**
     * Reading this before the first onBind throws UninitializedPropertyAccessException. Every
     * setting item built from it needs a bind first.
     */
    lateinit var editableWork: EditableWork
    val singleHelper: SingleEditorHelper = SingleEditorHelper(context)
    val featureConfig = FeatureConfig()

    abstract fun createEditableWork(
        work: IWork,
        isLocal: Boolean,
        editor: BaseResourceEditor
    ): EditableWork

    abstract fun configSettings(): List<SettingItem>

    /**
     * Rebinding an equal work keeps the existing editableWork and its edits. The helper context is
     * still refreshed on every call.
     */
    open fun onBind(work: IWork) {
        var dataChanged = false
        if (this.work != work) {
            dataChanged = true
        }
        this.work = work
        if (dataChanged) {
            editableWork = createEditableWork(work, isCurrentLocal, resourceEditor)
        }
        singleHelper.setContext(work, isCurrentLocal, isCurrentRecycle)
    }

    abstract val isCurrentLocal: Boolean

    /**
     * Uses work!!, so it throws NullPointerException before onBind.
     */
    open val isCurrentRecycle: Boolean
        get() = work!!.isRecycle()

    /**
     * Each read returns a new DefaultResourceEditor.
     */
    open val resourceEditor: BaseResourceEditor
        get() = DefaultResourceEditor()

    var addFavBtn: ImageView? = null
    var constraintWidget: SelectableWidget? = null
    var aspectWidget: SelectableWidget? = null
    var downloadBtn: DownloadStateView? = null
    var removeListener: (() -> Unit)? = null
    /**
     * Each call makes a fresh view. The download, star, constraint and view-mode buttons are also
     * stored in fields, so later code such as toggleStar can update them, and a second call
     * replaces the stored reference. The highlight button gets no click handler, and unknown types
     * return null.
     */
    open fun getConfigView(btnType: Int): View? {
        when (btnType) {
            4 -> {
                val delBtn = ImageView(context)
                delBtn.setImageResource(R.drawable.ic_go_player_delete)
                delBtn.setOnClickListener {
                    deleteThisWork()
                }
                return delBtn
            }
            //播放页缩略图下载按钮（下载机内文件）
            5 -> {
                downloadBtn = DownloadStateView(context, null)
                downloadBtn!!.setListener(object : DownloadStateView.IListener {
                    override fun onClick(state: DownloadStateView.State) {
                        // Clicks in any state other than NotDownload are ignored. After starting
                        // the camera download, the icon is rebound to show the new state.
                        if (state == DownloadStateView.State.NotDownload) {
                            singleHelper.downloadFromCamera()
                            bindDownloadIcon(downloadBtn!!, editableWork)
                        }
                    }
                })
                return downloadBtn!!
            }
            //缩略图恢复按钮
            6 -> {
                val recoverBtn = ImageView(context)
                recoverBtn.setImageResource(R.drawable.ic_recovery_from_trash)
                recoverBtn.setOnClickListener {
                    singleHelper.onRecoverClicked()
                }
                return recoverBtn
            }
            //收藏按钮
            7 -> {
                addFavBtn = ImageView(context)
                addFavBtn!!.setImageResource(R.drawable.ic_star_white)
                addFavBtn!!.setOnClickListener {
                    toggleStar()
                }
                return addFavBtn!!
            }
            9 -> {
                val screenShot = ImageView(context)
                screenShot.setImageResource(R.drawable.ic_highlight_normal)
                return screenShot
            }
            8 -> {
                constraintWidget = SelectableWidget(context)
                return constraintWidget
            }
            1 -> {
                aspectWidget = SelectableWidget(context)
                return aspectWidget!!
            }
            else -> {}
        }
        return null
    }

    abstract fun deleteThisWork()

    /**
     * Reads the star state from the repository and flips it. It then updates addFavBtn only if
     * that button was created through getConfigView.
     */
    open fun toggleStar() {
        if (!IWorkRepository.isWorkStar(work)) {
            IWorkRepository.starWorkList(arrayListOf(work!!))
            singleHelper.toast(R.string.star_success, InstaToast.Type.Success)
            addFavBtn?.setImageResource(R.drawable.ic_star)
        } else {
            IWorkRepository.removeStarWorkList(arrayListOf(work!!))
            singleHelper.toast(R.string.star_cancel, InstaToast.Type.Success)
            addFavBtn?.setImageResource(R.drawable.ic_star_white)
        }
    }

    /**
     * 当前view显示setting
     */
    open fun showSetting() {
        // The item list is rebuilt each time the popup opens so each item reflects current edit state.
        // findItem throws until this has run once.
        if (playerSettingPopupWindow?.isShowing == true) {
            playerSettingPopupWindow?.dismiss()
        } else {
            settingItems = configSettings()
            playerSettingPopupWindow = GoPlayerSettingPopupWindow(settingItems, context)
            playerSettingPopupWindow?.showAtLocation(settingAnchor, Gravity.START or Gravity.BOTTOM, 0, 0)
        }
    }

    abstract val settingAnchor: View

    var playerSettingPopupWindow: GoPlayerSettingPopupWindow? = null

    private lateinit var settingItems: List<SettingItem>

    /**
     * Returns the first item with the id, or null. It reads the list from the last showSetting, so
     * items built later are not seen.
     */
    fun findItem(id: Int): SettingItem? {
        return settingItems.find { it.id == id }
    }

    /**
     * Does nothing if no popup was ever created or it is already hidden.
     */
    open fun dismissPlayerSettingPopupWindow() {
        if (playerSettingPopupWindow != null) {
            if (playerSettingPopupWindow!!.isShowing) {
                playerSettingPopupWindow!!.dismiss()
            }
        }
    }

    /**
     * 校正
     */
    fun getPhotoHorizontalCorrection(): SwitchItem {
        // This uses the same ITEM_SHAKE id as the stabilization item, so findItem returns
        // whichever one comes first in the list. On maps to stab type 0 and off to -1.
        return SwitchItem(
            BaseEditorView.ITEM_SHAKE,
            R.drawable.ic_horizontal_correction,
            FrameworksStringUtils.getInstance().getString(R.string.horizontal_correction),
            null,
            { value ->
                if (value) {
                    editableWork.edit().setStabType(0)
                } else {
                    editableWork.edit().setStabType(-1)
                }
            },
            editableWork.isAntiShakeEnabled
        )
    }

    /**
     * 防抖模式
     */
    fun getShakeItem(): SwitchItem {
        // The first callback answers through yes or no. Turning on is refused for slow-motion and
        // static time-lapse works. Turning off asks for confirmation only when free-capture
        // records exist. The second callback applies the value with the current directionLockOn.
        return SwitchItem(
            BaseEditorView.ITEM_SHAKE,
            R.drawable.ic_go_player_setting_anti_shaker,
            FrameworksStringUtils.getInstance().getString(R.string.stabilization),
            { value, yes, no ->
                dismissPlayerSettingPopupWindow()
                if (value) {
                    if (!editableWork.isSlowMo() && !editableWork.isStaticTimeLapse()) {
                        yes()
                    } else {
                        no()
                    }
                } else {
                    if (editableWork.curFreeCaptureRecords.isNotEmpty()) {
                        // The context must be a FragmentActivity, or this cast throws
                        // ClassCastException.
                        ConfirmDialog()
                            .setTitle(
                                FrameworksStringUtils.getInstance()
                                    .getString(R.string.close_stabilization_confirm_title)
                            )
                            .setBtnPrimaryText(
                                FrameworksStringUtils.getInstance().getString(R.string.sure)
                            )
                            .setButtonSecondary(
                                FrameworksStringUtils.getInstance().getString(R.string.cancel)
                            )
                            .setConfirmDialogButtonClickListener(object :
                                IConfirmDialog.ConfirmDialogButtonClickListener {
                                override fun onBtnPrimaryClicked() {
                                    yes()
                                }

                                override fun onBtnSecondaryClicked() {
                                    no()
                                }
                            }).show(
                                (context as FragmentActivity).supportFragmentManager,
                                "DIALOG_ANTI_SHAKE_CANCEL"
                            )
                    } else {
                        yes()
                    }
                }
            },
            { value ->
                updateShakeMode(value, directionLockOn)
            },
            editableWork.isAntiShakeEnabled
        )
    }

    /**
     * Read only when the stabilization switch changes. Toggling it alone does not reapply the stab
     * type.
     */
    var directionLockOn = false
    /**
     * Maps the camera and file type to a stab type. GO fisheye gives 2. AKIKO fisheye gives 4.
     * AKIKO or ONEX 360 gives 2 with direction lock and 0 without. Off always gives -1.
     * Bullet-time 360 and all other combinations leave the stab type unchanged. The parameter
     * hides the field of the same name.
     */
    fun updateShakeMode(value: Boolean, directionLockOn: Boolean) {
        when (editableWork.getCameraType()) {
            CameraType.GO.type -> when (editableWork.getFileType()) {
                FileType.FISH_EYE -> if (value) {
                    editableWork.edit().setStabType(2)
                } else {
                    editableWork.edit().setStabType(-1)
                }
                else -> {}
            }
            CameraType.AKIKO.type -> when (editableWork.getFileType()) {
                FileType.VR360 -> if (!editableWork.isBulletTime()) {
                    if (value) {
                        if (directionLockOn) {
                            editableWork.edit().setStabType(2)
                        } else {
                            editableWork.edit().setStabType(0)
                        }
                    } else {
                        editableWork.edit().setStabType(-1)
                    }
                }
                FileType.FISH_EYE -> if (value) {
                    editableWork.edit().setStabType(4)
                } else {
                    editableWork.edit().setStabType(-1)
                }
                else -> {}
            }
            CameraType.ONEX.type -> when (editableWork.getFileType()) {
                FileType.VR360 -> if (!editableWork.isBulletTime()) {
                    if (value) {
                        if (directionLockOn) {
                            editableWork.edit().setStabType(2)
                        } else {
                            editableWork.edit().setStabType(0)
                        }
                    } else {
                        editableWork.edit().setStabType(-1)
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * 清除所有
     */
    fun getResetItem(click: () -> Unit): NormalItem {
        // Clearing happens only through the dialog's yes, and analytics records confirm or cancel.
        // The popup is dismissed right after the dialog is shown, not after the answer. The click
        // passed in runs as the item's second callback.
        return NormalItem(
            BaseEditorView.ITEM_RESET,
            R.drawable.ic_go_player_setting_clear_free_capture,
            FrameworksStringUtils.getInstance()
                .getString(R.string.player_clear_all_freecapture),
            { _, yes, no ->
                ConfirmDialog()
                    .setTitle(
                        FrameworksStringUtils.getInstance()
                            .getString(R.string.player_dialog_clear_fc_content)
                    )
                    .setBtnPrimaryText(
                        FrameworksStringUtils.getInstance().getString(R.string.player_clear)
                    )
                    .setButtonSecondary(
                        FrameworksStringUtils.getInstance().getString(R.string.cancel)
                    )
                    .setConfirmDialogButtonClickListener(object :
                        IConfirmDialog.ConfirmDialogButtonClickListener {
                        override fun onBtnPrimaryClicked() {
                            yes()
                            NewPlayerUmengAnalytics.PlaybackVideo_ClickClearAllFC("confirm")
                        }

                        override fun onBtnSecondaryClicked() {
                            no()
                            NewPlayerUmengAnalytics.PlaybackVideo_ClickClearAllFC("cancel")
                        }
                    }).show(
                        (context as FragmentActivity).supportFragmentManager,
                        "DIALOG_CLEAR_ALL"
                    )
                dismissPlayerSettingPopupWindow()
            },
            {
                click()
            }
        )
    }

    /**
     * This getter builds a new item on every read. The item shows as on whenever the current
     * filter is not the Original singleton.
     */
    val lutItem: SwitchItem
        get() {
            return SwitchItem(
                ITEM_LUT,
                R.drawable.ic_player_setting_lut,
                FrameworksStringUtils.getInstance().getString(R.string.play_lut),
                null,
                { value ->
                    if (value) {
                        editableWork.edit().setLutFilter(LutFilterLut.getInstance())
                    } else {
                        editableWork.edit().setLutFilter(LutFilterOriginal.getInstance())
                    }
                },
                editableWork.curLutFilter != LutFilterOriginal.getInstance()
            )
        }

    fun getAudioOptimize(): SwitchItem {
        return SwitchItem(
            BaseEditorView.ITEM_AUDIO_OPT,
            R.drawable.ic_music_choose_voice,
            FrameworksStringUtils.getInstance().getString(R.string.audio_optimize),
            null,
            {},
            false
        )
    }

    /**
     * Built once per view, so every settings list reuses the same item. The screenshot behavior
     * comes from onScreenShootClick, which does nothing here.
     */
    val screenShotItem: NormalItem by lazy {
        NormalItem(
            BaseEditorView.ITEM_SCREEN_SHOT,
            R.drawable.ic_screen_shoot,
            FrameworksStringUtils.getInstance().getString(R.string.screen_shoot),
            null,
            {
                dismissPlayerSettingPopupWindow()
                onScreenShootClick()
            }
        )
    }

    /**
     * The initial state comes from the persisted edit data, not from a live setting.
     */
    fun getProtectOffsetItem(): SwitchItem {
        return SwitchItem(
            BaseEditorView.ITEM_PROTECT_OFFSET,
            R.drawable.protect_offset,
            FrameworksStringUtils.getInstance().getString(R.string.player_protect_offset),
            null,
            { value ->
                dismissPlayerSettingPopupWindow()
                editableWork.edit().setProtectOffsetOn(value)
            },
            editableWork.edit().persistenceData.isProtectOffsetOn
        )
    }

    /**
     * The lambda reads work at click time, so it follows rebinds even though the item is built
     * only once. The result returns under DASH_BOARD_REQUEST_CODE through the activity's
     * onActivityResult.
     */
    val dashBoard: NormalItem by lazy {
        NormalItem(
            BaseEditorView.ITEM_DASHBOARD,
            R.drawable.ic_player_setting_dashboard,
            FrameworksStringUtils.getInstance()
                .getString(R.string.capture_setting_dashboard_name),
            null,
            {
                dismissPlayerSettingPopupWindow()
                DashBoardActivity.launch(
                    context as Activity,
                    work,
                    BaseEditorView.DASH_BOARD_REQUEST_CODE
                )
            }
        )
    }

    val showFileInfo: NormalItem by lazy {
        NormalItem(
            BaseEditorView.ITEM_FILE_INFO,
            R.drawable.ic_go_player_setting_fileinfo,
            FrameworksStringUtils.getInstance().getString(R.string.player_set_file_info),
            null,
            {
                dismissPlayerSettingPopupWindow()
                //非本地照片需先下载再读取Exif
                if (editableWork.isPhoto && !isCurrentLocal) {
                    var params = DownloadParams()
                    params.mFilePath =
                        EditorPathUtils.getExifFolder(editableWork as IWork) + editableWork.name
                    params.mUri = Uri.parse(editableWork.getUrlForParse())
                    if (File(params.mFilePath).exists()) {
                        showDownloadedFileExifInfo(params.mFilePath)
                    } else {
                        (context as? FrameworksActivity)?.showLoading(true) { (context as? FrameworksActivity)?.finish() }
                        // The id is kept so that stop can cancel the download if the page stops
                        // first.
                        imageDownloadId =
                            DownloadManager2.getInstance().startDownload(params, object :
                                DownloadManager2.OnDownloadListener {
                                override fun progress(
                                    downloadId: Int,
                                    soFarBytes: Long,
                                    totalBytes: Long
                                ) {
                                }

                                override fun completed(id: Int) {
                                    (context as? FrameworksActivity)?.hideLoading()
                                    showDownloadedFileExifInfo(params.mFilePath)
                                }

                                // On failure, only a toast is shown. No partial file is removed,
                                // and imageDownloadId keeps its value until stop.
                                override fun error(id: Int, statusCode: Int) {
                                    (context as? FrameworksActivity)?.hideLoading()
                                    singleHelper.toast(
                                        FrameworksStringUtils.getInstance()
                                            .getString(R.string.editor_get_exif_failure)
                                    )
                                }
                            })
                    }
                } else {
                    // Local photos and all videos build the info from the work's own metadata,
                    // with no download.
                    val fileInfo = FileInfoDialog.FileInfo.fromWork(
                        editableWork as IWork
                    )
                    val dialog =
                        FileInfoDialog(context)
                    dialog.setInfo(fileInfo, editableWork.isPhoto)
                    dialog.show()
                }

            }
        )
    }

    /**
     * The gate always allows the change and only adds a prompt when turning on. Applying the
     * change saves at once through batchSave.
     */
    fun getImageFusionSwitch(): SwitchItem {
        return SwitchItem(
            BaseEditorView.ITEM_ERASE_COLOR_DIFF,
            R.drawable.editor_ic_image_fusion,
            FrameworksStringUtils.getInstance().getString(R.string.editor_image_fusion),
            { value, yes, no ->
                dismissPlayerSettingPopupWindow()
                if (value) {
                    singleHelper.toast(FrameworksStringUtils.getInstance().getString(R.string.editor_image_fusion_enable_prompt))
                }
                yes()
            },
            { value ->
                editableWork.edit().setImageFusionOn(value)
                editableWork.edit().batchSave()
            },
            editableWork.getImageFusion()
        )

    }

    /**
     * The star state is read once here. The icon and label keep this value while the popup stays
     * open. A tap toggles the star and then closes the popup.
     */
    fun getAddFavItem(): NormalItem {
        val isStared: Boolean = IWorkRepository.isWorkStar(work)
        return object : NormalItem(
            BaseEditorView.ITEM_ADD_FAV,
            when (isStared) {
                true -> R.drawable.ic_star
                else -> R.drawable.ic_go_player_setting_collect
            },
            FrameworksStringUtils.getInstance().getString(R.string.player_setting_collection),
            null,
            {
                toggleStar()
                dismissPlayerSettingPopupWindow()
            }
        ) {
            // Replaces the name after the default build. This cast throws if the item's builder is
            // not a DefaultNormalItemBuilder.
            override fun onBuild(itemView: View) {
                super.onBuild(itemView)
                (itemBuilder as DefaultNormalItemBuilder).nameWidget.text =
                    FrameworksStringUtils.getInstance().getString(
                        when (isStared) {
                            true -> R.string.player_setting_remove_collection
                            false -> R.string.player_setting_collection
                        }
                    )
            }
        }
    }

    /**
     * The gate never calls yes or no. It closes the popup and hands straight off to the subclass's
     * deleteThisWork.
     */
    val del: NormalItem by lazy {
        NormalItem(
            BaseEditorView.ITEM_DELETE,
            R.drawable.ic_go_player_setting_delete,
            FrameworksStringUtils.getInstance().getString(R.string.delete),
            { _, _, _ ->
                dismissPlayerSettingPopupWindow()
                deleteThisWork()
            },
            {
            }
        )
    }

    /**
     * -1 means no EXIF download is running. Only a positive id is cancelled in stop.
     */
    var imageDownloadId = -1

    /**
     * Cancels a pending EXIF download and always resets the id, so a later stop does nothing.
     */
    override fun stop() {
        super.stop()
        if (imageDownloadId > 0) {
            DownloadManager2.getInstance()
                .stopDownload(imageDownloadId)
        }
        imageDownloadId = -1
    }

    /**
     * Parses the downloaded file and shows its EXIF-based info in a new dialog each time.
     */
    fun showDownloadedFileExifInfo(path: String) {
        val asset = ImageAsset(path)
        asset.parse(256)
        val fileInfo = FileInfoDialog.FileInfo.fromAsset(
            editableWork as IWork,
            asset
        )
        val dialog =
            FileInfoDialog(context)
        dialog.setInfo(fileInfo, editableWork.isPhoto)
        dialog.show()
    }

    /**
     * 横屏默认16:9和当前功能默认视角
     */
    fun getViewModeDefaultForLandScape(work: IWork?): Pair<IntArray, Constraint>? {
        // For ONEX and AKIKO, the ratio is fixed at 16:9. If the current constraint has a name,
        // the constraint of the same name for 16:9 is looked up. Otherwise the recommended default
        // is used, and a failed lookup returns null. This uses editableWork's constraint, not the
        // work argument.
        val cameraType = work?.cameraType ?: ""
        return if (cameraType == CameraType.ONEX.type || cameraType == CameraType.AKIKO.type) {
            var defaultConstraint: Constraint? = null
            val expectRatio = Ratio(16, 9)
            val constraint = editableWork.constraint
            var name: String? = null
            if (constraint != null) {
                name = constraint.name
            }
            if (name == null) {
                val recommendResult = ViewModeUtils.getConstraintResult(work, expectRatio.toArray())
                if (recommendResult != null) {
                    defaultConstraint = recommendResult.defaultItem
                }
            } else {
                val result =
                    ViewModeUtils.getConstraint(work, expectRatio.toArray(), name)
                if (result != null) {
                    defaultConstraint = result
                }
            }
            if (defaultConstraint != null) {
                Pair(expectRatio.toArray(), defaultConstraint)
            } else null
        } else if (cameraType == CameraType.GO.type) {
            // For GO, the widest listed ratio is chosen. Example: 4:3, 16:9 and 21:9 give 1.33,
            // 1.78 and 2.33, so 21:9 wins. Ties keep the earlier entry. An empty list throws, and
            // so does a null constraint result because of the !!.
            val ratios: MutableList<IntArray> = ViewModeUtils.getScreenRatioListWithWork(work)
            var maxRatio = ratios[0]
            for (ratio in ratios) {
                if (ratio[0] * 1.0f / ratio[1] > maxRatio[0] * 1.0f / maxRatio[1]) {
                    maxRatio = ratio
                }
            }
            val defaultConstraint: Constraint =
                ViewModeUtils.getConstraintResult(work, maxRatio)!!.defaultItem
            Pair(maxRatio, defaultConstraint)
        } else null
    }

    open fun onScreenShootClick() {

    }

    /**
     * The ITEM_ ids are matched by findItem. DASH_BOARD_REQUEST_CODE is the request code used when
     * launching the dashboard.
     */
    companion object {
        val sLogger: Logger = Logger.getLogger("BaseEditorView")
        const val ITEM_SHAKE = 1//防抖
        const val ITEM_DIRECTION_LOCK = 2//锁定视角

        const val ITEM_RESET = 3//重置（清除所有标记）
        const val ITEM_ADD_FAV = 4//添加收藏
        const val ITEM_DELETE = 5//删除
        const val ITEM_DASHBOARD = 6//仪表盘
        const val ITEM_FILE_INFO = 7//文件参数
        const val ITEM_VR = 8//VR转换
        const val ITEM_SCREEN_SHOT = 9//截屏

        const val ITEM_AUDIO_OPT = 10//音频优化
        const val ITEM_HDR = 11
        const val ITEM_SUPER_NIGHT = 12//夜景增强
        const val ITEM_LUT = 13//lut

        const val ITEM_PROTECT_OFFSET = 14 // 保持偏移

        const val ITEM_ERASE_COLOR_DIFF = 15//色差消除

        const val DASH_BOARD_REQUEST_CODE = 18

        const val SCREEN_SHOOT_PANORAMA = 1//保存全景图
        const val SCREEN_SHOOT_CURRENT = 2//保存当前视角
    }
}
