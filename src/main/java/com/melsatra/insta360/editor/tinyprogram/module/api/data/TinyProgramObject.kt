/*
 * Gson model of one program entry from the server list, with each property bound to a snake_case
 * JSON key. Gson builds it through the no-arg constructor, so a missing key leaves the default:
 * empty text or zero.
 */
package com.melsatra.insta360.editor.tinyprogram.module.api.data

import com.google.gson.annotations.SerializedName

class TinyProgramObject {
    @SerializedName("id")
    var id: Int = 0

    @SerializedName("name")
    var name: String = ""

    @SerializedName("description")
    var description: String = ""

    /**
     * Media and template URLs stay nullable, so an entry may come without any of them.
     */
    @SerializedName("cover")
    var cover: String? = null

    @SerializedName("demo_video_url")
    var demoVideoUrl: String? = null

    @SerializedName("demo_webp_url")
    var demoWebpUrl: String? = null

    @SerializedName("preview_video_url")
    var previewVideoUrl: String? = null

    @SerializedName("template_file_url")
    var templateFileUrl: String? = null

    @SerializedName("order_index")
    var orderIndex: Int = 0
}
