/*
 * Maps a network template result into the app's template model and fills in local-only fields that
 * the result does not carry.
 */
package com.melsatra.insta360.editor.smart.module.api

import com.melsatra.insta360.editor.request.model.TemplateBaseInfoResult
import com.melsatra.insta360.editor.smart.module.TemplateData
import com.melsatra.insta360.frameworks.util.FrameworksPathUtils
import com.melsatra.insta360.frameworks.util.MD5Util

import java.io.File

object NetTemplateConverter {

    fun convert(source: TemplateBaseInfoResult ) : TemplateData {
        return TemplateData().apply {
            id = source.id
            // A null name becomes an empty string, and the other fields are copied as they are.
            name = source.name ?: ""
            categoryId = source.category_id
            orderIndex = source.order_index
            cover = source.cover
            demoVideoUrl = source.demo_video_url
            previewVideoUrl = source.preview_video_url
            demoWebpUrl = source.demo_webp_url
            templateFileUrl = source.template_file_url
            templateMaterialCount = source.template_material_count
            //本地添加的资源
            previewVideoFilePath = File(FrameworksPathUtils.getDownloadFolderPath() , MD5Util.getMD5String(source.preview_video_url)+".mp4").absolutePath
            // The template file path starts empty here.
            templateFilePath = ""
        }

    }
}
