package com.melsatra.insta360.editor.smart.module

/**
 * One template category of the Creative tab, from the server or the local store.
 */
class TemplateCategoryData {
    var id: Long = 0
    var name: String? = null
    var iconUrl: String? = null
    var orderIndex: Int = 0

    override fun toString(): String =
        "TemplateCategoryData{id=$id, name=$name, iconUrl=$iconUrl, orderIndex=$orderIndex}"
}
