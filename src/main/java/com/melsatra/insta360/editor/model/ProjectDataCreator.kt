/*
 * Builds editor projects and their clip nodes from several kinds of input: smart gallery items,
 * file paths, IWork objects, IWorkWrapper objects, and a bundled placeholder image. Each project
 * builder passes every input to a node builder, skips inputs that are neither video nor photo,
 * sums the node durations, and then fills the project's id, time, ratio, background music and
 * thumbnail path. Each node builder has a video branch and a photo branch with the same steps: an
 * id from the first url, durations, player save data with either a view mode or a fit mode, extra
 * info, a local or camera url, a wrapper, a thumbnail, and reset per-clip music fields. Photos get
 * fixed durations, while videos take theirs from the work.
 */
package com.melsatra.insta360.editor.model

import android.content.Context

import com.melsatra.graphicpath.render.source.ExtraInfoAsset
import com.melsatra.insta360.editor.ThumbPathParams
import com.melsatra.insta360.editor.model.data.BgmData
import com.melsatra.insta360.editor.model.data.NodeDataRecordType
import com.melsatra.insta360.editor.model.data.ProjectData
import com.melsatra.insta360.editor.model.data.ProjectNodeData
import com.melsatra.insta360.editor.project.data.getViewModeName
import com.melsatra.insta360.editor.project.data.tryReComputeDuration
import com.melsatra.insta360.editor.single.player.newPlayer.RecordUtils
import com.melsatra.insta360.editor.single.player.newPlayer.data.PlayerSaveData
import com.melsatra.insta360.editor.single.utils.EditorParamUtils
import com.melsatra.insta360.editor.single.utils.EditorPathUtils
import com.melsatra.insta360.editor.smart.choose.data.linkSmartGalleryItemData
import com.melsatra.insta360.editor.smart.choose.data.SmartGalleryItemData
import com.melsatra.insta360.editor.thumb.AppThumbPathGenerator
import com.melsatra.insta360.editor.utils.ProjectNodeEntityIdUtil
import com.melsatra.insta360.editor.utils.kotlind.utils.isValid
import com.melsatra.insta360.frameworks.app.FrameworksApplication
import com.melsatra.insta360.frameworks.export.task.single.params.image.SimpleExportImageParams
import com.melsatra.insta360.frameworks.model.FileType
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.model.lutfilter.LutFilterOriginal
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilterOriginal
import com.melsatra.insta360.frameworks.model.work.WorkManager
import com.melsatra.insta360.frameworks.util.FileUtils
import com.melsatra.insta360.frameworks.util.FilterUtils

import java.io.File

/**
 * Holds only constants and keeps no mutable state. Every call allocates a new ProjectData or
 * ProjectNodeData.
 */
object ProjectDataCreator {
    /**
     * Original length of 10000 ms, recorded on every photo node. It is the only public constant
     * here.
     */
    const val ORIGINAL_DURATION_IMAGE_10S = 10L * 1000L
    /**
     * Id given to every project built by this object.
     */
    private const val ID_DEFAULT_INSERT: Long = -1L
    /**
     * 5000 ms. It is the playing duration and trimEnd of photo nodes, and the default trimEnd from
     * createDefaultPlayerSaveData when isVideo is false.
     */
    private const val DEFAULT_DURATION_IMAGE_5S = 5L * 1000L

