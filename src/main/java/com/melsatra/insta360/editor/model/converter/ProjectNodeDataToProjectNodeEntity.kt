/*
 * Converts a single project node between ProjectNodeData and its Realm form, ProjectNodeEntity. On
 * save, plain fields are copied, the transition is flattened to a type id and a duration, player
 * state and the record map become JSON, createType becomes a string, the extra info asset is
 * turned into bytes by ExtraInfoUtils, and local extra info becomes UTF-8 JSON bytes. On load,
 * these steps are reversed. Loading also builds an IWork from the comma-separated local or remote
 * URLs and wraps it with both extra-info objects in an IWorkWrapper. A node that has neither kind
 * of extra info is refused on save.
 */
package com.melsatra.insta360.editor.model.converter

import android.text.TextUtils
import android.util.ArrayMap
import com.melsatra.graphicpath.render.source.ExtraInfoAsset
import com.melsatra.insta360.editor.model.IWorkWrapper
import com.melsatra.insta360.editor.model.LocalExtraInfo
import com.melsatra.insta360.editor.model.data.NodeDataRecordType
import com.melsatra.insta360.editor.model.data.ProjectNodeData
import com.melsatra.insta360.editor.model.data.ProjectNodeEntity
import com.melsatra.insta360.editor.single.player.newPlayer.data.PlayerSaveData
import com.melsatra.insta360.editor.utils.kotlind.utils.parseInt
import com.melsatra.insta360.frameworks.camera.CameraManager
import com.melsatra.insta360.frameworks.log.PrefixLog
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.model.work.WorkManager
import com.melsatra.insta360.frameworks.ui.player.params.CutScene
import com.melsatra.insta360.frameworks.ui.player.params.Record
import com.melsatra.insta360.frameworks.util.ExtraInfoUtils
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

/**
 * 工程素材信息转换器
 *
 * */
object ProjectNodeDataToProjectNodeEntity : DataTypeConverter<ProjectNodeData, ProjectNodeEntity> {

    private val mPrefixLog = PrefixLog(true, PrefixLog.PrefixEnum.PROJECT, "ProjectNodeDataToProjectNodeEntity");

    /**
     * nodeData转换为nodeEntity
     * @param source 源data对象
     * @return nodeEntity对象，转换失败返回null
     */
    override fun convertSourceToTarget(source: ProjectNodeData): ProjectNodeEntity? {
        mPrefixLog.d("convertSourceToTarget ProjectNodeData:$source");
        val projectNodeEntity = ProjectNodeEntity()
        projectNodeEntity.id = source.id
        // Without serializeSpecialFloatingPointValues, Gson throws when playSaveData or recordMap
        // holds NaN or Infinity; with it, those values are written as literals.
        val gson = GsonBuilder()
            .serializeSpecialFloatingPointValues()//支持Infinity转Json字符串
            .create()
        projectNodeEntity.duration = source.duration
        projectNodeEntity.originalDuration = source.originalDuration
        projectNodeEntity.index = source.index
        projectNodeEntity.thumbUrl = source.thumbUrl
        // The transition is stored as two columns and rebuilt on load with
        // CutScene.createCutSceneByTypeId.
        projectNodeEntity.transitionId = source.cutScene.typeId
        projectNodeEntity.transitionDuration = source.cutScene.duration
        projectNodeEntity.isSubtitleMaterial = source.isSubtitleMaterial
        projectNodeEntity.remoteUrl = source.remoteUrl
        projectNodeEntity.localUrl = source.localUrl
        projectNodeEntity.extra = source.extra
        projectNodeEntity.playSaveData = gson.toJson(source.playSaveData)
        projectNodeEntity.recordMap = gson.toJson(source.recordMap)
        // createType is stored as text and read back with parseInt.
        projectNodeEntity.createType = source.createType.toString()
        val extraInfoAsset = source.extraInfoAsset
        if (extraInfoAsset != null) {
            projectNodeEntity.extraInfo = ExtraInfoUtils.convert(extraInfoAsset)
        }

        // Local extra info is stored as JSON encoded in UTF-8, and the load path decodes it with
        // the same charset.
        if (source.localExtraInfo != null) {
            val json = gson.toJson(source.localExtraInfo)
            projectNodeEntity.localExtraInfo = json.toByteArray(Charsets.UTF_8)
        }
        // A node needs at least one form of extra info; returning null here makes
        // ProjectDataToProjectEntity skip it.
        if (projectNodeEntity.extraInfo == null && projectNodeEntity.localExtraInfo == null) {
            mPrefixLog.d("convertSourceToTarget: projectNodeEntity.extraInfo is null")
            return null;
        }

        return projectNodeEntity
    }

