/*
 * Describes a detection result for a work: an optional background track, the work's duration, and
 * conversions of the work and a ratio array into video parameters and player save data.
 */
package com.melsatra.insta360.editor.tinyprogram.base

import com.melsatra.insta360.editor.model.data.BgmData
import com.melsatra.insta360.editor.single.player.newPlayer.data.PlayerSaveData
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams

interface TinyProgramDetectResult {
    val bgm: BgmData?

    fun getDuration(work: IWork): Long {
        return work.durationInMs
    }

    fun toVideoParams(work: IWork, ratio: IntArray): IVideoParams
    fun toPlayerSaveData(work: IWork, ratio: IntArray): PlayerSaveData
}