    /**
     * Builds a 16:9 project from smart gallery items. Items that yield no node are skipped, and if
     * no item yields a node the result is null. Example: three photo items give three nodes of
     * 5000 ms each, so the project duration is 15000 ms.
     */
    fun createProjectDataFromAppPaths(dataList: List<SmartGalleryItemData>): ProjectData? {
        val data = ProjectData()
        val projectNodeDataList = ArrayList<ProjectNodeData>()
        // Creation time is taken once, before any node is built, so all nodes share one project
        // timestamp.
        val time = System.currentTimeMillis()
        var duration = 0L
        dataList.forEachIndexed { index, appPhotoPathData ->
            val projectNode = createProjectNodeDataFromSmartGalleryItemData(appPhotoPathData, index, intArrayOf(16, 9))
            if (projectNode != null) {
                duration += projectNode.duration
                projectNodeDataList += projectNode
            }
        }
        // Unlike createProjectDataFromWork, an input with no usable item returns null here rather
        // than an empty project.
        if (projectNodeDataList.size == 0) return null
        data.id = ID_DEFAULT_INSERT
        data.createTime = time
        data.projectNodeDataList = projectNodeDataList
        data.duration = duration
        data.screenRatio = intArrayOf(16, 9)
        data.bgmData = BgmData()
        // The thumbnail path is computed last, so it receives the project with all other fields
        // filled. The image spec uses project thumbnail size, with no watermark and no transform.
        data.thumbUrl = AppThumbPathGenerator.generateProjectThumbPath(
                AppThumbPathGenerator.generateProjectThumbPathParms(data, SimpleExportImageParams().apply {
                    height = ProjectConst.HEIGHT_PROJECT_THUMB
                    width = ProjectConst.WIDTH_PROJECT_THUMB
                    applyWatermark = false
                    useTransform = false
                })
        )
        return data
    }

    /**
     * Wraps each path in a work through WorkManager and passes parallel lists to
     * createProjectDataFromWork. When playerSaveDatas is given, it is read by position, so it
     * needs at least as many entries as paths. When it is absent, every node gets resumed or
     * default save data.
     */
    fun createProjectDataFromPaths(paths: List<String>, screenRatio: IntArray, bgmData: BgmData, playerSaveDatas: List<PlayerSaveData>? = null): ProjectData {
        val extraInfoAssets = mutableListOf<ExtraInfoAsset?>()
        val localExtraInfos = mutableListOf<LocalExtraInfo>()
        val playerSaveDataList = mutableListOf<PlayerSaveData?>()
        val workList = mutableListOf<IWork>()
        paths.indices.forEach {
            workList += WorkManager.getInstance().createByUrl("", arrayOf(paths[it]), true)
            // No extra info is supplied, so each node falls back to the work's own
            // copyExtraMetaData.
            extraInfoAssets += null
            playerSaveDataList += playerSaveDatas?.get(it)
            // Default local info: the original LUT filter, the original style filter at intensity
            // 1, and beauty level 0. These are the same values that defaultLocalExtraInfo builds.
            localExtraInfos += LocalExtraInfo(LutFilterOriginal.getInstance().filterName, FilterUtils.getStyleFilterValueFromFilterAndIntensity(StyleFilterOriginal.getInstance(), 1f), FilterUtils.getBeautyFilterValueFromLevel(0))
        }
        return ProjectDataCreator.createProjectDataFromWork(workList, playerSaveDataList, extraInfoAssets, localExtraInfos, screenRatio = screenRatio, bgmData = bgmData)
    }

    /**
     * Builds a project from works plus parallel per-work lists, each read by the work's index. So
     * playerSaveDataList and extraInfoList must be at least as long as workList, and
     * localExtraInfoList too when it is not null. Works that are neither video nor photo are
     * skipped. If every work is skipped, the result is still a project with no nodes and duration
     * 0.
     */
    fun createProjectDataFromWork(workList: List<IWork>, playerSaveDataList: List<PlayerSaveData?>, extraInfoList: List<ExtraInfoAsset?>, localExtraInfoList: List<LocalExtraInfo>?, screenRatio: IntArray, bgmData: BgmData): ProjectData {
        val data = ProjectData()
        val projectNodeDataList = ArrayList<ProjectNodeData>()
        val time = System.currentTimeMillis()
        var duration = 0L
        workList.forEachIndexed { index, iWork ->
            val projectNode = createProjectNodeDataFromWork(iWork, index, screenRatio, playerSaveDataList[index], extraInfoList[index], localExtraInfoList?.get(index))
            if (projectNode != null) {
                projectNodeDataList += projectNode
                duration += projectNode.duration
            }
        }
        data.id = ID_DEFAULT_INSERT
        data.createTime = time
        data.projectNodeDataList = projectNodeDataList
        data.duration = duration
        // Ratio and bgmData come from the caller here, not the fixed 16:9 and empty BgmData used
        // by the other project builders.
        data.screenRatio = screenRatio
        data.bgmData = bgmData
        data.thumbUrl = AppThumbPathGenerator.generateProjectThumbPath(
                AppThumbPathGenerator.generateProjectThumbPathParms(data, SimpleExportImageParams().apply {
                    height = ProjectConst.HEIGHT_PROJECT_THUMB
                    width = ProjectConst.WIDTH_PROJECT_THUMB
                    applyWatermark = false
                    useTransform = false
                })
        )
        return data
    }

