/*
 * Result object gathering detected frame items and carrying a version struct that BaseAIResult
 * exposes through its getter and setter.
 */
package com.melsatra.insta360.editor.tinyprogram.base.commonstep

import com.google.gson.annotations.SerializedName
import com.melsatra.insta360.editor.single.player.explode.BaseAIResult
import com.melsatra.insta360.editor.single.player.explode.VersionStruct
import com.melsatra.insta360.frameworks.log.Logger

class AutoDetectResult : BaseAIResult() {

    companion object {
        val sLogger: Logger = Logger.getLogger(AutoDetectResult::class.java.simpleName)
    }

    /**
     * The reference is fixed and the list starts empty, so callers add items in place.
     */
    val exportFrameItems: ArrayList<AutoDetectFrameItem> = arrayListOf()

    /**
     * Gson reads and writes this under the key versionStruct.
     */
    @SerializedName("versionStruct")
    private var version: VersionStruct = VersionStruct("v0.0.1", 4L)

    override fun getVersionStruct(): VersionStruct = version

    override fun setVersionStruct(versionStruct: VersionStruct) {
        version = versionStruct
    }
}
