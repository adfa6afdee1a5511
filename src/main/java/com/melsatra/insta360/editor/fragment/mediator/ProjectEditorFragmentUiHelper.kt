/*
 * Mediates between the project editor fragment's views, its view model and the project player
 * view. The constructor finds the views, builds the part views and player listeners, registers for
 * events and installs itself as the presenter's mediator view. initView then wires the click and
 * seek handlers, and presenter callbacks such as setData push fresh project data into the player
 * and the parts. Shared state (selected option type, selected index, edit-mode flag, auto-play
 * flag) decides how each content click behaves. Most structural edits work on a copy of the
 * presenter's data and persist it with ProjectRepository.update, while direction toggles change a
 * node in place before persisting.
 */
package com.melsatra.insta360.editor.fragment.mediator

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.util.Range
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.melsatra.insta360.editor.Editor
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.activity.ProjectEditorActivity
import com.melsatra.insta360.editor.dagtask.task.DagTask
import com.melsatra.insta360.editor.fragment.AddMaterialDialogFragment
import com.melsatra.insta360.editor.fragment.dealSystemChooseFile
import com.melsatra.insta360.editor.fragment.ProjectPreviewActivity
import com.melsatra.insta360.editor.fragment.adapter.ClickDataOptionType
import com.melsatra.insta360.editor.fragment.adapter.EditorFragmentContentAdapter
import com.melsatra.insta360.editor.fragment.factory.DestroyPlayerEvent
import com.melsatra.insta360.editor.fragment.part.ProjectEditorEditItemPartFragment
import com.melsatra.insta360.editor.fragment.presenter.ProjectEditorFragmentViewModel
import com.melsatra.insta360.editor.fragment.utils.pov.PovUtil
import com.melsatra.insta360.editor.fragment.utils.remote.RemoteProjectHelper
import com.melsatra.insta360.editor.fragment.utils.transition.TransitionUtil
import com.melsatra.insta360.editor.fragment.view.IEditItemPartView
import com.melsatra.insta360.editor.fragment.view.IItemContentsPartView
import com.melsatra.insta360.editor.fragment.view.IMusicPartView
import com.melsatra.insta360.editor.fragment.view.IProgressPartView
import com.melsatra.insta360.editor.fragment.view.IProjectEditorMediatorView
import com.melsatra.insta360.editor.fragment.view.ITransitionPartView
import com.melsatra.insta360.editor.function.ItemActivityStarter
import com.melsatra.insta360.editor.function.base.view.ILoadingView
import com.melsatra.insta360.editor.function.freecapture.FreeCaptureItemEditorActivity
import com.melsatra.insta360.editor.function.text.AddTextEditorActivity
import com.melsatra.insta360.editor.function.text.TextMaterialActivity
import com.melsatra.insta360.editor.function.utils.DurationUtils
import com.melsatra.insta360.editor.gallery.GalleryFragment
import com.melsatra.insta360.editor.model.ProjectConst
import com.melsatra.insta360.editor.model.ProjectRepository
import com.melsatra.insta360.editor.model.data.BgmData
import com.melsatra.insta360.editor.model.data.NodeDataRecordType
import com.melsatra.insta360.editor.model.data.ProjectData
import com.melsatra.insta360.editor.model.data.ProjectNodeData
import com.melsatra.insta360.editor.model.data.copy
import com.melsatra.insta360.editor.project.preview.TrimPreviewFragment
import com.melsatra.insta360.editor.single.player.newPlayer.RecordUtils
import com.melsatra.insta360.editor.single.player.setting.GoPlayerSettingPopupWindow
import com.melsatra.insta360.editor.single.player.setting.NormalItem
import com.melsatra.insta360.editor.single.view.bgm.MusicChooseActivity
import com.melsatra.insta360.editor.smart.choose.data.GalleryEditInfo
import com.melsatra.insta360.editor.smart.choose.data.SmartGalleryItemData
import com.melsatra.insta360.editor.thumb.AppThumbPathGenerator
import com.melsatra.insta360.editor.utils.ProjectNodeEntityIdUtil
import com.melsatra.insta360.editor.utils.file.FileUtils
import com.melsatra.insta360.editor.utils.kotlind.function.ui.click
import com.melsatra.insta360.editor.utils.kotlind.utils.isValid
import com.melsatra.insta360.editor.utils.kotlind.utils.TooFastChecker
import com.melsatra.insta360.editor.widget.TabItemView
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
import com.melsatra.insta360.frameworks.export.task.single.params.image.SimpleExportImageParams
import com.melsatra.insta360.frameworks.log.PrefixLog
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.model.viewconstraint.Constraint
import com.melsatra.insta360.frameworks.thread.ThreadManager
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity
import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment
import com.melsatra.insta360.frameworks.ui.player.listener.IBasePlayerViewListener
import com.melsatra.insta360.frameworks.ui.player.listener.IGestureListener
import com.melsatra.insta360.frameworks.ui.player.listener.IProjectPlayerViewListener
import com.melsatra.insta360.frameworks.ui.player.params.CutScene
import com.melsatra.insta360.frameworks.ui.player.params.Record
import com.melsatra.insta360.frameworks.ui.player.project.ProjectPlayerView
import com.melsatra.insta360.frameworks.ui.player.video.SimplePlayVideoParams
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog
import com.melsatra.insta360.frameworks.ui.view.dialog.IConfirmDialog
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast
import kotlin.jvm.internal.Ref
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements the mediator view interface for the presenter and observes the fragment lifecycle, so
 * onStart, onPause, onStop and onDestroy run on the matching lifecycle events once the observer is
 * added.
 */
class ProjectEditorFragmentUiHelper : LifecycleObserver, IProjectEditorMediatorView {

    internal val mPresenter: ProjectEditorFragmentViewModel
    internal val fragment: FrameworksFragment
    private val mPlayContainerNormalHeight: Int
    private val mPlayContainerHeightInMusic: Int
    private val mPlayContainerHeightInEditItem: Int
    private val mExportView: View
    private val mMoreView: View
    private val mPlayContainer: View
    internal val mPlayView: ProjectPlayerView
    internal val mResumePlayView: ImageView
    private val mFullScreenIv: ImageView
    private val mCurrentProgressTv: TextView
    private val mSeekBar: SeekBar
    private val mTotalProgressTv: TextView
    private val mTabContainerView: View
    private val mMusicTabView: View
    private val mScaleTabView: TabItemView
    private val mFragmentPartContainer: FrameLayout
    private val mPlayContainerWrapper: ViewWrapper
    /**
     * The option kind of the last accepted content click; NONE means no item is being edited, and
     * it is reset to NONE by exitEditItemMode.
     */
    internal var mCurrentClickDataOptionType: ClickDataOptionType = ClickDataOptionType.NONE
    /**
     * Index into projectNodeDataList of the item being edited, or INDEX_INVALID when none; most
     * deal* methods read it, so it must be set by a content click before they run.
     */
    internal var mCurrentDataIndex: Int = INDEX_INVALID
    /**
     * Read by setData as the auto-play-after-prepared flag; setBgm and the add-after path turn it
     * on, and nothing here turns it off again.
     */
    internal var mIsAutoPlay = false
    /**
     * True while an item, a transition slot or a drag is active; it selects which branch of
     * dealContentItemClickListener handles the next click.
     */
    private var mIsInEditItemMode = false
    internal val mIItemContentsPartView: IItemContentsPartView
    private val mITransitionPartView: ITransitionPartView
    private val mIEditItemPartView: IEditItemPartView
    private val mIProgressPartView: IProgressPartView
    internal val mIMusicPartView: IMusicPartView
    /**
     * Created on the first tap of the more button and reused on later taps, so the popup keeps its
     * state between toggles.
     */
    private var playerSettingPopupWindow: GoPlayerSettingPopupWindow? = null
    private val basePlayerViewListener: IBasePlayerViewListener
    private val projectPlayerViewListener: IProjectPlayerViewListener
    internal val mILoadingView: ILoadingView
    /**
     * Lazy, so the checker exists only after the first export tap; it drops taps that come too
     * quickly after the previous one.
     */
    private val tooFastChecker: TooFastChecker by lazy { TooFastChecker() }

    override fun finish() {
        fragment.activity?.finish()
    }

    override fun updateContentsItem(projectData: ProjectData) {
        mIItemContentsPartView.setData(projectData)
    }

    override fun onContentsItemExchange(sourceDataIndex: Int, targetDataIndex: Int) {
        mPresenter.exchangeProjectNodeData(sourceDataIndex, targetDataIndex)
    }

