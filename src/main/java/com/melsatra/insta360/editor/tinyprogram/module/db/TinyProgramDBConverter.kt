/*
 * Two extension functions copy a program between the Realm model and the app model field by field.
 * Each builds a fresh object and shares no state. The field sets match one to one, so a new column
 * must be added in both directions, or it is lost on a save-and-load round trip.
 */
package com.melsatra.insta360.editor.tinyprogram.module.db

import com.melsatra.insta360.editor.tinyprogram.module.TinyProgramData
import com.melsatra.insta360.editor.tinyprogram.module.db.data.DBTinyProgramData

/**
 * Used when reading from Realm; snake_case database names map to camelCase ones, so cover_path
 * becomes coverPath and template_bgm_ratio becomes templateBgmRatio.
 */
fun DBTinyProgramData.toTinyProgramData(): TinyProgramData {
    val tinyProgramData = TinyProgramData()
    tinyProgramData.id = id
    tinyProgramData.orderIndex = order_index
    tinyProgramData.title = title
    tinyProgramData.description = description
    tinyProgramData.coverPath = cover_path
    tinyProgramData.previewVideoPath = preview_video_path
    tinyProgramData.demoVideoPath = demo_video_path
    tinyProgramData.demoWebpPath = demo_webp_path
    tinyProgramData.templateVersion = template_version
    tinyProgramData.templateBgmMusicID = template_bgm_music_id
    tinyProgramData.templateBgmRatio = template_bgm_ratio
    tinyProgramData.templateBgmStartTimeInMs = template_bgm_start_time_in_ms
    tinyProgramData.templateType = template_type
    return tinyProgramData
}

/**
 * A DBTinyProgramData made with its constructor is an unmanaged Realm object, so it can be built
 * on any thread. The repository then copies it into the database inside its own transaction.
 */
fun TinyProgramData.toDBTinyProgramData(): DBTinyProgramData {
    val dbTinyProgramData = DBTinyProgramData()
    dbTinyProgramData.id = id
    dbTinyProgramData.order_index = orderIndex
    dbTinyProgramData.title = title
    dbTinyProgramData.description = description
    dbTinyProgramData.cover_path = coverPath
    dbTinyProgramData.preview_video_path = previewVideoPath
    dbTinyProgramData.demo_video_path = demoVideoPath
    dbTinyProgramData.demo_webp_path = demoWebpPath
    dbTinyProgramData.template_version = templateVersion
    dbTinyProgramData.template_bgm_music_id = templateBgmMusicID
    dbTinyProgramData.template_bgm_ratio = templateBgmRatio
    dbTinyProgramData.template_bgm_start_time_in_ms = templateBgmStartTimeInMs
    dbTinyProgramData.template_type = templateType
    return dbTinyProgramData
}