    /**
     * Builds one node from a work and returns null when the work is neither video nor photo. A
     * given playerSaveData is used as is. Resumed save data instead gets the ratio plus either a
     * view mode or, for UNPANORAMA files, fit mode 1.
     */
    fun createProjectNodeDataFromWork(iWork: IWork, index: Int, screenRatio: IntArray, playerSaveData: PlayerSaveData? = null, extraInfoAsset: ExtraInfoAsset? = null, localInfo: LocalExtraInfo? = null): ProjectNodeData? {
        if (iWork.isVideo) {
            val node = ProjectNodeData()
            // The id comes from the first url only, so urls must not be empty.
            node.id = ProjectNodeEntityIdUtil.generateId(iWork.urls[0])
            // Extra data is loaded ahead of reading durationInMs, which becomes the video's
            // original length.
            iWork.loadExtraData()
            node.originalDuration = iWork.durationInMs
            node.index = index
            // Screen ratio and view mode are only applied to newly created save data
            node.playSaveData = playerSaveData ?: RecordUtils.resumeRecord(iWork, createDefaultPlayerSaveData(iWork, true, screenRatio)).apply {
                this.screenRatio = screenRatio
                if (iWork.fileType != FileType.UNPANORAMA) {
                    viewModeName = iWork.getViewModeName(screenRatio = screenRatio)
                } else {
                    fitMode = 1
                }
            }
            // Extra info passed in takes priority over the work's own copy.
            node.extraInfoAsset = extraInfoAsset ?: iWork.copyExtraMetaData()
            // Local works take precedence: a work that is both local and on the camera stores only
            // localUrl, and a work that is neither gets no url at all.
            when {
                iWork.containLocalWork() -> {
                    node.localUrl = iWork.urls.joinToString(",")
                }
                iWork.containCameraWork() -> {
                    // Camera urls come from urlsForDelete of the wrapped camera work, joined by
                    // commas. The !! throws if containCameraWork is true while wrappedCameraWork
                    // is null.
                    node.remoteUrl = iWork.wrappedCameraWork!!.urlsForDelete.joinToString(",")
                }
            }
            node.localExtraInfo = localInfo
            node.iWork = IWorkWrapper(iWork, node.extraInfoAsset, localInfo)
            // The 256 by 256 thumbnail uses the wrapper and video params built from the node as
            // filled so far, so it comes after playSaveData and iWork are assigned.
            node.thumbUrl = AppThumbPathGenerator.generatePath(
                    ThumbPathParams(node.iWork, 90, 0, 256, 256,
                            EditorParamUtils.buildVideoParams(node),
                            SimpleExportImageParams().apply {
                                height = 256
                                width = 256
                                useTransform = false
                                applyWatermark = false
                            }
                    )
            )
            // A supplied playerSaveData is the same object the caller holds, so resetting its
            // music fields changes the caller's object as well.
            clearBgm(node.playSaveData)
            // Duration is recomputed only after the save data is final, since only
            // originalDuration was set above.
            node.tryReComputeDuration()
            // For nodes whose createType is 0, a valid record list is copied into the SELF slot of
            // recordMap. An existing valid SELF entry is never overwritten.
            if (node.createType == 0) {
                if (node.playSaveData.recordList.isValid() && !node.recordMap[NodeDataRecordType.SELF].isValid()) {
                    node.recordMap[NodeDataRecordType.SELF] = node.playSaveData.recordList
                }
            }
            return node
        } else if (iWork.isPhoto) {
            val node = ProjectNodeData()
            node.id = ProjectNodeEntityIdUtil.generateId(iWork.urls[0])
            // Photos play for 5000 ms out of a recorded original length of 10000 ms.
            node.duration = DEFAULT_DURATION_IMAGE_5S
            node.originalDuration = ORIGINAL_DURATION_IMAGE_10S
            node.index = index
            // Screen ratio and view mode are only applied to newly created save data
            node.playSaveData = playerSaveData ?: RecordUtils.resumeRecord(iWork, createDefaultPlayerSaveData(iWork, true, screenRatio)).apply {
                this.screenRatio = screenRatio
                if (iWork.fileType != FileType.UNPANORAMA) {
                    viewModeName = iWork.getViewModeName(screenRatio = screenRatio)
                } else {
                    fitMode = 1
                }
            }
            // trimEnd is forced to 5000 ms even on a supplied playerSaveData, so it matches the
            // node duration.
            node.playSaveData.trimEnd = DEFAULT_DURATION_IMAGE_5S
            node.extraInfoAsset = extraInfoAsset ?: iWork.copyExtraMetaData()
            when {
                iWork.containLocalWork() -> {
                    node.localUrl = iWork.urls.joinToString(",")
                }
                iWork.containCameraWork() -> {
                    node.remoteUrl = iWork.wrappedCameraWork!!.urlsForDelete.joinToString(",")
                }
            }
            node.iWork = IWorkWrapper(iWork, node.extraInfoAsset, null)
            node.thumbUrl = AppThumbPathGenerator.generatePath(
                    ThumbPathParams(node.iWork, 90, 0, 256, 256,
                            EditorParamUtils.buildVideoParams(node),
                            SimpleExportImageParams().apply {
                                height = 256
                                width = 256
                                useTransform = false
                                applyWatermark = false
                            }
                    )
            )
            clearBgm(node.playSaveData)
            return node
        }
        // Any other work type yields no node, and the project builders skip these nulls.
        return null
    }

