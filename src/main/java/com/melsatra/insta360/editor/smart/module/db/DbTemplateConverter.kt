/*
 * Converts templates both ways between the app model and the database form used by the repository.
 * Both overloads copy the same twelve fields, so a round trip through the database keeps those
 * fields unchanged.
 */
package com.melsatra.insta360.editor.smart.module.db

import com.melsatra.insta360.editor.smart.module.TemplateData
import com.melsatra.insta360.editor.smart.module.db.data.DbTemplate

object DbTemplateConverter {

    fun converter(source: TemplateData): DbTemplate {
        return DbTemplate().apply {
            id         = source.id
            categoryId = source.categoryId
            cover      = source.cover
            demoVideoUrl  = source.demoVideoUrl
            name = source.name
            orderIndex = source.orderIndex
            previewVideoFilePath = source.previewVideoFilePath
            previewVideoUrl      = source.previewVideoUrl
            // The model's demo WebP URL is stored in the database field named previewWebpUrl, and
            // the reverse mapping below reads that field back into demoWebpUrl.
            previewWebpUrl       = source.demoWebpUrl
            templateFileUrl      = source.templateFileUrl
            // Carries the local template file path, which the network converter sets to empty.
            templateFilePath     = source.templateFilePath
            templateMaterialCount = source.templateMaterialCount
        }
    }

    fun converter(source: DbTemplate) : TemplateData {
        return TemplateData().apply {
            id                    =  source.id
            categoryId            =  source.categoryId
            cover                 =  source.cover
            demoVideoUrl          =  source.demoVideoUrl
            name                  =  source.name
            orderIndex            =  source.orderIndex
            previewVideoFilePath  =  source.previewVideoFilePath
            previewVideoUrl       =  source.previewVideoUrl
            demoWebpUrl             =  source.previewWebpUrl
            templateFileUrl       =  source.templateFileUrl
            templateFilePath      =  source.templateFilePath
            templateMaterialCount =  source.templateMaterialCount
        }
    }
}