    override fun exitItemExchange() {
        mPresenter.exitExchangeProjectNodeData()
    }

    override fun setTransition(cutSceneType: CutScene.Type, cutSceneDuration: Int) {
        mPrefixLog.d("setTransitionDuration cutSceneType:$cutSceneType")
        val selectItem = mIItemContentsPartView.getSelectItem()
        mPresenter.setTransition(selectItem, cutSceneType, cutSceneDuration)
    }

    override fun setTransitionDuration(duration: Int) {
        mPrefixLog.d("setTransitionDuration duration:$duration")
        val selectItem = mIItemContentsPartView.getSelectItem()
        mPresenter.setTransitionDuration(selectItem, duration)
    }

    override fun setBgm(bgmData: BgmData) {
        // Any bgmUrl other than the empty string turns on auto play, so the next player rebuild in
        // setData starts playing with the new music.
        if (bgmData.bgmUrl != "") {
            mIsAutoPlay = true
        }
        mPresenter.setBgm(bgmData)
    }

    override fun editPlayerConstraint(index: Int, constraint: Constraint?) {
        // A null constraint is ignored and the player keeps its current one for that index.
        constraint?.run {
            mPlayView.setConstraint(index, constraint)
        }
    }

    override fun editPlayerConstraintRatio(index: Int, constraintRatio: IntArray?) {
        constraintRatio?.run {
            mPlayView.setConstraintRatio(index, constraintRatio)
        }
    }

    override fun editPlayerDisplayRatio(ratio: IntArray) {
        mPlayView.setScreenRatio(ratio)
    }

    override fun enterAddMaterialDialogFragment() {
        // Template-created projects cannot gain material; the tip dialog is shown instead of the
        // add-material sheet.
        if (mPresenter.data?.isCreateByTemplate == true) {
            showTemplateTipDialog(fragment)
        } else {
            AddMaterialDialogFragment.show(fragment.fragmentManager, this)
        }
    }

    override fun dealDeleteMaterial() {
        // 弹窗提示
        ConfirmDialog()
            .setTitleVisible(false)
            .setDescriptionVisible(false)
            .setPrimaryBtnVisible(true)
            .setPrimaryBtnEnable(true)
            .setBtnPrimaryText(FrameworksStringUtils.getInstance().getString(R.string.editor_edit_item_delete_confirm_dialog_confirm))
            .setSecondaryBtnVisible(true)
            .setSecondaryBtnEnable(true)
            .setButtonSecondary(FrameworksStringUtils.getInstance().getString(R.string.editor_edit_item_delete_confirm_dialog_cancel))
            .setConfirmDialogButtonClickListener(object : IConfirmDialog.ConfirmDialogButtonClickListener {
                // The template check runs again at confirm time, so a template project is never
                // changed even if the dialog was opened.
                override fun onBtnPrimaryClicked() {
                    if (mPresenter.data?.isCreateByTemplate == true) {
                        showTemplateTipDialog(fragment)
                        return
                    }

                    // The index is captured first, because exitEditItemMode resets
                    // mCurrentDataIndex to INDEX_INVALID.
                    val modifyIndex = mCurrentDataIndex
                    // 先退出编辑模式, 在隐藏编辑选项
                    exitEditItemMode()
                    // The edit-item part is hidden before deletion so it never shows a node that
                    // is being removed.
                    ProjectEditorEditItemPartFragment.hide(fragment.fragmentManager)
                    dealDeleteInner(modifyIndex)
                }

                override fun onBtnSecondaryClicked() {
                }
            })
            .show(fragment.fragmentManager, "Delete")
    }

    /**
     * Deletes the node at index from a copy of the project, recomputes its transitions, assigns a
     * thumbnail path built with thumb-sized export params and persists the copy. The index must be
     * within the list, since removeAt throws otherwise.
     */
    private fun dealDeleteInner(index: Int) {
        mPresenter.data?.run {
            val copy = copy()
            copy.projectNodeDataList.removeAt(index)
            // Transitions are recomputed after removal because the neighbours of the deleted node
            // now meet directly.
            TransitionUtil.setTransition(copy)

            val params = SimpleExportImageParams().apply {
                setWidth(ProjectConst.WIDTH_PROJECT_THUMB)
                setHeight(ProjectConst.HEIGHT_PROJECT_THUMB)
                setUseTransform(false)
                setApplyWatermark(false)
            }
            copy.thumbUrl = AppThumbPathGenerator.generateProjectThumbPath(
                    AppThumbPathGenerator.generateProjectThumbPathParms(this, params)
            )

            ProjectRepository.update(copy)
        }
    }

    /**
     * Opens the trim preview for the selected node with a starting trim range. Create types 5 and
     * 6 take the range from the first record's earliest and latest point times, and other nodes
     * take it from the resumed record. An invalid or out-of-range index leaves only the dimension
     * adapter paused.
     */
    override fun dealSlip(childFragmentManager: FragmentManager) {
        (fragment.activity as? ProjectEditorActivity)?.pauseDimensAdapter()
        mPresenter.data?.run {
            val copy = copy()
            // return@run leaves only the run block, so nothing after it in this method runs for an
            // invalid index.
            if (mCurrentDataIndex == INDEX_INVALID || mCurrentDataIndex >= copy.projectNodeDataList.size) {
                return@run
            }

            val curData = copy.projectNodeDataList[mCurrentDataIndex]
            val copyPlaySaveData = curData.playSaveData.copy()
            // Type 5 reads the BIGBOOM records and type 6 reads the DIRECT_TRACK records; the trim
            // comes from their point timeline, not from the clip.
            if (arrayOf(5, 6).contains(curData.createType)) {
                val recordType = if (curData.createType == 5) {
                    NodeDataRecordType.BIGBOOM
                } else {
                    NodeDataRecordType.DIRECT_TRACK
                }
                curData.recordMap[recordType]?.firstOrNull()?.run {
                    // With points at times 800, 200 and 1500, the trim becomes 200 to 1500.
                    val minPoint = pointList.minBy { it.time }
                    val maxPoint = pointList.maxBy { it.time }
                    if (minPoint != null && maxPoint != null) {
                        copyPlaySaveData.trimStart = minPoint.time
                        copyPlaySaveData.trimEnd = maxPoint.time
                    }
                }
            } else {
                // The resumed trim is accepted only when 0 <= trimStart < trimEnd <= durationInMs.
                // For example, start -5 or end past the duration falls back to the full range
                // 0..durationInMs.
                val resumeRecordSimple = (RecordUtils.resumeRecordSimple(curData.iWork as IWork))
                val trimRange = if (resumeRecordSimple.trimStart < 0 ||
                        resumeRecordSimple.trimEnd > curData.iWork.durationInMs ||
                        resumeRecordSimple.trimEnd <= resumeRecordSimple.trimStart
                ) {
                    Range.create(0L, curData.iWork.durationInMs)
                } else {
                    Range.create(resumeRecordSimple.trimStart, resumeRecordSimple.trimEnd)
                }
                copyPlaySaveData.trimStart = trimRange.lower
                copyPlaySaveData.trimEnd = trimRange.upper
            }

            // The start may not pass the node's saved trimStart: a computed start of 3000 with a
            // saved start of 1000 becomes 1000.
            if (copyPlaySaveData.trimStart > curData.playSaveData.trimStart) {
                copyPlaySaveData.trimStart = curData.playSaveData.trimStart
            }
            // The player is released before the trim screen opens, so the preview does not compete
            // with the editor's player.
            release()
            // One BooleanRef is passed to both the dismiss configurer and the confirm listener, so
            // each sees any change the other makes to the flag.
            val isClicked = Ref.BooleanRef()
            isClicked.element = false
            TrimPreviewFragment(curData, SlipTrimParamsProvider(curData, copyPlaySaveData), true, DismissCallbackConfigurer(this@ProjectEditorFragmentUiHelper, isClicked), TrimConfirmListener(curData, isClicked, copy))
                    .apply { isNeedCancelDialog = true }
                    .show(childFragmentManager, TrimPreviewFragment::class.java.name)
        }
    }

    /**
     * Opens gallery replacement for the selected node. The bare return inside run exits the whole
     * method when no item is selected, and an index past the list yields null from getOrNull, so
     * nothing opens.
     */
    override fun dealReplace(childFragmentManager: FragmentManager) {
            mPresenter.data?.run {
            val copy = copy()
            if (mCurrentDataIndex == INDEX_INVALID) {
                return
            }

            val curData = copy.projectNodeDataList.getOrNull(mCurrentDataIndex)
            curData?.run {
                (fragment.activity as? ProjectEditorActivity)?.pauseDimensAdapter()
                showGalleryReplace(copy, curData, mCurrentDataIndex, childFragmentManager)
            }
        }
    }