    /**
     * Builds a node from a smart gallery item. Save data is always resumed from records rather
     * than taken from the item. From the item's default save data, only the view mode name is
     * used, and only when present.
     */
    fun createProjectNodeDataFromSmartGalleryItemData(data: SmartGalleryItemData, index: Int, screenRatio: IntArray): ProjectNodeData? {
        val iWork = data.iWork
        // Records are resumed once, before the type check, even when the work turns out to be
        // unsupported and null is returned.
        val playerData = RecordUtils.resumeRecord(iWork)
        if (iWork.isVideo) {
            val node = ProjectNodeData()
            node.id = ProjectNodeEntityIdUtil.generateId(iWork.urls[0])
            iWork.loadExtraData()
            node.originalDuration = iWork.durationInMs
            node.index = index
            node.playSaveData = playerData
            node.playSaveData.screenRatio = screenRatio
            if (iWork.fileType != FileType.UNPANORAMA) {
                // The item's default view mode name takes priority over the one derived from the
                // ratio.
                node.playSaveData.viewModeName = data.defPlayerSaveData?.viewModeName ?: iWork.getViewModeName(screenRatio = screenRatio)
            } else {
                node.playSaveData.fitMode = 1
            }
            node.extraInfoAsset = iWork.copyExtraMetaData()
            when {
                iWork.containLocalWork() -> {
                    node.localUrl = iWork.urls.joinToString(",")
                }
                iWork.containCameraWork() -> {
                    node.remoteUrl = iWork.wrappedCameraWork!!.urlsForDelete.joinToString(",")
                }
            }
            if (node.extraInfoAsset == null) node.localExtraInfo = defaultLocalExtraInfo() // a phone file has no camera extra info
            node.iWork = IWorkWrapper(iWork, node.extraInfoAsset, node.localExtraInfo)
            clearBgm(node.playSaveData)
            // The node is linked to its gallery item and takes the item's createType before the
            // duration is recomputed.
            node.linkSmartGalleryItemData(data)
            node.createType = data.getCreateType()
            node.tryReComputeDuration()
            // Video thumbnails reuse the item's export path, while the photo branch below
            // generates its own.
            node.thumbUrl = data.getExportParamsInternal().path
            return node
        } else if (iWork.isPhoto) {
            val node = ProjectNodeData()
            node.id = ProjectNodeEntityIdUtil.generateId(iWork.urls[0])
            node.duration = DEFAULT_DURATION_IMAGE_5S
            node.originalDuration = ORIGINAL_DURATION_IMAGE_10S
            node.index = index
            node.playSaveData = playerData
            node.playSaveData.screenRatio = screenRatio
            if (iWork.fileType != FileType.UNPANORAMA) {
                node.playSaveData.viewModeName = data.defPlayerSaveData?.viewModeName ?: iWork.getViewModeName(screenRatio = screenRatio)
            } else {
                node.playSaveData.fitMode = 1
            }
            // As in the other photo branches, trimEnd and duration are both 5000 ms.
            node.playSaveData.trimEnd = DEFAULT_DURATION_IMAGE_5S
            node.extraInfoAsset = iWork.copyExtraMetaData()
            when {
                iWork.containLocalWork() -> {
                    node.localUrl = iWork.urls.joinToString(",")
                }
                iWork.containCameraWork() -> {
                    node.remoteUrl = iWork.wrappedCameraWork!!.urlsForDelete.joinToString(",")
                }
            }
            if (node.extraInfoAsset == null) node.localExtraInfo = defaultLocalExtraInfo() // a phone file has no camera extra info
            node.iWork = IWorkWrapper(iWork, node.extraInfoAsset, node.localExtraInfo)
            node.thumbUrl = AppThumbPathGenerator.generatePath(
                    ThumbPathParams(node.iWork, 90, 0, 256, 256,
                            EditorParamUtils.buildVideoParams(node),
                            SimpleExportImageParams().apply {
                                height = 256
                                width = 256
                                useTransform = false
                                applyWatermark = false
                            }
                    )
            )
            clearBgm(node.playSaveData)
            return node
        }
        return null
    }

