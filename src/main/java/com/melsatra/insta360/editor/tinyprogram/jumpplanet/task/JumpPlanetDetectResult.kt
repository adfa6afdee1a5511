/*
 * Holds one jump-planet detection outcome, with code 0 meaning success, and turns it into editor
 * state for a clip. Both conversions start from unedited defaults for the work and take the
 * "tinyplanet" view constraint for the ratio. Both attach the smart-track record built by
 * createRecordList, which holds one yaw across the trim range.
 */
package com.melsatra.insta360.editor.tinyprogram.jumpplanet.task

import com.melsatra.insta360.editor.model.data.BgmData
import com.melsatra.insta360.editor.single.player.newPlayer.data.PlayerSaveData
import com.melsatra.insta360.editor.single.utils.EditorParamUtils
import com.melsatra.insta360.editor.single.utils.ParamsCreator
import com.melsatra.insta360.editor.single.utils.ViewModeUtils
import com.melsatra.insta360.editor.single.view.bgm.MusicConfig
import com.melsatra.insta360.editor.tinyprogram.base.TinyProgramDetectResult
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.model.viewconstraint.Constraint
import com.melsatra.insta360.frameworks.ui.player.params.Record
import com.melsatra.insta360.frameworks.ui.player.params.playstate.StatePoint
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams

class JumpPlanetDetectResult(
    val code: Int = 0,
    val pitch: Float = 0f,
    val yaw: Float = 0f,
    val timestamp: Long = 0L,
    val trimStart: Long = 0L,
    val trimEnd: Long = 0L

) : TinyProgramDetectResult {
    /**
     * Sets trim, ratio and records unconditionally, so a failed result still yields save data with
     * both trim values 0.
     */
    override fun toPlayerSaveData(work: IWork, ratio: IntArray): PlayerSaveData {
        val playerSaveData = EditorParamUtils.createPlayerSaveDataWithoutAnyEdit(work)
        playerSaveData.trimStart = trimStart
        playerSaveData.trimEnd = trimEnd
        playerSaveData.screenRatio = ratio
        val constraint = ViewModeUtils.getConstraint(work, ratio, "tinyplanet")
        playerSaveData.viewModeName = constraint.name
        playerSaveData.recordList = createRecordList(work, ratio, constraint)
        return playerSaveData
    }

    override fun toVideoParams(work: IWork, ratio: IntArray): IVideoParams {
        val videoParams = ParamsCreator.createVideoParams(work, true, false, true)
        val constraint = ViewModeUtils.getConstraint(work, ratio, "tinyplanet")
        videoParams.setScreenRatio(ratio)
        videoParams.constraint = constraint
        videoParams.stabType = 0
        // Trim, records and music apply only when both bounds are non-zero, so a failed result
        // stays untrimmed, as does a range detected as starting at exactly 0.
        if (trimStart != 0L && trimEnd != 0L) {
            videoParams.setTrimStart(trimStart)
            videoParams.setTrimEnd(trimEnd)
            videoParams.setRecordList(createRecordList(work, ratio, constraint))
            bgm?.let {
                videoParams.setBgmUrl(it.bgmUrl)
                videoParams.setBgmOffset(it.bgmOffset)
                videoParams.setBgmWeight(it.bgmWeight)
                videoParams.setBgmDuration(it.bgmDuration)
            }
        }
        return videoParams
    }

    /**
     * Rebuilt on each read: looks the named track up in MusicConfig and returns null if it is
     * absent, else full-weight music from offset 0 for the track's duration.
     */
    override val bgm: BgmData? get() {
        return MusicConfig.getInstance().getByName("Groove Like U")?.run {
            BgmData().apply {
                bgmUrl = tempFile
                bgmOffset = 0L
                bgmWeight = 1f
                bgmDuration = this@run.duration
            }
        }
    }

    private fun createRecordList(work: IWork, ratio: IntArray, constraint: Constraint): List<Record> {
        val record = Record(
            Record.Type.SMARTTRACK,
            ratio,
            constraint.name,
            mutableListOf(),
            null
        )
        // -89 degrees is about -1.553 radians; the result's own pitch field is unused, so every
        // point has this fixed pitch.
        val pointPitch = Math.toRadians(-89.toDouble()).toFloat()
        // Two points with equal view values keep the view steady across the range, e.g. points at
        // trim 2000 and 6000, both with the detected yaw.
        record.pointList.add(StatePoint().apply {
            this.fov = constraint.defaultFov.toFloat()
            this.distance = constraint.defaultDistance.toFloat()
            this.time = trimStart
            this.yaw = this@JumpPlanetDetectResult.yaw
            this.pitch = pointPitch
            this.roll = 0f
            this.preRoll = 0f
        })
        record.pointList.add(StatePoint().apply {
            this.fov = constraint.defaultFov.toFloat()
            this.distance = constraint.defaultDistance.toFloat()
            this.time = trimEnd
            this.yaw = this@JumpPlanetDetectResult.yaw
            this.pitch = pointPitch
            this.roll = 0f
            this.preRoll = 0f
        })
        return listOf(record)
    }

    override fun getDuration(work: IWork): Long {
        // 0 for a failed result, whose bounds are both 0.
        return trimEnd - trimStart
    }

}
