/*
 * Converts a whole project between its in-memory ProjectData form and the Realm-stored
 * ProjectEntity form, in both directions. Plain fields are copied as they are, the aspect ratio is
 * split into two int columns and rebuilt from them, and the BGM and extra objects are stored as
 * Gson JSON text. Each node is handed to ProjectNodeDataToProjectNodeEntity, and nodes that fail
 * to convert are dropped. Reading a project back can also regenerate the thumbnail path when the
 * first node has changed.
 */
package com.melsatra.insta360.editor.model.converter

import android.text.TextUtils
import com.melsatra.insta360.editor.model.ProjectConst
import com.melsatra.insta360.editor.model.data.BgmData
import com.melsatra.insta360.editor.model.data.ProjectData
import com.melsatra.insta360.editor.model.data.ProjectDataExtra
import com.melsatra.insta360.editor.model.data.ProjectEntity
import com.melsatra.insta360.editor.model.data.ProjectNodeData
import com.melsatra.insta360.editor.model.data.ProjectNodeEntity
import com.melsatra.insta360.editor.thumb.AppThumbPathGenerator
import com.melsatra.insta360.frameworks.export.task.single.params.image.SimpleExportImageParams
import com.melsatra.insta360.frameworks.log.PrefixLog
import com.google.gson.Gson
import io.realm.RealmList

/**
 * 工程信息转换器
 *
 * */
object ProjectDataToProjectEntity : DataTypeConverter<ProjectData, ProjectEntity> {

    private val mPrefixLog = PrefixLog(true, PrefixLog.PrefixEnum.PROJECT, "ProjectDataToProjectEntity")

    /**
     * ProjectData转换为ProjectEntity
     * @param source 工程data对象
     * @return 工程entity对象，转换失败返回null
     */
    override fun convertSourceToTarget(source: ProjectData): ProjectEntity? {
        val projectEntity = ProjectEntity()
        projectEntity.id = source.id
        projectEntity.duration = source.duration
        projectEntity.createTime = source.createTime
        projectEntity.thumbUrl = source.thumbUrl
        // Only a two-element screenRatio is stored, so [16, 9] gives widthRatio 16 and heightRatio
        // 9; any other length leaves the entity's ratio fields at their defaults.
        if (source.screenRatio.size == 2) {
            projectEntity.widthRatio = source.screenRatio[0]
            projectEntity.heightRatio = source.screenRatio[1]
        }
        // BGM and extra are kept as JSON strings in the entity and are parsed back with fromJson
        // in convertTargetToSource.
        projectEntity.bgmData = Gson().toJson(source.bgmData)
        projectEntity.extra = Gson().toJson(source.extra)
        projectEntity.isCreateByTemplate = source.isCreateByTemplate
        val projectNodeDataList = source.projectNodeDataList
        val nodeEntityList = RealmList<ProjectNodeEntity>()
        // The index is the position in the source list, not in the stored list, so a dropped node
        // leaves a gap: if node 1 of 3 fails, the saved entities carry indexes 0 and 2.
        projectNodeDataList.forEachIndexed { index, nodeData ->
            val nodeEntity = ProjectNodeDataToProjectNodeEntity.convertSourceToTarget(nodeData)
            if (nodeEntity != null) {
                nodeEntity.index = index
                nodeEntityList.add(nodeEntity)
            }
        }
        // A project with no nodes at all is not saved, and the caller gets null.
        if (projectNodeDataList.isEmpty()) {
            mPrefixLog.e("convertSourceToTarget projectNodeDataList is empty")
            return null
        }
        projectEntity.projectNodeEntityList = nodeEntityList
        return projectEntity
    }

    /**
     * ProjectEntity转换为ProjectData
     * @param target 工程entity对象
     * @return 工程data对象，转换失败返回null
     */
    override fun convertTargetToSource(target: ProjectEntity): ProjectData? {
        mPrefixLog.d("convertTargetToSource ProjectEntity:$target")
        val projectData = ProjectData()
        projectData.id = target.id
        projectData.duration = target.duration
        projectData.createTime = target.createTime
        projectData.thumbUrl = target.thumbUrl
        // The ratio is restored only when both stored values are nonzero; otherwise screenRatio
        // keeps ProjectData's default.
        if (target.widthRatio != 0 && target.heightRatio != 0) {
            projectData.screenRatio = intArrayOf(target.widthRatio, target.heightRatio)
        }
        projectData.bgmData = Gson().fromJson(target.bgmData, BgmData::class.java)
        projectData.extra = Gson().fromJson(target.extra, ProjectDataExtra::class.java)
        projectData.isCreateByTemplate = target.isCreateByTemplate

        val projectNodeDataList = ArrayList<ProjectNodeData>()

        // Entities whose conversion returns null are skipped, so this list can be shorter than the
        // stored one.
        target.projectNodeEntityList.forEach { nodeEntity ->
            val nodeData = ProjectNodeDataToProjectNodeEntity.convertTargetToSource(nodeEntity)
            if (nodeData != null) {
                projectNodeDataList.add(nodeData)
            }
        }

        // If no node survives conversion, the whole project is rejected.
        if (projectNodeDataList.isEmpty()) {
            return null
        }

        projectData.projectNodeDataList = projectNodeDataList
        //首个素材id不一致时，重新生成工程缩略图路径
        if (TextUtils.equals(projectNodeDataList[0].id, target.projectNodeEntityList[0].id).not()) {
            val exportParams = SimpleExportImageParams()
            exportParams.width = ProjectConst.WIDTH_PROJECT_THUMB
            exportParams.height = ProjectConst.HEIGHT_PROJECT_THUMB
            exportParams.isApplyWatermark = false
            exportParams.isUseTransform = false
            // The path is computed from the rebuilt projectData, so projectNodeDataList must
            // already be assigned before this call.
            val projectThumbPathParms =
                AppThumbPathGenerator.generateProjectThumbPathParms(projectData, exportParams)
            projectData.thumbUrl = AppThumbPathGenerator.generateProjectThumbPath(projectThumbPathParms)
        }

        mPrefixLog.d("convertTargetToSource ProjectEntity:$projectData")
        return projectData
    }

}