    /**
     * Builds a node from an existing wrapper, with save data resumed from records. The node gets a
     * new wrapper around the given one, carrying the extra info and local info chosen here.
     */
    fun createProjectNodeDataFromIWorkWrapper(iWork: IWorkWrapper, index: Int, screenRatio: IntArray): ProjectNodeData? {
        if (iWork.isVideo()) {
            val node = ProjectNodeData()
            node.id = ProjectNodeEntityIdUtil.generateId(iWork.urls[0])
            iWork.loadExtraData()
            node.originalDuration = iWork.durationInMs
            node.index = index
            node.playSaveData = RecordUtils.resumeRecord(iWork)
            node.playSaveData.screenRatio = screenRatio
            if (iWork.fileType != FileType.UNPANORAMA) {
                node.playSaveData.viewModeName = iWork.getViewModeName(screenRatio = screenRatio)
            } else {
                node.playSaveData.fitMode = 1
            }
            node.extraInfoAsset = iWork.copyExtraMetaData()
            // The wrapper's own local info is kept when set; otherwise the default is used only
            // without camera extra info. Example: no wrapper info and no extra asset gives default
            // info, while an extra asset and no wrapper info gives null.
            node.localExtraInfo = iWork.localExtraInfo ?: defaultLocalExtraInfo().takeIf { node.extraInfoAsset == null } // a phone file has no camera extra info
            node.iWork = IWorkWrapper(iWork, node.extraInfoAsset, node.localExtraInfo)
            node.thumbUrl = AppThumbPathGenerator.generatePath(
                    ThumbPathParams(node.iWork, 90, 0, 256, 256,
                            EditorParamUtils.buildVideoParams(node),
                            SimpleExportImageParams().apply {
                                height = 256
                                width = 256
                                applyWatermark = false
                                useTransform = false
                            }
                    )
            )
            // Url assignment follows the same local-first rule as createProjectNodeDataFromWork.
            when {
                iWork.containLocalWork() -> {
                    node.localUrl = iWork.urls.joinToString(",")
                }
                iWork.containCameraWork() -> {
                    node.remoteUrl = iWork.wrappedCameraWork!!.urlsForDelete.joinToString(",")
                }
            }
            clearBgm(node.playSaveData)
            node.tryReComputeDuration()
            return node
        } else if (iWork.isPhoto()) {
            val node = ProjectNodeData()
            node.id = ProjectNodeEntityIdUtil.generateId(iWork.urls[0])
            node.duration = DEFAULT_DURATION_IMAGE_5S
            node.originalDuration = ORIGINAL_DURATION_IMAGE_10S
            node.index = index
            node.playSaveData = RecordUtils.resumeRecord(iWork)
            node.playSaveData.screenRatio = screenRatio
            if (iWork.fileType != FileType.UNPANORAMA) {
                node.playSaveData.viewModeName = iWork.getViewModeName(screenRatio = screenRatio)
            } else {
                node.playSaveData.fitMode = 1
            }
            node.playSaveData.trimEnd = DEFAULT_DURATION_IMAGE_5S
            node.extraInfoAsset = iWork.copyExtraMetaData()
            // Same local info choice as in the video branch above.
            node.localExtraInfo = iWork.localExtraInfo ?: defaultLocalExtraInfo().takeIf { node.extraInfoAsset == null } // a phone file has no camera extra info
            node.iWork = IWorkWrapper(iWork, node.extraInfoAsset, node.localExtraInfo)
            node.thumbUrl = AppThumbPathGenerator.generatePath(
                    ThumbPathParams(node.iWork, 90, 0, 256, 256,
                            EditorParamUtils.buildVideoParams(node),
                            SimpleExportImageParams().apply {
                                height = 256
                                width = 256
                                applyWatermark = false
                                useTransform = false
                            }
                    )
            )
            clearBgm(node.playSaveData)
            when {
                iWork.containLocalWork() -> {
                    node.localUrl = iWork.urls.joinToString(",")
                }
                iWork.containCameraWork() -> {
                    node.remoteUrl = iWork.wrappedCameraWork!!.urlsForDelete.joinToString(",")
                }
            }
            return node
        }
        return null
    }

