/*
 * Contract for the coordinator behind the project editor screen. The part views forward user
 * actions to it through the deal and launch methods. It applies them to project data, player
 * constraints, music and transitions. Several modes come as enter and exit calls: item exchange,
 * edit item mode and music mode. Picked media comes back through dealAppChooseFileResult as a list
 * of gallery items, or through dealSystemChooseFileResult as a possibly null Intent.
 */
package com.melsatra.insta360.editor.fragment.view

import android.content.Intent

import androidx.fragment.app.FragmentManager

import com.melsatra.insta360.editor.fragment.adapter.ClickDataOptionType
import com.melsatra.insta360.editor.model.data.BgmData
import com.melsatra.insta360.editor.model.data.ProjectData
import com.melsatra.insta360.editor.smart.choose.data.SmartGalleryItemData
import com.melsatra.insta360.frameworks.model.viewconstraint.Constraint
import com.melsatra.insta360.frameworks.ui.player.params.CutScene

interface IProjectEditorMediatorView {

    fun setData(projectData: ProjectData)

    /**
     * Both positions are data indexes into the project's contents, not adapter positions.
     */
    fun onContentsItemExchange(sourceDataIndex: Int, targetDataIndex: Int)

    fun exitItemExchange()

    fun updateContentsItem(projectData: ProjectData)

    fun exitEditItemMode()

    fun enterMusicMode()

    fun exitMusicMode()

    fun setBgm(bgmData: BgmData)

    /**
     * Sets the transition type and its duration together; setTransitionDuration changes the
     * duration alone.
     */
    fun setTransition(cutSceneType: CutScene.Type, cutSceneDuration: Int)

    fun setTransitionDuration(duration: Int)

    fun dealContentItemClickListener(dataIndex: Int, type: ClickDataOptionType)

    fun dealOnFreeCaptureClick()

    fun dealOnBackClick()

    fun dealOnFrontClick()

    fun dealOnCameraDirClick()

    fun dealOnForwardDirClick()

    fun dealOnWideChange()

    fun dealCopyMaterial()

    fun dealDeleteMaterial()

    /**
     * Takes the caller's child FragmentManager rather than holding one of its own; dealReplace
     * below does the same.
     */
    fun dealSlip(childFragmentManager: FragmentManager)

    fun dealReplace(childFragmentManager: FragmentManager)

    /**
     * The index selects the player entry; a null constraint is accepted, as is a null ratio in
     * editPlayerConstraintRatio.
     */
    fun editPlayerConstraint(index: Int, constraint: Constraint?)

    fun editPlayerConstraintRatio(index: Int, constraintRatio: IntArray?)

    fun editPlayerDisplayRatio(ratio: IntArray)

    fun launchSelectMusic()

    fun enterAddMaterialDialogFragment()

    fun launchAppAlbum()

    fun launchSystemAlbum()

    fun dealAppChooseFileResult(workList: List<SmartGalleryItemData>)

    fun dealSystemChooseFileResult(intent: Intent?)

    // 占位符数据 添加标题占位符素材
    fun launchAddTitleMaterial()

    // 占位符数据 修改占位符素材的文案等信息
    fun launchUpdateTitleMaterial(projectDataId: Long, projectNodeDataId: String)

    fun dealPreviewProgressResult(mediaDuration: Long)

    fun finish()
}
