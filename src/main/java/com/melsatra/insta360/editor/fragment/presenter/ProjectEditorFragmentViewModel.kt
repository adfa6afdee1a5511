/*
 * Holds one photo/video project for the editor screen and keeps two copies of it. One copy is
 * published through liveData for display. The other, mEditedProjectData, is the working copy that
 * edits go into and that saveData writes through ProjectRepository. Most edits change one or both
 * copies, set mIsEdited, and rebuild the player parameters with genProjectParams. loadProjectData
 * must succeed before any edit has an effect. iProjectEditorMediatorView must be assigned before
 * the methods that call back into the view run. onResume and onPause bracket the EventBus
 * subscription that delivers protect-offset changes.
 */
package com.melsatra.insta360.editor.fragment.presenter

import android.text.TextUtils
import android.view.Gravity
import androidx.annotation.ColorInt
import androidx.annotation.UiThread
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.melsatra.insta360.editor.Editor
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.dagtask.scheduler.DagTaskScheduler
import com.melsatra.insta360.editor.dagtask.task.DagTask
import com.melsatra.insta360.editor.fragment.adapter.ClickDataOptionType
import com.melsatra.insta360.editor.fragment.factory.MediaType
import com.melsatra.insta360.editor.fragment.utils.transition.TransitionUtil
import com.melsatra.insta360.editor.fragment.view.IProjectEditorMediatorView
import com.melsatra.insta360.editor.model.OnDataChangeObserver
import com.melsatra.insta360.editor.model.ProjectConst
import com.melsatra.insta360.editor.model.ProjectDataCreator
import com.melsatra.insta360.editor.model.ProjectRepository
import com.melsatra.insta360.editor.model.data.BgmData
import com.melsatra.insta360.editor.model.data.NodeDataRecordType
import com.melsatra.insta360.editor.model.data.ProjectData
import com.melsatra.insta360.editor.model.data.ProjectNodeData
import com.melsatra.insta360.editor.project.data.getMediaType
import com.melsatra.insta360.editor.project.data.replaceRecordList
import com.melsatra.insta360.editor.project.data.replaceSpeedList
import com.melsatra.insta360.editor.single.optimize.ProtectOffsetEvent
import com.melsatra.insta360.editor.single.utils.EditorParamUtils
import com.melsatra.insta360.editor.single.utils.ViewModeUtils
import com.melsatra.insta360.editor.smart.choose.ai.identify.SinglePovTask
import com.melsatra.insta360.editor.smart.choose.data.SegmentGalleryInfo
import com.melsatra.insta360.editor.smart.choose.data.SmartGalleryItemData
import com.melsatra.insta360.editor.thumb.AppThumbPathGenerator
import com.melsatra.insta360.frameworks.app.FrameworksApplication
import com.melsatra.insta360.frameworks.asset.AssetUtils
import com.melsatra.insta360.frameworks.export.task.single.params.image.SimpleExportImageParams
import com.melsatra.insta360.frameworks.log.PrefixLog
import com.melsatra.insta360.frameworks.model.FileType
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.model.viewconstraint.Constraint
import com.melsatra.insta360.frameworks.ui.player.params.CutScene
import com.melsatra.insta360.frameworks.ui.player.project.IProjectParams
import com.melsatra.insta360.frameworks.ui.player.utils.GeneralParamsUtils
import com.melsatra.insta360.frameworks.ui.player.widget.text.FloatTextData
import com.melsatra.insta360.frameworks.ui.player.widget.text.font.TextFontEnum
import java.io.File
import java.util.Collections
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ProjectEditorFragmentViewModel : ViewModel() {

    /**
     * 编辑后的ProjectData 需要进行修改操作后 赋值来生成videoParams以及之后更新数据库的值
     */
    private var mEditedProjectData: ProjectData? = null

    /**
     * Player parameters built from the project by genProjectParams; rebuilt after most edits and
     * read by callers through videoParams.
     */
    private var mVideoProjectParams: IProjectParams? = null

    val videoParams: IProjectParams?
        get() = mVideoProjectParams

    /**
     * Ratios that changeToNextRatio steps through in list order. The list is 9:16, 1:1, 16:9, and
     * 235:100 is appended only when the editor dependency reports isAkiko. It is built on first
     * access and then reused.
     */
    private val PROJECT_SUPPORT_SCREEN_RATIO by lazy {
        val list = arrayListOf(
            intArrayOf(9, 16),
            intArrayOf(1, 1),
            intArrayOf(16, 9)
        )
        if (Editor.getInstance().dependency.isAkiko) {
            list.add(intArrayOf(235, 100))
        }
        list
    }

    /**
     * 是否编辑过
     */
    private var mIsEdited = false

    /**
     * Scheduler key shared by submitPovIdentify and cancelPovIdentify, so both act on the same
     * DagTaskScheduler.
     */
    private val DAG_TASK_PROJECT = "DAG_TASK_PROJECT"

    /**
     * Project shown to observers; data reads its current value, which is null until
     * loadProjectData finds a project.
     */
    val liveData = MutableLiveData<ProjectData>()

    val data: ProjectData?
        get() = liveData.value

    /**
     * Reads the project by id. Player params are built from the queried object, the working copy
     * comes from copy(), and the queried object itself is published. If the repository returns
     * null, nothing changes and any previously loaded state stays.
     */
    @UiThread
    fun loadProjectData(projectId: Long) {
        val projectData = ProjectRepository.query(projectId)
        if (projectData != null) {
            mVideoProjectParams = genProjectParams(projectData)
            mEditedProjectData = projectData.copy()
            liveData.value = projectData
            mPrefixLog.d("loadProjectData projectData:$projectData")
        }
    }

    /**
     * 是否是project内素材换位置的模式
     */
    private var mIsProjectNodeDataExchangeMode = false

    /**
     * Forwards to ProjectRepository so the caller hears about repository changes; pair each call
     * with unregisterListener.
     */
    fun registerObserver(onDataChangeObserver: OnDataChangeObserver) {
        ProjectRepository.registerObserver(onDataChangeObserver)
    }

    fun unregisterListener(onDataChangeObserver: OnDataChangeObserver) {
        ProjectRepository.unregisterListener(onDataChangeObserver)
    }

    /**
     * Stops EventBus delivery while paused. Any exception is printed and ignored so the lifecycle
     * call does not fail.
     */
    fun onPause() {
        try {
            EventBus.getDefault().unregister(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Starts EventBus delivery to onProtectOffsetEvent. Any exception from registering is printed
     * and ignored.
     */
    fun onResume() {
        try {
            EventBus.getDefault().register(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Applies a protect-offset switch to every node whose work name equals the event work's name,
     * in a copy of the shown data and in the working copy. It then publishes the copy and writes
     * the working copy to the repository at once, without touching mIsEdited.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onProtectOffsetEvent(offsetEvent: ProtectOffsetEvent) {
        var projectData = data
        if (projectData != null) {
            projectData = projectData.copy()
            if (projectData != null) {
                for (i in projectData.projectNodeDataList.indices) {
                    if (projectData.projectNodeDataList[i].iWork.name == offsetEvent.work.name) {
                        projectData.projectNodeDataList[i].playSaveData.isProtectOffsetOn = offsetEvent.isProtectOffsetOn
                    }
                }
                val editProjectData = mEditedProjectData
                if (editProjectData != null) {
                    for (i in editProjectData.projectNodeDataList.indices) {
                        if (editProjectData.projectNodeDataList[i].iWork.name == offsetEvent.work.name) {
                            editProjectData.projectNodeDataList[i].playSaveData.isProtectOffsetOn = offsetEvent.isProtectOffsetOn
                        }
                    }
                }
                liveData.value = projectData
                mEditedProjectData?.let { ProjectRepository.update(it) }
            }
        }
    }

    /**
     * Must be set before setProjectDataDuration, addTitleMaterial, changeToNextRatio or
     * deleteProject run; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var iProjectEditorMediatorView: IProjectEditorMediatorView

    private val mPrefixLog =
        PrefixLog(false, PrefixLog.PrefixEnum.PROJECT, "ProjectEditorPresenter")

    /**
     * Copies durations measured by the player into both copies: the total into the project, and
     * getVideoClipDuration(i) into node i. Example: with three nodes and a callback returning
     * 2000, 3000 and 5000, each node gets that value. The callback is called twice per index, once
     * for each copy.
     */
    fun setProjectDataDuration(
        videoTotalDuration: Long, getVideoClipDuration: (Int) -> Long
    ) {

        mEditedProjectData?.let {
            var isEdited = false
            if (it.duration != videoTotalDuration) {
                it.duration = videoTotalDuration
                isEdited = true
            }
            val projectNodeList = it.projectNodeDataList
            val size = projectNodeList.size
            for (i in 0 until size) {
                val internalProjectNodeData = projectNodeList[i]
                val duration = getVideoClipDuration.invoke(i)

                if (internalProjectNodeData.duration != duration) {
                    internalProjectNodeData.duration = duration
                    isEdited = true
                }
            }

            // The view is refreshed with the working copy on every call, even when no duration
            // changed.
            iProjectEditorMediatorView.updateContentsItem(it)
            if (isEdited) {
                mPrefixLog.e("isEdited $isEdited")
                // Only a change in the working copy marks the project edited. The flag is only
                // ever raised here, never cleared.
                mIsEdited = isEdited
            }
        }

        // The shown project is updated in place and not re-posted, so liveData observers are not
        // notified of these durations.
        liveData.value?.let { internalProjectData ->
            if (internalProjectData.duration != videoTotalDuration) {
                internalProjectData.duration = videoTotalDuration
            }
            val projectNodeList = internalProjectData.projectNodeDataList
            val size = projectNodeList.size
            for (i in 0 until size) {
                val internalProjectNodeData = projectNodeList[i]
                val duration = getVideoClipDuration.invoke(i)

                if (internalProjectNodeData.duration != duration) {
                    internalProjectNodeData.duration = duration
                }
            }
        }

    }

    /**
     * 交换素材位置
     */
    fun exchangeProjectNodeData(
        sourceDataIndex: Int, targetDataIndex: Int
    ) {
        // Swaps two nodes of the working copy in place. Equal or out-of-range indices change
        // nothing. liveData and the player params are left as they were until
        // exitExchangeProjectNodeData runs.
        if (sourceDataIndex == targetDataIndex) {
            return
        }
        mEditedProjectData?.let {
            val datas = it.projectNodeDataList
            val size = datas.size
            if (sourceDataIndex < 0 || size <= sourceDataIndex) {
                return
            }
            if (datas.size <= targetDataIndex || targetDataIndex < 0) {
                return
            }

            Collections.swap(datas, sourceDataIndex, targetDataIndex)

            mIsEdited = true
            it.apply {
                //更新封面
                val exportSimpleParams = SimpleExportImageParams()
                exportSimpleParams.width = ProjectConst.WIDTH_PROJECT_THUMB
                exportSimpleParams.height = ProjectConst.HEIGHT_PROJECT_THUMB
                exportSimpleParams.isUseTransform = false
                exportSimpleParams.isApplyWatermark = false
                val thumbParams =
                    AppThumbPathGenerator.generateProjectThumbPathParms(it, exportSimpleParams)
                // The cover path is regenerated because it is derived from the project after the
                // swap.
                it.thumbUrl = AppThumbPathGenerator.generateProjectThumbPath(thumbParams)

                // Each swapped node's index field is reset to its new slot; swapping 0 and 2
                // leaves datas[0].index = 0 and datas[2].index = 2.
                datas[sourceDataIndex].index = sourceDataIndex
                datas[targetDataIndex].index = targetDataIndex
                mIsProjectNodeDataExchangeMode = true
            }
        }
    }

    /**
     * Finishes a run of exchanges. It reapplies transitions to a copy of the working copy,
     * rebuilds the player params and writes the copy to the repository. Without a prior exchange
     * it returns at once.
     */
    fun exitExchangeProjectNodeData() {
        if (!mIsProjectNodeDataExchangeMode) {
            return
        }
        val projectData = mEditedProjectData
        if (projectData != null) {
            val project = projectData.copy()
            project.apply {
                TransitionUtil.setTransition(this)
            }
            mVideoProjectParams = genProjectParams(project)
            mIsProjectNodeDataExchangeMode = false
            ProjectRepository.update(project)
        }
    }

    /**
     * Builds a new node list from local file paths and writes a copy of the shown project straight
     * to the repository. It sets neither liveData nor mIsEdited. Paths the creator turns into null
     * are skipped.
     */
    @UiThread
    fun addSystemMaterial(
        dataList: List<String>, type: ClickDataOptionType, currentIndex: Int
    ) {
        val projectNodeList = ArrayList<ProjectNodeData>()
        val projectData = liveData.value
        val editData = projectData?.copy()
        val projectNodeDataList = editData?.projectNodeDataList
        editData?.let { editProjectData ->
            if (type == ClickDataOptionType.ADD_MATERIAL_BEFORE) {
                for (i in dataList.indices) {
                    val cameraNode = ProjectDataCreator.createProjectNodeFromLocalFile(
                        dataList[i], 0, editProjectData.screenRatio
                    )
                    if (cameraNode != null) {
                        projectNodeList.add(cameraNode)
                    }
                }

                projectNodeDataList?.let { projects -> projectNodeList.addAll(projects) }
            } else if (type == ClickDataOptionType.ADD_MATERIAL_AFTER) {
                if (currentIndex >= 0) {
                    for (i in 0..currentIndex) {
                        projectNodeDataList?.get(i)
                            ?.let { projectNodeDataItem -> projectNodeList.add(projectNodeDataItem) }
                    }
                }

                for (i in dataList.indices) {
                    val cameraNode = ProjectDataCreator.createProjectNodeFromLocalFile(
                        dataList[i], 0, editProjectData.screenRatio
                    )
                    if (cameraNode != null) {
                        projectNodeList.add(cameraNode)
                    }
                }

                for (i in (currentIndex + 1) until (projectNodeDataList?.size ?: 0)) {
                    projectNodeList.add(projectNodeDataList?.get(i)!!)
                }
            }
            editProjectData.projectNodeDataList = projectNodeList
            // The cover is taken from the first node of the rebuilt list, so that list must not be
            // empty here.
            editProjectData.thumbUrl = projectNodeList[0].thumbUrl
            mPrefixLog.d("addSystemMaterial projectData " + editProjectData.toString())
            ProjectRepository.update(editData)
        }
    }

    /**
     * Same insertion rules as addSystemMaterial, but the nodes come from gallery items. The cover
     * path is regenerated rather than copied from the first node. EDIT_CONTENT_ITEM returns
     * without any change.
     */
    @UiThread
    fun addAppWorkMaterial(
        workList: List<SmartGalleryItemData>, type: ClickDataOptionType, currentIndex: Int
    ) {
        val projectNodeList = ArrayList<ProjectNodeData>()
        val projectData = liveData.value?.copy()
        projectData?.apply {
            if (type == ClickDataOptionType.EDIT_CONTENT_ITEM) {
                return
            }
            val projectNodeDataList = this.projectNodeDataList
            if (type == ClickDataOptionType.ADD_MATERIAL_BEFORE) {
                for (i in workList.indices) {
                    val cameraNode =
                        ProjectDataCreator.createProjectNodeDataFromSmartGalleryItemData(
                            workList[i], 0, this.screenRatio
                        )
                    if (cameraNode != null) {
                        projectNodeList.add(cameraNode)
                    }
                }

                projectNodeList.addAll(projectNodeDataList)
            } else if (type == ClickDataOptionType.ADD_MATERIAL_AFTER) {
                if (currentIndex >= 0) {
                    for (i in 0..currentIndex) {
                        val projectNodeDataItem = projectNodeDataList[i]
                        projectNodeList.add(projectNodeDataItem)
                    }
                }

                for (i in workList.indices) {
                    val cameraNode =
                        ProjectDataCreator.createProjectNodeDataFromSmartGalleryItemData(
                            workList[i], 0, this.screenRatio
                        )
                    if (cameraNode != null) {
                        projectNodeList.add(cameraNode)
                    }
                }

                for (i in (currentIndex + 1) until projectNodeDataList.size) {
                    projectNodeList.add(projectNodeDataList[i])
                }
            }
            this.projectNodeDataList = projectNodeList

            //更新封面
            val exportSimpleParams = SimpleExportImageParams()
            exportSimpleParams.width = ProjectConst.WIDTH_PROJECT_THUMB
            exportSimpleParams.height = ProjectConst.HEIGHT_PROJECT_THUMB
            exportSimpleParams.isUseTransform = false
            exportSimpleParams.isApplyWatermark = false
            val thumbParams =
                AppThumbPathGenerator.generateProjectThumbPathParms(this, exportSimpleParams)
            this.thumbUrl = AppThumbPathGenerator.generateProjectThumbPath(thumbParams)


            mPrefixLog.e("addAppWorkMaterial projectData:$projectData")

            // The result goes only to the repository; the shown data, the working copy and
            // mIsEdited are not changed here.
            ProjectRepository.update(projectData)
        }
    }

    /**
     * Inserts a generated title clip into the working copy next to currentIndex and republishes.
     * Nothing happens when no project is loaded or when createTitleMaterial returns null.
     */
    @UiThread
    fun addTitleMaterial(
        file: File,
        @ColorInt textColor: Int,
        titleText: String,
        currentClickDataOptionType: ClickDataOptionType,
        currentIndex: Int
    ) {
        mPrefixLog.d(
            "addTitleMaterial file:$file textColor:$textColor titleText:$titleText "
        )
        mPrefixLog.d("addTitleMaterial mEditedProjectData:$mEditedProjectData")
        mPrefixLog.d("addTitleMaterial liveData.value:${liveData.value}")

        // The title goes into mEditedProjectData, and the params and the shown data are rebuilt
        // from a copy of it, so the player's clips match the project's. The view then gets the
        // project id and the new node's id.
        mEditedProjectData?.let {
            // The title clip is created with the project's current screen ratio so it matches the
            // other clips.
            val newProjectNodeData =
                createTitleMaterial(file, textColor, titleText, it.screenRatio)
            if (newProjectNodeData != null) {
                addTitleClip(
                    currentClickDataOptionType, currentIndex, newProjectNodeData, it
                )

                mIsEdited = true

                val curProjectData = it.copy()
                mVideoProjectParams = genProjectParams(curProjectData)
                liveData.value = curProjectData

                mPrefixLog.d("addTitleMaterial projectData:$it")

                iProjectEditorMediatorView.launchUpdateTitleMaterial(it.id, newProjectNodeData.id)
            }
        }
    }

    /**
     * 更新转场类型
     */
    fun setTransition(
        selectedProjectNodeData: ProjectNodeData?, cutSceneType: CutScene.Type, cutSceneDuration: Int
    ) {
        // Changes the transition type of the node with the same id as selectedProjectNodeData. It
        // returns without change when the node is null, is not found, or already has this type. It
        // updates both the copy and the working copy at the same position, so both lists must be
        // in the same order.
        if (selectedProjectNodeData == null) {
            return
        }
        val projectData = mEditedProjectData
        if (projectData != null) {
            val project = projectData.copy()
            project?.apply {
                val projectNodeDataList = this.projectNodeDataList
                val size = projectNodeDataList.size
                var selectedPosition = -1
                for (i in 0 until size) {
                    val itemData = projectNodeDataList[i]
                    if (TextUtils.equals(itemData.id, selectedProjectNodeData.id)) {
                        selectedPosition = i
                        break
                    }
                }

                if (selectedPosition == -1) {
                    return
                }

                val hitProjectNodeData = projectNodeDataList[selectedPosition]
                val cutScene = hitProjectNodeData.cutScene
                if (cutScene.type == cutSceneType) {
                    return
                }
                // Choosing NONE forces the duration to 0; for example, NONE with cutSceneDuration
                // 500 stores 0. Any other type keeps cutSceneDuration.
                val time = if (cutSceneType == CutScene.Type.NONE) 0 else cutSceneDuration
                projectNodeDataList[selectedPosition].cutScene = CutScene(cutSceneType)
                projectNodeDataList[selectedPosition].cutScene.duration = time
                val datas = mEditedProjectData?.projectNodeDataList
                datas?.let {
                    datas[selectedPosition].cutScene = CutScene(cutSceneType)
                    datas[selectedPosition].cutScene.duration = time
                    mEditedProjectData?.projectNodeDataList = datas
                }

                this.projectNodeDataList = projectNodeDataList

                // Params are rebuilt from the copy so the player uses the new transition; the copy
                // is then published.
                mVideoProjectParams = genProjectParams(project)

                mIsEdited = true

                liveData.value = project
            }
        }
    }

    /**
     * 设置转场时长
     */
    fun setTransitionDuration(
        selectedProjectNodeData: ProjectNodeData?, duration: Int
    ) {
        // Changes only the transition duration of the matched node. Unlike setTransition, it
        // writes into the existing CutScene objects. An equal duration, a null node or a missing
        // id returns early.
        if (selectedProjectNodeData == null) {
            return
        }
        val projectData = mEditedProjectData

        if (projectData != null) {
            val project = projectData.copy()
            project?.apply {
                val projectNodeDataList = this.projectNodeDataList
                val size = projectNodeDataList.size
                var selectedPosition = -1
                for (i in 0 until size) {
                    val itemData = projectNodeDataList[i]
                    if (TextUtils.equals(itemData.id, selectedProjectNodeData.id)) {
                        selectedPosition = i
                        break
                    }
                }

                if (selectedPosition == -1) {
                    return
                }

                val hitProjectNodeData = projectNodeDataList[selectedPosition]
                val cutScene = hitProjectNodeData.cutScene
                if (cutScene.duration == duration) {
                    return
                }

                projectNodeDataList[selectedPosition].cutScene.duration = duration
                val datas = mEditedProjectData?.projectNodeDataList
                datas?.let {
                    datas[selectedPosition].cutScene.duration = duration
                    mEditedProjectData?.projectNodeDataList = datas
                }

                this.projectNodeDataList = projectNodeDataList

                mVideoProjectParams = genProjectParams(project)

                mIsEdited = true

                liveData.value = project
            }
        }
    }

    /**
     * Ignores the call when URL, duration, offset and weight all equal the current ones. Otherwise
     * the shown project and the working copy each get their own copy of bgmData, params are
     * rebuilt and the same shown object is re-posted.
     */
    fun setBgm(bgmData: BgmData) {
        val projectData = data
        if (projectData != null) {
            if (projectData.bgmData.bgmUrl == bgmData.bgmUrl && projectData.bgmData.bgmDuration == bgmData.bgmDuration
                && projectData.bgmData.bgmOffset == bgmData.bgmOffset && projectData.bgmData.bgmWeight == bgmData.bgmWeight
            ) {
                return
            }
            projectData.bgmData = bgmData.copy()
            mEditedProjectData?.bgmData = bgmData.copy()
            mVideoProjectParams = genProjectParams(projectData)
            mIsEdited = true
            liveData.value = projectData
        }
    }

    /**
     * Rebuilds the params from the shown project and re-posts the same object so observers reload
     * the player. It also marks the project edited.
     */
    fun replay() {
        val projectData = data
        if (projectData != null) {
            mVideoProjectParams = genProjectParams(projectData)
            mIsEdited = true
            liveData.value = projectData
        }
    }

    /**
     * 生成播放器参数: 非视频素材的时长取裁剪长度, 倍速统一为1
     */
    private fun genProjectParams(projectData: ProjectData): IProjectParams {
        // Entries in videoParamsList are matched to nodes by position; an entry with no node at
        // that index keeps its built duration.
        val projectParams = EditorParamUtils.buildProjectParams(projectData)
        projectParams.videoParamsList.forEachIndexed { index, videoItem ->
            if (videoItem.isVideo.not()) {
                val projectNodeData = projectData.projectNodeDataList.getOrNull(index)
                projectNodeData?.let {
                    val playSaveData = it.playSaveData
                    // For a non-video entry with trimStart 1000 and trimEnd 4000, durationInMs
                    // becomes 3000. If trimEnd is not greater than trimStart, the built duration
                    // stays.
                    val realDuration = playSaveData.trimEnd - playSaveData.trimStart
                    if (realDuration > 0) {
                        videoItem.durationInMs = realDuration
                    }
                }
            }
            videoItem.setSpeedFactor(1f)
        }
        return projectParams
    }

    /**
     * Moves both copies to the next supported ratio and pushes the change to the player through
     * the view. It needs both copies loaded.
     */
    fun changeToNextRatio() {
        val projectData = data ?: return

        val editProjectData = mEditedProjectData ?: return
        mIsEdited = true

        val supportScreenRatio = PROJECT_SUPPORT_SCREEN_RATIO
        var screenRatioIndex = -1
        for (i in supportScreenRatio.indices) {
            val ratioArray = supportScreenRatio[i]
            // Ratios are compared by quotient, so a stored 18:32 matches 9:16. If none matches,
            // the index stays -1 and the next ratio is the first one.
            if (ratioArray[0].toFloat() / ratioArray[1] == projectData.screenRatio[0].toFloat() / projectData.screenRatio[1]) {
                screenRatioIndex = i
                break
            }
        }
        // Wraps around the list: from 16:9 (index 2 of 3), (2 + 1) % 3 = 0 gives 9:16. When
        // 235:100 is present, 16:9 is followed by 235:100.
        val newScreenRatio =
            supportScreenRatio[(screenRatioIndex + 1) % supportScreenRatio.size]
        projectData.screenRatio = newScreenRatio
        editProjectData.screenRatio = newScreenRatio
        for (i in projectData.projectNodeDataList.indices) {
            //修改多素材的比例
            projectData.projectNodeDataList[i].playSaveData.screenRatio = newScreenRatio
            // The working copy is indexed with the shown project's indices, so both node lists
            // must have the same length.
            editProjectData.projectNodeDataList[i].playSaveData.screenRatio = newScreenRatio
            // 修改内部视角, 优先切换相同比例下的视角模式, 如果相同比例下不存在该视角模式, 则修改为当前内部比例的默认视角模式
            if (projectData.projectNodeDataList[i].iWork.fileType != FileType.UNPANORAMA) {
                val ratios = ViewModeUtils.getScreenRatioListWithWork(
                    projectData.projectNodeDataList[i].iWork
                )
                var toDisplayRatio = ratios[0]
                for (needSetRatio in ratios) {
                    if (needSetRatio.contentEquals(newScreenRatio)) {
                        toDisplayRatio = newScreenRatio
                        break
                    }
                }
                // The constraint whose name equals the saved viewModeName, ignoring case, is kept;
                // otherwise the default item is used. viewModeName itself is not rewritten here.
                val constraintResult = ViewModeUtils.getConstraintResult(
                    projectData.projectNodeDataList[i].iWork, toDisplayRatio
                )
                var needSetConstraint = constraintResult!!.defaultItem
                for (displayConstraint in constraintResult.list) {
                    if (displayConstraint.name.equals(
                            projectData.projectNodeDataList[i].playSaveData.viewModeName, true
                        )
                    ) {
                        needSetConstraint = displayConstraint
                        break
                    }
                }
                iProjectEditorMediatorView.editPlayerConstraint(
                    i,
                    needSetConstraint
                )
                iProjectEditorMediatorView.editPlayerConstraintRatio(
                    i,
                    toDisplayRatio
                )
            }
        }
        //修改播放器显示比例
        iProjectEditorMediatorView.editPlayerDisplayRatio(
            newScreenRatio
        )
    }

    /**
     * Writes the working copy only when something marked it edited. The flag is cleared before the
     * write, so a later edit must set it again.
     */
    fun saveData() {
        if (!mIsEdited) {
            return
        }
        mEditedProjectData?.let {
            mPrefixLog.d("saveData projectData:$it")
            mIsEdited = false
            ProjectRepository.update(it)
        }
    }

    /**
     * Deletes the loaded project from the repository and closes the view; does nothing if no
     * project is loaded.
     */
    fun deleteProject() {
        val projectData = mEditedProjectData
        if (projectData != null) {
            ProjectRepository.delete(projectData)
            iProjectEditorMediatorView.finish()
        }
    }

    /**
     * Creates a node from the file, passing true to the creator. It attaches one centred text that
     * runs from 0 to the node's originalDuration, using the given colour, the League Gothic font
     * and a size read from resources. Returns null when the creator does.
     */
    fun createTitleMaterial(
        file: File,
        @ColorInt textColor: Int,
        titleText: String,
        screenRatio: IntArray
    ): ProjectNodeData? {
        val newProjectNodeData = ProjectDataCreator.createProjectNodeFromLocalFile(
            file.path, 0, screenRatio, true
        )
        if (newProjectNodeData != null) {
            val addTitleMaterial = ArrayList<FloatTextData>()
            val data = FloatTextData().apply {
                textFontEnum = TextFontEnum.FONT_LEAGUE_GOTHIC_REGULAR
                textSize = FrameworksApplication.getInstance().resources.getDimensionPixelSize(
                    R.dimen.editor_add_title_material_center_text_size
                )
                text = titleText
                gravity = Gravity.CENTER
                startTime = 0L
                endTime = newProjectNodeData.originalDuration
                this.textColor = textColor
            }
            addTitleMaterial.add(data)
            newProjectNodeData.playSaveData.floatTextDataList = addTitleMaterial

            return newProjectNodeData
        }
        return null
    }

    /**
     * Inserts the title node into projectData in place and regenerates the cover path. BEFORE puts
     * it first. Any other type puts it after currentIndex: [A,B,C] with currentIndex 0 gives
     * [A,T,B,C], and currentIndex -1 gives [T,A,B,C].
     */
    private fun addTitleClip(
        currentClickDataOptionType: ClickDataOptionType,
        currentIndex: Int,
        newProjectNodeData: ProjectNodeData,
        projectData: ProjectData
    ) {
        if (currentClickDataOptionType == ClickDataOptionType.ADD_MATERIAL_BEFORE) {
            val datas = ArrayList<ProjectNodeData>()
            datas.add(newProjectNodeData)
            val dataList = projectData.projectNodeDataList
            val toMutableList = dataList.toMutableList()
            datas.addAll(toMutableList)
            projectData.projectNodeDataList = datas
            mIsEdited = true
        } else {
            val datas = ArrayList<ProjectNodeData>()
            val statesItems = projectData.projectNodeDataList
            if (currentIndex >= 0) {
                for (i in 0..currentIndex) {
                    datas.add(statesItems[i])
                }
            }

            datas.add(newProjectNodeData)

            for (i in (currentIndex + 1) until statesItems.size) {
                datas.add(statesItems[i])
            }
            projectData.projectNodeDataList = datas

            val modify = mIsEdited
            mIsEdited = modify
        }

        //更新封面
        val exportSimpleParams = SimpleExportImageParams()
        exportSimpleParams.width = ProjectConst.WIDTH_PROJECT_THUMB
        exportSimpleParams.height = ProjectConst.HEIGHT_PROJECT_THUMB
        exportSimpleParams.isUseTransform = false
        exportSimpleParams.isApplyWatermark = false
        val newExportParams =
            AppThumbPathGenerator.generateProjectThumbPathParms(projectData, exportSimpleParams)
        projectData.thumbUrl = AppThumbPathGenerator.generateProjectThumbPath(newExportParams)
    }

    /**
     * 切换模式 只切换一个素材模式
     */
    fun switchProjectNodeDataConstraintMode(index: Int): Constraint? {
        // Moves node index to the next view mode and returns the new Constraint. It returns null
        // when no project is shown or no constraint result exists. index must be within the node
        // list.
        val projectData = data
        return projectData?.let {
            val itemProjectNodeData = it.projectNodeDataList[index]
            val screenRatio = it.screenRatio
            val ratio = GeneralParamsUtils.getSimplifiedScreenRatio(
                intArrayOf(
                    itemProjectNodeData.iWork.width, itemProjectNodeData.iWork.height
                )
            )
            val toScreenRatio = screenRatio

            // The project's screen ratio is tried first. If it yields no result, the work's own
            // width:height ratio, simplified, is used for both the current constraint and the
            // list.
            var constraintResult = ViewModeUtils.getConstraintResult(
                itemProjectNodeData.iWork, toScreenRatio
            )

            var constraint = if (constraintResult != null) {
                ViewModeUtils.getConstraint(
                    itemProjectNodeData.iWork,
                    toScreenRatio, itemProjectNodeData.playSaveData.viewModeName
                )
            } else {
                val result = ViewModeUtils.getConstraint(
                    itemProjectNodeData.iWork, ratio, itemProjectNodeData.playSaveData.viewModeName
                )
                constraintResult = ViewModeUtils.getConstraintResult(
                    itemProjectNodeData.iWork, ratio
                )
                result
            }
            constraintResult?.let { result ->
                val constraintList = result.list

                // Advances with wrap-around: with modes [a,b,c] and current b, the next is c. A
                // current mode not in the list gives index -1, which becomes a.
                val currentIndex = constraintList.indexOf(constraint)
                val nextIndex = (currentIndex + 1) % constraintList.size
                constraint = constraintList[nextIndex]

                itemProjectNodeData.playSaveData.viewModeName = constraint.name

                val editProjectdata = mEditedProjectData
                editProjectdata?.let {
                    // The working copy's node gets the new mode name, and so does every record in
                    // its recordList. The shown node gets only the name.
                    editProjectdata.projectNodeDataList[index].playSaveData.viewModeName =
                        constraint.name
                    val recordList =
                        editProjectdata.projectNodeDataList[index].playSaveData.recordList
                    recordList.forEach { record ->
                        record.setConstraintName(constraint.name)
                    }
                }

                mIsEdited = true
                constraint
            }
        }
    }

    /**
     * 提交pov识别任务
     */
    fun submitPovIdentify(
        work: IWork, progressCallback: ((Float) -> Unit)? = null, listener: DagTask.ITaskLifeCycleListener
    ) {
        // Wraps the work in a SinglePovTask with the lifecycle listener and the optional progress
        // callback, and queues it on the DAG_TASK_PROJECT scheduler.
        val task = SinglePovTask(work, listener, progressCallback)
        DagTaskScheduler.with(DAG_TASK_PROJECT).submit(task)
    }

    /**
     * 取消pov 识别任务
     */
    fun cancelPovIdentify() {
        // Cancels the tasks on the DAG_TASK_PROJECT scheduler, including those queued by
        // submitPovIdentify.
        DagTaskScheduler.with(DAG_TASK_PROJECT).cancelAll(true)
    }

    /**
     * 替换ProjectNodeData
     */
    fun replaceOtherNodeData(
        old: ProjectNodeData,
        other: ProjectNodeData,
        galleryItemData: SmartGalleryItemData?
    ): ProjectNodeData {
        // Rewrites old in place with other's media and playback data, keeps old's TEMPLATE record
        // and its filters, and returns old. A SubTitleVideo replacement is the exception: other is
        // returned with old's index. Even then, old has already had its records and createType
        // changed.
        val recordMap = old.recordMap
        val keySet = old.recordMap.keys
        val recordMapKeys = ArrayList<NodeDataRecordType>()
        keySet.forEach {
            if (it != NodeDataRecordType.TEMPLATE) {
                // 除了template的信息
                recordMapKeys.add(it)
            }
        }
        // Every record type except TEMPLATE is dropped from old, then refilled from other's
        // non-TEMPLATE entries.
        recordMap.removeAll(recordMapKeys)
        //把recordType替换, 模板数据使用原来的数据
        other.recordMap.forEach {
            if (it.key != NodeDataRecordType.TEMPLATE) {
                old.recordMap[it.key] = it.value
            }
        }
        old.createType = other.createType

        val mediaType = other.getMediaType()
        if (mediaType == MediaType.SubTitleVideo) {
            other.index = old.index
            return other
        }

        val iWork = other.iWork.iWork
        iWork.loadExtraData()
        old.originalDuration = other.originalDuration

        // 替换Extra数据, 保留原有的滤镜
        if (old.getMediaType() != MediaType.SubTitleVideo) {
            // When both extra assets exist, old's beauty filter and filter are copied into the new
            // asset and saved before it replaces old's. A null new asset leaves old's asset in
            // place.
            val beforeExtraInfoAsset = old.extraInfoAsset
            val loadedExtraInfoAsseet = other.extraInfoAsset
            if (loadedExtraInfoAsseet != null) {
                if (beforeExtraInfoAsset != null) {
                    val curBeautifyFilter = AssetUtils.getBeautifyFilter(beforeExtraInfoAsset)
                    AssetUtils.setBeautifyFilter(loadedExtraInfoAsseet, curBeautifyFilter)
                    val curFilter = AssetUtils.getFilter(beforeExtraInfoAsset)
                    AssetUtils.setFilter(loadedExtraInfoAsseet, curFilter)
                    loadedExtraInfoAsseet.save()
                }
                old.extraInfoAsset = loadedExtraInfoAsseet
            }
        }

        // URLs are joined with commas; a work without local or camera parts gets an empty string
        // for that field.
        val localUrl = if (iWork.containLocalWork()) iWork.urls.joinToString(",") else ""
        old.localUrl = localUrl

        val url = if (iWork.containCameraWork()) {
            (iWork.wrappedCameraWork).urlsForDelete.joinToString(",")
        } else {
            ""
        }
        old.remoteUrl = url

        old.iWork = other.iWork

        val otherPlaySaveData = other.playSaveData
        val oldPlaySaveData = old.playSaveData

        // 分段素材直接使用替换数据的记录
        if (galleryItemData is SegmentGalleryInfo) {
            oldPlaySaveData.recordList = otherPlaySaveData.recordList
            oldPlaySaveData.frameCount = otherPlaySaveData.frameCount
        } else {
            oldPlaySaveData.recordList = replaceRecordList(old, other)
            oldPlaySaveData.recordList.forEach {
                it.pointList.removeAll { point ->
                    point.time < 0 || point.time > old.iWork.durationInMs
                }
            }
        }
        oldPlaySaveData.speedSectionList = replaceSpeedList(old, other)
        // Speed sections are clamped to the new work: with a length of 10000 ms, a start of -200
        // becomes 0 and an end of 12000 becomes 10000.
        oldPlaySaveData.speedSectionList.forEach {
            if (it.startTime < 0) {
                it.startTime = 0
            }
            if (it.endTime > old.iWork.durationInMs) {
                it.endTime = old.iWork.durationInMs
            }
        }
        oldPlaySaveData.trimStart = otherPlaySaveData.trimStart
        // For a non-video replacement, other's trimEnd is rewritten to keep old's clip length:
        // trimStart 0 with old.duration 4000 gives trimEnd 4000 and durationWhenTrim 4000.
        if (!other.iWork.isVideo) {
            otherPlaySaveData.trimEnd = otherPlaySaveData.trimStart + old.duration
        }
        oldPlaySaveData.trimEnd = otherPlaySaveData.trimEnd
        oldPlaySaveData.durationWhenTrim = oldPlaySaveData.trimEnd - oldPlaySaveData.trimStart

        // The thumbnail is the gallery item's export path, or an empty string when there is no
        // gallery item or path.
        old.thumbUrl = galleryItemData?.getExportParamsInternal()?.path ?: ""

        oldPlaySaveData.isProtectOffsetOn = otherPlaySaveData.isProtectOffsetOn
        oldPlaySaveData.isImageFusionOn = otherPlaySaveData.isImageFusionOn
        return old
    }
}