    /**
     * Builds a 16:9 project from file paths. Empty input returns null. Paths that give no node are
     * only skipped, so a non-empty list of unsupported files yields a project with no nodes.
     */
    fun createProjectDataFromLocalPaths(context: Context, dataList: List<String>): ProjectData? {
        if (dataList.isEmpty()) {
            return null
        }
        val data = ProjectData()
        val projectNodeDataList = ArrayList<ProjectNodeData>()
        val time = System.currentTimeMillis()
        var duration = 0L
        dataList.forEachIndexed { index, filePath ->
            val projectNode = createProjectNodeFromLocalFile(filePath, index, intArrayOf(16, 9))
            if (projectNode != null) {
                projectNodeDataList += projectNode
                duration += projectNode.duration
            }
        }
        data.id = ID_DEFAULT_INSERT
        data.createTime = time
        data.duration = duration
        data.projectNodeDataList = projectNodeDataList
        data.screenRatio = intArrayOf(16, 9)
        data.bgmData = BgmData()
        data.thumbUrl = AppThumbPathGenerator.generateProjectThumbPath(
                AppThumbPathGenerator.generateProjectThumbPathParms(data, SimpleExportImageParams().apply {
                    height = ProjectConst.HEIGHT_PROJECT_THUMB
                    width = ProjectConst.WIDTH_PROJECT_THUMB
                    applyWatermark = false
                    useTransform = false
                })
        )
        return data
    }

