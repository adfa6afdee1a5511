/*
 * Converts categories both ways between the app model and the database form stored by the
 * repository, copying the id, icon URL, name and order index.
 */
package com.melsatra.insta360.editor.smart.module.db

import com.melsatra.insta360.editor.smart.module.TemplateCategoryData
import com.melsatra.insta360.editor.smart.module.db.data.DbTemplateCategory

object DbTemplateCategoryConverter {

    fun convert(source: DbTemplateCategory) : TemplateCategoryData {
        return TemplateCategoryData().apply {
            id = source.id
            iconUrl = source.iconUrl
            name = source.name
            orderIndex = source.orderIndex
        }
    }

    /**
     * Inverse of the mapping above; the repository uses it to build the records it inserts when
     * saving categories.
     */
    fun convert(source: TemplateCategoryData) : DbTemplateCategory {
        return DbTemplateCategory().apply {
            id = source.id
            iconUrl = source.iconUrl
            name = source.name
            orderIndex = source.orderIndex
        }
    }
}
