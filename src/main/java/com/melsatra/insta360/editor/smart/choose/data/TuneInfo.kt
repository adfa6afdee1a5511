/*
 * Colour and tone adjustment values read from JSON through Gson. Each of the nine integer fields
 * maps to the key of the same name, and the data class provides equality and copying.
 */
package com.melsatra.insta360.editor.smart.choose.data

import com.google.gson.annotations.SerializedName

data class TuneInfo(
    @SerializedName("shadow") val shadow: Int,
    @SerializedName("exposure") val exposure: Int,
    @SerializedName("brightness") val brightness: Int,
    @SerializedName("saturation") val saturation: Int,
    @SerializedName("highlight") val highlight: Int,
    @SerializedName("contrast") val contrast: Int,
    @SerializedName("temperature") val temperature: Int,
    @SerializedName("tint") val tint: Int,
    @SerializedName("sharpness") val sharpness: Int
) {

}