    /**
     * Computes the length a replacement must cover and opens the gallery in replace mode after
     * releasing the player.
     */
    private fun showGalleryReplace(projectData: ProjectData, projectNodeData: ProjectNodeData, copyIndex: Int, childFragmentManager: FragmentManager) {
        // The trimmed length is used when positive: trim 2000 to 7000 gives 5000. A zero or
        // negative length falls back to the node's full duration.
        val trimDuration = projectNodeData.playSaveData.trimEnd - projectNodeData.playSaveData.trimStart
        val duration = if (trimDuration <= 0) {
            projectNodeData.duration
        } else {
            trimDuration
        }

        val galleryEditInfo = GalleryEditInfo(duration, false)

        // 进入替换之前释放播放器
        release()

        // The same duration goes to both the gallery init and its configurer, along with the
        // project copy and index that the configurer receives.
        GalleryFragment(ReplaceGalleryInit(galleryEditInfo, duration), GalleryFragmentConfigurer(this, projectNodeData, duration, projectData, copyIndex)).show(childFragmentManager, "javaClass")
    }

    /**
     * Switches the selected node's constraint mode. A null result from the presenter means nothing
     * changed, and the player, records and icon are left as they were.
     */
    override fun dealOnWideChange() {
        val constraint = mPresenter.switchProjectNodeDataConstraintMode(mCurrentDataIndex)
        if (constraint != null) {
            mPlayView.setConstraint(mCurrentDataIndex, constraint)
            // Every record of the node is renamed to the new constraint before the list is pushed
            // to the player, so playback and stored records agree. The get call needs a valid
            // mCurrentDataIndex.
            mPresenter.data?.projectNodeDataList?.get(mCurrentDataIndex)?.playSaveData?.recordList?.let {
                it.forEach {
                    it.constraintName = constraint.name
                }
                mPlayView.setRecordList(mCurrentDataIndex, it)
            }
            mIEditItemPartView.updateWideIcon(constraint)
        }
    }

    /**
     * Toggles the forward direction on the selected node: applied directions are cleared and
     * otherwise forward is applied, then playback restarts, icons refresh and the project is
     * saved.
     */
    override fun dealOnForwardDirClick() {
        val copy = mPresenter.data ?: return
        val curData = copy.projectNodeDataList[mCurrentDataIndex]

        if (PovUtil.isPovDataEnable(curData)) {
            if (PovUtil.isApplyForward(curData)) {
                PovUtil.clearAll(curData)
            } else {
                PovUtil.applyForwardDir(curData)
            }
            mPresenter.replay()
            mIEditItemPartView.updateItemPartIcons()
            ProjectRepository.update(copy)
        } else {
            // Without direction data, identification runs first, and on success this method is
            // called again.
            dealPovIdentify(curData, true)
        }
    }

    override fun dealOnCameraDirClick() {
        val copy = mPresenter.data ?: return
        val curData = copy.projectNodeDataList[mCurrentDataIndex]

        if (PovUtil.isPovDataEnable(curData)) {
            if (PovUtil.isApplyCamera(curData)) {
                PovUtil.clearAll(curData)
            } else {
                PovUtil.applyCameraDir(curData)
            }
            mPresenter.replay()
            mIEditItemPartView.updateItemPartIcons()
            ProjectRepository.update(copy)
        } else {
            dealPovIdentify(curData, false)
        }
    }

    /**
     * Chooses the free-capture view for the selected node. A custom free capture that already has
     * records opens the editor directly. Otherwise stored records are reused in the order
     * DIRECT_TRACK (type 6), BIGBOOM (type 5), SELF (type 0), and with none of these an empty
     * custom record list is created and the editor opens.
     */
    override fun dealOnFreeCaptureClick() {
        val copy = mPresenter.data ?: return
        val curData = copy.projectNodeDataList[mCurrentDataIndex]

        // Both an existing record list and an applied custom free capture are required before the
        // editor is reopened as is.
        if (isValid(curData.playSaveData.recordList) && PovUtil.isApplyCustomFc(curData)) {
            fragment.activity?.run {
                ItemActivityStarter.startActivityForResult(this, FreeCaptureItemEditorActivity::class.java, copy.id, curData.id)
            }
            return
        }

        val createType: Int
        val recordList: List<Record>?
        when {
            isValid(curData.recordMap[NodeDataRecordType.DIRECT_TRACK]) -> {
                createType = 6
                recordList = curData.recordMap[NodeDataRecordType.DIRECT_TRACK]
            }
            isValid(curData.recordMap[NodeDataRecordType.BIGBOOM]) -> {
                createType = 5
                recordList = curData.recordMap[NodeDataRecordType.BIGBOOM]
            }
            else -> {
                createType = 0
                recordList = curData.recordMap[NodeDataRecordType.SELF]
            }
        }
        // Reusing stored records replaces the play records, sets the matching create type and
        // saves, without leaving the editor screen.
        if (isValid(recordList)) {
            // 有创作好的画面，直接使用
            if (recordList != null) {
                curData.playSaveData.setRecordList(recordList)
                curData.createType = createType
                mPresenter.replay()
                mIEditItemPartView.updateItemPartIcons()
                ProjectRepository.update(copy)
            }
            return
        }

        // 一份空的画面，进入自定义画面模式
        curData.playSaveData.setRecordList(ArrayList())
        // The empty list and type 0 are saved before launch, since the editor receives only the
        // project and node ids.
        curData.createType = 0
        ProjectRepository.update(copy)

        fragment.activity?.run {
            ItemActivityStarter.startActivityForResult(this, FreeCaptureItemEditorActivity::class.java, copy.id, curData.id)
        }
    }

    override fun dealOnBackClick() {
            val copy = mPresenter.data ?: return
        val curData = copy.projectNodeDataList[mCurrentDataIndex]

        if (PovUtil.isApplyBack(curData)) {
            PovUtil.clearAll(curData)
        } else {
            PovUtil.applyBack(curData)
        }
        mPresenter.replay()
        mIEditItemPartView.updateItemPartIcons()
        ProjectRepository.update(copy)
    }

    override fun dealOnFrontClick() {
        val copy = mPresenter.data ?: return
        val curData = copy.projectNodeDataList[mCurrentDataIndex]

        if (PovUtil.isApplyFront(curData)) {
            PovUtil.clearAll(curData)
        } else {
            PovUtil.applyFront(curData)
        }
        mPresenter.replay()
        mIEditItemPartView.updateItemPartIcons()
        ProjectRepository.update(copy)
    }

    /**
     * Shows a cancellable analysis dialog and submits direction identification for the node's
     * work. Cancel asks the presenter to stop the task, and error, cancel and success all dismiss
     * the dialog.
     */
    private fun dealPovIdentify(curData: ProjectNodeData, isForward: Boolean) {
        val analyzeDialog = ConfirmDialog()
                .setTitle(R.string.direction_analyzing)
                .setDescription(FrameworksStringUtils.getInstance().getString(R.string.direction_analyzing_description, 0))
                .setIcon(Editor.getInstance().dependency.analyzeIcon)
                .setPrimaryBtnVisible(false)
                .setSecondaryBtnVisible(false)
                .setCancelBtnVisible(true)
                .setConfirmDialogCancelButtonClickListener(object : IConfirmDialog.ConfirmDialogCancelButtonClickListener {
                    override fun onBtnCancelClicked() {
                        mPresenter.cancelPovIdentify()
                    }
                })
        // The child fragment manager is used here, unlike the other dialogs in this class, which
        // use fragment.fragmentManager.
        analyzeDialog.show(fragment.childFragmentManager, "direction_analyzing")

        // Progress is routed through PovIdentifyProgressCallback, which holds the same dialog
        // instance.
        mPresenter.submitPovIdentify(curData.iWork as IWork, PovIdentifyProgressCallback(analyzeDialog), object : DagTask.ITaskLifeCycleListener {
            override fun onTaskError(task: DagTask) {
                super.onTaskError(task)
                analyzeDialog.dismiss()
                mILoadingView.showToast(InstaToast().setInfoText("Error"))
            }

            override fun onTaskCancel(task: DagTask) {
                super.onTaskCancel(task)
                analyzeDialog.dismiss()
            }

            override fun onTaskSucceed(task: DagTask) {
                super.onTaskSucceed(task)
                analyzeDialog.dismiss()

                // isForward selects which click handler retries, so the user's original choice is
                // applied after analysis.
                if (isForward) {
                    dealOnForwardDirClick()
                } else {
                    dealOnCameraDirClick()
                }
            }
        })
    }

