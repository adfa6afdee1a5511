/*
 * Holds one editing project: its id, duration, creation time, thumbnail, screen ratio, ordered
 * node list, background music, extra data and a flag for whether it was created from a template.
 * copy() builds a separate project by copying each field, so changes to the copy's array, node
 * list or nodes do not reach the source.
 */
package com.melsatra.insta360.editor.model.data

/**
 * 项目数据
 */
class ProjectData {
    /**
     * ID
     */
    var id: Long = 0
    /**
     * 持续时间
     */
    var duration: Long = 0
    /**
     * 创建时间
     */
    var createTime: Long = 0

    /**
     * 缩略图地址
     */
    var thumbUrl: String = ""

    /**
     * 比例
     */
    var screenRatio: IntArray = intArrayOf()

    /**
     * 节点数据
     */
    var projectNodeDataList: ArrayList<ProjectNodeData> = ArrayList()

    /**
     * 背景音乐
     */
    var bgmData: BgmData = BgmData()

    /**
     * 项目额外数据
     */
    var extra: ProjectDataExtra = ProjectDataExtra()

    /**
     * 是否由模板创建
     */
    var isCreateByTemplate = false

    /**
     * The ratio array is duplicated with copyOf, bgmData and extra use their own copy(), and
     * strings and numbers are assigned directly.
     */
    fun copy(): ProjectData {
        return ProjectData().also {
            it.id = this.id
            it.duration = this.duration
            it.createTime = this.createTime
            it.thumbUrl = this.thumbUrl
            it.screenRatio = this.screenRatio.copyOf()
            it.bgmData = this.bgmData.copy()
            it.extra = this.extra.copy()
            // A new list holds copies of every node in the same order.
            it.projectNodeDataList = ArrayList<ProjectNodeData>().also { list ->
                this.projectNodeDataList.forEach { nodeData ->
                    list.add(nodeData.copy())
                }
            }
            it.isCreateByTemplate = this.isCreateByTemplate
        }
    }

    override fun toString(): String {
        // extra is left out; contentToString prints the ratio's elements instead of the array
        // reference.
        return "ProjectData(id=$id, duration=$duration, createTime=$createTime, thumbUrl='$thumbUrl', screenRatio=${screenRatio.contentToString()}, projectNodeDataList=${projectNodeDataList}, bgmData=${bgmData}, isCreateByTemplate = $isCreateByTemplate)"
    }
}