    /**
     * nodeEntity转换为nodeData
     * @param target nodeEntity对象
     * @return nodeData对象，转换失败返回null
     */
    override fun convertTargetToSource(target: ProjectNodeEntity): ProjectNodeData? {
        mPrefixLog.d("convertTargetToSource ProjectNodeEntity:$target");
        // Gson uses the same configuration as the save path, so special float values written there
        // can be read back.
        val gson = GsonBuilder()
            .serializeSpecialFloatingPointValues()//支持Infinity转Json字符串
            .create()
        val projectNodeData = ProjectNodeData()
        projectNodeData.id = target.id
        projectNodeData.duration = target.duration
        projectNodeData.originalDuration = target.originalDuration
        projectNodeData.index = target.index
        projectNodeData.thumbUrl = target.thumbUrl
        projectNodeData.localUrl = target.localUrl
        projectNodeData.remoteUrl = target.remoteUrl
        projectNodeData.cutScene = CutScene.createCutSceneByTypeId(target.transitionId)
        projectNodeData.cutScene.duration = target.transitionDuration
        projectNodeData.isSubtitleMaterial = target.isSubtitleMaterial
        projectNodeData.extra = target.extra
        projectNodeData.createType = target.createType.parseInt()
        // playSaveData is parsed only when the stored text is non-empty; otherwise
        // ProjectNodeData's default is kept.
        if (!TextUtils.isEmpty(target.playSaveData)) {
            projectNodeData.playSaveData = gson.fromJson(target.playSaveData, PlayerSaveData::class.java)
        }
        var iWork: IWork
        // An empty localUrl means the files are on the camera: the comma-separated remote URLs are
        // resolved against getHttpPrefix. Otherwise the local paths are used with an empty prefix,
        // so "a.insv,b.insv" becomes ["a.insv", "b.insv"].
        if (TextUtils.isEmpty(target.localUrl)) {
            iWork = WorkManager.getInstance().createByUrl(getHttpPrefix(), target.remoteUrl.split(",").toTypedArray())
        } else {
            iWork = WorkManager.getInstance().createByUrl("", target.localUrl.split(",").toTypedArray())
        }

        var map : ArrayMap<NodeDataRecordType, List<Record>>? = null
        // Malformed record JSON is swallowed, and a null result (for example from null JSON text)
        // is replaced in finally by an empty ArrayMap, so putAll always receives a map.
        try {
            map =  gson.fromJson(target.recordMap, object : TypeToken<ArrayMap<NodeDataRecordType, List<Record>>>() {}.type)
        } catch (e: Exception) {
        } finally {
            if (map == null) {
                map = ArrayMap()
            }
        }
        // The records are merged into the node's existing recordMap rather than replacing it.
        projectNodeData.recordMap.putAll(map)
        var extraInfoAsset: ExtraInfoAsset? = null
        var localExtraInfo: LocalExtraInfo? = null
        if (target.extraInfo != null) {
            extraInfoAsset = ExtraInfoUtils.convert(target.extraInfo)
        }
        if (target.localExtraInfo != null) {
            localExtraInfo = gson.fromJson(String(target.localExtraInfo, Charsets.UTF_8), LocalExtraInfo::class.java)
        }
        // parse runs before the asset is stored and wrapped, so IWorkWrapper gets a parsed asset;
        // the safe call skips it when no extraInfo bytes were stored.
        extraInfoAsset?.parse()
        projectNodeData.extraInfoAsset = extraInfoAsset
        projectNodeData.localExtraInfo = localExtraInfo
        // Either extra-info argument may be null here, but the save path ensures that at least one
        // was present.
        projectNodeData.iWork = IWorkWrapper(iWork, extraInfoAsset, localExtraInfo);
        mPrefixLog.d("convertTargetToSource ProjectNodeData:$projectNodeData");
        return projectNodeData
    }

    /**
     * Builds the prefix by joining the primary active camera's host and port when the camera is
     * ready and its storageCardState is not 1; otherwise it falls back to a fixed default address.
     */
    private fun getHttpPrefix(): String {
        return CameraManager.getInstance().getPrimaryActiveCamera(false).let {
            if (it != null && it.isReady && it.storageCardState != 1) {
                "${it.cameraHost!!}${it.port}"
            } else {
                "http://192.168.42.1:80"
            }
        }
    }

}
