/*
 * Holds a target tracking result as a list of tracker data. It also holds a version struct that is
 * exposed through BaseAIResult's getter and setter overrides.
 */
package com.melsatra.insta360.editor.tinyprogram.base.commonstep

import com.melsatra.arvbmg.bigboom.TrackerData
import com.google.gson.annotations.SerializedName
import com.melsatra.insta360.editor.single.player.explode.BaseAIResult
import com.melsatra.insta360.editor.single.player.explode.VersionStruct

class TargetTraceResult : BaseAIResult() {
    /**
     * Starts from VERSION_STRUCT.copy() and is serialized under the key versionStruct, not under
     * the field's own name.
     */
    @SerializedName("versionStruct")
    private var version: VersionStruct = VERSION_STRUCT.copy()

    override fun getVersionStruct(): VersionStruct = version

    override fun setVersionStruct(versionStruct: VersionStruct) {
        version = versionStruct
    }
    var targetList: List<TrackerData>? = null
    override fun toString(): String {
        return "TargetTraceResult(versionStruct=$version, targetListSize=${targetList?.size})"
    }

    companion object {
        val VERSION_STRUCT = VersionStruct("", 5)
    }
}
