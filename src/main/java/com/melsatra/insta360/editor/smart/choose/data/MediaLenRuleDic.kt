package com.melsatra.insta360.editor.smart.choose.data

import com.google.gson.annotations.SerializedName

/**
 * @param prefPRArray Prefer 规则列表
 * @param lenRuleArray 镜头规则列表
 */
data class MediaLenRuleDic(
    @SerializedName("prefPRArray") val prefPRArray: List<Int>?,
    @SerializedName("lenRuleArray") val lenRuleArray: List<String>?
)