    /**
     * Duplicates the selected node into a copy of the project, right after the original. Templates
     * and invalid or out-of-range indexes are rejected before anything changes.
     */
    override fun dealCopyMaterial() {
        if (mPresenter.data?.isCreateByTemplate == true) {
            showTemplateTipDialog(fragment)
            return
        }

        val data = mPresenter.data ?: return
        val copy = data.copy()
        if (mCurrentDataIndex == INDEX_INVALID) {
            return
        }
        val copyData = copy.projectNodeDataList
        if (mCurrentDataIndex >= copyData.size) {
            return
        }

        val copyNodeData = copyData[mCurrentDataIndex].copy()
        // 为复制出的节点生成新的 id
        val id = ProjectNodeEntityIdUtil.generateId(copyNodeData.iWork.urls[0])
        // The duplicate gets a fresh id built from its work's first URL, so it needs at least one
        // URL and does not share the original's id.
        copyNodeData.id = id

        // The list is rebuilt as 0..index, the duplicate, then the rest. For example, [A, B, C]
        // with index 1 becomes [A, B, B', C].
        val newDataList = ArrayList<ProjectNodeData>()
        for (index in 0..mCurrentDataIndex) {
            newDataList.add(copyData[index])
        }

        newDataList.add(copyNodeData)
        for (index in mCurrentDataIndex + 1 until copyData.size) {
            newDataList.add(copyData[index])
        }
        copy.projectNodeDataList = newDataList

        // Transitions are recomputed because the duplicate creates a new pair of neighbours.
        TransitionUtil.setTransition(copy)
        ProjectRepository.update(copy)
    }

    /**
     * Launches music choice with the current bgm URL, offset and weight, the original bgm's URL
     * and name when present, and request code 1000; nothing happens without project data or an
     * attached activity.
     */
    override fun launchSelectMusic() {
        fragment.activity?.let { activity ->
            val data = mPresenter.data
            data?.run {
                MusicChooseActivity.launchForResult(activity, data.bgmData.bgmUrl, data.bgmData.bgmOffset, data.bgmData.bgmWeight, data.extra.originalBgmData?.bgmUrl, data.extra.originalBgmData?.bgmName, 1000)
            }
        }
    }

    override fun launchAppAlbum() {
        (fragment.activity as? ProjectEditorActivity)?.pauseDimensAdapter()
        GalleryFragment(EnableChooseModelInit,
                AppAlbumGalleryConfigurer(this))
                .show(fragment.childFragmentManager, "AddMaterial")
    }

    override fun launchSystemAlbum() {
        dealSystemChooseFile(fragment)
    }

    override fun launchAddTitleMaterial() {
        fragment.activity?.run {
            startActivityForResult(Intent(this, AddTextEditorActivity::class.java), AddTextEditorActivity.REQUEST_CODE)
        }
    }

    override fun launchUpdateTitleMaterial(projectDataId: Long, projectNodeDataId: String) {
        fragment.activity?.run {
            ItemActivityStarter.startActivityForResult(this, TextMaterialActivity::class.java, projectDataId, projectNodeDataId)
        }
    }

    /**
     * Adds gallery picks relative to the selected item using the current option type; it does
     * nothing without a selected index or with an empty list.
     */
    override fun dealAppChooseFileResult(workList: List<SmartGalleryItemData>) {
        mPrefixLog.d("dealAppChooseFileResult workList $workList")
        if (mCurrentDataIndex == INDEX_INVALID) {
            return
        }

        if (workList.isEmpty()) {
            return
        }
        mPresenter.addAppWorkMaterial(workList, mCurrentClickDataOptionType, mCurrentDataIndex)
    }

    override fun dealPreviewProgressResult(mediaDuration: Long) {
        mPlayView.seekTo(mediaDuration)
    }

    fun saveData() {
        mPresenter.saveData()
    }

    /**
     * Text material is created only for the before and after option types, as a task on the
     * solid-picture thread with black background and white text colours; other types ignore the
     * request.
     */
    fun dealAddTextRequest(titleText: String) {
        val backGroundColor = fragment.resources.getColor(R.color.black)
        val textColor = fragment.resources.getColor(R.color.white)
        when (mCurrentClickDataOptionType) {
            ClickDataOptionType.ADD_MATERIAL_BEFORE -> {
                ThreadManager.getCreateSolidPictureThread().execute(AddTextRequestTask(this, backGroundColor, textColor, titleText))
            }
            ClickDataOptionType.ADD_MATERIAL_AFTER -> {
                ThreadManager.getCreateSolidPictureThread().execute(AddTextRequestTask(this, backGroundColor, textColor, titleText))
            }
            ClickDataOptionType.EDIT_CONTENT_ITEM -> {

            }
            else -> {

            }
        }
    }

    /**
     * Builds BgmData from the music result, hands it to the presenter and refreshes the music
     * panel. Unlike setBgm, it leaves the auto-play flag unchanged.
     */
    fun dealChooseMusicRequest(bgmUrl: String,
                               bgmDuration: Long,
                               bgmOffset: Long,
                               bgmWeight: Float,
                               bgmName: String) {
        val bgmData = BgmData()
        bgmData.bgmUrl = bgmUrl
        bgmData.bgmDuration = bgmDuration
        bgmData.bgmOffset = bgmOffset
        bgmData.bgmWeight = bgmWeight
        bgmData.bgmName = bgmName
        mPresenter.setBgm(bgmData)
        mIMusicPartView.updateMusicPartView(bgmData)
    }


    /**
     * Collects file paths from a system picker result: the single data URI and every clip item.
     * URIs that do not resolve to a path are skipped, and an empty result adds nothing.
     */
    override fun dealSystemChooseFileResult(intent: Intent?) {
        mPrefixLog.d("dealSystemChooseFileResult intent $intent")
        intent?.run {
            val data: Uri?
            val clipData: ClipData?
            val dataList = ArrayList<String>()

            data = intent.data
            clipData = intent.clipData
            if (data != null) {
                val path = FileUtils.getFilePathFromUrl(fragment.context, data)
                if (path != null) {
                    dataList.add(path)
                }
            }
            // When an intent sets both data and clipData, paths from both are added.
            if (clipData != null) {
                val clipCount = clipData.itemCount
                for (index in 0 until clipCount) {
                    val item = clipData.getItemAt(index)
                    val path = FileUtils.getFilePathFromUrl(fragment.context, item.uri)
                    if (path != null) {
                        dataList.add(path)
                    }
                }
            }

            if (dataList.isEmpty()) {
                return
            }

            mPrefixLog.d("dealSystemChooseFileResult dataList $dataList")

            mPresenter.addSystemMaterial(dataList, mCurrentClickDataOptionType, mCurrentDataIndex)
        }
    }

    /**
     * Resets the progress UI: the seek bar works as a 0..100 percentage, and the total label shows
     * the player's full duration.
     */
    fun initProgress() {
        val duration = mPlayView.getVideoTotalDuration()
        mSeekBar.max = 100
        mSeekBar.secondaryProgress = 0
        mSeekBar.progress = 0
        mCurrentProgressTv.text = DurationUtils.getShowTime(0)
        mTotalProgressTv.text = DurationUtils.getShowTime(duration)
    }

    /**
     * Progress is a percentage of the total: 30000 of 120000 gives 0.25 * 100 = 25.
     */
    fun setCurrentProgress(currentDuration: Long, videoTotalDuration: Long) {
        mSeekBar.progress = (currentDuration * 1f / (videoTotalDuration * 1f) * 100).toInt()
        mCurrentProgressTv.text = DurationUtils.getShowTime(currentDuration)
    }

    internal fun getVideoTotalDuration(): Long {
        return mPlayView.getVideoTotalDuration()
    }