    /**
     * Default local info used whenever a node has no camera extra info: the original LUT filter,
     * the original style filter at intensity 1, and beauty level 0.
     */
    private fun defaultLocalExtraInfo() = LocalExtraInfo(LutFilterOriginal.getInstance().filterName, FilterUtils.getStyleFilterValueFromFilterAndIntensity(StyleFilterOriginal.getInstance(), 1f), FilterUtils.getBeautyFilterValueFromLevel(0))

    /**
     * Builds a node from one file path, using fresh default save data and ignoring any saved
     * records. The path itself is the id source and the localUrl. isSubTitlePhoto only affects the
     * photo branch.
     */
    fun createProjectNodeFromLocalFile(filePath: String, index: Int, screenRatio: IntArray, isSubTitlePhoto: Boolean = false): ProjectNodeData? {
        // The node is allocated before the type check and is dropped when null is returned.
        val node = ProjectNodeData()
        val iWork = WorkManager.getInstance().createByUrl("", filePath)
        if (iWork.isVideo) {
            node.id = ProjectNodeEntityIdUtil.generateId(filePath)
            node.index = index
            node.localUrl = filePath
            node.localExtraInfo = LocalExtraInfo(LutFilterOriginal.getInstance().filterName, FilterUtils.getStyleFilterValueFromFilterAndIntensity(StyleFilterOriginal.getInstance(), 1f), FilterUtils.getBeautyFilterValueFromLevel(0))
            // The wrapper gets no camera extra info, only the default local info.
            node.iWork = IWorkWrapper(iWork, null, node.localExtraInfo)
            // Extra data is loaded after the wrapper is built but before its duration is read.
            iWork.loadExtraData()
            // Unlike the other video builders, this one puts the length into duration rather than
            // originalDuration, and it does not call tryReComputeDuration.
            node.duration = node.iWork.durationInMs
            // trimEnd starts at -1 here because isVideo is passed as true.
            node.playSaveData = createDefaultPlayerSaveData(iWork, true, screenRatio)
            node.playSaveData.screenRatio = screenRatio
            if (node.iWork.fileType != FileType.UNPANORAMA) {
                node.playSaveData.viewModeName = node.iWork.getViewModeName(screenRatio = screenRatio)
            } else {
                node.playSaveData.fitMode = 1
            }
            node.thumbUrl = AppThumbPathGenerator.generatePath(
                    ThumbPathParams(node.iWork, 90, 0, 256, 256,
                            EditorParamUtils.buildVideoParams(node),
                            SimpleExportImageParams().apply {
                                height = 256
                                width = 256
                                applyWatermark = false
                                useTransform = false
                            }
                    )
            )
            clearBgm(node.playSaveData)
            return node
        } else if (iWork.isPhoto) {
            node.id = ProjectNodeEntityIdUtil.generateId(filePath)
            node.index = index
            node.localUrl = filePath
            node.duration = DEFAULT_DURATION_IMAGE_5S
            node.originalDuration = ORIGINAL_DURATION_IMAGE_10S
            node.localExtraInfo = LocalExtraInfo(LutFilterOriginal.getInstance().filterName, FilterUtils.getStyleFilterValueFromFilterAndIntensity(StyleFilterOriginal.getInstance(), 1f), FilterUtils.getBeautyFilterValueFromLevel(0))
            node.iWork = IWorkWrapper(iWork, null, node.localExtraInfo)
            node.playSaveData = createDefaultPlayerSaveData(iWork, false, screenRatio)
            node.playSaveData.screenRatio = screenRatio
            if (node.iWork.fileType != FileType.UNPANORAMA) {
                node.playSaveData.viewModeName = node.iWork.getViewModeName(screenRatio = screenRatio)
            } else {
                node.playSaveData.fitMode = 1
            }
            node.playSaveData.trimEnd = DEFAULT_DURATION_IMAGE_5S
            node.isSubtitleMaterial = isSubTitlePhoto
            node.thumbUrl = AppThumbPathGenerator.generatePath(
                    ThumbPathParams(node.iWork, 90, 0, 256, 256,
                            EditorParamUtils.buildVideoParams(node),
                            SimpleExportImageParams().apply {
                                height = 256
                                width = 256
                                applyWatermark = false
                                useTransform = false
                            }))
            clearBgm(node.playSaveData)
            return node
        }
        return null
    }

