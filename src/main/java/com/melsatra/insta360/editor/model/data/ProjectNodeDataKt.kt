/*
 * Copy helpers for editor data and a duration calculation for template media clips. ExtraInfoAsset
 * and PlayerSaveData are copied by converting to another form and back, and CutScene by rebuilding
 * it from its type and duration.
 */
@file:JvmName("ProjectNodeDataKt")

package com.melsatra.insta360.editor.model.data

import com.melsatra.graphicpath.render.source.ExtraInfoAsset
import com.melsatra.insta360.editor.single.player.newPlayer.data.PlayerSaveData
import com.melsatra.insta360.editor.smart.choose.data.MediaItemTemplateInfo
import com.melsatra.insta360.frameworks.ui.player.params.CutScene
import com.melsatra.insta360.frameworks.util.ExtraInfoUtils
import com.google.gson.GsonBuilder

/**
 * 复制运镜数据
 */
fun ExtraInfoAsset.copy(): ExtraInfoAsset? {
    // The result is null when the first conversion gives null.
    return ExtraInfoUtils.convert(this)?.let {
        ExtraInfoUtils.convert(it)
    }
}

/**
 * 深拷贝
 */
fun PlayerSaveData.copy(): PlayerSaveData {
    // Serialising then parsing yields a fresh object graph. Special floating values are enabled so
    // NaN or infinite fields do not make toJson throw.
    val gson = GsonBuilder()
        .serializeSpecialFloatingPointValues()//支持NaN
        .create()
    val json = gson.toJson(this)

    return gson.fromJson(json, PlayerSaveData::class.java)
}

/**
 * 深拷贝
 */
fun CutScene.copy(): CutScene {
    return CutScene(type).also { newOne ->
        newOne.duration = this.duration
    }
}

/**
 * 计算动态模板媒体片段时长
 */
fun MediaItemTemplateInfo.mediaDuration(): Long {
    // Example: a clip from 0 to 10000 with one segment from 2000 to 6000 at factor 2 gives 2000 +
    // 4000/2 + 4000 = 8000.
    val videoDuration = endTimeInMS - startTimeInMS
    if (videoDuration <= 0) {
        return 0
    }

    val timeScaleArray = mediaTemplateInfoConfig?.timeScaleArray
    if (timeScaleArray.isNullOrEmpty()) {//如果没有变速数据，则相减
        return videoDuration
    }

    var duration = 0L
    var currentStart = startTimeInMS

    // Segments are taken in list order. Gaps before each segment count at normal speed, while each
    // segment's span is divided by its factor and truncated.
    timeScaleArray.forEach { speedInfo ->
        duration += (speedInfo.startTimeInMS - currentStart) + ((speedInfo.endTimeInMS - speedInfo.startTimeInMS) / speedInfo.getSpeedFactor()).toLong()
        currentStart = speedInfo.endTimeInMS
    }
    // The tail after the last segment is added at normal speed.
    duration += endTimeInMS - currentStart

    return duration
}
