package com.melsatra.insta360.editor.smart.choose.data

import com.google.gson.annotations.SerializedName

/**
 * @param startTimeInMS 开始时间 ms
 * @param endTimeInMS 结束时间 ms
 * @param lenRuleDic 镜头规则数据对象
 * @param mediaTemplateInfoConfig 媒体模板信息对象
 * @property [lensTotalFrame] 片段累积帧数
 * @property [tipKey] tips描述
 * */

data class MediaItemTemplateInfo(
    @SerializedName("startTimeInMS") val startTimeInMS: Long,
    @SerializedName("endTimeInMS") val endTimeInMS: Long,
    @SerializedName("lensTotalFrame") val lensTotalFrame: Int?,
    @SerializedName("lenRuleDic") val lenRuleDic: MediaLenRuleDic?,
    @SerializedName("tipKey") val tipKey: String?,
    @SerializedName("config") val mediaTemplateInfoConfig: MediaTemplateInfoConfig?
)