    /**
     * Rebuilds and restarts the player only when the presenter's video params differ from those
     * the player holds, then always refreshes the contents list, the scale tab and, for a valid
     * index, the edit-item part.
     */
    override fun setData(projectData: ProjectData) {
        mPrefixLog.d("setData mPresenter.getProjectParams(): ${mPresenter.videoParams}")
        mPrefixLog.d("setData mPresenter.getProjectParams(): ${mPlayView.getProjectParams()}")
        if (mPresenter.videoParams != mPlayView.getProjectParams()) {
            // The player loops without watermark and with proxy, and gestures are enabled with
            // horizontal, vertical and zoom gestures disabled.
            val videoParams = SimplePlayVideoParams()
            videoParams.setLooping(true)
            videoParams.setApplyWatermark(false)
            videoParams.setApplyProxy(true)
            videoParams.setAutoPlayAfterPrepared(mIsAutoPlay)
            videoParams.setGestureEnabled(true)
            videoParams.setGestureHorizontalEnabled(false)
            videoParams.setGestureVerticalEnabled(false)
            videoParams.setGestureZoomEnabled(false)
            mPlayView.setParams(mPresenter.videoParams, videoParams)

            // 在当前项之后添加内容时, 从该项的转场位置开始自动播放
            if (mCurrentClickDataOptionType == ClickDataOptionType.ADD_MATERIAL_AFTER) {
                // For an add-after on a node that is not last, the params get a restore position
                // at that node's cut-scene start and auto play is forced on, so playback starts at
                // the transition that now holds the new material.
                mPresenter.data?.run {
                    if (mCurrentDataIndex != INDEX_INVALID && mCurrentDataIndex < projectNodeDataList.size - 1) {
                        videoParams.setRestorePlayPosition(mPlayView.getCutScenePositionRange(mCurrentDataIndex)[0])
                        mIsAutoPlay = true
                        videoParams.setAutoPlayAfterPrepared(mIsAutoPlay)
                    }
                }
            }
            // Listeners are attached again on each rebuild because release detaches them.
            mPlayView.setBasePlayerViewListener(basePlayerViewListener)
            mPlayView.setProjectPlayerViewListener(projectPlayerViewListener)
            mPlayView.play()
        }
        mPrefixLog.d("setData projectData: $projectData")
        mIItemContentsPartView.setData(projectData)
        updateScaleTabUi()
        // The bounds check keeps a stale index from reaching the edit part after the list shrinks.
        if (mCurrentDataIndex >= 0 && mCurrentDataIndex < projectData.projectNodeDataList.size) {
            mIEditItemPartView.updateData(projectData, projectData.projectNodeDataList[mCurrentDataIndex])
        }
    }

