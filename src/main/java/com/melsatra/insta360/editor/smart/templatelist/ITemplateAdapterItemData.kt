package com.melsatra.insta360.editor.smart.templatelist

import com.melsatra.insta360.editor.smart.module.TemplateData

/**
 * Rows whose getTemplateData() is null still show, but clicking them reports nothing.
 */
interface ITemplateAdapterItemData {

    fun getName(): String

    fun getImageCoverUrl(): String

    fun getVideoUrl(): String

    fun getVideoWebp(): String?

    fun getTemplateData(): TemplateData?

    fun getTemplateMaterialCount(): Int
}
