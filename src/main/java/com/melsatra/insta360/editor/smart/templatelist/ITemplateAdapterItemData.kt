/*
 * Contract for one template list entry, read by the content adapter and its item view.
 */
package com.melsatra.insta360.editor.smart.templatelist

import com.melsatra.insta360.editor.smart.module.TemplateData

interface ITemplateAdapterItemData {

    val name: String

    val imageCoverUrl: String

    val videoUrl: String

    val videoWebp: String?

    val templateData: TemplateData?

    val templateMaterialCount: Int
}
