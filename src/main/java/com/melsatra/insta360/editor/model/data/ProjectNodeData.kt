/*
 * Describes one node of a project: its timings, index, addresses, saved player state, material
 * wrapper, camera-movement and image-track data, transition, subtitle flag, highlight records and
 * creation type. copy() builds a new node field by field. It then rebuilds the iWork wrapper
 * around the copied extra-info objects, so the wrapper and the new node's fields share the same
 * copies. playSaveData and iWork are lateinit. Both copy() and toString() throw if either is still
 * unset.
 */
package com.melsatra.insta360.editor.model.data

import android.util.ArrayMap
import com.melsatra.graphicpath.render.source.ExtraInfoAsset
import com.melsatra.insta360.editor.model.IWorkWrapper
import com.melsatra.insta360.editor.model.LocalExtraInfo
import com.melsatra.insta360.editor.single.player.newPlayer.data.PlayerSaveData
import com.melsatra.insta360.frameworks.log.PrefixLog
import com.melsatra.insta360.frameworks.ui.player.params.CutScene
import com.melsatra.insta360.frameworks.ui.player.params.Record

/**
 *
 * 工程节点数据
 */
class ProjectNodeData {

    companion object {
        /**
         * One logger is shared by all instances; copy() writes to it.
         */
        private val mPrefixLog = PrefixLog(true, PrefixLog.PrefixEnum.PROJECT, "ProjectNodeData")
    }

    /** 工程文件中的唯一ID*/
    var id = ""

    /**
     * 播放时长
     */
    var duration = 0L

    /*原始时长*/
    var originalDuration = 0L

    /**
     * 工程节点数据的索引
     */
    var index = 0


    /** 缩略URL */
    var thumbUrl = ""

    /** 本地素材地址*/
    var localUrl = ""

    /** 远程素材地址*/
    var remoteUrl = ""

    /**
     * 播放器保存的播放数据
     */
    lateinit var playSaveData: PlayerSaveData

    /** 素材对象 */
    lateinit var iWork: IWorkWrapper

    /** 运镜数据*/
    var extraInfoAsset: ExtraInfoAsset? = null

    /**
     *图片轨数据
     */
    var localExtraInfo: LocalExtraInfo? = null

    /** 切换效果*/
    var cutScene: CutScene = CutScene(CutScene.Type.NONE)

    /**是否是字幕*/
    var isSubtitleMaterial = false

    /**额外数据*/
    var extra: String? = null

    /**高光时刻列表*/
    val recordMap: ArrayMap<NodeDataRecordType, List<Record>>  = ArrayMap()

    /** 素材生成方式 */
    var createType: Int = 0

    fun copy(): ProjectNodeData {

        return ProjectNodeData().also {
            it.id = this.id
            it.duration = this.duration
            it.originalDuration = this.originalDuration
            it.index = this.index
            it.thumbUrl = this.thumbUrl
            it.localUrl = this.localUrl
            it.remoteUrl = this.remoteUrl

            // This is a Gson round trip, so nothing is shared with the source's player data.
            it.playSaveData = this.playSaveData.copy()
            it.isSubtitleMaterial = this.isSubtitleMaterial
            it.cutScene = this.cutScene.copy()
            it.extra = this.extra
            it.createType = this.createType

            // The copy gets its own map, but the Record lists are the same objects as in the
            // source.
            it.recordMap.putAll(this.recordMap)

            // The copy stays null when the source is null. It also becomes null when the
            // round-trip conversion returns null.
            this.extraInfoAsset?.let { extraInfo ->
                it.extraInfoAsset = extraInfo.copy()
            }
            this.localExtraInfo?.let { extraInfo ->
                it.localExtraInfo = extraInfo.copy()
            }

            // This must come after the two blocks above. The wrapper keeps the same inner iWork
            // but points at this node's copied extraInfoAsset and localExtraInfo, not the
            // source's.
            it.iWork = IWorkWrapper(this.iWork.iWork, it.extraInfoAsset, localExtraInfo = it.localExtraInfo)

            // The whole copy is logged through toString, which needs playSaveData and iWork to be
            // set.
            mPrefixLog.d("copy projectNodeData :$it")


        }
    }

    override fun toString(): String {
        return StringBuilder().apply {
            append("ProjectNodeData(").apply {
                append("id='$id', ")
                append("duration=$duration, ")
                append("originalDuration=$originalDuration,")
                append("index=$index, ")
                append("thumbUrl='$thumbUrl',")
                append("localUrl='$localUrl',")
                append("remoteUrl='$remoteUrl',")
                append("cutScene=$cutScene,")
                append("isSubtitleMaterial=$isSubtitleMaterial, ")
                append("playSaveData=$playSaveData, ")
                append("iWork=$iWork, ")
                append("extraInfoAsset=$extraInfoAsset,")
                append("localExtraInfo=$localExtraInfo")
                append(" )")
                append("record Map=$recordMap")
                append("createType=$createType")
            }
        }.toString()
    }
}