    /**
     * Routes a tap on the contents list. Playback pauses first. Outside edit mode the tap enters
     * the chosen mode, and inside edit mode the pair (current type, new type) decides which panel
     * is shown, updated or hidden.
     */
    override fun dealContentItemClickListener(dataIndex: Int, type: ClickDataOptionType) {
        // 点击时暂停播放
        if (mPlayView.isPlaying()) {
            mPlayView.pause()
        }
        if (mIsInEditItemMode) {
            when {
                // Tapping another before slot while one is already open leaves all state
                // unchanged, including the index.
                mCurrentClickDataOptionType == ClickDataOptionType.ADD_MATERIAL_BEFORE && type == ClickDataOptionType.ADD_MATERIAL_BEFORE -> {

                }
                // Before to after: the transition panel is updated in place. Its duration range
                // comes from this node and the next, or is 0..0 and disabled for the last node.
                mCurrentClickDataOptionType == ClickDataOptionType.ADD_MATERIAL_BEFORE && type == ClickDataOptionType.ADD_MATERIAL_AFTER -> {
                    mIsInEditItemMode = true
                    mCurrentClickDataOptionType = type
                    mCurrentDataIndex = dataIndex
                    val copy = mPresenter.data ?: return
                    val isLast = mCurrentDataIndex == copy.projectNodeDataList.size - 1
                    val curData = copy.projectNodeDataList[mCurrentDataIndex]
                    val minsDuration: Long
                    val maxDuration: Long
                    if (!isLast) {
                        val nextData = copy.projectNodeDataList[mCurrentDataIndex + 1]
                        val transitionDurationRange = TransitionUtil.getTransitionDurationRange(curData, nextData)
                        minsDuration = transitionDurationRange.minDuration
                        maxDuration = transitionDurationRange.maxDuration
                    } else {
                        minsDuration = 0L
                        maxDuration = 0L
                    }
                    mITransitionPartView.updateTransitionItem(!isLast, minsDuration, maxDuration, curData.cutScene)
                }
                // Before to edit: the transition panel is hidden, and an available node opens the
                // edit part. An unavailable node still seeks to the clip start and then shows the
                // not-available dialog, which leaves edit mode.
                mCurrentClickDataOptionType == ClickDataOptionType.ADD_MATERIAL_BEFORE && type == ClickDataOptionType.EDIT_CONTENT_ITEM -> {
                    mIsInEditItemMode = true
                    mCurrentClickDataOptionType = type
                    mCurrentDataIndex = dataIndex
                    mITransitionPartView.hideTransitionPartView()
                    val copy = mPresenter.data ?: return
                    val projectNodeData = copy.projectNodeDataList[mCurrentDataIndex]

                    if (RemoteProjectHelper.isProjectNodeDataEnable(projectNodeData)) {
                        mIEditItemPartView.showEditItemPartView(copy, projectNodeData)
                        mPlayView.seekTo(mPlayView.getClipPositionRange(mCurrentDataIndex)[0] + SEEK_OFFSET)
                    } else {
                        mPlayView.seekTo(mPlayView.getClipPositionRange(mCurrentDataIndex)[0] + SEEK_OFFSET)
                        showProjectNodeDataNotEnableDialog(projectNodeData)
                    }
                }

                // After to before: a before slot has no adjustable duration, so the panel is
                // updated disabled with 0..0.
                mCurrentClickDataOptionType == ClickDataOptionType.ADD_MATERIAL_AFTER && type == ClickDataOptionType.ADD_MATERIAL_BEFORE -> {
                    mIsInEditItemMode = true
                    mCurrentClickDataOptionType = type
                    mCurrentDataIndex = dataIndex
                    val copy = mPresenter.data ?: return
                    mITransitionPartView.updateTransitionItem(false, 0, 0, copy.projectNodeDataList[mCurrentDataIndex].cutScene)
                }
                // After to after on another slot: the same range rule as before-to-after, updating
                // the already visible panel.
                mCurrentClickDataOptionType == ClickDataOptionType.ADD_MATERIAL_AFTER && type == ClickDataOptionType.ADD_MATERIAL_AFTER -> {
                    mIsInEditItemMode = true
                    mCurrentClickDataOptionType = type
                    mCurrentDataIndex = dataIndex
                    val copy = mPresenter.data ?: return
                    val isLast = mCurrentDataIndex == copy.projectNodeDataList.size - 1
                    val curData = copy.projectNodeDataList[mCurrentDataIndex]
                    val minsDuration: Long
                    val maxDuration: Long
                    if (!isLast) {
                        val nextData = copy.projectNodeDataList[mCurrentDataIndex + 1]
                        val transitionDurationRange = TransitionUtil.getTransitionDurationRange(curData, nextData)
                        minsDuration = transitionDurationRange.minDuration
                        maxDuration = transitionDurationRange.maxDuration
                    } else {
                        minsDuration = 0L
                        maxDuration = 0L
                    }
                    mITransitionPartView.updateTransitionItem(!isLast, minsDuration, maxDuration, curData.cutScene)
                }
                // After to edit: the same handling as before-to-edit, once the transition panel is
                // hidden.
                mCurrentClickDataOptionType == ClickDataOptionType.ADD_MATERIAL_AFTER && type == ClickDataOptionType.EDIT_CONTENT_ITEM -> {
                    mIsInEditItemMode = true
                    mCurrentClickDataOptionType = type
                    mCurrentDataIndex = dataIndex
                    mITransitionPartView.hideTransitionPartView()
                    val copy = mPresenter.data ?: return
                    val projectNodeData = copy.projectNodeDataList[mCurrentDataIndex]

                    if (RemoteProjectHelper.isProjectNodeDataEnable(projectNodeData)) {
                        mIEditItemPartView.showEditItemPartView(copy, projectNodeData)
                        mPlayView.seekTo(mPlayView.getClipPositionRange(mCurrentDataIndex)[0] + SEEK_OFFSET)
                    } else {
                        mPlayView.seekTo(mPlayView.getClipPositionRange(mCurrentDataIndex)[0] + SEEK_OFFSET)
                        showProjectNodeDataNotEnableDialog(projectNodeData)
                    }
                }

                // Edit to before: the edit part is hidden and the transition panel is shown, not
                // updated, because it was hidden.
                mCurrentClickDataOptionType == ClickDataOptionType.EDIT_CONTENT_ITEM && type == ClickDataOptionType.ADD_MATERIAL_BEFORE -> {
                    mIsInEditItemMode = true
                    mCurrentClickDataOptionType = type
                    mCurrentDataIndex = dataIndex
                    mIEditItemPartView.hideEditItemPartView()
                    val copy = mPresenter.data ?: return
                    mITransitionPartView.showTransitionPartView(false, 0, 0, copy.projectNodeDataList[mCurrentDataIndex].cutScene)
                }
                // Edit to after: the edit part is hidden and the transition panel is shown with
                // the next-node duration range, disabled for the last node.
                mCurrentClickDataOptionType == ClickDataOptionType.EDIT_CONTENT_ITEM && type == ClickDataOptionType.ADD_MATERIAL_AFTER -> {
                    mIsInEditItemMode = true
                    mCurrentClickDataOptionType = type
                    mCurrentDataIndex = dataIndex
                    mIEditItemPartView.hideEditItemPartView()
                    val copy = mPresenter.data ?: return
                    val isLast = mCurrentDataIndex == copy.projectNodeDataList.size - 1
                    val curData = copy.projectNodeDataList[mCurrentDataIndex]
                    val minsDuration: Long
                    val maxDuration: Long
                    if (!isLast) {
                        val nextData = copy.projectNodeDataList[mCurrentDataIndex + 1]
                        val transitionDurationRange = TransitionUtil.getTransitionDurationRange(curData, nextData)
                        minsDuration = transitionDurationRange.minDuration
                        maxDuration = transitionDurationRange.maxDuration
                    } else {
                        minsDuration = 0L
                        maxDuration = 0L
                    }
                    mITransitionPartView.showTransitionPartView(!isLast, minsDuration, maxDuration, curData.cutScene)
                }
                // Edit to edit: the shown edit part fragment gets the new node's data. For an
                // unavailable node it is hidden first, then the player seeks and the dialog
                // appears.
                mCurrentClickDataOptionType == ClickDataOptionType.EDIT_CONTENT_ITEM && type == ClickDataOptionType.EDIT_CONTENT_ITEM -> {
                    mIsInEditItemMode = true
                    mCurrentClickDataOptionType = type
                    mCurrentDataIndex = dataIndex
                    val copy = mPresenter.data ?: return
                    val projectNodeData = copy.projectNodeDataList[mCurrentDataIndex]

                    if (RemoteProjectHelper.isProjectNodeDataEnable(projectNodeData)) {
                        mPlayView.seekTo(mPlayView.getClipPositionRange(mCurrentDataIndex)[0] + SEEK_OFFSET)
                        ProjectEditorEditItemPartFragment.updateData(fragment.fragmentManager, copy, projectNodeData)
                    } else {
                        ProjectEditorEditItemPartFragment.hide(fragment.fragmentManager)
                        mPlayView.seekTo(mPlayView.getClipPositionRange(mCurrentDataIndex)[0] + SEEK_OFFSET)
                        showProjectNodeDataNotEnableDialog(projectNodeData)
                    }
                }
                // The end of a drag arrives as NONE and clears edit mode and the index without
                // animating the layout back.
                mCurrentClickDataOptionType == ClickDataOptionType.DRAG && type == ClickDataOptionType.NONE -> {
                    mIsInEditItemMode = false
                    mCurrentClickDataOptionType = type
                    mCurrentDataIndex = INDEX_INVALID
                }
            }

        } else {
            when(type) {
                // Entering before mode animates the layout and shows a transition panel with no
                // adjustable duration.
                ClickDataOptionType.ADD_MATERIAL_BEFORE -> {
                    mIsInEditItemMode = true
                    mCurrentClickDataOptionType = type
                    mCurrentDataIndex = dataIndex
                    // showEditItemMode returns early when the list has no selected item; the state
                    // fields above are set in either case.
                    showEditItemMode()
                    mPresenter.data?.run {
                        mITransitionPartView.showTransitionPartView(false, 0, 0, projectNodeDataList[mCurrentDataIndex].cutScene)
                    }
                }
                ClickDataOptionType.ADD_MATERIAL_AFTER -> {
                    mIsInEditItemMode = true
                    mCurrentClickDataOptionType = type
                    mCurrentDataIndex = dataIndex
                    showEditItemMode()
                    mPresenter.data?.let {
                        val isLast = mCurrentDataIndex == it.projectNodeDataList.size - 1
                        val curData = it.projectNodeDataList[mCurrentDataIndex]
                        val minsDuration: Long
                        val maxDuration: Long
                        if (!isLast) {
                            val nextData = it.projectNodeDataList[mCurrentDataIndex + 1]
                            val transitionDurationRange = TransitionUtil.getTransitionDurationRange(curData, nextData)
                            minsDuration = transitionDurationRange.minDuration
                            maxDuration = transitionDurationRange.maxDuration
                        } else {
                            minsDuration = 0L
                            maxDuration = 0L
                        }
                        mITransitionPartView.showTransitionPartView(!isLast, minsDuration, maxDuration, curData.cutScene)
                    }
                }
                // The data check comes before any state change, so a tap with no project data
                // leaves edit mode untouched.
                ClickDataOptionType.EDIT_CONTENT_ITEM -> {
                    val copy = mPresenter.data ?: return
                    mIsInEditItemMode = true
                    mCurrentClickDataOptionType = type
                    mCurrentDataIndex = dataIndex
                    showEditItemMode()
                    val projectNodeData = copy.projectNodeDataList[mCurrentDataIndex]

                    if (RemoteProjectHelper.isProjectNodeDataEnable(projectNodeData)) {
                        mIEditItemPartView.showEditItemPartView(copy, projectNodeData)
                        mPlayView.seekTo(mPlayView.getClipPositionRange(mCurrentDataIndex)[0] + SEEK_OFFSET)
                    } else {
                        mPlayView.seekTo(mPlayView.getClipPositionRange(mCurrentDataIndex)[0] + SEEK_OFFSET)
                        showProjectNodeDataNotEnableDialog(projectNodeData)
                    }
                }
                // Template projects cannot be reordered: the selection is cleared and the tip is
                // shown instead of dragging.
                ClickDataOptionType.DRAG -> {
                    if (mPresenter.data?.isCreateByTemplate == true) {
                        mIItemContentsPartView.setSelectMode(EditorFragmentContentAdapter.SelectMode.NO_SELECT)
                        showTemplateTipDialog(fragment)
                        return
                    }

                    mIsInEditItemMode = true
                    mCurrentClickDataOptionType = type
                    mCurrentDataIndex = dataIndex
                    // 直接进入拖拽模式
                    mIItemContentsPartView.enterDragMode(dataIndex)
                }
                else -> {
                }
            }
        }
    }

    /*******************************************************************
     ******************************* init ******************************
     ******************************************************************/

    internal fun initView() {
        // Handlers are wired in this order; initProjectContentRvView does nothing.
        initText()
        initExportView()
        initMoreView()
        initMusicTabView()
        initScaleTabView()
        initSeekBar()
        initProjectContentRvView()
        initResumeView()
        initPlayView()
        initFullScreenView()
    }

    private fun initText() {
        mMusicTabView.findViewById<TextView>(R.id.text).text = FrameworksStringUtils.getInstance().getString(R.string.editor_music_tab_text)
        mScaleTabView.findViewById<TextView>(R.id.text).text = FrameworksStringUtils.getInstance().getString(R.string.editor_scale_tab_text)
    }

