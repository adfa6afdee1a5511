/*
 * Adapts a TemplateData to ITemplateAdapterItemData by forwarding each property to a field of the
 * wrapped template on every read, so values follow the template object rather than being copied
 * once.
 */
package com.melsatra.insta360.editor.smart.templatelist

import com.melsatra.insta360.editor.smart.module.TemplateData

internal class TemplateAdapterItemData(override val templateData: TemplateData) :
    ITemplateAdapterItemData {
    override val videoUrl: String
        get() = templateData.previewVideoUrl

    override val videoWebp: String?
        get() = templateData.demoWebpUrl

    override val imageCoverUrl: String
        get() = templateData.cover

    override val name: String
        get() = templateData.name

    override val templateMaterialCount: Int
        get() = templateData.templateMaterialCount
}
