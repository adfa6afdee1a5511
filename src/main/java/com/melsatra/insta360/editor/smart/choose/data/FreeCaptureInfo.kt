/*
 * Gson-mapped top-level record: a version string, a studio flag, and lists of capture states and
 * transitions.
 */
package com.melsatra.insta360.editor.smart.choose.data

import com.google.gson.annotations.SerializedName

data class FreeCaptureInfo(
    @SerializedName("version")
    val version: String,
    @SerializedName("studio")
    val studio: Boolean,
    @SerializedName("states")
    val states: List<FreeCaptureState>,
    @SerializedName("transitions")
    val transitions: List<FreeCaptureTransition>
)
