/*
 * Holds a text overlay's alignment, font name, text and color as strings, which Gson maps from the
 * matching JSON keys.
 */
package com.melsatra.insta360.editor.smart.choose.data

import com.google.gson.annotations.SerializedName

data class MediaTextInfo(

        @SerializedName("textAlignment")
        val textAlignment: String,

        @SerializedName("fontName")
        val fontName: String,

        @SerializedName("text")
        val text: String,

        @SerializedName("textColor")
        val textColor: String)