    /**
     * Builds a placeholder node that shows a bundled asset image. It keeps the original node's
     * index, duration, cut scene and screen ratio, so the project length stays the same.
     */
    fun createFakeProjectNode(originProjectNodeData: ProjectNodeData): ProjectNodeData {
        val fakeProjectNodePath = EditorPathUtils.getFakeProjectNodeDataPath()
        val node = ProjectNodeData()
        // The asset is copied to the fake path only when the file is missing, and later calls
        // reuse the existing file.
        if (!File(fakeProjectNodePath).exists()) {
            FileUtils.copyFileFromAsset(FrameworksApplication.getInstance(), "pic/project_un_reach.jpg", fakeProjectNodePath)
        }
        val iWork = WorkManager.getInstance().createByUrl("", fakeProjectNodePath)
        node.id = ProjectNodeEntityIdUtil.generateId(fakeProjectNodePath)
        node.index = originProjectNodeData.index
        node.localUrl = fakeProjectNodePath
        // Example: an original node of 7000 ms gives a duration, originalDuration and trimEnd of
        // 7000 ms each.
        node.duration = originProjectNodeData.duration
        node.originalDuration = originProjectNodeData.duration
        node.localExtraInfo = LocalExtraInfo(
                LutFilterOriginal.getInstance().filterName,
                FilterUtils.getStyleFilterValueFromFilterAndIntensity(StyleFilterOriginal.getInstance(), 1f),
                FilterUtils.getBeautyFilterValueFromLevel(0)
        )
        node.iWork = IWorkWrapper(iWork, null, node.localExtraInfo)
        // Built as a photo, so the default trimEnd of 5000 ms is set here and then replaced by the
        // original duration below.
        node.playSaveData = createDefaultPlayerSaveData(iWork, false, originProjectNodeData.playSaveData.screenRatio)
        node.playSaveData.screenRatio = originProjectNodeData.playSaveData.screenRatio
        // Fit mode 1 is applied without checking the file type.
        node.playSaveData.fitMode = 1
        node.playSaveData.trimEnd = node.originalDuration
        node.isSubtitleMaterial = false
        node.cutScene = originProjectNodeData.cutScene
        node.thumbUrl = AppThumbPathGenerator.generatePath(
                ThumbPathParams(node.iWork, 90, 0, 256, 256,
                        EditorParamUtils.buildVideoParams(node),
                        SimpleExportImageParams().apply {
                            height = 256
                            width = 256
                            applyWatermark = false
                            useTransform = false
                        }
                )
        )
        clearBgm(node.playSaveData)
        return node
    }

    /**
     * Starts from save data with no edits applied. trimEnd is -1 for videos and 5000 ms for
     * photos, and callers set the ratio afterwards.
     */
    private fun createDefaultPlayerSaveData(work: IWork, isVideo: Boolean, screenRatio: IntArray): PlayerSaveData {
        return EditorParamUtils.createPlayerSaveDataWithoutAnyEdit(work)
                .apply {
                    trimEnd = if (isVideo) -1 else DEFAULT_DURATION_IMAGE_5S
                }
    }

    /**
     * Resets the per-clip background music fields: an empty url, weight -1f, and offset and
     * duration -1. Every node builder calls this on the node's save data, including save data
     * passed in by the caller.
     */
    private fun clearBgm(playerSaveData: PlayerSaveData) {
        playerSaveData.bgmUrl = ""
        playerSaveData.bgmWeight = -1f
        playerSaveData.bgmOffset = -1
        playerSaveData.bgmDuration = -1
    }

}
