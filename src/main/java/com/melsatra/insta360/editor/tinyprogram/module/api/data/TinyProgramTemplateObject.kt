/*
 * Gson model of the template returned by TinyProgramServer: version, type and optional background
 * music settings.
 */
package com.melsatra.insta360.editor.tinyprogram.module.api.data

import com.google.gson.annotations.SerializedName

class TinyProgramTemplateObject {

    @SerializedName("version")
    var version: String? = null

    @SerializedName("templateType")
    var templateType: String? = null

    @SerializedName("bgm")
    var bgm: Bgm? = null

    /**
     * Every bgm value is nullable, so any key the JSON omits stays null rather than taking a
     * default.
     */
    class Bgm {
        @SerializedName("musicID")
        var musicID: Int? = null

        @SerializedName("startTimeInMS")
        var startTimeInMS: Long? = null

        @SerializedName("ratio")
        var ratio: Float? = null
    }
}
