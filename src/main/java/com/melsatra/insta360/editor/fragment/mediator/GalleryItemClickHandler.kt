/*
 * Handles a tap on a gallery item while a node is being replaced. It builds a new node from the
 * item, keeping the old node's index and screen ratio, and forces its length to the configurer's
 * trim duration. For non-segment items it also carries over the old node's record and speed lists.
 * It then opens a trim preview. Confirming the preview sets the shared flag, dismisses the
 * gallery, writes the presenter's replacement node at copyIndex and persists the project.
 */
package com.melsatra.insta360.editor.fragment.mediator

import android.widget.ImageView
import com.melsatra.insta360.editor.activity.ProjectEditorActivity
import com.melsatra.insta360.editor.gallery.GalleryFragment
import com.melsatra.insta360.editor.model.ProjectDataCreator
import com.melsatra.insta360.editor.model.ProjectRepository
import com.melsatra.insta360.editor.model.data.copy
import com.melsatra.insta360.editor.project.data.replaceRecordList
import com.melsatra.insta360.editor.project.data.replaceSpeedList
import com.melsatra.insta360.editor.project.preview.TrimPreviewFragment
import com.melsatra.insta360.editor.single.utils.EditorParamUtils
import com.melsatra.insta360.editor.smart.choose.data.SegmentGalleryInfo
import com.melsatra.insta360.editor.smart.choose.data.SmartGalleryItemData
import com.melsatra.insta360.frameworks.repository.IWorkRepository
import kotlin.jvm.internal.Ref

internal class GalleryItemClickHandler(
    private val configurer: GalleryFragmentConfigurer,
    private val galleryFragment: GalleryFragment,
    private val isConfirm: Ref.BooleanRef
) : (ImageView, SmartGalleryItemData, Pair<IWorkRepository.Location, IWorkRepository.Type>) -> Unit {
    override fun invoke(view: ImageView, itemData: SmartGalleryItemData, pair: Pair<IWorkRepository.Location, IWorkRepository.Type>) {
        // Stops silently when there is no current part fragment, because the preview is shown in
        // that fragment's child fragment manager.
        val curPartFragment = galleryFragment.curPartFragment ?: return
        val childFragmentManager = curPartFragment.childFragmentManager ?: return
        val projectNodeData = ProjectDataCreator.createProjectNodeDataFromSmartGalleryItemData(
            itemData,
            configurer.projectNodeData.index,
            configurer.projectNodeData.playSaveData.screenRatio
        )
        if (projectNodeData == null) {
            return
        }
        (configurer.helper.fragment.activity as? ProjectEditorActivity)?.pauseDimensAdapter()
        // The snapshot is taken before the trim values change, and the preview builds its video
        // params from this copy.
        val oldParam = projectNodeData.playSaveData.copy()
        projectNodeData.duration = configurer.trimDur
        // For non-video works the original duration is also set to the trim duration.
        if (!projectNodeData.iWork.isVideo) {
            projectNodeData.originalDuration = configurer.trimDur
        }
        // A video's trim end may not pass the end of the video
        val endTime = projectNodeData.playSaveData.trimStart + configurer.trimDur
        // Example: trimStart 2000 and trimDur 5000 give endTime 7000. A 6000 ms video clamps it to
        // 6000, while a non-video work keeps 7000.
        projectNodeData.playSaveData.trimEnd = if (projectNodeData.iWork.isVideo) if (endTime > projectNodeData.iWork.durationInMs) projectNodeData.iWork.durationInMs else endTime else endTime
        // Segment items keep their own lists; other items inherit lists derived from the replaced
        // node.
        if (itemData !is SegmentGalleryInfo) {
            projectNodeData.playSaveData.apply {
                recordList = replaceRecordList(configurer.projectNodeData, projectNodeData)
                speedSectionList = replaceSpeedList(configurer.projectNodeData, projectNodeData)
                recordList!!.forEach {
                    // Each record drops the points that ReplaceNodePointFilter, built for the new
                    // node, selects.
                    it.pointList.removeAll(ReplaceNodePointFilter(projectNodeData))
                }
                speedSectionList!!.forEach {
                    // Speed sections are clamped to run from 0 to the new work's duration, so a
                    // section ending at 9000 on a 6000 ms work ends at 6000.
                    if (it.startTime < 0) {
                        it.startTime = 0
                    }
                    if (it.endTime > projectNodeData.iWork.durationInMs) {
                        it.endTime = projectNodeData.iWork.durationInMs
                    }
                }
            }
        }
        TrimPreviewFragment(projectNodeData, {
            EditorParamUtils.buildVideoParams(projectNodeData.iWork, oldParam, projectNodeData.createType)
        }, onInit = {
        }) { _, newItem ->
            isConfirm.element = true
            galleryFragment.dismissDialog()
            configurer.projectData.projectNodeDataList[configurer.copyIndex] = configurer.helper.mPresenter.replaceOtherNodeData(configurer.projectNodeData, newItem, itemData)
            ProjectRepository.update(configurer.projectData)
        }.show(childFragmentManager, TrimPreviewFragment::class.java.name)
    }
}
