/*
 * Applies a confirmed trim preview. The edited node's trim bounds, records and speed sections are
 * copied onto the original node, and the sections are clamped to the work's length. The confirm
 * flag is then set, the preview is closed and the project is saved.
 */
package com.melsatra.insta360.editor.fragment.mediator

import com.melsatra.insta360.editor.model.ProjectRepository
import com.melsatra.insta360.editor.model.data.ProjectData
import com.melsatra.insta360.editor.model.data.ProjectNodeData
import com.melsatra.insta360.editor.project.preview.TrimPreviewFragment
import kotlin.jvm.internal.Ref

internal class TrimConfirmListener(
    private val projectNodeData: ProjectNodeData,
    private val isConfirm: Ref.BooleanRef,
    private val projectData: ProjectData,
) : Function2<TrimPreviewFragment, ProjectNodeData, Unit> {

    override fun invoke(trimPreviewFragment: TrimPreviewFragment, editedNodeData: ProjectNodeData) {
        editedNodeData.playSaveData.apply {
            projectNodeData.playSaveData.trimStart = trimStart
            projectNodeData.playSaveData.trimEnd = trimEnd
            projectNodeData.playSaveData.recordList = recordList
            // The lists are assigned by reference, so the clamping below also changes the sections
            // held by the edited node.
            projectNodeData.playSaveData.speedSectionList = speedSectionList
            // Clamp speed sections to the work's duration
            projectNodeData.playSaveData.speedSectionList.forEach { speedSection ->
                if (speedSection.startTime < 0) {
                    // A section from -200 to 9000 on an 8000 ms work becomes 0 to 8000.
                    speedSection.startTime = 0
                }
                if (speedSection.endTime > projectNodeData.iWork.durationInMs) {
                    speedSection.endTime = projectNodeData.iWork.durationInMs
                }
            }
        }
        // The flag is set before dismissing, so any dismiss callback that reads it already sees
        // the trim as confirmed.
        isConfirm.element = true
        trimPreviewFragment.dismissAllowingStateLoss()
        ProjectRepository.update(projectData)
    }
}
