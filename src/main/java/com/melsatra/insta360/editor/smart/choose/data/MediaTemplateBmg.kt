/*
 * Describes a template's background music as parsed by Gson, with each property bound to a JSON
 * key through @SerializedName. The name, URL, local path and duration can be reassigned after
 * construction, but the id, ratio and start time cannot.
 */
package com.melsatra.insta360.editor.smart.choose.data

import com.google.gson.annotations.SerializedName

data class MediaTemplateBmg constructor(
    @SerializedName("musicID")
    val musicId: Long,

    @SerializedName("ratio")
    val ratio: Float,

    @SerializedName("startTimeInMs")
    val startTimeInMs: Long,

    @SerializedName("musicName")
    var musicName: String?,

    @SerializedName("musicUrl")
    var musicUrl: String?,

    @SerializedName("musicLocalFilePath")
    var musicFilePath: String?,

    @SerializedName("duration")
    var musicDuration: Long = 0
) {
    /**
     * Lists all seven properties, and unset nullable ones print as null.
     */
    override fun toString(): String {
        return "MediaTemplateBmg(musicId=$musicId, ratio=$ratio, startTimeInMs=$startTimeInMs, musicName=$musicName, musicUrl=$musicUrl, musicFilePath=$musicFilePath, musicDuration=$musicDuration)"
    }
}
