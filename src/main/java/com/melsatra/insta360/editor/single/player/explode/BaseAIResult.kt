/*
 * Abstract AI result whose subclasses supply a version struct; isSameVersion treats two results as
 * matching when those structs are equal.
 */
package com.melsatra.insta360.editor.single.player.explode

abstract class BaseAIResult {
    @kotlin.jvm.Transient
    var isCache = false

    abstract fun getVersionStruct(): VersionStruct
    abstract fun setVersionStruct(versionStruct: VersionStruct)

    open fun isSameVersion(other: BaseAIResult): Boolean {
        return getVersionStruct() == other.getVersionStruct()
    }
}
