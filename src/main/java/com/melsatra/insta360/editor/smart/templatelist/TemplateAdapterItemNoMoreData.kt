/*
 * List item that carries no template: each string property returns an empty string,
 * templateMaterialCount returns 0 and templateData returns null.
 */
package com.melsatra.insta360.editor.smart.templatelist

import com.melsatra.insta360.editor.smart.module.TemplateData

internal class TemplateAdapterItemNoMoreData : ITemplateAdapterItemData {
    override val videoUrl: String
        get() = ""

    override val videoWebp: String?
        get() = ""

    override val imageCoverUrl: String
        get() = ""

    override val name: String
        get() = ""

    override val templateMaterialCount: Int
        get() = 0

    override val templateData: TemplateData?
        get() = null
}
