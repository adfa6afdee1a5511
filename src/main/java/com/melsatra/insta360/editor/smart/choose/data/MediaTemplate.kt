/*
 * Holds a smart-editing template parsed by Gson: version, type, sort and crop settings, background
 * music, project rules, media entries, compose rules and configuration. Most properties take their
 * JSON key from @SerializedName, while composeRuleArray and config_params match on their own
 * names.
 */
package com.melsatra.insta360.editor.smart.choose.data

import com.google.gson.annotations.SerializedName

data class MediaTemplate(
    @SerializedName("version")
    val version: String?,

    @SerializedName("templateType")
    val templateType: String?,

    @SerializedName("sortBy")
    val sortBy: String?,

    @SerializedName("cropType")
    val cropType: String,

    @SerializedName("bgm")
    val mediaTemplateBmg: MediaTemplateBmg?,

    @SerializedName("projectRuleArray")
    val mProjectRuleArray: List<String>?,

    @SerializedName("mediaArray")
    val mediaItemInfoList: List<MediaItemTemplateInfo>,
    val composeRuleArray: List<ComposeRuleArray>,
    val config_params: ConfigParams
) {
    /**
     * Prints only the first six properties and leaves out the project rules, compose rules and
     * configuration.
     */
    override fun toString(): String {
        return "MediaTemplate(version=$version, templateType=$templateType, sortBy=$sortBy, cropType='$cropType', mediaTemplateBmg=$mediaTemplateBmg, mediaItemInfoList=$mediaItemInfoList)"
    }
}