    private fun initExportView() {
        // The work list is refilled from the current project data on each export click, so it
        // matches the nodes passed to shareProjectWork.
        val workList = ArrayList<IWork>()
        if (mPresenter.data != null) {
            mPresenter.data!!.projectNodeDataList.forEach {
                workList.add(it.iWork)
            }
        }
        mExportView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // The export button ignores rapid repeat taps.
                if (tooFastChecker.isTooFast()) {
                    return
                }
                fragment.activity?.run {
                    mPresenter.data?.run {
                        if (RemoteProjectHelper.isProjectDataEnable(this)) {
                            // Player resources are destroyed before sharing; the node works go to
                            // the share dependency with the presenter's video params.
                            mPlayView.destroyResources(true)

                            workList.clear()
                            projectNodeDataList.forEach {
                                workList.add(it.iWork)
                            }
                            Editor.getInstance().dependency.shareProjectWork(fragment.activity as? FrameworksActivity, workList, mPresenter.videoParams, null)
                        } else {
                            // A project that is not fully available cannot be exported, so an info
                            // dialog with only a cancel button is shown.
                            val dialog = ConfirmDialog()
                                    .setPrimaryBtnVisible(false)
                                    .setSecondaryBtnVisible(false)
                                    .setCancelBtnVisible(true)
                                    .setBtnCancelText(R.string.sure)
                            dialog.setIcon(R.drawable.editor_ic_not_found)
                                    .setTitle(R.string.can_not_export_title)
                                    .setDescription(R.string.can_not_export_description)
                            dialog.setConfirmDialogCancelButtonClickListener(ExportCancelClickListener)
                            dialog.show(fragment.fragmentManager, "showCanNotExportDialog")
                        }
                    }
                }

            }
        })
    }

    /**
     * Builds a one-item settings menu (delete project) for the more button.
     */
    private fun initMoreView() {
        val settingItems = ArrayList<NormalItem>()
        settingItems.add(NormalItem(1, R.drawable.editor_setting_delete, FrameworksStringUtils.getInstance().getString(R.string.delete), DeleteProjectDialogAction(this), NoOpAction))
        mMoreView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // The popup is created on the first tap, and each later tap toggles it, anchored
                // at the bottom-start of the tab container.
                if (playerSettingPopupWindow == null) {
                    playerSettingPopupWindow = GoPlayerSettingPopupWindow(settingItems, mMoreView.context)
                }
                val popupWindow = playerSettingPopupWindow
                if (popupWindow != null) {
                    if (popupWindow.isShowing) {
                        popupWindow.dismiss()
                    } else {
                        popupWindow.showAtLocation(mTabContainerView, Gravity.BOTTOM or Gravity.START, 0, 0)
                    }
                }
            }
        })
    }

    internal fun dismissPlayerSettingPopupWindow() {
        playerSettingPopupWindow?.dismiss()
    }

    private fun initMusicTabView() {
        mMusicTabView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                enterMusicMode()
            }
        })
    }

    /**
     * Each tap moves the presenter to its next screen ratio and then redraws the tab icon from the
     * new ratio.
     */
    private fun initScaleTabView() {
        mScaleTabView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                mPresenter.changeToNextRatio()
                updateScaleTabUi()
            }
        })
    }

    /**
     * Only user drags seek. Programmatic progress changes report fromUser as false, so
     * setCurrentProgress writing progress back does not loop.
     */
    private fun initSeekBar() {
        mSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    seekBar?.run {
                        // Maps the percentage back to time: progress 25 of a 120000 total seeks to
                        // 30000.
                        val currentDuration = (mPlayView.getVideoTotalDuration() * seekBar.progress) / 100
                        mCurrentProgressTv.text = DurationUtils.getShowTime(currentDuration)
                        mPlayView.seekTo(currentDuration)

                        setCurrentProgress(currentDuration, getVideoTotalDuration())
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }

        })
    }

    private fun initProjectContentRvView() {

    }

    /**
     * The player follows the fragment lifecycle, and a tap on it pauses playback when playing.
     * Returning true marks the tap as handled.
     */
    private fun initPlayView() {
        mPlayView.setLifecycle(fragment.lifecycle)
        mPlayView.setGestureListener(object : IGestureListener {
            override fun onTap(e: MotionEvent?): Boolean {
                if (mPlayView.isPlaying()) {
                    mPlayView.pause()
                }
                return true
            }
        })
    }

    private fun initResumeView() {
        mResumePlayView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Leaving any edit state closes both panels before playback resumes, so play never
                // runs with an edit panel open.
                if (mCurrentClickDataOptionType != ClickDataOptionType.NONE) {
                    // 隐藏全部编辑视图并退出编辑模式
                    mIEditItemPartView.hideEditItemPartView()
                    mITransitionPartView.hideTransitionPartView()
                    exitEditItemMode()
                }
                if (!mPlayView.isPlaying()) {
                    mPlayView.resume()
                }
            }
        })
    }

    /**
     * Opens full-screen preview for this project at the player's current position; nothing happens
     * without project data.
     */
    private fun initFullScreenView() {
        mFullScreenIv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val copy = mPresenter.data ?: return
                val videoCurrentPosition = mPlayView.getVideoCurrentPosition()
                ProjectPreviewActivity.launch(fragment, copy.id, videoCurrentPosition)
            }
        })
    }

    /**
     * Forwarded by the owner, not by a lifecycle annotation.
     */
    fun onResume() {
        mIItemContentsPartView.onResume();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {

    }

    /**
     * Detaches both player listeners before destroying resources, so the player can no longer call
     * back into this helper. Slip, replace and destroy all go through here.
     */
    fun release() {
        mPlayView.setBasePlayerViewListener(null)
        mPlayView.setProjectPlayerViewListener(null)
        mPlayView.destroyResources(true)
    }

    /**
     * Runs on the ON_DESTROY event; it releases the player and unregisters from EventBus, matching
     * the register call in the constructor.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        mPrefixLog.d("onDestroy before")
        release()
        EventBus.getDefault().unregister(this)
        mPrefixLog.d("onDestroy after")
    }

    /*******************************************************************
     ************** 进入/退出音乐编辑模式/缩略图后视图的变化逻辑 ***************
     ******************************************************************/

    override fun enterMusicMode() {
        // Enters music mode: playback pauses, the player area animates to the music height, the
        // tabs and contents list hide, and the music panel opens with the current bgm.
        mPlayView.pause()
        // With a single target value, ObjectAnimator reads the start height from
        // ViewWrapper.getHeight and animates it through setHeight over 200 ms.
        val animator = ObjectAnimator.ofInt(mPlayContainerWrapper, "height", mPlayContainerHeightInMusic)
        animator.duration = DURATION_ANIMATION
        animator.start()
        mTabContainerView.visibility = View.GONE
        mIItemContentsPartView.setVisibility(View.GONE)
        mPresenter.data?.run {
            mIMusicPartView.showMusicPartView(bgmData)

            // 带音乐则自动播放
            if (bgmData.bgmUrl != "") {
                mPlayView.resume()
            }
        }
    }

    /**
     * The player area animates back to normal height and the music panel hides at once, but the
     * tabs and contents list reappear only in onAnimationEnd.
     */
    override fun exitMusicMode() {
        val animator = ObjectAnimator.ofInt(mPlayContainerWrapper, "height", mPlayContainerNormalHeight)
        animator.addListener(object : Animator.AnimatorListener{
            override fun onAnimationRepeat(animation: Animator?) {

            }

            override fun onAnimationEnd(animation: Animator?) {

                mTabContainerView.visibility = View.VISIBLE
                mIItemContentsPartView.setVisibility(View.VISIBLE)

            }

            override fun onAnimationCancel(animation: Animator?) {

            }

            override fun onAnimationStart(animation: Animator?) {

            }
        })
        animator.duration = DURATION_ANIMATION
        animator.start()
        mIMusicPartView.hideMusicPartView()
    }

    /**
     * Shrinks the player to the edit-item height and hides the tabs and progress, only when the
     * contents list has a selected item.
     */
    private fun showEditItemMode() {
        if (mIItemContentsPartView.getSelectItem() == null) {
            return
        }
        val animator = ObjectAnimator.ofInt(mPlayContainerWrapper, "height", mPlayContainerHeightInEditItem)
        animator.duration = DURATION_ANIMATION
        animator.start()
        mTabContainerView.visibility = View.GONE
        mIProgressPartView.hideProgressPartView()
        // 关闭延迟居中
        mIItemContentsPartView.setDelayCenterEnable(false)
    }

    /**
     * Undoes showEditItemMode and clears all selection state (index, edit flag, option type), so
     * any later deal* call that needs an index sees INDEX_INVALID.
     */
    override fun exitEditItemMode() {
        val animator = ObjectAnimator.ofInt(mPlayContainerWrapper, "height", mPlayContainerNormalHeight)
        animator.duration = DURATION_ANIMATION
        animator.start()
        mTabContainerView.visibility = View.VISIBLE
        mIProgressPartView.showProgressPartView()
        // 清空选项
        mIItemContentsPartView.setSelectMode(EditorFragmentContentAdapter.SelectMode.NO_SELECT)
        mCurrentDataIndex = INDEX_INVALID
        mIsInEditItemMode = false
        mCurrentClickDataOptionType = ClickDataOptionType.NONE
        // 恢复延迟居中
        mIItemContentsPartView.setDelayCenterEnable(true)
    }

    /**
     * A single-button tip explaining that template projects cannot be changed; its listener gets
     * the dialog so it can close it.
     */
    private fun showTemplateTipDialog(fragment: FrameworksFragment) {
        val confirmDialog = ConfirmDialog()
        confirmDialog.setTitle(FrameworksStringUtils.getInstance().getString(R.string.template_not_change_tip))
                .setTitleVisible(true)
                .setDescriptionVisible(true)
                .setDescription(FrameworksStringUtils.getInstance().getString(R.string.template_not_change_tip_descrition))
                .setPrimaryBtnVisible(true)
                .setSecondaryBtnVisible(false)
                .setCancelBtnVisible(false)
                .setBtnPrimaryBg(IConfirmDialog.BtnBgStyle.GradientYellow)
                .setBtnPrimaryText(FrameworksStringUtils.getInstance().getString(R.string.sure))
                .setConfirmDialogButtonClickListener(TemplateTipDialogButtonListener(confirmDialog))
        confirmDialog.show(fragment.fragmentManager, "showTemplateTipDialog")
    }

    /**
     * Leaves edit mode, then offers replace, delete and cancel for a node that is not available.
     */
    private fun showProjectNodeDataNotEnableDialog(projectNodeData: ProjectNodeData) {
        // 退出编辑模式
        mIEditItemPartView.hideEditItemPartView()
        mITransitionPartView.hideTransitionPartView()
        exitEditItemMode()
        val copy = mPresenter.data
        // 模板工程或只剩1条数据时不能删除
        val enableDelete = if (copy?.isCreateByTemplate == false && mPresenter.data?.projectNodeDataList?.size != 1) {
            true
        } else {
            false
        }
        // The delete button is hidden for template projects, for a project with exactly one node,
        // and when no data is loaded.
        val confirmDialog = ConfirmDialog()
                .setPrimaryBtnVisible(true)
                .setSecondaryBtnVisible(enableDelete)
                .setCancelBtnVisible(true)
                .setBtnPrimaryText(R.string.editor_edit_item_media_content_replace)
                .setButtonSecondary(R.string.delete)
                .setBtnCancelText(R.string.cancel)
        confirmDialog.setIcon(R.drawable.editor_ic_not_found)
                .setTitle(R.string.editor_camera_single_file_not_reach_title)
                .setDescription(R.string.editor_camera_single_file_not_description)
        confirmDialog
                .setConfirmDialogButtonClickListener(object :IConfirmDialog.ConfirmDialogButtonClickListener {
                    override fun onBtnPrimaryClicked() {
                        confirmDialog.dismiss()
                        // The index is looked up again from the node, because exitEditItemMode
                        // cleared it. A missing node gives -1, the same as INDEX_INVALID, so
                        // dealReplace does nothing.
                        mCurrentDataIndex = mPresenter.data?.projectNodeDataList?.indexOf(projectNodeData) ?: INDEX_INVALID
                        dealReplace(fragment.childFragmentManager)
                    }

                    override fun onBtnSecondaryClicked() {
                        confirmDialog.dismiss()
                        // Delete runs only when the node is still in the list.
                        val findIndex = mPresenter.data?.projectNodeDataList?.indexOf(projectNodeData) ?: INDEX_INVALID
                        if (findIndex != INDEX_INVALID) {
                            dealDeleteInner(findIndex)
                        }
                    }

                })
        confirmDialog.setConfirmDialogCancelButtonClickListener(NotEnableDialogCancelListener)
        confirmDialog.show(fragment.fragmentManager, "showProjectNodeDataNotEnableDialog")
    }

    /**
     * Picks the ratio icon by exact float comparison. For example, [1080, 1920] gives 0.5625,
     * which equals 9/16f. A ratio outside the four listed leaves the icon unchanged.
     */
    private fun updateScaleTabUi() {
        val projectData = mPresenter.data ?: return
        val scale = projectData.screenRatio[0] * 1f / projectData.screenRatio[1]
        if (scale == 9 / 16f) {
            mScaleTabView.setImage(R.drawable.ic_player_new_ratio_9_16_rl)
        } else if (scale == 1f) {
            mScaleTabView.setImage(R.drawable.ic_player_new_ratio_1_1_rl)
        } else if (scale == 16 / 9f) {
            mScaleTabView.setImage(R.drawable.ic_player_new_ratio_16_9_rl)
        } else if (scale == 47 / 20f) {
            mScaleTabView.setImage(R.drawable.ic_player_new_ratio_47_20)
        }
    }

    /**
     * Delivered on the main thread; it frees player resources without detaching the listeners,
     * unlike release.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDestroyEvent(destroyPlayerEvent: DestroyPlayerEvent) {
        mPrefixLog.d("onDestroyEvent")
        // Called with no argument, unlike the calls with true in release and export.
        mPlayView.destroyResources()
    }

    companion object {
        private const val TAG_LOG = "ProjectUiHelper"
        internal val mPrefixLog = PrefixLog(false, PrefixLog.PrefixEnum.PROJECT, TAG_LOG)

        private const val DURATION_ANIMATION = 200L
        private const val INDEX_INVALID = -1
        private const val TAG_PART_FRAGMENT = "part_fragment"
        /**
         * Added to a clip's start position in every seek made when a clip is opened for editing.
         */
        private const val SEEK_OFFSET = 2
    }

    /**
     * The order matters: the views are found before the part views that read them, and each part
     * view and player listener receives this helper. The helper is registered with EventBus and
     * set as the presenter's mediator view only after its fields exist.
     */
    constructor(mPresenter: ProjectEditorFragmentViewModel, fragment: FrameworksFragment, mILoadingView: ILoadingView, view: View) {
        this.mPresenter = mPresenter
        this.fragment = fragment
        this.mILoadingView = mILoadingView
        mPlayContainerNormalHeight = fragment.resources.getDimensionPixelOffset(R.dimen.editor_project_editor_play_normal_height)
        mPlayContainerHeightInMusic = fragment.resources.getDimensionPixelOffset(R.dimen.editor_project_editor_play_height_in_music)
        mPlayContainerHeightInEditItem = fragment.resources.getDimensionPixelOffset(R.dimen.editor_project_editor_play_height_in_edit_item)
        mExportView = view.findViewById(R.id.export)
        mMoreView = view.findViewById(R.id.more)
        mPlayContainer = view.findViewById(R.id.player_container)
        mPlayView = view.findViewById(R.id.project_player_view)
        mResumePlayView = view.findViewById(R.id.play_iv)
        mFullScreenIv = view.findViewById(R.id.full_screen_iv)
        mCurrentProgressTv = view.findViewById(R.id.current_progress_tv)
        mSeekBar = view.findViewById(R.id.progress_seek_bar)
        mTotalProgressTv = view.findViewById(R.id.total_duration_tv)
        mTabContainerView = view.findViewById(R.id.edit_tab_container)
        mMusicTabView = view.findViewById(R.id.music_tab_view)
        mScaleTabView = view.findViewById(R.id.scale_tab_view)
        mFragmentPartContainer = view.findViewById(R.id.fragment_part_container)
        // Wrapping the container gives ObjectAnimator the height property it animates.
        mPlayContainerWrapper = ViewWrapper(mPlayContainer)
        mIItemContentsPartView = IItemContentsPartViewImp(fragment, this, view)
        mITransitionPartView = ITransitionPartViewImp(fragment, this)
        mIEditItemPartView = IEditItemPartViewImp(fragment, this)
        mIProgressPartView = IProgressPartViewImp(view)
        mIMusicPartView = IMusicPartViewImp(fragment, this)
        basePlayerViewListener = BasePlayerViewListener(this)
        projectPlayerViewListener = PlayerViewListener(this)
        EventBus.getDefault().register(this)
        // From here the presenter calls back into this helper for data and UI updates.
        this.mPresenter.iProjectEditorMediatorView = this
        // The back button uses the activity's normal back handling.
        view.findViewById<ImageView>(R.id.back).click {
            fragment.activity?.onBackPressed()
        }
    }

    /**
     * Adapts a view's layout-param height into getter and setter methods, so ObjectAnimator can
     * animate the property named "height".
     */
    private class ViewWrapper {
        private val mTarget: View

        constructor(target: View) {
            mTarget = target
        }

        fun getHeight(): Int {
            return mTarget.layoutParams.height
        }

        /**
         * Writes the height into the layout params, reassigns them and requests layout, so each
         * animation frame resizes the view.
         */
        fun setHeight(height: Int) {
            val layoutParams = mTarget.layoutParams
            layoutParams.height = height
            mTarget.layoutParams = layoutParams
            mTarget.requestLayout()
        }

        fun getView(): View {
            return mTarget
        }
    }
}
