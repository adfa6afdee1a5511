/*
 * Maps a network category result into the app's category model by copying the id, name, icon URL
 * and order index.
 */
package com.melsatra.insta360.editor.smart.module.api

import com.melsatra.insta360.editor.request.model.TemplateCategoryResult
import com.melsatra.insta360.editor.smart.module.TemplateCategoryData

object NetTemplateCategoryConverter {

    fun convert(source: TemplateCategoryResult) : TemplateCategoryData {
        return TemplateCategoryData().apply {
            id = source.id
            name = source.name
            iconUrl = source.icon
            orderIndex = source.order_index
        }
    }
}
